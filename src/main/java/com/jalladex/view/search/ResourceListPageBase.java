package com.jalladex.view.search;

import android.text.Editable;
import android.view.View;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dub.app.ou.R;
import com.jalladex.androidutils.view.listeners.SimpleTextWatcher;
import com.jalladex.androidutils.view.uicomponents.recyclerview.REPullRecyclerView;
import com.jalladex.androidutils.view.uicomponents.recyclerview.adapters.ItemBinder;
import com.jalladex.androidutils.view.uicomponents.recyclerview.adapters.paging.PagingAdapter;
import com.jalladex.view.MainViewController;
import com.jalladex.view.page.SubPage;
import com.jalladex.view.uicomponents.RecyclerListComponent;

/**
 * A searchable paged list page: a search field over a recycler list whose adapter the subclass
 * makes; the list loads again from its first page each time the search text changes.
 */
public abstract class ResourceListPageBase<P> extends SubPage {

	/**
	 * Set in initComponents. It stays null before that, so applyItemClickListener does nothing
	 * until then.
	 */
	private PagingAdapter<?> adapter;
	private EditText searchField;
	@Nullable private ItemBinder<P> itemClickListener;

	protected ResourceListPageBase(MainViewController controller) {
		super(controller);
	}

	@NonNull
	protected abstract PagingAdapter<?> createRecyclerAdapter(@NonNull REPullRecyclerView recyclerView);

	@Override
	protected int getLayoutID() {
		return R.layout.subpage_resource_list;
	}

	@Override
	protected void initComponents(View view) {
		searchField = view.findViewById(R.id.subpage_resource_list_search_edittext);
		final REPullRecyclerView list = view.findViewById(R.id.subpage_resource_list_recyclerview);
		adapter = createRecyclerAdapter(list);
		list.setAdapter(adapter);
		// A listener set before the adapter existed was only stored, and it is applied here once
		// the adapter is made.
		applyItemClickListener();
		searchField.addTextChangedListener(new SimpleTextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
				// Every edit reloads the list, so each typed character starts a new load.
				adapter.reload();
			}
		});
	}

	@Override
	public void viewAdded() {
		super.viewAdded();
		// Reloads each time the view is added, not only when the text changes.
		adapter.reload();
	}

	/** The search text, trimmed; empty when nothing is typed. */
	@NonNull
	protected String getSearchText() {
		// Returns "" before initComponents has found the field.
		return searchField == null ? "" : searchField.getText().toString().trim();
	}

	/** The listener told of a tapped row (null: rows do nothing). */
	protected void setItemClickListener(@Nullable ItemBinder<P> listener) {
		itemClickListener = listener;
		applyItemClickListener();
	}

	@SuppressWarnings({"rawtypes", "unchecked"})
	private void applyItemClickListener() {
		// Adapters that are not a RecyclerListComponent never get the listener. A null listener is
		// passed on as is.
		if (adapter instanceof RecyclerListComponent) {
			((RecyclerListComponent) adapter).setItemBinder((ItemBinder) itemClickListener);
		}
	}
}

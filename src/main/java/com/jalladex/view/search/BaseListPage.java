/*
 * Builds a paged recycler list of image rows, filled from the subclass's logo, name and
 * description getters, with a search field above it. initComponents must run before addHeaderView
 * or setItemBinder, because both go to the adapter it creates. Each page request from the adapter
 * becomes a 0-based offset and a count, passed to loadItems with the current search text. Every
 * edit of the field stores the trimmed text and reloads the list, so later pages use the new
 * filter.
 */
package com.jalladex.view.search;

import android.text.Editable;
import android.view.View;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.imaging.ImageLoader;

import com.dub.app.ou.R;
import com.jalladex.androidutils.view.listeners.ClickCallback;
import com.jalladex.androidutils.view.listeners.SimpleTextWatcher;
import com.jalladex.androidutils.view.uicomponents.recyclerview.REPullRecyclerView;
import com.jalladex.androidutils.view.uicomponents.recyclerview.adapters.ItemBinder;
import com.jalladex.androidutils.view.uicomponents.recyclerview.adapters.paging.PageCallback;
import com.jalladex.studentlifemobileapi.resource.AbstractResource;
import com.jalladex.view.MainViewController;
import com.jalladex.view.page.SubPage;
import com.jalladex.view.uicomponents.PagedUIBListAdapter;
import com.jalladex.view.uicomponents.uiblock.AbstractUIBParams;
import com.jalladex.view.uicomponents.uiblock.UIBImageRowItem;

/**
 * A paged list of stores (logo, name, description), optionally filtered by a search text typed
 * above it. Subclasses load the rows and say what a tap does.
 */
public abstract class BaseListPage extends SubPage {

	private PagedUIBListAdapter<AbstractResource> adapter;
	/**
	 * Starts empty, so the first load is unfiltered; only afterTextChanged replaces it, and always
	 * with a trimmed value.
	 */
	@NonNull private String searchText = "";

	protected BaseListPage(@NonNull MainViewController mainView) {
		super(mainView);
	}

	@Override
	public int getLayoutID() {
		return R.layout.subpage_base_list;
	}

	protected abstract int getStoreId(@NonNull AbstractResource resource);

	protected abstract String getStoreDescription(@NonNull AbstractResource resource);

	protected abstract ImageLoader.ImageSource getStoreLogo(@NonNull AbstractResource resource);

	protected abstract String getStoreName(@NonNull AbstractResource resource);

	protected abstract boolean isSearchable();

	/** Loads itemCount rows from the 0-based row offset, those matching searchText when it is not empty. */
	protected abstract void loadItems(int offset, int itemCount, @NonNull String searchText, @NonNull PageCallback pageCallback);

	@Override
	public void initComponents(View pageView) {
		final REPullRecyclerView list = (REPullRecyclerView) pageView.findViewById(R.id.subpage_base_list_recyclerview);
		// Each row keeps its resource as its associated object, so setItemBinder can hand it back
		// on a tap.
		adapter = new PagedUIBListAdapter<AbstractResource>(controller.getMainActivity(), list, UIBImageRowItem.Params.class) {
			@Override
			protected int getItemId(@NonNull AbstractResource item) {
				return getStoreId(item);
			}

			@NonNull
			@Override
			protected AbstractUIBParams createParams(@NonNull AbstractResource item) {
				return new UIBImageRowItem.Params(controller.getMainActivity())
						.setImage(getStoreLogo(item))
						.setTitle(getStoreName(item))
						.setDescription(getStoreDescription(item))
						.setAssociatedObject(item);
			}

			// Example: rows 1..20 become offset 0 and count 20; rows 21..40 become offset 20 and
			// count 20.
			@Override
			@SuppressWarnings("unchecked")
			protected void loadPage(int start, int end, @NonNull PageCallback<AbstractResource> callback) {
				// the adapter asks for the 1-based inclusive rows start..end
				loadItems(start - 1, end - start + 1, searchText, callback);
			}
		};
		list.setAdapter(adapter);

		final EditText searchField = (EditText) pageView.findViewById(R.id.subpage_base_list_search_edittext);
		// On a page that is not searchable the field is hidden, not removed, and the watcher below
		// is still attached to it.
		searchField.setVisibility(isSearchable() ? View.VISIBLE : View.GONE);
		searchField.addTextChangedListener(new SimpleTextWatcher() {
			@Override
			public void afterTextChanged(Editable text) {
				// Trimming first means a text of only spaces is passed to loadItems as empty.
				searchText = text.toString().trim();
				adapter.reload();
			}
		});
		// First load; it runs after the watcher is attached, while searchText is still empty.
		adapter.load();
	}

	/** A row above the list, e.g. the user acting as themselves. */
	protected final void addHeaderView(@NonNull View view) {
		adapter.addHeaderView(view);
	}

	/** What a tap on a row does with its resource. */
	protected final <R extends AbstractResource> void setItemBinder(@NonNull final ItemBinder<R> binder) {
		adapter.setItemBinder(new ItemBinder<AbstractUIBParams>() {
			@Override
			@SuppressWarnings("unchecked")
			public void bind(@Nullable AbstractUIBParams params, @NonNull ClickCallback callback) {
				// The cast is unchecked, so the binder's type must match the resources that
				// loadItems supplies.
				binder.bind((R) AbstractUIBParams.getAssociatedObject(params), callback);
			}
		});
	}
}

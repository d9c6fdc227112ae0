/*
 * Base for searchable pages that page through webservice resources in a recycler list.
 * createRecyclerAdapter builds a RecyclerListComponent over the given UI block classes and routes
 * its hooks to the subclass. getResourceType picks the view type, toUIBParams builds the block
 * parameters, and loadResources fetches each page with the current search text.
 * setOnResourceClickListener turns clicks on block parameters back into clicks on the resource.
 */
package com.jalladex.view.search;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dub.app.ou.R;
import com.jalladex.androidutils.view.listeners.ClickCallback;
import com.jalladex.androidutils.view.uicomponents.listview.ListViewUtils;
import com.jalladex.androidutils.view.uicomponents.recyclerview.REPullRecyclerView;
import com.jalladex.androidutils.view.uicomponents.recyclerview.adapters.ItemBinder;
import com.jalladex.androidutils.view.uicomponents.recyclerview.adapters.paging.PageCallback;
import com.jalladex.androidutils.view.uicomponents.recyclerview.adapters.paging.PagingAdapter;
import com.jalladex.studentlifemobileapi.resource.AbstractResource;
import com.jalladex.view.MainViewController;
import com.jalladex.view.uicomponents.RecyclerListComponent;
import com.jalladex.view.uicomponents.uiblock.AbstractUIBParams;

public abstract class ResourceListPage<T extends AbstractResource> extends ResourceListPageBase<AbstractUIBParams> {
	/**
	 * The block types the recycler list can inflate, passed straight to RecyclerListComponent.
	 */
	@NonNull
	private final Class<? extends AbstractUIBParams>[] uiBlockClasses;
	
	protected ResourceListPage(MainViewController controller, @NonNull Class<? extends AbstractUIBParams> ... uiBlockClasses) {
		super(controller);
		this.uiBlockClasses = uiBlockClasses;
	}
	
	@NonNull
	@Override
	protected PagingAdapter<?> createRecyclerAdapter(@NonNull REPullRecyclerView recyclerView) {
		return new RecyclerListComponent<T>(controller.getMainActivity(), recyclerView, uiBlockClasses) {
			@Override
			protected int getViewTypeFor(@NonNull T data) {
				return getResourceType(data);
			}
			
			@NonNull
			@Override
			protected AbstractUIBParams createUIBParams(@NonNull T data) {
				return toUIBParams(data);
			}
			
			@Override
			protected void loadPage(int offset, int limit, @NonNull PageCallback<T> callback) {
				// Converts the component's bounds into a zero-based start and a count. Example:
				// offset 1 and limit 50 become (0, 50); offset 51 and limit 100 become (50, 50).
				loadResources(offset - 1, limit - offset + 1, ResourceListPage.this.getSearchText(), callback);
			}
			
			@Override
			protected View createEmptyView() {
				return ListViewUtils.createEmptyView(controller.getMainActivity(), null,
						controller.getMainActivity().getString(R.string.no_search_results), null, null);
			}
			
			@Override
			protected int getPageSize() {
				// Pages hold 50 items.
				return 50;
			}
			
			@Override
			protected int getLoadMoreThreshold() {
				return 50;
			}
			
		};
	}
	
	protected abstract void loadResources(int offset, int limit, @NonNull String text, @NonNull PageCallback<T> callback);
	
	protected abstract int getResourceType(@NonNull T resource);
	
	protected abstract AbstractUIBParams toUIBParams(@NonNull T data);
	
	protected void setOnResourceClickListener(@Nullable final ItemBinder<T> clickListener) {
		// A null listener clears the click handler; otherwise each click unwraps the resource from
		// the clicked params.
		super.setItemClickListener(clickListener == null ? null : new ItemBinder<AbstractUIBParams>() {
			
			@Override
			public void bind(@Nullable AbstractUIBParams data, @NonNull ClickCallback callback) {
				// Unchecked cast that relies on the params carrying a T as their associated
				// object. A click with no associated object is ignored, and callback is not
				// completed.
				T resource = (T) AbstractUIBParams.getAssociatedObject(data);
				if (resource == null)
					return;
				
				clickListener.bind(resource, callback);
			}
		});
	}
}

/*
 * Search overlay for finding users. SearchOverlayPage drives the query and the result list, while
 * this subclass supplies the web search, the row views and the text for each item. searchResources
 * calls the searchUsers endpoint and passes the user list to the callback, or null when no
 * response body comes back. Selecting a result opens ChannelPermissions for that user's id.
 */
package com.jalladex.view.profile;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dub.app.ou.R;
import com.jalladex.controller.service.analytics.AnalyticsContext;
import com.jalladex.studentlifemobileapi.resource.ResourcesListResource;
import com.jalladex.studentlifemobileapi.resource.User;
import com.jalladex.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.jalladex.androidutils.view.uicomponents.listview.ListElementViews.ElementSize;
import com.jalladex.utils.ResultCallback;
import com.jalladex.view.MainViewController;
import com.jalladex.view.page.social.ChannelPermissions;
import com.jalladex.view.search.SearchOverlayPage;
import com.jalladex.view.uicomponents.uiblock.UIBUserRowItem;
import com.jalladex.view.uicomponents.uiblock.UIBlocksContainer;

public class UserSearchListAdapter extends SearchOverlayPage<User> {
	
	public UserSearchListAdapter(MainViewController controller) {
		super(controller);
	}
	
	@Override
	@NonNull
	protected ElementSize getRowStyle() {
		return ElementSize.VERY_BIG_ROW_ROUND;
	}
	
	@Override
	@NonNull
	protected View createRowView(@Nullable View convertView, @Nullable ViewGroup parent, @NonNull final User item) {
		// The row is built from the user's data, reusing convertView when the list hands one back.
		return UIBlocksContainer.getAsViewHolder(controller.getMainActivity(), new UIBUserRowItem.Params(controller.getMainActivity()).setUser(item), convertView).getInflatedView();
	}
	
	@Override
	protected void onResourceSelected(@NonNull User item) {
		ChannelPermissions.show(mainView, item.id);
	}
	
	@Override
	protected void searchResources(String searchQuery, final ResultCallback callback) {
		controller.getWebserviceAPISubController().searchUsers(searchQuery, new GetRequestCallBack<ResourcesListResource<User>>() {
			@Override
			protected void requestResult(@Nullable ResourcesListResource<User> resources) {
				if (resources == null) {
					// A null response is passed on as null rather than as an empty list, leaving
					// the base class to handle it.
					callback.result(null);
				} else {
					callback.result(resources.resourcesList);
				}
			}
		});
	}
	
	@Override
	protected boolean matchesUser(int indexWithHeaders, User item) {
		// Every user the server returns is kept; no local filtering is applied to the results.
		return true;
	}
	
	@Override
	protected int getItemId(@NonNull User item) {
		// The user's id serves as the list item id.
		return item.id;
	}
	
	@Override
	@NonNull
	public AnalyticsContext getAnalyticsCurrentContext() {
		return AnalyticsContext.STUDENTS_SEARCH;
	}
	
	@Override
	@Nullable
	protected String getNoResultsText() {
		return controller.getMainActivity().getString(R.string.no_user_found_with_that_name);
	}
	
	@Override
	protected String getTitle(@NonNull User item) {
		return item.username;
	}
	
	@Override
	protected String getSubtitle(@NonNull User item) {
		return item.looking_for;
	}
	
	@Override
	protected String getLeadingText(@NonNull User item) {
		// Rows have no leading text.
		return null;
	}
	
	@Override
	protected String getImageUrl(@NonNull User item) {
		return item.avatar_thumb_url;
	}
	
	@Override
	@NonNull
	protected String getSearchHint() {
		return controller.getMainActivity().getString(R.string.search_users);
	}
}

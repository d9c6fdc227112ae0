/*
 * Searches students through the parent search page, but with an empty query and a non-zero current
 * app user id it lists that user's friends instead. Tapping any result opens that user's profile
 * page.
 */
package com.jalladex.view.page.inbox;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.jalladex.R;
import com.jalladex.controller.service.analytics.AppContext;
import com.jalladex.studentlifemobileapi.resource.ResourcesListResource;
import com.jalladex.studentlifemobileapi.resource.User;
import com.jalladex.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.jalladex.utils.Callback;
import com.jalladex.utils.Utils;
import com.jalladex.view.MainView;
import com.jalladex.view.page.students.SearchStudentsSubPage;
import com.jalladex.view.page.userprofile.userpage.OtherUserSubPage;

import java.util.List;

public class SelectMessageRecipientSubPage extends SearchStudentsSubPage {
	
	public SelectMessageRecipientSubPage(MainView mainView) {
		super(mainView);
	}

	@Override
	@NonNull
	public AppContext getAnalyticsCurrentContext() {
		return AppContext.SELECT_USER;
	}

	@Override
	@NonNull
	protected String getSearchHintText() {
		return controller.getMainActivity().getString(R.string.message_to);
	}

	@Override
	protected void performSearch(String searchString, final Callback<List<User>> callback) {
		int currentAppUserId = controller.getCurrentAppUserId();
		// For an empty query with a non-zero user id, the friends request passes the id as both
		// user arguments, together with 1 and 50.
		if (Utils.isStringNullOrEmpty(searchString) && currentAppUserId != 0) {
			controller.getWebserviceAPISubController().getUserFriends(currentAppUserId, currentAppUserId, 1, 50, new GetRequestCallBack<ResourcesListResource<User>>() {
				@Override
				protected void requestResult(@Nullable ResourcesListResource<User> resourceResult) {
					// A null resource is passed on as null rather than as an empty list, so the
					// callback must handle null.
					if (resourceResult == null) {
						callback.result(null);
					} else {
						callback.result(resourceResult.resourcesList);
					}					
				}
			});
		} else {
			super.performSearch(searchString, callback);
		}
	}

	@Override 
	protected @Nullable String getNoResultsPlaceHolderText() {
		return controller.getMainActivity().getString(R.string.no_user_found_with_that_name);
	}
	
	@Override
	protected int getSearchCharNumberThreshold() {
		return 0;
	}
	
	@Override
	protected void actionClickOnSearchResult(@NonNull User searchResultClicked) {
		OtherUserSubPage.openOtherUserSubPage(mainView, searchResultClicked.id, 1);
	}
}

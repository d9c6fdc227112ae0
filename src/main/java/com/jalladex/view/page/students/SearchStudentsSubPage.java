/*
 * Supplies the user-specific parts of a search screen. The search sends the typed text to the
 * webservice sub-controller's name lookup and passes the returned list of User objects back
 * through the callback. The other overrides turn each User into row fields, a row layout, a hint
 * and a no-results text for the base search page. Tapping a result opens that user's profile by
 * id. The local filter accepts every item, so this class drops no result that the server returns.
 */
package com.jalladex.view.page.students;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.jalladex.R;
import com.jalladex.androidutils.view.uicomponents.listview.SimpleListElementDisplay;
import com.jalladex.controller.service.analytics.AppContext;
import com.jalladex.studentlifemobileapi.resource.ResourcesListResource;
import com.jalladex.studentlifemobileapi.resource.User;
import com.jalladex.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.jalladex.utils.Callback;
import com.jalladex.view.MainView;
import com.jalladex.view.page.search.AbstractSearchSubPage;
import com.jalladex.view.page.userprofile.userpage.OtherUserSubPage;

public class SearchStudentsSubPage extends AbstractSearchSubPage<User> {
	
	public SearchStudentsSubPage(MainView mainView) {
		super(mainView);
	}
	
	@Override
	protected boolean passesFilter(int indexInAllItems, User item) {
		// Accepts every item, so no client-side filtering is added on top of the server's name
		// match.
		return true;
	}

	@Override
	protected void performSearch(String enteredSearchText, final Callback callback) {
		controller.getWebserviceAPISubController().getUserListFromName(enteredSearchText, new GetRequestCallBack<ResourcesListResource<User>>() {
			@Override
			protected void requestResult(@Nullable ResourcesListResource<User> searchText) {
				// A null resource is forwarded as a null result, not as an empty list, so the
				// callback has to handle null as well as an empty list.
				if (searchText == null) {
					callback.result(null);
				}else {
					callback.result(searchText.resourcesList);
				}
			}
		});
	}

	@Override
	protected @NonNull String getSearchHintText() {
		return controller.getMainActivity().getString(R.string.search_users);
	}

	@Override
	protected @Nullable String getNoResultsPlaceHolderText() {
		return controller.getMainActivity().getString(R.string.no_user_found_with_that_name);
	}

	@Override
	protected @NonNull SimpleListElementDisplay.RowLayout getSearchResultRowLayout() {
		return SimpleListElementDisplay.RowLayout.VERY_BIG_ROW_ROUND;
	}

	/**
	 * The same id that identifies a row is the one passed to the profile page in
	 * actionClickOnSearchResult.
	 */
	@Override
	protected int getSearchResultId(@NonNull User result) {
		return result.id;
	}

	@Override
	protected String getSearchResultImgUrl(@NonNull User result) {
		return result.avatar_thumb_url;
	}

	@Override
	protected String getSearchResultTitle(@NonNull User result) {
		return result.username;
	}

	@Override
	protected String getSearchResultShortDescription(@NonNull User result) {
		// Rows get no short description; the looking_for text is used only as the long
		// description.
		return null;
	}

	@Override
	protected String getSearchResultLongDescription(@NonNull User result) {
		return result.looking_for;
	}

	@Override
	protected void actionClickOnSearchResult(@NonNull User result) {
		OtherUserSubPage.openOtherUserSubPage(mainView, result.id);
	}
	
	@Override
	public @NonNull AppContext getAnalyticsCurrentContext() {
		return AppContext.STUDENTS_SEARCH;
	}

}

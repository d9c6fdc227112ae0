/*
 * Shows a notice naming favorites whose ids the user content reports as non-link ones, and deletes
 * those favorites on the server when the notice is closed. displayIfNeeded does nothing while a
 * user modification is in progress, when no such ids exist, or when this notice is already the top
 * page. Otherwise it builds a bulleted list of the names it can resolve. The deletion happens in
 * closeSubPage of an anonymous subclass, which also asks an open favorites edit page to refresh
 * once the modification is over.
 */
package com.jalladex.view.page.home;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.jalladex.R;
import com.jalladex.controller.service.analytics.AnalyticsContext;
import app.school.cache.UnreadContentState;
import com.jalladex.utils.GeneralUtils;
import com.jalladex.view.MainViewController;
import com.jalladex.view.page.BasePage;
import com.jalladex.view.page.home.favorites.UserFavoritesEditSubPage;

import java.util.ArrayList;
import java.util.List;

public class UserFavoriteRemovedMessageSubPage extends AbstractUserFavoriteMessageSubPage{
	
	private UserFavoriteRemovedMessageSubPage(@NonNull MainViewController mainView, @Nullable String detailsText) {
		super(mainView, R.color.home_favorite_removed_icon_bg, R.drawable.ic_error, null, R.string.favorites_removed_message, detailsText);
	}
	
	
	public static void displayIfNeeded(@NonNull final MainViewController mainView) {
		if(mainView.getController().getSessionManager().isCurrentUserModificationOnGoing()) {
			return;
		}

		final UnreadContentState userContent = mainView.getController().getModel().getUserContent();
		
		// The close handler captures this list, so the ids deleted on close are the ones read
		// here, not a fresh read.
		final List<Integer> corruptedFavoriteIdsList = userContent.getNonLinkFavoriteIds();
		if(corruptedFavoriteIdsList.isEmpty()) {
			return;
		}
		
		// Prevents stacking a second copy when this runs again before the first notice is
		// dismissed.
		if(mainView.getPagesContainer().getTopPage() instanceof UserFavoriteRemovedMessageSubPage) {
			return;
		}
		
		List<String> favoritesNames = new ArrayList<>(); 
		for (Integer favoriteId : corruptedFavoriteIdsList) {
			String currentFavName = userContent.getFavoriteName(favoriteId);
			
			// Ids without a name are still deleted on close, but they are left out of the details
			// text.
			if (currentFavName != null) {
				favoritesNames.add(currentFavName);
			}
		}

		// Stays null when no name resolved, which hides the details view. Example: names A and B
		// give "• A\n• B".
		String favNamesDetailsStr = null;
		if (!favoritesNames.isEmpty()) {
			String separator = "\n" + "\u2022" + " ";
			favNamesDetailsStr = "\u2022" + " " + GeneralUtils.join(favoritesNames, separator);
		}

		mainView.showPage(new UserFavoriteRemovedMessageSubPage(mainView, favNamesDetailsStr) {
			@Override
			public void closeSubPage() {
				super.closeSubPage();
				for(Integer favoriteId : corruptedFavoriteIdsList){
					controller.getWebserviceAPISubController().deleteUserFavorite(favoriteId, null);
				}

				// Read after super.closeSubPage() has run, so it sees whatever page is on top at
				// that point.
				BasePage currentPage = mainView.getPagesContainer().getTopPage();
				if (currentPage instanceof UserFavoritesEditSubPage) {
					((UserFavoritesEditSubPage)currentPage).refreshAsSoonAsUserModificationOver();
				}
			}
		});
	}
	
	
	@NonNull
	@Override
	public AnalyticsContext getAnalyticsCurrentContext() {
		return AnalyticsContext.USER_FAVORITE_REMOVED_DIALOG;
	}
}

/*
 * Shows the favorites welcome popup until the user closes it once. displayIfNeeded returns early
 * when the settings flag is already set. The anonymous subclass sets that flag in closeSubPage, so
 * a popup that was never closed is shown again on a later call.
 */
package com.jalladex.view.page.home;

import android.support.annotation.NonNull;

import com.jalladex.R;
import com.jalladex.controller.service.analytics.AnalyticsContext;
import com.jalladex.view.MainViewController;

public class UserFavoriteWelcomeMessageSubPage extends AbstractUserFavoriteMessageSubPage{
	
	private UserFavoriteWelcomeMessageSubPage(@NonNull MainViewController mainView) {
		super(mainView, R.color.yellow, R.drawable.ic_starfilled, R.string.welcome_to_favorites, R.string.favorites_welcome_message, null);
	}
	
	
	public static void displayIfNeeded(@NonNull final MainViewController mainView) {
		if(mainView.getController().getSettingsManager().hasSeenFavoritesWelcomeMessage()) {
			return;
		}
		
		mainView.showPage(new UserFavoriteWelcomeMessageSubPage(mainView) {
			@Override
			public void closeSubPage() {
				super.closeSubPage();
				
				mainView.getController().getSettingsManager().setHasSeenFavoritesWelcomeMessage(true);
			}
		});
	}
	
	
	@NonNull
	@Override
	public AnalyticsContext getAnalyticsCurrentContext() {
		return AnalyticsContext.USER_FAVORITE_WELCOME_DIALOG;
	}
}

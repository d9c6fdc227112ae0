package com.jalladex.view.page.userprofile.edit.posts;

import com.jalladex.view.MainViewController;
import com.jalladex.view.page.userprofile.settings.notifications.NotificationTreeCampusFeedSettingsSubPage;

/**
 * The campus wall's settings, opened from a wall category: which campus feed posts notify the
 * user (all of them, or per category).
 */
public class ShowWallPostsPage extends NotificationTreeCampusFeedSettingsSubPage {

	/**
	 * All behaviour is inherited; this type only gives the wall-category entry its own page class.
	 */
	public ShowWallPostsPage(MainViewController mainView) {
		super(mainView);
	}
}

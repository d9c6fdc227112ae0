/*
 * Backs the feed page's messages drawer with an inbox list that is created on the first open and
 * refreshed on later opens. It also shows an unread count badge on the drawer's toggle button. The
 * button is hidden when the school has chat disabled.
 */
package com.jalladex.view.pages.feed;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.dub.app.ou.R;
import com.jalladex.controller.service.analytics.AnalyticsEvent2;
import com.jalladex.view.MainViewController;
import com.jalladex.view.inbox.InboxListController;

import app.imaging.ViewUtils;

/**
 * The messages drawer of the feed page: the inbox list with its new-message button, built the
 * first time the drawer opens. Its toggle button carries the unread conversations count.
 */
final class CommunityMessagesDrawer extends CommunityDrawer {

	private final MainViewController mainView;
	private final TextView unreadCounter;
	/**
	 * Null until the first openDrawer, which builds it on the drawer view with the inbox list and
	 * menu overlay ids.
	 */
	private InboxListController inboxList;

	CommunityMessagesDrawer(@NonNull MainViewController mainView, @NonNull FeedPage page, @NonNull View topContainer) {
		super(page, topContainer, R.id.page_community_messages_drawer, R.id.page_community_messages_button, AnalyticsEvent2.HEADER_DRAWER);
		this.mainView = mainView;
		this.unreadCounter = (TextView) topContainer.findViewById(R.id.page_community_messages_unread_counter);
		// With chat disabled the toggle button is gone, so the drawer cannot be opened from it.
		topContainer.findViewById(R.id.page_community_messages_button).setVisibility(mainView.getController().getModel().getSchoolInfo().isChatEnabled() ? View.VISIBLE : View.GONE);
	}

	@Override
	void openDrawer() {
		// Creation or refresh happens before the base openDrawer, which may still return without
		// opening a locked or already open drawer.
		if (inboxList == null) {
			inboxList = new InboxListController(mainView, page, drawerView, R.id.page_inbox_list, R.id.page_inbox_fab_menu_overlay);
		} else {
			inboxList.refresh();
		}
		super.openDrawer();
	}

	void setUnreadCount(int count) {
		ViewUtils.setBadgeText(unreadCounter, count);
	}
}

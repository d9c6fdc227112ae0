/*
 * Shows a paged list of store announcements as a sub-page. initComponents builds a feed adapter
 * whose refreshQuery fetches a range from the web service, turns each StoreAnnouncement into
 * UIBStoreAnnouncement params and hands them back through queryResult. Loading the first page also
 * stores the first announcement's sent_time as the user's read time. A model listener reloads the
 * list when a push notification of type 301 arrives, and refreshUI reloads the most recent entries
 * through the adapter.
 */
package com.jalladex.view.page.inbox;

import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ListView;

import com.jalladex.R;
import com.jalladex.controller.service.NotificationHelper;
import com.jalladex.controller.service.analytics.AnalyticsContext;
import com.jalladex.controller.service.notification.NotificationMeta;
import app.core.model.listener.ModelListener;
import com.jalladex.studentlifemobileapi.resource.ResourcesListResource;
import com.jalladex.studentlifemobileapi.resource.StoreAnnouncement;
import com.jalladex.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.jalladex.utils.GeneralUtils;
import com.jalladex.utils.tuple.Pair;
import com.jalladex.view.MainViewController;
import com.jalladex.view.page.SubPage;
import com.jalladex.view.uicomponents.AbstractUIBlockFeedArrayAdapter;
import com.jalladex.view.uicomponents.uiblock.AbstractUIBParams;
import com.jalladex.view.uicomponents.uiblock.UIBStoreAnnouncement;

import java.util.ArrayList;
import java.util.List;

public class CampusAnnouncementsSubPage extends SubPage {
	
	/**
	 * Assigned only in initComponents, and refreshUI dereferences it, so initComponents must run
	 * before any refreshUI call.
	 */
	private AbstractUIBlockFeedArrayAdapter campusAnnouncementsListViewManager; 

	public CampusAnnouncementsSubPage(MainViewController mainView) {
		super(mainView);
	}

	@Override
	public int getLayoutID() {
		return R.layout.subpage_campus_announcements;
	}

	@Override
	protected int getTitleStringResId() {
		return R.string.announcements;
	}
	
	@Override
	protected void getViewedNotification(List<Pair<NotificationHelper.NotificationType, Integer>> viewedNotifications) {
		// Adds the store-announcement notification type, paired with the value -2, to the caller's
		// list of viewed notifications.
		viewedNotifications.add(new Pair<>(NotificationHelper.NotificationType.STORE_ANNOUNCEMENT, -2));
	}

	@Override
	public void initComponents(View rootView) {
		ListView list = (ListView) rootView.findViewById(R.id.subpage_campus_announcements_list);
		// The divider is removed and its height zeroed, so rows sit flush against each other.
		list.setDivider(null);
		list.setDividerHeight(0);

		campusAnnouncementsListViewManager = new AbstractUIBlockFeedArrayAdapter(controller.getMainActivity(), list, UIBStoreAnnouncement.Params.class) {

			@Override
			protected int getObjectId(AbstractUIBParams uibParams) {
				if (uibParams instanceof UIBStoreAnnouncement.Params) {
					StoreAnnouncement rssFeedArticle = ((UIBStoreAnnouncement.Params) uibParams).storeAnnouncement;
					// A params object without an announcement maps to id 0, the same id returned
					// for any other params type.
					return rssFeedArticle == null ? 0 : rssFeedArticle.id;
				}
				return 0;
			}

			@Override
			protected boolean ollIsEnabled(int position) {
				return false;
			}

			@Override
			protected void refreshQuery(final int _start, final int _end, final Runnable _preRunnable, final Runnable _postRunnable) {
				controller.getWebserviceAPISubController().getStoreAnnouncements(_start, _end, new GetRequestCallBack<ResourcesListResource<StoreAnnouncement>>() {
					@Override
					protected void requestResult(ResourcesListResource<StoreAnnouncement> availableAnnouncementsResource) {
						// A null resource still calls queryResult, only without data, so the
						// adapter is still told that the query for this range has ended.
						if (availableAnnouncementsResource == null) { queryResult(_start, _end, _preRunnable, _postRunnable); }
						else {
							//If we load the first page of the result, we can assume that we have seen all of the announcements
							if (_start == 1 && !availableAnnouncementsResource.resourcesList.isEmpty()) {
								// The first element's sent_time becomes the read time. For a range
								// starting at 1 that comes back empty, the stored time is left
								// unchanged.
								controller.getModel().getUserContent().setRegularAnnouncementReadTime(
										availableAnnouncementsResource.resourcesList.get(0).sent_time
										);
							}
							List<AbstractUIBParams> data = announcementsListToUIBParamsList(availableAnnouncementsResource);
							queryResult(_start, _end, _preRunnable, _postRunnable, data);
						}
					}
				});
			}
		};

		list.setAdapter(campusAnnouncementsListViewManager);
		
		addModelListener(new ModelListener() {
			@Override
			public boolean onNotification(NotificationMeta pushNotification) {
				//Announcement push notifications refresh the list
				if (pushNotification.type == 301) {
					refreshUI();
					// The notification is refreshed on and claimed (true) unless its groupId
					// equals 0. Every other type returns false.
					return !GeneralUtils.equalsNullSafe(pushNotification.groupId, 0);
				}
				return false;
			}
		});

		// Initial load, run only after the adapter is attached and the listener is registered.
		refreshUI();
	}

	@Override
	@NonNull
	public AnalyticsContext getAnalyticsCurrentContext() {
		return AnalyticsContext.CAMPUS_ANNOUNCEMENT_LIST;
	}

	@NonNull
	private List<AbstractUIBParams> announcementsListToUIBParamsList(@NonNull ResourcesListResource<StoreAnnouncement> announcementsFeed) {
		List<AbstractUIBParams> ret = new ArrayList<>();

		for (StoreAnnouncement announcement : announcementsFeed.resourcesList) {
			ret.add(new UIBStoreAnnouncement.Params(controller.getMainActivity()).setStoreAnnouncement(announcement));
		}

		return ret;
	}

	@Override
	public void refreshUI() {
		super.refreshUI();
		// The base refresh runs first, then the adapter reloads its most recent range.
		campusAnnouncementsListViewManager.refreshMostRecent();
	}
}

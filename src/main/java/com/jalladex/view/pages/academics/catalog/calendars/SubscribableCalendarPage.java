/*
 * Shows one calendar's details: its title, its description, and a header previewing its events and
 * due dates. Alongside sit the feed of the social group linked to the calendar, and buttons to add
 * the calendar to the timetable or to join that group. The page can be opened from a bare calendar
 * id, optionally with a notified post id, or from a UserCalendar already in hand, which then
 * serves as a fallback. Each refresh clears the event lists and starts two independent branches:
 * the group lookup, and the calendar and events load, which tries the schedule manager first and
 * the web service if that has nothing. A shared countdown starting at 2 lets the last branch to
 * finish post the redraw to the UI thread. Schedule, model and session listeners start refreshes,
 * and the page closes when the calendar leaves the schedule.
 */
package com.jalladex.view.pages.academics.catalog.calendars;

import android.content.Context;
import com.jalladex.view.page.schedule.subpage.calendars.SchoolCalendarEventsListSubPage;
import com.jalladex.view.page.schedule.subpage.calendars.CalendarSettingsSubPage;
import com.jalladex.view.page.schedule.subpage.calendars.SchoolCalendarDueDatesListSubPage;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.jalladex.R;
import app.imaging.ViewUtils;
import com.jalladex.androidutils.view.listeners.ClickListener;
import com.jalladex.androidutils.view.listeners.ClickCallback;
import com.jalladex.androidutils.view.uicomponents.listview.PullToRefreshListViewContainer;
import com.jalladex.controller.service.analytics.AnalyticsEvent2;
import com.jalladex.controller.service.analytics.AnalyticsContext;
import com.jalladex.controller.service.schedule.courses.data.CourseUserEvent;
import com.jalladex.controller.service.schedule.listeners.ScheduleListener;
import com.jalladex.controller.service.session.listeners.ConnectionListener2;
import app.core.model.listener.ModelListener;
import com.jalladex.studentlifemobileapi.resource.ResourcesListResource;
import com.jalladex.studentlifemobileapi.resource.SocialGroup;
import com.jalladex.studentlifemobileapi.resource.UserCalendar;
import com.jalladex.studentlifemobileapi.resource.UserEvent;
import com.jalladex.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.jalladex.utils.ResultCallback;
import com.jalladex.utils.ResultCallback2;
import com.jalladex.utils.RETimeFormatter;
import com.jalladex.utils.GeneralUtils;
import com.jalladex.view.MainViewController;
import com.jalladex.view.page.SubPage;
import com.jalladex.view.page.attendance.SchoolCalendarAttendanceSummarySubPage;
import com.jalladex.view.page.campusdirectory.SocialGroupsMembersListSubPage;
import com.jalladex.view.schedule.subpages.StorePage;
import com.jalladex.view.social.IdentifiedPage;
import com.jalladex.view.page.wall.SocialGroupSettingsSubPage;
import com.jalladex.view.socialwall.SocialGroupWallTab;
import com.jalladex.view.uicomponents.CappedListView;
import com.jalladex.view.uicomponents.uiblock.UIBCalendar;
import com.jalladex.view.uicomponents.uiblock.UIBDueDates;
import com.jalladex.view.uicomponents.uiblock.UIBFeaturedItem;
import com.jalladex.view.uicomponents.uiblock.UIBFeaturedItems;
import com.jalladex.view.uicomponents.uiblock.UIBListSectionTitle;
import com.jalladex.view.uicomponents.uiblock.UIBMyActivity;
import com.jalladex.view.uicomponents.uiblock.UIBPerson;
import com.jalladex.view.uicomponents.uiblock.UIBlocksContainer;

import java.util.ArrayList;
import java.util.List;

public class SubscribableCalendarPage extends SubPage implements IdentifiedPage {
	/**
	 * Caps getFilteredUpcomingEvents, so the header previews at most 6 events or 6 due dates.
	 */
	private final static int MAX_EVENT_PREVIEW_COUNT = 6;
	
	/**
	 * Every lookup is keyed on this id. It is the calendar's local_id when the page is built from
	 * a UserCalendar.
	 */
	private final int calendarId;
	private final @Nullable Integer     notifiedPostId;
	/**
	 * Both lists are cleared at the start of each refresh and refilled by whichever branch loads
	 * the calendar. They are handed by reference to the events and due-dates sub-pages.
	 */
	private final           List<UserEvent>         calendarUserEventsList = new ArrayList<>();
	private final           List<CourseUserEvent> calendarDueDatesList   = new ArrayList<>();
	/**
	 * Non-null only when the page was built from a UserCalendar. It stands in when the web fetch
	 * fails; without it, a failed fetch closes the page.
	 */
	private final           UserCalendar            initialCalendar;
	/**
	 * Replaced by each successful load; refreshUIImplRun draws nothing while it is null.
	 */
	private       @Nullable            UserCalendar            currentCalendar;
	
	/**
	 * Comes from the model or from the first result of the web lookup. It is null when logged out
	 * or when the calendar has no group, and it decides which settings page opens.
	 */
	private @Nullable SocialGroup associatedSocialGroup;
	
	private UIBlocksContainer        headerUIBlock;
	private TextView                 titleTextView;
	private TextView                 descriptionTextView;
	private View                     subscribeButtonContainer;
	private View                     joinGroupButtonContainer;
	private SocialGroupWallTab        socialGroupFeedUI;
	/**
	 * Stored by the calendar branch and run by whichever branch brings the countdown to zero, then
	 * cleared.
	 */
	private Runnable                 pendingRefreshCompleteRunnable; // ensure that we wait until all refresh are completed to fire this
	
	public SubscribableCalendarPage(MainViewController mainView, int calendarId) {
		this(mainView, calendarId, null);
	}
	
	/**
	 * Pages built this way have no fallback calendar, so the first load must succeed or the page
	 * closes.
	 */
	public SubscribableCalendarPage(MainViewController mainView, int calendarId, @Nullable Integer notifiedPostId) {
		super(mainView);
		this.calendarId      = calendarId;
		this.initialCalendar = null;
		this.currentCalendar = null;
		this.notifiedPostId  = notifiedPostId;
	}
	
	public SubscribableCalendarPage(MainViewController mainView, @NonNull UserCalendar calendar) {
		super(mainView);
		this.calendarId      = calendar.local_id;
		this.initialCalendar = calendar;
		this.currentCalendar = calendar;
		this.notifiedPostId  = null;
	}
	
	@Override
	public int getLayoutID() {
		return R.layout.subpage_school_calendar_details;
	}
	
	@Override
	public void initComponents(View parentView) {
		// Both buttons start hidden; the settings button is shown again only once a refresh knows
		// the group and subscription state.
		setSettingsButtonVisible(false);
		setSearchButtonVisible(false);
		
		final PullToRefreshListViewContainer listViewContainer = parentView.findViewById(R.id.page_wall_threads_list);
		
		// The header is inflated without a parent and added as a list header, so the title,
		// description and preview blocks scroll with the feed.
		View                headerView = ViewUtils.getLayoutInflater(controller.getMainActivity()).inflate(R.layout.subpage_school_calendar_details_header, null);
		
		titleTextView = headerView.findViewById(R.id.subpage_school_calendar_details_header_title_textview);
		descriptionTextView = headerView.findViewById(R.id.subpage_school_calendar_details_header_description_textview);
		headerUIBlock = headerView.findViewById(R.id.subpage_school_calendar_details_header_ui_block);
		
		listViewContainer.getListView().addHeaderView(headerView);
		
		subscribeButtonContainer = parentView.findViewById(R.id.subpage_school_calendar_details_subscribe_button_container);
		joinGroupButtonContainer = parentView.findViewById(R.id.subpage_school_calendar_details_join_group_button_container);
		parentView.findViewById(R.id.subpage_school_calendar_details_subscribe_button).setOnClickListener(new ClickListener(AnalyticsEvent2.ADD_TO_TIMETABLE_BUTTON) {
			@Override
			public void onClickImpl(View v, ClickCallback clickCallback) {
				actionAddToScheduleButton();
				clickCallback.complete();
			}
		});
		
		parentView.findViewById(R.id.subpage_school_calendar_details_join_group_button).setOnClickListener(new ClickListener(AnalyticsEvent2.JOIN_GROUP) {
			@Override
			public void onClickImpl(View v, ClickCallback clickCallback) {
				// The group id comes from the feed UI; when it is null no membership request is
				// sent.
				Integer socialGroupId = socialGroupFeedUI.onDataChanged();
				if (socialGroupId == null) { return; }
				
				setWaitViewVisible(true);
				// The refresh runs whatever the request returns. The wait view shown just above
				// stays up until that refresh hides it.
				controller.getWebserviceAPISubController().actionSetSocialGroupMembership(socialGroupId, true, new ResultCallback<Boolean>() {
					@Override
					public void result(@Nullable Boolean success) {
						refreshUI();
					}
				});
				
				clickCallback.complete();
			}
		});
		
		
		socialGroupFeedUI = new SocialGroupWallTab(controller, mainView, this, parentView);
		
		// Collapsing the feed hides the title, the description and the preview header, and
		// expanding shows them again.
		socialGroupFeedUI.setOnCollapseCallback(new Runnable() {
			@Override
			public void run() {
				titleTextView.setVisibility(View.GONE);
				descriptionTextView.setVisibility(View.GONE);
				headerUIBlock.setVisibility(View.GONE);
			}
		});
		
		socialGroupFeedUI.setOnExpandCallback(new Runnable() {
			@Override
			public void run() {
				titleTextView.setVisibility(View.VISIBLE);
				descriptionTextView.setVisibility(View.VISIBLE);
				headerUIBlock.setVisibility(View.VISIBLE);
			}
		});
		
		addScheduleListener(new ScheduleListener() {
			// Starts as whether the calendar was in the schedule when the listener was created. On
			// each update, a change from present to absent closes the page, and otherwise the page
			// refreshes only if the calendar is present. For example, true then false closes the
			// page, and false then false does nothing.
			private boolean wasInSchedule = controller.getScheduleManager().getScheduleSnapshot().findCalendar(calendarId) != null;
			
			@Override public void onScheduleUpdated() {
				boolean isInSchedule = controller.getScheduleManager().getScheduleSnapshot().findCalendar(calendarId) != null;
				boolean wasRemoved   = wasInSchedule && !isInSchedule;
				wasInSchedule = isInSchedule;
				if (wasRemoved) { closeSubPage(); } else if (isInSchedule) { refreshUI(); }
			}
		});
		
		addModelListener(new ModelListener() {
			@Override
			public void onModelChanged() { refreshUI(); }
		});
		
		addSessionManagerListener(new ConnectionListener2() {
			@Override
			public void onConnectionStateChanged() {
				// Only a connection state equal to 2 triggers a refresh.
				if (controller.getSessionManager().getConnectionState() == 2) {
					refreshUI();
				}
			}
		});
		
		// With no group known yet, the button shows only when the calendar is already known and
		// subscribed, which is possible when the page is built from a UserCalendar.
		updateSettingsButton(false);
		
		refreshUI();
	}
	
	private void actionAddToScheduleButton() {
		// When the visitor check returns true, nothing is subscribed and no wait view is shown.
		if (controller.checkVisitorAccess()) { return; }
		
		setWaitViewVisible(true);
		// The subscription is posted to the UI thread. The wait view is left for a later refresh
		// to hide, such as the one the schedule listener starts once the calendar appears in the
		// schedule.
		controller.getMainActivity().runOnUiThread(new Runnable() {
			public void run() {
				controller.getScheduleManager().applyUserCalendarSubscribe(calendarId);
			}
		});
	}
	
	private void addUserEventsToHeader() {
		// With no events at all, the header gets no events item.
		if (calendarUserEventsList.isEmpty()) { return; }
		
		// With no upcoming events, a plain Events button opens the full list. Otherwise a section
		// title with a view-all action is followed by a card for each of up to 6 upcoming events.
		List<UserEvent> upcomingEvents = getFilteredUpcomingEvents(calendarUserEventsList);
		if (upcomingEvents.isEmpty()) {
			UIBCalendar uiBCalendarButton = headerUIBlock.addUIBlockItem(controller.getMainActivity(), UIBCalendar.class);
			uiBCalendarButton.setText(R.string.events);
			uiBCalendarButton.setOnClickListener(new ClickListener(AnalyticsEvent2.SEE_ALL_EVENTS) {
				@Override
				public void onClickImpl(View v, ClickCallback clickCallback) {
					openPage(new SchoolCalendarEventsListSubPage(mainView, SubscribableCalendarPage.this, calendarUserEventsList));
					
					clickCallback.complete();
				}
			});
			
		}
		else {
			headerUIBlock.addUIBlockItem(controller.getMainActivity(),
					new UIBListSectionTitle.Params(controller.getMainActivity())
							.setTitleTextResId(R.string.events)
							.setActionButtonText(R.string.view_all)
							.setActionButtonAction(new ClickListener(AnalyticsEvent2.SCHOOL_CALENDAR_EVENTS_BUTTON) {
								@Override
								public void onClickImpl(View v, ClickCallback clickCallback) {
									openPage(new SchoolCalendarEventsListSubPage(mainView, SubscribableCalendarPage.this, calendarUserEventsList));
									clickCallback.complete();
								}
							})
			);
			
			
			List<UIBFeaturedItem.Params> params = new ArrayList<>();
			for (final UserEvent userEvent : upcomingEvents) {
				// Event start times are in Unix seconds.
				String dateTimeString = RETimeFormatter.dateTimeToString(controller.getMainActivity(), RETimeFormatter.Timestamp.fromUnixSeconds(userEvent.start), userEvent.is_all_day);
				params.add(new UIBFeaturedItem.Params(controller.getMainActivity())
						.setImageURL(userEvent.image_url)
						.setTitleText(userEvent.title)
						.setHintText(dateTimeString)
						.setOnClickListener(new ClickListener(AnalyticsEvent2.SCHOOL_CALENDAR_EVENT_CARD_CLICK) {
							@Override
							public void onClickImpl(View v, ClickCallback clickCallback) {
								openPage(new StorePage(mainView, userEvent.id));
								// The event id is reported as the click's analytics extra.
								clickCallback.completeWithExtra(userEvent.id);
							}
						}));
				
			}
			headerUIBlock.addUIBlockItem(controller.getMainActivity(),
					new UIBFeaturedItems.Params(controller.getMainActivity()).setFeaturedItems(params));
		}
	}
	
	@NonNull
	private ArrayList<UserEventCappedListViewItem> userEventListToUpcomingCappedListViewItemList(@NonNull List<UserEvent> userEvents) {
		ArrayList<UserEventCappedListViewItem> result = new ArrayList<>();
		for (final UserEvent userEvent : userEvents) {
			result.add(new UserEventCappedListViewItem(controller.getMainActivity(), userEvent, new ClickListener(AnalyticsEvent2.ROW_SELECTION) {
				@Override
				public void onClickImpl(View v, ClickCallback clickCallback) {
					openPage(new StorePage(mainView, userEvent.id));
					clickCallback.complete();
				}
			}));
		}
		return result;
	}
	
	private static final class UserEventCappedListViewItem extends CappedListView.CappedListViewItem {
		private final long eventStartTimeMillis;
		
		UserEventCappedListViewItem(@NonNull Context context, @NonNull UserEvent userEvent, ClickListener onClickListener) {
			super(
					userEvent.title,
					RETimeFormatter.dateTimeToString(
							context,
							RETimeFormatter.Timestamp.fromUnixSeconds(userEvent.start)
					),
					onClickListener
			);
			// Converts seconds to milliseconds; for example, 1,700,000,000 becomes
			// 1,700,000,000,000, which can be compared with System.currentTimeMillis.
			this.eventStartTimeMillis = userEvent.start * 1000L;
		}
		
		@Override
		protected boolean hasDisplayPriority() {
			// Only events starting after now get display priority; events already started, but
			// kept because they end today or later, do not.
			return eventStartTimeMillis > System.currentTimeMillis();
		}
	}
	
	@NonNull
	private ArrayList<UserEvent> getFilteredUpcomingEvents(@NonNull List<UserEvent> unfilteredUserEvents) {
		ArrayList<UserEvent> upcomingEvents = new ArrayList<>();
		long beginningOfTodayMillis = GeneralUtils.truncateToDay(System.currentTimeMillis());
		for (UserEvent userEvent : unfilteredUserEvents) {
			if (userEvent.end > beginningOfTodayMillis/1000L) {
				upcomingEvents.add(userEvent);
			}
			// Stops as soon as the 6th event is added, so later events are not scanned.
			if (upcomingEvents.size() >= MAX_EVENT_PREVIEW_COUNT) { break; }
		}
		return upcomingEvents;
	}
	
	private void addDueDateButtonToHeader() {
		UIBDueDates uiBEventDueDatesButton = headerUIBlock.addUIBlockItem(controller.getMainActivity(), UIBDueDates.class);
		uiBEventDueDatesButton.setText(R.string.due_dates);
		uiBEventDueDatesButton.setOnClickListener(new ClickListener(AnalyticsEvent2.SCHOOL_CALENDAR_DUE_DATES_BUTTON) {
			@Override
			public void onClickImpl(View v, ClickCallback clickCallback) {
				openPage(new SchoolCalendarDueDatesListSubPage(mainView, SubscribableCalendarPage.this, calendarDueDatesList));
				clickCallback.complete();
			}
		});
	}
	
	private void refreshUIImplWS(final int[] remainingRefreshCount, final Runnable refreshCompleteRunnable) {
		controller.getWebserviceAPISubController().getUserCalendarFromId(
				calendarId,
				new GetRequestCallBack<UserCalendar>() {
					@Override
					protected void requestResult(@Nullable UserCalendar resource, int code, String msg) {
						if (resource != null) {
							currentCalendar = resource;
						}
						else {
							if (initialCalendar == null) { // if I still have no calendar, then quit
								closeSubPageWithHttpErrorCode(code);
								return;
							}
							currentCalendar = initialCalendar;
						}
						controller.getWebserviceAPISubController().getAllUserEventsForCalendarId(
								calendarId,
								new GetRequestCallBack<ResourcesListResource<UserEvent>>() {
									@Override
									protected void requestResult(@Nullable ResourcesListResource<UserEvent> userEventsListResource, int code, String msg) {
										if (userEventsListResource == null) {
											closeSubPageWithHttpErrorCode(code);
											return;
										}
										
										for (UserEvent userEvent : userEventsListResource.resourcesList) {
											if (!UserEvent.UserEventType.isTodo(userEvent.type)) {
												calendarUserEventsList.add(userEvent);
											} else {
												calendarDueDatesList.add(new CourseUserEvent(userEvent, null, null));
											}
										}
										
										executeRefreshEndRunnableIfNeeded(remainingRefreshCount, new Runnable() {
											@Override
											public void run() {
												refreshUIImplRun();
												setWaitViewVisible(false);
											}
										}, refreshCompleteRunnable);
									}
								});
					}
				});
	}
	
	/**
	 * Decrements the shared count under a lock on the array and stores any redraw runnable it is
	 * given. Once the count is zero or below, it posts the stored runnable to the UI thread once,
	 * clears it, and runs refreshCompleteRunnable on the calling thread. If the group branch
	 * finishes first, 2 goes to 1 and nothing runs; the calendar branch then goes from 1 to 0 and
	 * posts its redraw. In the opposite order, the redraw is stored at 1 and posted by the group
	 * branch at 0.
	 */
	private void executeRefreshEndRunnableIfNeeded(int[] remainingRefreshCount, Runnable addPendingRefreshRunnable, Runnable refreshCompleteRunnable) {
		synchronized (remainingRefreshCount) {
			remainingRefreshCount[0]--;
		}
		
		if (addPendingRefreshRunnable != null) {
			// Kept in a field so that the redraw survives until the other branch finishes.
			pendingRefreshCompleteRunnable = addPendingRefreshRunnable;
		}
		if (remainingRefreshCount[0] <= 0) {
			final Runnable tmpPendingRefreshCompleteRunnable = pendingRefreshCompleteRunnable;
			if (tmpPendingRefreshCompleteRunnable != null) {
				pendingRefreshCompleteRunnable = null;
				controller.getMainActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						tmpPendingRefreshCompleteRunnable.run();
					}
				});
			}
			refreshCompleteRunnable.run();
		}
	}
	
	@Override
	protected void refreshUIImpl(final Runnable refreshCompleteRunnable) {
		setWaitViewVisible(true);
		setSettingsButtonVisible(false); // will be shown at end of refresh when we can
		
		// While the calendar is being modified, the refresh stops here with the wait view showing
		// and without running refreshCompleteRunnable.
		if (controller.getScheduleManager().isCalendarModificationOnGoing(calendarId)) {
			return;
		}
		
		// One count is for the group branch and one for the calendar branch.
		final int[] remainingRefreshCount = new int[] { 2 }; // number of refreshes to wait for
		
		// Cleared first so that reloaded events are not appended to the previous ones.
		calendarUserEventsList.clear();
		calendarDueDatesList.clear();
		associatedSocialGroup = controller.getModel().getUserContent().getSocialGroupByCalendarId(calendarId);
		
		// When logged out there is no group, and the group branch counts down at once.
		if (controller.getSessionManager().getCurrentUser() == null) {
			this.associatedSocialGroup = null;
			socialGroupFeedUI.setGroupId(null);
			executeRefreshEndRunnableIfNeeded(remainingRefreshCount, null, refreshCompleteRunnable);
		}
		else { // logged in
			// When the model has no group for the calendar, it is looked up on the web. A failed
			// request closes the page, an empty result means no group, and otherwise the first
			// group is used.
			if (associatedSocialGroup == null) { // check if we have a group associated to that calendar
				controller.getWebserviceAPISubController().getSocialGroupByCalendarId(
						calendarId,
						new GetRequestCallBack<ResourcesListResource<SocialGroup>>() {
							@Override
							protected void requestResult(@Nullable ResourcesListResource<SocialGroup> socialGroupsListResource, int code, String msg) {
								if (socialGroupsListResource == null) {
									closeSubPageWithHttpErrorCode(code);
									return;
								}
								
								if (socialGroupsListResource.resourcesList.isEmpty()) {
									associatedSocialGroup = null;
									socialGroupFeedUI.setGroupId(null);
								}
								else {
									associatedSocialGroup = socialGroupsListResource.resourcesList.get(0);
									socialGroupFeedUI.setGroupId(associatedSocialGroup.id);
								}
								
								executeRefreshEndRunnableIfNeeded(remainingRefreshCount, null, refreshCompleteRunnable);
							}
						}
				);
			}
			else {
				socialGroupFeedUI.setGroupId(associatedSocialGroup.id);
				executeRefreshEndRunnableIfNeeded(remainingRefreshCount, null, refreshCompleteRunnable);
			}
		}

		controller.getScheduleManager().getCalendar(calendarId, new ResultCallback<UserCalendar>() {
			@Override
			public void result(@Nullable UserCalendar resource) {
				if (resource == null) { refreshUIImplWS(remainingRefreshCount, refreshCompleteRunnable); return; }
				currentCalendar = resource;
				
				controller.getScheduleManager().getAllUserEventsForCalendarId(calendarId, new ResultCallback2<List<UserEvent>>() {
					@Override
					public void result(@NonNull final List<UserEvent> userEventsListResource) {
						controller.getScheduleManager().getTodosListByCalendarId(calendarId, new ResultCallback2<List<CourseUserEvent>>() {
							@Override
							public void result(@NonNull List<CourseUserEvent> todoEventInfo) {
								for (UserEvent userEvent : userEventsListResource) {
									if (!UserEvent.UserEventType.isTodo(userEvent.type)) {
										calendarUserEventsList.add(userEvent);
									}
								}
								
								calendarDueDatesList.addAll(todoEventInfo);
								
								executeRefreshEndRunnableIfNeeded(remainingRefreshCount, new Runnable() {
									@Override
									public void run() {
										refreshUIImplRun();
										setWaitViewVisible(false);
									}
								}, refreshCompleteRunnable);
							}
						});
					}
				});
			}
		});
		
	}
	
	/**
	 * Redraws from currentCalendar and does nothing more while it is null. The group id from the
	 * feed UI chooses the header variant and the membership state, and these decide which buttons
	 * show.
	 */
	private void refreshUIImplRun() {
		super.refreshUIRun();
		
		if (currentCalendar == null) { return; }
		
		titleTextView.setText(currentCalendar.name);
		
		if (GeneralUtils.isEmpty(currentCalendar.description)) {
			descriptionTextView.setVisibility(View.GONE);
		}
		else {
			descriptionTextView.setVisibility(View.VISIBLE);
			descriptionTextView.setText(currentCalendar.description);
		}
		
		// Returns the id last given to the feed UI through setGroupId during the refresh.
		Integer groupId           = socialGroupFeedUI.onDataChanged();
		boolean isRegisteredGroup = false;
		if (groupId == null) {
			updateHeaderMainContainerWithNoGroupRun();
		}
		else {
			isRegisteredGroup = controller.getModel().getUserContent().hasSocialGroup(groupId);
			updateHeaderMainContainerWithGroupRun();
		}
		updateSettingsButton(isRegisteredGroup);
		
		// Subscribe shows only without a group and when not subscribed; join shows only when a
		// group exists and the user is not in it. For example, a group the user already belongs to
		// hides both.
		subscribeButtonContainer.setVisibility(groupId == null && !currentCalendar.is_subscribed ? View.VISIBLE : View.GONE);
		joinGroupButtonContainer.setVisibility(groupId != null && !isRegisteredGroup              ? View.VISIBLE : View.GONE);
	}
	
	/**
	 * The group variant lists events, a due-dates button when there are any, a members button, and
	 * a my-activity button when the calendar has an attendance log.
	 */
	private void updateHeaderMainContainerWithGroupRun() {
		headerUIBlock.clearContent();
		
		addUserEventsToHeader();
		
		if (!calendarDueDatesList.isEmpty()) {
			addDueDateButtonToHeader();
		}
		
		UIBPerson uiBCalendarButton = headerUIBlock.addUIBlockItem(controller.getMainActivity(), UIBPerson.class);
		uiBCalendarButton.setText(R.string.members);
		uiBCalendarButton.setOnClickListener(new ClickListener(AnalyticsEvent2.SCHOOL_CALENDAR_MEMBERS_BUTTON) {
			@Override
			public void onClickImpl(View v, ClickCallback clickCallback) {
				// The group id is read again at click time; a null id opens nothing.
				Integer socialGroupId = socialGroupFeedUI.onDataChanged();
				if (socialGroupId == null) { return; }
				
				openPage(new SocialGroupsMembersListSubPage(mainView, null, socialGroupId));
				clickCallback.complete();
			}
		});
		
		if (currentCalendar != null && currentCalendar.has_user_event_attendance_log) {
			UIBMyActivity uiBMyActivity = headerUIBlock.addUIBlockItem(controller.getMainActivity(), UIBMyActivity.class);
			uiBMyActivity.setParams(new UIBMyActivity.Params(controller.getMainActivity()).setTitle(R.string.my_activity));
			uiBMyActivity.setOnClickListener(new ClickListener(AnalyticsEvent2.SCHOOL_CALENDAR_MY_ACTIVITY_BUTTON) {
				@Override
				public void onClickImpl(View view, ClickCallback clickCallback) {
					openPage(new SchoolCalendarAttendanceSummarySubPage(mainView, calendarId));
					clickCallback.complete();
				}
			});
		}
	}
	
	/**
	 * Without a group, due dates are shown as a capped list of up to 6 upcoming ones. When none
	 * are upcoming, a plain due-dates button is shown instead.
	 */
	private void updateHeaderMainContainerWithNoGroupRun() {
		
		headerUIBlock.clearContent();
		
		addUserEventsToHeader();
		
		if (!calendarDueDatesList.isEmpty()) {
			List<UserEvent> calendarDueDatesUserEventsList = new ArrayList<>();
			for (CourseUserEvent todoEventInfo : calendarDueDatesList) {
				calendarDueDatesUserEventsList.add(todoEventInfo.getUserEvent());
			}
			
			List<UserEventCappedListViewItem> upcomingEvents = userEventListToUpcomingCappedListViewItemList(getFilteredUpcomingEvents(calendarDueDatesUserEventsList));
			if (upcomingEvents.isEmpty()) {
				addDueDateButtonToHeader();
			}
			else {
				CappedListView cappedListView = new CappedListView(controller.getMainActivity());
				cappedListView.setTitle(R.string.due_dates);
				cappedListView.setItems(controller.getMainActivity(), upcomingEvents);
				cappedListView.setSeeAllButtonText(R.string.see_all);
				cappedListView.setSeeAllButtonOnClickListener(new ClickListener(AnalyticsEvent2.SEE_ALL_DUE_DATES) {
					@Override
					public void onClickImpl(View view, ClickCallback clickCallback) {
						openPage(new SchoolCalendarDueDatesListSubPage(mainView, SubscribableCalendarPage.this, calendarDueDatesList));
						clickCallback.complete();
					}
				});
				headerUIBlock.addViewAsUIBlock(cappedListView);
			}
		}
	}
	
	@Override
	protected void actionSettingsButton(ClickCallback clickCallback) {
		// Nothing opens while the calendar is unknown. A linked group opens the group's settings,
		// and otherwise the calendar's settings open; the calendar's id is sent as the analytics
		// extra.
		if (currentCalendar == null) { return; }
		
		Integer groupId = associatedSocialGroup == null ? null : associatedSocialGroup.id;
		
		if (groupId == null) {
			openPage(new CalendarSettingsSubPage(mainView, currentCalendar));
		}
		else {
			openPage(new SocialGroupSettingsSubPage(mainView, groupId));
		}
		
		clickCallback.completeWithExtra(currentCalendar.id);
	}
	
	private void updateSettingsButton(boolean isRegisteredGroup) {
		// Because && binds tighter than ||, the button shows when the user is in the group, or
		// when there is no group and the calendar is known and subscribed.
		setSettingsButtonVisible(isRegisteredGroup || associatedSocialGroup == null && currentCalendar != null && currentCalendar.is_subscribed);
	}
	
	@Override public @Nullable Integer getNotifiedPostId()        { return notifiedPostId; }
	@Override public @NonNull  AnalyticsContext getAnalyticsCurrentContext() { return AnalyticsContext.SCHOOL_CALENDAR_DETAILS; }
	@Override protected        int getTitleStringResId()          { return R.string.calendar_details; }
	
	/**
	 * Null for id-built pages until a calendar has loaded.
	 */
	@Nullable
	public UserCalendar getCalendar() { return currentCalendar; }
	
	public int     getCalendarId()    { return calendarId; }
	/**
	 * Reflects the group found by the latest refresh.
	 */
	public boolean hasSocialGroup()   { return associatedSocialGroup != null; }
	@Override public boolean isFullScreen()        { return true; }
	
	@Override
	public void setWaitViewVisible(boolean waitViewVisible) {
		super.setWaitViewVisible(waitViewVisible);
		if (waitViewVisible) {
			setSettingsButtonVisible(false);
		}
	}
}

/*
 * Detail page for one campus event, fetched by id and laid out as a stack of UI blocks. The blocks
 * are filled from the event and from the user's own timetable entry for it. A refresh loads the
 * event, then looks up the matching user event; once both are known, showEvent posts bindEvent to
 * the UI thread, which updates every block. The event and userEvent fields are the shared state,
 * and each bind reads their latest values. Adding to or removing from the timetable, or receiving
 * new attendance data, updates those fields and binds again.
 */
package com.jalladex.view.events;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;

import app.imaging.ViewUtils;
import app.imaging.ImageLoader;

import com.dub.app.ou.R;
import com.jalladex.androidutils.view.listeners.ClickCallback;
import com.jalladex.androidutils.view.listeners.ClickListener;
import com.jalladex.androidutils.view.uicomponents.RERippleTouchFeedbackView;
import com.jalladex.controller.service.NotificationHelper;
import com.jalladex.controller.service.analytics.AnalyticsContext;
import com.jalladex.controller.service.analytics.AnalyticsEvent2;
import com.jalladex.controller.service.data.schedule.UserEventsManager;
import com.jalladex.controller.service.schedule.events.api.requests.UpdateUserEventRequest;
import com.jalladex.controller.service.data.schedule.requests.userevents.UserEventRequestBuilder;
import com.jalladex.studentlifemobileapi.resource.AbstractResourceWithLocation;
import com.jalladex.studentlifemobileapi.resource.Event;
import com.jalladex.studentlifemobileapi.resource.UserEvent;
import com.jalladex.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.jalladex.utils.RETimeFormatter;
import com.jalladex.utils.ResultCallback;
import com.jalladex.utils.analytics.client.api.model.DialogAction;
import com.jalladex.utils.tuple.Pair;
import com.jalladex.view.MainViewController;
import com.jalladex.view.page.SubPage;
import com.jalladex.view.store.StoreItemPage;
import com.jalladex.view.uicomponents.uiblock.AbstractUIBAttendance;
import com.jalladex.view.uicomponents.uiblock.UIBAttendanceFeedback;
import com.jalladex.view.uicomponents.uiblock.UIBAttendanceTimeSpent;
import com.jalladex.view.uicomponents.uiblock.UIBButton;
import com.jalladex.view.uicomponents.uiblock.UIBDescription;
import com.jalladex.view.uicomponents.uiblock.UIBImageBanner;
import com.jalladex.view.uicomponents.uiblock.UIBImageRowItem;
import com.jalladex.view.uicomponents.uiblock.UIBLinkPreviewsGroup;
import com.jalladex.view.uicomponents.uiblock.UIBLocation;
import com.jalladex.view.uicomponents.uiblock.UIBReminder;
import com.jalladex.view.uicomponents.uiblock.UIBTimeTwoLines;
import com.jalladex.view.uicomponents.uiblock.UIBlocksContainer;

import java.util.Collections;
import java.util.List;

public class CampusEventPage extends SubPage {

	/**
	 * Id given at construction. It drives the fetch, page-view logging and the notification entry,
	 * even before event is loaded.
	 */
	private final int eventId;
	/**
	 * Both stay null until their requests answer. The event is set by refreshUIImpl or by the
	 * attendance callback, and userEvent by loadUserEvent. A null userEvent makes the page show
	 * the add button.
	 */
	@Nullable private Event event = null;
	@Nullable private UserEvent userEvent = null;
	
	private UIBImageBanner imageBanner;
	private UIBAttendanceTimeSpent attendanceTimeSpentBlock;
	private UIBAttendanceFeedback attendanceFeedbackBlock;
	private UIBImageRowItem hostRowItem;
	private UIBLinkPreviewsGroup virtualLocationLinks;
	private UIBTimeTwoLines timeBlock;
	private UIBLocation locationBlock;
	private UIBReminder reminderBlock;
	private UIBLinkPreviewsGroup linksBlock;
	private UIBDescription descriptionBlock;
	private UIBButton addToCalendarButton;
	
	public CampusEventPage(MainViewController mainView, int eventId) {
		super(mainView);

		this.eventId = eventId;
	}
	
	private DialogAction makeAnalyticsParams(@NonNull Event event) {
		return new DialogAction(event.id);
	}
	
	/**
	 * The two buttons are exclusive: with a user event the more button shows, without one the add
	 * button does. The listener is replaced on each bind so that it holds the current event.
	 */
	@UiThread
	private void updateAddToCalendarButton(@NonNull final Event event, @Nullable UserEvent userEvent) {
		setMoreButtonVisible(userEvent != null);
		addToCalendarButton.setVisible(userEvent == null);
		addToCalendarButton.setOnClickListener(new ClickListener(AnalyticsEvent2.ADD_TO_TIMETABLE_BUTTON) {
			@Override
			public void onClickImpl(View view, @NonNull ClickCallback callback) {
				setEventInTimetable(event, true);
				
				callback.complete();
			}
		});
	}
	
	/**
	 * Does nothing if the controller restricts actions. Both buttons are hidden while the request
	 * runs. The manager's returned value is ignored and the user event is fetched again, which
	 * rebinds the page and restores the matching button.
	 */
	private void setEventInTimetable(@NonNull final Event event, final boolean in_timeTable) {
		if(controller.isActionRestricted()) return;
		
		setMoreButtonVisible(false);
		addToCalendarButton.setVisible(false);

		controller.getModel().getUserEventsManager().setEventInTimetable(event, in_timeTable, new ResultCallback<UserEvent>() {
			@Override
			public void result(@Nullable UserEvent result) {
				loadUserEvent(event);
			}
		});
	}
	
	/**
	 * Shows the wait view and hides the more button, then stores the looked-up user event. It then
	 * runs each non-null runnable in doAfterRunnables in order, and binds. The varargs lets
	 * refreshUIImpl pass its completion callback, while other callers pass none.
	 */
	private void loadUserEvent(@NonNull final Event event, @NonNull final Runnable... doAfterRunnables) {
		setWaitViewVisible(true);
		setMoreButtonVisible(false);
		controller.getModel().getUserEventsManager().getUserEventForEventId(event.id, new ResultCallback<UserEvent>() {
			@Override
			public void result(@Nullable UserEvent result) {
				userEvent = result;
				for(Runnable doAfter: doAfterRunnables) {
					if(doAfter != null) doAfter.run();
				}
				showEvent();
			}
		});
	}
	
	/**
	 * The block is hidden when there is no user event or when its start, in seconds, is already
	 * past. Otherwise alert_time in seconds becomes milliseconds: 900 gives 900000. The -1 marker
	 * is kept as -1 rather than scaled to -1000, and the resulting value selects the matching
	 * reminder option.
	 */
	@UiThread
	private void updateReminder(@Nullable UserEvent userEvent) {
		if(userEvent == null || userEvent.start * 1000L < System.currentTimeMillis()) {
			reminderBlock.setVisible(false);
			return;
		}
		reminderBlock.setVisible(true);

		long alertTimeInMillis;
		if (userEvent.alert_time != -1L) {
			alertTimeInMillis = userEvent.alert_time * 1000L;
		}else {
			alertTimeInMillis = -1;
		}
		reminderBlock.reminderInfo.selectIndexForValue((int)alertTimeInMillis);
	}

	/**
	 * Returns early until the event is loaded. The posted runnable reads the fields when it runs,
	 * so the newest event and userEvent are bound even if they changed in the meantime.
	 */
	private void showEvent() {
		if(this.event == null) return;
		
		controller.getMainActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				bindEvent(event, userEvent);
			}
		});
	}
	
	/**
	 * Start and end are converted from Unix seconds, and the all-day flag is passed with them to
	 * the block.
	 */
	@UiThread
	private void updateTimes(@NonNull Event event) {
		timeBlock.setParams(new UIBTimeTwoLines.Params(controller.getMainActivity())
				.setStartTime(RETimeFormatter.Timestamp.fromUnixSeconds(event.start))
				.setEndTime(RETimeFormatter.Timestamp.fromUnixSeconds(event.end))
				.setAllDay(event.is_all_day));
	}
	
	/**
	 * The wait view is hidden only at the end, after every block has been updated. A new
	 * attendance controller is made on each bind. When it delivers an updated event, that event
	 * replaces the field and the whole page is bound again; a null event is ignored.
	 */
	@UiThread
	private void bindEvent(@NonNull Event event, @Nullable UserEvent userEvent) {
		final String imageUrl = event.getImageUrl();
		imageBanner.setParams(new UIBImageBanner.Params(controller.getMainActivity())
				.setTitleText(event.title)
				.setImageUrl(imageUrl));

		updateHost(event);

		updateVirtualLocation(event);

		updateTimes(event);

		updateLocation(event);

		updateReminder(userEvent);

		updateLinks(event);

		updateDescription(event);

		updateAddToCalendarButton(event, userEvent);
		
		AbstractUIBAttendance.EventAttendanceController attendanceController = new AbstractUIBAttendance.EventAttendanceController(controller, event, new ResultCallback<Event>() { //when updated attendance data arrives, show the returned event
			@Override
			public void result(@Nullable Event event) {
				if(event == null) return;
				
				CampusEventPage.this.event = event;
				showEvent();
			}
		});
		
		attendanceTimeSpentBlock.locallySetAttendanceDataRun(attendanceController);
		attendanceFeedbackBlock.locallySetAttendanceDataRun(attendanceController);

		setWaitViewVisible(false);
	}
	
	@UiThread
	private void updateDescription(final @NonNull Event event) {
		descriptionBlock.setText(event.description);
		descriptionBlock.setLinkClickAnalyticsActionParams(makeAnalyticsParams(event));
	}
	
	/**
	 * The row shows the host thumbnail, a hosted-by title and the store name. When a tap opens the
	 * store's page, the store id is logged as the click extra.
	 */
	@UiThread
	private void updateHost(final @NonNull Event event) {
		hostRowItem.setParams((UIBImageRowItem.Params)new UIBImageRowItem.Params(controller.getMainActivity())
				.applyFaintTitleStyle()
				.setImage(new ImageLoader.ImageSource(event.getHostThumbImageUrl()))
				.setTitle(Integer.valueOf(R.string.hosted_by))
				.setDescription(event.store_name)
				.setOnClickListener(new ClickListener(AnalyticsEvent2.STORE_ORG_LOGO_BUTTON) {
					@Override
					public void onClickImpl(View view, @NonNull ClickCallback callback) {
						if(mainView.getPagesContainer().getSecondTopPage() instanceof StoreItemPage) { //close the page if the host org page already opened
							closeSubPage();
							callback.complete();
						}else {
							int storeId = event.store_id;
							mainView.showPage(new StoreItemPage(mainView, storeId));
							callback.completeWithExtra(storeId);
						}
					}
				}));
	}
	
	@UiThread
	private void updateLinks(final @NonNull Event event) {
		linksBlock.setParams(new UIBLinkPreviewsGroup.Params(controller.getMainActivity())
				.setLinksMetadataList(event.metadata)
				.setLinkClickAnalyticsActionParams(makeAnalyticsParams(event)));
	}

	@UiThread
	private void updateLocation(final @NonNull Event event) {
		locationBlock.setLocationInfo(controller, AbstractResourceWithLocation.getLocationString(event), event.latitude, event.longitude);
	}

	/**
	 * Online links are offered only until the event ends. End is in seconds, so an end of 1000 is
	 * compared with 1000000 ms, and at or after that instant the block is hidden. A missing
	 * virtual_location_metadata gives a null list instead of a one-element list.
	 */
	@UiThread
	private void updateVirtualLocation(final @NonNull Event event) {
		if(event.end * 1000L <= System.currentTimeMillis()) {
			virtualLocationLinks.setVisible(false);
			return;
		}else {
			virtualLocationLinks.setVisible(true);
		}
		
		virtualLocationLinks.setParams(new UIBLinkPreviewsGroup.Params(controller.getMainActivity())
				.setLinksMetadataList(event.virtual_location_metadata == null ? null : Collections.singletonList(event.virtual_location_metadata))
				.setLinkClickAnalyticsActionParams(new DialogAction(event.id)));
	}

	@Override
	protected void actionContextButton(@NonNull final ClickCallback contextButtonClickCallback) {
		// The field is copied to a local so that the confirm action removes the event shown now.
		// Without a loaded event the method returns and the callback is not completed.
		final Event current = event;
		if(current == null) return;
		
		ViewUtils.DialogBuilder dialog = new ViewUtils.DialogBuilder(controller.getMainActivity());
		dialog.setMessageRes(R.string.remove_from_schedule_question);
		dialog.setYesText(R.string.yes);
		dialog.setNoText(R.string.no);
		dialog.setYesRunnable(new Runnable() {
			@Override
			public void run() {
				setEventInTimetable(current, false);
			}
		});
		
		ViewUtils.showDialogAsync(dialog);
		// Completed as soon as the dialog is queued, not when the user answers.
		contextButtonClickCallback.complete();
	}
	
	@NonNull @Override
	public AnalyticsContext getAnalyticsCurrentContext() {
		return AnalyticsContext.CAMPUS_EVENT_DETAILS;
	}
	
	@Override
	public int getLayoutID() {
		return R.layout.subpage_campus_event_display;
	}
	
	@Nullable
	@Override
	protected Integer getLogEventPageViewedExtraId() {
		return eventId;
	}
	
	@Override
	protected int getTitleStringResId() {
		return R.string.event_details;
	}
	
	/**
	 * Adds the campus-event reminder notification type paired with this page's event id to the
	 * list passed in.
	 */
	@Override
	protected void getViewedNotification(List<Pair<NotificationHelper.NotificationType, Integer>> extraNotificationsToBeViewedList) {
		extraNotificationsToBeViewedList.add(new Pair<>(NotificationHelper.NotificationType.APP_REMINDER_CAMPUS_EVENT, eventId));
	}
	
	/**
	 * The order of the addUIBlockItem calls sets the order of blocks on the page. Blocks added
	 * with addParams get a separator after them, and the add button is docked at the bottom. The
	 * wait view stays up until bindEvent finishes, and refreshUI at the end starts the first load.
	 */
	@Override
	public void initComponents(View baseView) {
		setWaitViewVisible(true);
		setMoreButtonVisible(false);

		UIBlocksContainer.UIBAddParams addParams = new UIBlocksContainer.UIBAddParams().setSeparatorAfter(true);
		
		UIBlocksContainer uiBlocksContainer = (UIBlocksContainer)baseView.findViewById(R.id.subpage_campus_event_display_uiblock);
		imageBanner = uiBlocksContainer.addUIBlockItem(controller.getMainActivity(), UIBImageBanner.class);
		attendanceTimeSpentBlock = uiBlocksContainer.addUIBlockItem(controller.getMainActivity(), UIBAttendanceTimeSpent.class, addParams);
		attendanceFeedbackBlock = uiBlocksContainer.addUIBlockItem(controller.getMainActivity(), UIBAttendanceFeedback.class, addParams);
		hostRowItem = uiBlocksContainer.addUIBlockItem(controller.getMainActivity(), UIBImageRowItem.class, addParams);
		virtualLocationLinks = uiBlocksContainer.addUIBlockItem(controller.getMainActivity(), UIBLinkPreviewsGroup.class);
		timeBlock = uiBlocksContainer.addUIBlockItem(controller.getMainActivity(), UIBTimeTwoLines.class, addParams);
		locationBlock = uiBlocksContainer.addUIBlockItem(controller.getMainActivity(), UIBLocation.class);
		reminderBlock = uiBlocksContainer.addUIBlockItem(controller.getMainActivity(), UIBReminder.class);
		// A reminder change sends an update with the selected value only when a user event is
		// loaded. The cast back to UpdateUserEventRequest is needed because the request is held
		// through its builder type.
		reminderBlock.setOnReminderValueChangedRunnable(new Runnable() {
			@Override
			public void run() {
				UserEvent current = userEvent;
				if(current == null) return;
				
				UserEventsManager userEventsManager = controller.getModel().getUserEventsManager();
				UserEventRequestBuilder<UpdateUserEventRequest> builder = new UpdateUserEventRequest(current.id);
				builder.setAlertTime(reminderBlock.getSelectedValue());
				userEventsManager.updateUserEvent((UpdateUserEventRequest) builder);
			}
		});
		linksBlock = uiBlocksContainer.addUIBlockItem(controller.getMainActivity(), UIBLinkPreviewsGroup.class, addParams);
		descriptionBlock = uiBlocksContainer.addUIBlockItem(controller.getMainActivity(), UIBDescription.class, addParams);
		
		addToCalendarButton = uiBlocksContainer.addUIBlockItem(controller.getMainActivity(), UIBButton.class, new UIBlocksContainer.UIBAddParams().setBottomDocked(true));
		addToCalendarButton.setParams(new UIBButton.Params(controller.getMainActivity())
				.setText(R.string.add_to_calendar)
				.setREStyle(new RERippleTouchFeedbackView.Attrs(controller.getMainActivity(), null, 0))
				.setButtonMarginDIP(16));
		
		refreshUI();
	}
	
	@Override
	public synchronized void kill() {
		super.kill();
		
		UIBLocation.kill(locationBlock);
	}
	
	/**
	 * A null event closes the page with the HTTP status code. Otherwise onComplete runs, the event
	 * is stored, and the user event lookup starts with onComplete passed along. As a result,
	 * onComplete runs again once that lookup answers.
	 */
	@Override
	protected void refreshUIImpl(@NonNull final Runnable onComplete) {
		setWaitViewVisible(true);
		setMoreButtonVisible(false);
		controller.getWebserviceAPISubController().getEvent(eventId, new GetRequestCallBack<Event>() {
			@Override
			protected void requestResult(@Nullable Event result, int statusCode, String headerVal) {
				if(result == null) {
					closeSubPageWithHttpErrorCode(statusCode);
					return;
				}
				
				onComplete.run();
				
				event = result;
				loadUserEvent(result, onComplete);
			}
		});
	}
	
}

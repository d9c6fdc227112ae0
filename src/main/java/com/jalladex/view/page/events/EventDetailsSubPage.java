/*
 * Shows one campus event by combining the server copy of the event with the user's schedule entry
 * for it, if there is one. A refresh fetches the event by id, then asks the schedule manager for a
 * matching user event, and only then fills every UI block on the UI thread. The two nullable
 * fields currentEvent and currentUserEvent are the state shared between these asynchronous
 * callbacks. While a user event exists, the context button (remove, after a confirmation) is shown
 * and the docked add button is hidden, and the reverse holds when there is none. Adding, removing
 * and changing the reminder all go through the schedule manager, and after an add or remove the
 * schedule lookup runs again so that the buttons show the stored result. The blocks are created
 * once in initComponents and must exist before any refresh fills them.
 */
package com.jalladex.view.page.events;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;
import android.view.View;

import com.jalladex.R;
import com.jalladex.androidutils.AndroidUtils;
import com.jalladex.androidutils.view.listeners.REAOnClickListener;
import com.jalladex.androidutils.view.listeners.REAUIActionListenerCallback;
import com.jalladex.androidutils.view.uicomponents.RERippleTouchFeedbackView;
import com.jalladex.controller.service.RENotificationsManager;
import com.jalladex.controller.service.analytics.AppAction;
import com.jalladex.controller.service.analytics.AppContext;
import com.jalladex.studentlifemobileapi.resource.Event;
import com.jalladex.studentlifemobileapi.resource.UserEvent;
import com.jalladex.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.jalladex.utils.Callback;
import com.jalladex.utils.RETimeFormatter;
import com.jalladex.utils.tuple.Tuple2NN;
import com.jalladex.view.MainView;
import com.jalladex.view.page.AbstractSubPage;
import com.jalladex.view.page.store.StoreHomeSubPage;
import com.jalladex.view.uicomponents.uiblock.AbstractUIBAttendance;
import com.jalladex.view.uicomponents.uiblock.UIBAttendanceFeedback;
import com.jalladex.view.uicomponents.uiblock.UIBAttendanceTimeSpent;
import com.jalladex.view.uicomponents.uiblock.UIBButton;
import com.jalladex.view.uicomponents.uiblock.UIBDescription;
import com.jalladex.view.uicomponents.uiblock.UIBHost;
import com.jalladex.view.uicomponents.uiblock.UIBImageBanner;
import com.jalladex.view.uicomponents.uiblock.UIBLocation;
import com.jalladex.view.uicomponents.uiblock.UIBReminder;
import com.jalladex.view.uicomponents.uiblock.UIBTimeTwoLines;
import com.jalladex.view.uicomponents.uiblock.UIBlocksContainer;

import java.util.List;

public class EventDetailsSubPage extends AbstractSubPage
{
    /**
     * Campus event id used for the fetch and for the viewed-notification tag.
     */
    private final int eventId;
    
    private UIBImageBanner                bannerImageItem;
    private UIBAttendanceTimeSpent        attendanceTimeSpentItem;
    private UIBAttendanceFeedback         attendanceFeedbackItem;
    private UIBHost                       hostItem;
    private UIBTimeTwoLines               timeItem;
    private UIBLocation                   locationItem;
    private UIBDescription                descriptionItem;
    private UIBReminder                   reminderItem;
    private UIBButton                     dockedButtonItem;
    
    public EventDetailsSubPage(MainView mainView, int _eventId)
    {
        super(mainView);
        
        this.eventId = _eventId;
    }
    
    @Override
    public int getLayoutID()
    {
        return R.layout.subpage_campus_event_display;
    }
    
    @Override
    protected int getTitleStringResId()
    {
        return R.string.event_details;
    }
    
    @Override
    public void initComponents(final View view)
    {
        // The wait view stays up and the context button stays hidden until refreshUILocallyRun has
        // filled the blocks.
        setWaitViewVisible(true);
        setContextButtonVisible(false);
        
        final UIBlocksContainer uiblockContainer = view.findViewById(R.id.subpage_campus_event_display_uiblock);
        
        bannerImageItem = uiblockContainer.addUIBlockItem(controller.getMainActivity(), UIBImageBanner.class);
        attendanceTimeSpentItem = uiblockContainer.addUIBlockItem(controller.getMainActivity(), UIBAttendanceTimeSpent.class);
        attendanceFeedbackItem = uiblockContainer.addUIBlockItem(controller.getMainActivity(), UIBAttendanceFeedback.class);
        hostItem = uiblockContainer.addUIBlockItem(controller.getMainActivity(), UIBHost.class);
        timeItem = uiblockContainer.addUIBlockItem(controller.getMainActivity(), UIBTimeTwoLines.class);
        locationItem = uiblockContainer.addUIBlockItem(controller.getMainActivity(), UIBLocation.class);
        reminderItem = uiblockContainer.addUIBlockItem(controller.getMainActivity(), UIBReminder.class);
        
        // Reads currentUserEvent when the reminder changes, so a change does nothing before the
        // schedule lookup returns or when the event is not in the schedule.
        reminderItem.setOnReminderValueChangedRunnable(new Runnable()
        {
            @Override
            public void run()
            {
                final UserEvent userEvent = currentUserEvent;
                if (userEvent == null)
                {
                    return;
                }
                
                // The whole user event is saved again with only the reminder value replaced; start
                // and end are stored in seconds and passed in milliseconds, for example 60 becomes
                // 60000.
                controller.getScheduleManager().applyUserEventModify(userEvent.local_id, userEvent.title, userEvent.description, userEvent.is_all_day, userEvent.start * 1000L, userEvent.end * 1000L, reminderItem.reminderInfo.getSelectedValue(), userEvent.recurring_time_info, userEvent.location, userEvent.latitude, userEvent.longitude, userEvent.extra_id);
            }
        });
        
        descriptionItem = uiblockContainer.addUIBlockItem(controller.getMainActivity(), UIBDescription.class);
        dockedButtonItem = uiblockContainer.addUIBlockItem(controller.getMainActivity(), UIBButton.class, true);
        
        hostItem.setHostTitleText(R.string.hosted_by);
        
        dockedButtonItem.setText(R.string.add_to_calendar);
        
        final RERippleTouchFeedbackView.Attrs rippleAttrs = new RERippleTouchFeedbackView.Attrs(controller.getMainActivity(), null, 0);
        dockedButtonItem.setOllStyle(rippleAttrs);
        
        // 16 dp is converted to pixels so that the margin scales with screen density.
        dockedButtonItem.setButtonMargin((int) AndroidUtils.dipToPixels(controller.getMainActivity(), 16));
        
        refreshUI();
    }
    
    @Override
    public synchronized void kill()
    {
        super.kill();
        
        UIBLocation.kill(locationItem);
    }
    
    @Override
    @NonNull
    public AppContext getAnalyticsCurrentContext()
    {
        return AppContext.CAMPUS_EVENT_DETAILS;
    }
    
    @Override
    protected void getViewedNotification(List<Tuple2NN<RENotificationsManager.NotificationsTag, Integer>> tagTargetObjIds)
    {
        // Registers the campus-event reminder tag paired with this page's event id.
        tagTargetObjIds.add(new Tuple2NN(RENotificationsManager.NotificationsTag.APP_REMINDER_CAMPUS_EVENT, eventId));
    }
    
    @Override
    protected void refreshUIImpl(final Runnable _refreshEndRunnable)
    {
        setWaitViewVisible(true);
        setContextButtonVisible(false);
        
        controller.getWebserviceAPISubController().getEvent(eventId, new GetRequestCallBack<Event>()
        {
            @Override
            protected void requestResult(@Nullable final Event campusEvent)
            {
                // A null result closes the page instead of showing empty blocks.
                if (campusEvent == null)
                {
                    closeSubPage();
                }
                else
                {
                    // The end runnable runs here, and the same runnable is also passed on to
                    // refreshUIWithLocalCalendar, which runs it again when the schedule lookup
                    // returns.
                    _refreshEndRunnable.run();
                    currentEvent = campusEvent;
                    refreshUIWithLocalCalendar(campusEvent, _refreshEndRunnable);
                }
            }
        });
    }
    
    @Nullable
    private Event currentEvent = null;
    
    @Nullable
    private UserEvent currentUserEvent = null;
    
    private void refreshUILocally()
    {
        // Nothing is rendered before an event has been fetched.
        if (currentEvent == null)
        {
            return;
        }
        
        // The fields are read when the posted runnable runs, not when it is posted, so the UI
        // thread renders the newest values.
        controller.getMainActivity().runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                refreshUILocallyRun(currentEvent, currentUserEvent);
            }
        });
    }
    
    @UiThread
    private void refreshUILocallyRun(@NonNull final Event campusEvent, final @Nullable UserEvent userEvent)
    {
        final String imageURL = campusEvent.getImageUrl();
        bannerImageItem.setParams(new UIBImageBanner.Params(controller.getMainActivity()).setTitleText(campusEvent.title).setImageUrl(imageURL));
        
        locallySetHostRun(campusEvent);
        locallySetDateTimeRun(campusEvent);
        locallySetLocationRun(campusEvent);
        locallySetReminderRun(userEvent);
        locallySetDescriptionRun(campusEvent);
        locallySetAddRemoveActionsRun(campusEvent, userEvent);
        
        // One controller is shared by both attendance blocks; its callback replaces only
        // currentEvent and re-renders, without repeating the schedule lookup.
        final AbstractUIBAttendance.EventAttendanceController eventAttendanceController =
                new AbstractUIBAttendance.EventAttendanceController(controller, campusEvent, new Callback<Event>()
                {
                    @Override
                    public void result(@Nullable final Event result)
                    {
                        if (result == null)
                        {
                            return;
                        }
                        
                        currentEvent = result;
                        refreshUILocally();
                    }
                });
        attendanceTimeSpentItem.locallySetAttendanceDataRun(eventAttendanceController);
        attendanceFeedbackItem.locallySetAttendanceDataRun(eventAttendanceController);

        // The wait view is hidden only after every block has been filled.
        setWaitViewVisible(false);
    }
    
    @UiThread
    private void locallySetAddRemoveActionsRun(@NonNull final Event _event, @Nullable final UserEvent userEvent)
    {
        // Exactly one action is shown: remove through the context button while the event is
        // scheduled, otherwise the docked add button.
        setContextButtonVisible(userEvent != null);
        
        dockedButtonItem.setVisible(userEvent == null);
        dockedButtonItem.setOnClickListener(new REAOnClickListener(AppAction.ADD_TO_TIMETABLE_BUTTON)
        {
            @Override
            public void onClickImpl(View view, REAUIActionListenerCallback callback)
            {
                // The docked button only ever adds; removal goes through actionContextButton.
                actionAddOrRemoveEventToCalendar(_event, true);
                callback.onUIActionCompleted();
            }
        });
    }
    
    @Override
    protected void actionContextButton(REAUIActionListenerCallback callback)
    {
        final Event campusEvent = currentEvent;
        if (campusEvent == null)
        {
            return;
        }
        
        // The removal runs only on "yes"; the UI-action callback below is completed as soon as the
        // dialog is requested, whatever the user answers.
        AndroidUtils.showREDialog(new AndroidUtils.REDialogParams(controller.getMainActivity()).setMessage(R.string.remove_from_schedule_question).setYesOptionText(R.string.yes).setNoOptionText(R.string.no).setYesActionRunnable(new Runnable()
        {
            @Override
            public void run()
            {
                actionAddOrRemoveEventToCalendar(campusEvent, false);
            }
        }));
        callback.onUIActionCompleted();
    }
    
    /**
     * Varargs let the add/remove path pass no runnables; null entries are skipped in the loop.
     */
    private void refreshUIWithLocalCalendar(@NonNull final Event _event, @NonNull final Runnable... _refreshEndRunnable)
    {
        setWaitViewVisible(true);
        setContextButtonVisible(false);
        controller.getScheduleManager().getCampusEventAsUserEvent(_event.id, new Callback<UserEvent>()
        {
            @Override
            public void result(@Nullable UserEvent result)
            {
                currentUserEvent = result; // can be null
                
                for (final Runnable runnable : _refreshEndRunnable)
                {
                    if (runnable != null)
                    {
                        runnable.run();
                    }
                }
        
                refreshUILocally();
            }
        });
    }
    
    private void actionAddOrRemoveEventToCalendar(@NonNull final Event _event, final boolean add)
    {
        // If the user is prompted to log in, nothing is changed and the buttons stay as they are.
        if (controller.actionIsPromptForLoginIfNecessary())
        {
            return;
        }
        
        // Both actions are hidden while the change is pending; the follow-up lookup shows the
        // correct one again.
        setContextButtonVisible(false);
        dockedButtonItem.setVisible(false);
        
        controller.getScheduleManager().addCampusEvent(_event, add, new Callback<Void>()
        {
            @Override
            public void result(@Nullable Void result)
            {
                // The Void result is ignored; the schedule is read again so that the buttons
                // reflect what was actually stored rather than the add flag.
                refreshUIWithLocalCalendar(_event);
            }
        });
    }
    
    @UiThread
    private void locallySetHostRun(@NonNull final Event _event)
    {
        hostItem.setHostInfo(_event.getHostThumbImageUrl(), _event.store_name, new REAOnClickListener(AppAction.STORE_ORG_LOGO_BUTTON)
        {
            @Override
            public void onClickImpl(View view, REAUIActionListenerCallback callback)
            {
                // If the page beneath this one is already a store home page, going back avoids
                // stacking a second store page.
                if (mainView.getPagesContainer().getSecondTopPage() instanceof StoreHomeSubPage)
                {
                    closeSubPage();
                    callback.onUIActionCompleted();
                }
                else
                {
                    final int storeID = _event.store_id;
                    mainView.openPage(new StoreHomeSubPage(mainView, storeID));
                    // The action is reported with the opened store's id.
                    callback.onUIActionCompleted(storeID);
                }
            }
        });
    }
    
    @UiThread
    private void locallySetDateTimeRun(@NonNull final Event event)
    {
        // The event's start and end are in epoch seconds and are converted for the two-line time
        // block.
        timeItem.setParams(new UIBTimeTwoLines.Params(controller.getMainActivity()).setStartTime(RETimeFormatter.REDate.fromEpochSeconds(event.start)).setEndTime(RETimeFormatter.REDate.fromEpochSeconds(event.end)));
    }
    
    @UiThread
    private void locallySetLocationRun(@NonNull final Event event)
    {
        locationItem.setLocationInfo(controller, Event.getLocationString(event), event.latitude, event.longitude);
    }
    
    @UiThread
    private void locallySetReminderRun(final @Nullable UserEvent userEvent)
    {
        // Hidden when the event is not scheduled or has already started: start is in seconds, so
        // it is multiplied by 1000 before comparing with the current time in milliseconds.
        if (userEvent == null || (userEvent.start * 1000L) < System.currentTimeMillis())
        {
            reminderItem.setVisible(false);
        }
        else
        {
            reminderItem.setVisible(true);
            
            // Seconds become milliseconds, for example 300 gives 300000, while -1 is passed on
            // unchanged instead of becoming -1000.
            final long selectedOptionValue = userEvent.alert_time == -1 ? -1 : userEvent.alert_time * 1000L;
            reminderItem.reminderInfo.selectIndexForValue((int) selectedOptionValue);
        }
    }
    
    @UiThread
    private void locallySetDescriptionRun(@NonNull final Event event)
    {
        descriptionItem.setText(event.description);
    }
}

/*
 * Shows the settings screen for one academic-account integration: a sign-in header, an account
 * row, a sync block with one row per supported data feature, and a current-term row.
 * initComponents builds every row once, registers a model listener that calls refreshUI when the
 * academic account changes, and runs a first refresh. refreshUIImpl loads calendars from the local
 * DB and posts refreshUIRun to the UI thread. refreshUIRun picks the current term and sets
 * visibility, texts, click handlers and the wait view from the account status and the three sync
 * statuses. While any sync status is 2 it schedules PageRefreshHandler, which asks
 * academicAccountInfo to start the sync again. Static helpers run the auth-then-configure flow and
 * the optional-prompt-then-sync flow, and the public startSyncAction lets callers start a sync
 * with no parent page.
 */
package com.jalladex.view.page.integration;

import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.LinearLayout;

import com.jalladex.R;
import com.jalladex.androidutils.AndroidImageLoaderUtils.RELoadableImage;
import com.jalladex.androidutils.AndroidUtils;
import com.jalladex.androidutils.AndroidUtils.REDialogParams;
import com.jalladex.androidutils.view.drawables.RERFBGDrawable;
import com.jalladex.androidutils.view.listeners.REAOnClickListener;
import com.jalladex.androidutils.view.listeners.REAUIActionListenerCallback;
import com.jalladex.androidutils.view.uicomponents.listview.SimpleListElementDisplay.RowLayout;
import com.jalladex.androidutils.view.uicomponents.listview.SimpleListElementDisplay.SLEDParams;
import com.jalladex.androidutils.view.uicomponents.listview.SimpleListElementDisplay.SimpleListElementViewHolder;
import com.jalladex.controller.REController;
import com.jalladex.controller.mainactivity.MainActivity;
import com.jalladex.controller.service.academicaccount.AcademicAccountInfo;
import com.jalladex.controller.service.academicaccount.IntegrationAuthData;
import com.jalladex.controller.service.analytics.AppAction;
import com.jalladex.controller.service.analytics.AppContext;
import com.jalladex.model.listener.REModelAdapter;
import com.jalladex.studentlifemobileapi.resource.AcademicAccount;
import com.jalladex.studentlifemobileapi.resource.IntegrationData;
import com.jalladex.studentlifemobileapi.resource.User;
import com.jalladex.studentlifemobileapi.resource.UserCalendar;
import com.jalladex.utils.Callback;
import com.jalladex.utils.CallbackNN;
import com.jalladex.utils.Utils;
import com.jalladex.utils.tuple.Tuple2;
import com.jalladex.view.MainView;
import com.jalladex.view.page.AbstractPage;
import com.jalladex.view.page.AbstractSubPage;
import com.jalladex.view.page.login.integration.IntegrationAuth;
import com.jalladex.view.page.login.integration.IntegrationNativeAuthForSyncSubPage;
import com.jalladex.view.page.schedule.subpage.calendars.TermSubPage;
import com.jalladex.view.uicomponents.REListElementDisplay;

import java.util.ArrayList;
import java.util.List;

public class IntegrationConfigSubPage extends AbstractSubPage {

    /**
     * Delay handed to runHandleMessageWithDelay each time refreshUIRun sees a sync status of 2, so
     * PageRefreshHandler fires again after this interval.
     */
    private static final long SYNC_STATUS_REFRESH_INTERVAL = 3000;

    /**
     * Supplies the account status, the three sync statuses, the academic account and the
     * sync/configure calls read on every refresh.
     */
    @NonNull private final AcademicAccountInfo academicAccountInfo;
    /**
     * Fixed for the page's life; its has_user_data, has_user_event_data and has_course_data flags
     * decide which feature rows are added and which count toward the wait view.
     */
    @NonNull private final IntegrationData     integrationData;

    /**
     * Containers found in the layout; syncMyDataRowContainer also receives the main sync row and
     * every feature row that is added.
     */
    private LinearLayout syncMyDataRowContainer;
    private LinearLayout syncUserDataViewContainer;
    private LinearLayout syncEventsViewContainer;
    private LinearLayout syncCoursesViewContainer;
    private LinearLayout viewCurrentTermRowContainer;

    /**
     * One holder per row; refreshUIRun writes status text into their longDescriptionTextView.
     */
    private SimpleListElementViewHolder accountViewHolder;
    private SimpleListElementViewHolder syncMyDataViewHolder;
    private SimpleListElementViewHolder syncUserDataViewHolder;
    private SimpleListElementViewHolder syncEventsDataViewHolder;
    private SimpleListElementViewHolder syncCoursesDataViewHolder;
    private SimpleListElementViewHolder currentTermViewHolder;

    private IntegrationSignInHeader integrationSignInHeader;
    private REAOnClickListener      syncActionClickListener;

    /**
     * First calendar of type 10 whose active window contains the current time, rebuilt on each
     * refresh; null hides the current-term row and makes its click do nothing.
     */
    @Nullable
    private UserCalendar currentTerm = null;
    /**
     * Every type-10 calendar from the last refresh, in DB order; cleared and refilled by
     * refreshUIRun and handed to TermSubPage on click.
     */
    @NonNull private final List<UserCalendar> currentTermList = new ArrayList<>();


    /**
     * The handler is built here because its field is final; it receives this page and reads it
     * back through weakReference in handleMessage.
     */
    public IntegrationConfigSubPage(MainView _mainView, @NonNull AcademicAccountInfo _academicAccountInfo, @NonNull IntegrationData _integrationData) {
        super(_mainView);
        this.academicAccountInfo = _academicAccountInfo;
        this.integrationData     = _integrationData;

        startSyncStatusUpdateHandler = new PageRefreshHandler(this);
    }

    /**
     * Reports this screen to analytics as the integration config context.
     */
    @Override
    @NonNull
    public AppContext getAnalyticsCurrentContext() {
        return AppContext.INTEGRATION_CONFIG;
    }

    @Override
    public int getLayoutID() {
        return R.layout.subpage_integration_config;
    }

    /**
     * The title is the integration's short name from the data passed to the constructor.
     */
    @Override
    protected String getTitleString() {
        return integrationData.integration_short_name;
    }

    /**
     * Builds the view once per content view. The rows start with an empty long description, which
     * refreshUIRun fills in. The initial refreshUI at the end sets the first visible state.
     */
    @Override
    @SuppressWarnings("deprecation")
    public void initComponents(View contentView) {

        // Header whose button text names the integration and whose action starts the configure
        // flow; refreshUIRun shows its mainContainer only while there is no academic account.
        integrationSignInHeader = new IntegrationSignInHeader(controller.getMainActivity(), contentView, academicAccountInfo.getIntegrationData(), false) {

            @Override
            protected String getSignInButtonText() {
                return IntegrationConfigSubPage.this.controller.getMainActivity().getString(R.string.connect_with_x, IntegrationConfigSubPage.this.integrationData.integration_short_name);
            }

            @Override
            protected void signInButtonAction(REAUIActionListenerCallback uiActionListener) {
                // Only starts the flow: the auth and configure steps are asynchronous, so the UI
                // action is reported complete before they finish.
                startConfigureAction();

                uiActionListener.onUIActionCompleted();
            }
        };

        // Account row: shows the account username once refreshUIRun finds an academic account.
        LinearLayout accountContainer = (LinearLayout) contentView.findViewById(R.id.subpage_integration_config_account_container);
        accountViewHolder = REListElementDisplay.getViewHolderForListAdapter(controller, null, accountContainer,
                new SLEDParams.Builder()
                .setLayout(RowLayout.BIG_ROW)
                .setIconSizeDip(32).setIconBackgroundOutline(false)
                .setIcon(new RELoadableImage(R.drawable.flat_icon_account))
                .setTitle(controller.getMainActivity().getString(R.string.account))
                .setLongDescription("")
        );
        // The row gets its tappable background and listener here, once. accountButtonAction
        // ignores taps unless the account status allows them.
        RERFBGDrawable.createSquareLightBgNoBorder(accountViewHolder.rootView);
        accountContainer.addView(accountViewHolder.rootView);
        accountContainer.addView(controller.getMainActivity().getLayoutInflater().inflate(R.layout.component_simple_line_separator_full, accountContainer, false));
        accountViewHolder.rootView.setOnClickListener(new REAOnClickListener(AppAction.INTEGRATION_CONFIG_ACCOUNT) {
            @Override
            public void onClickImpl(View view, REAUIActionListenerCallback uiActionListener) {
                accountButtonAction();

                uiActionListener.onUIActionCompleted();
            }
        });

        // The main sync row is always added. Each feature row below is built now but added only if
        // the integration flags that feature.
        syncMyDataRowContainer = (LinearLayout) contentView.findViewById(R.id.subpage_integration_config_sync_data_container);
        syncMyDataViewHolder = REListElementDisplay.getViewHolderForListAdapter(controller, null, syncMyDataRowContainer,
                new SLEDParams.Builder()
                .setLayout(RowLayout.BIG_ROW)
                .setIconSizeDip(32).setIconBackgroundOutline(false)
                .setIcon(new RELoadableImage(R.drawable.flat_icon_syncterm))
                .setTitle(controller.getMainActivity().getString(R.string.sync_data))
                .setLongDescription("")
        );

        syncUserDataViewContainer = (LinearLayout) contentView.findViewById(R.id.subpage_integration_config_sync_user_container);
        syncUserDataViewHolder = REListElementDisplay.getViewHolderForListAdapter(controller, null, syncMyDataRowContainer,
                new SLEDParams.Builder()
                .setLayout(RowLayout.BIG_ROW)
                .setIconSizeDip(32).setIconBackgroundOutline(false)
                .setIcon(new RELoadableImage(R.drawable.flat_icon_syncterm))
                .setTitle(controller.getMainActivity().getString(R.string.profile_sync))
                .setLongDescription("")
        );

        syncEventsViewContainer = (LinearLayout) contentView.findViewById(R.id.subpage_integration_config_sync_events_container);
        syncEventsDataViewHolder = REListElementDisplay.getViewHolderForListAdapter(controller, null, syncMyDataRowContainer,
                new SLEDParams.Builder()
                .setLayout(RowLayout.BIG_ROW)
                .setIconSizeDip(32).setIconBackgroundOutline(false)
                .setIcon(new RELoadableImage(R.drawable.flat_icon_syncterm))
                .setTitle(controller.getMainActivity().getString(R.string.assignments_sync))
                .setLongDescription("")
        );

        syncCoursesViewContainer = (LinearLayout) contentView.findViewById(R.id.subpage_integration_config_sync_courses_container);
        syncCoursesDataViewHolder = REListElementDisplay.getViewHolderForListAdapter(controller, null, syncMyDataRowContainer,
                new SLEDParams.Builder()
                .setLayout(RowLayout.BIG_ROW)
                .setIconSizeDip(32).setIconBackgroundOutline(false)
                .setIcon(new RELoadableImage(R.drawable.flat_icon_syncterm))
                .setTitle(controller.getMainActivity().getString(R.string.courses_sync))
                .setLongDescription("")
        );

        // The main sync row goes first, then each flagged feature row, each followed by a
        // full-width separator.
        syncMyDataRowContainer.addView(syncMyDataViewHolder.rootView);
        syncMyDataRowContainer.addView(controller.getMainActivity().getLayoutInflater().inflate(R.layout.component_simple_line_separator_full, syncMyDataRowContainer, false));
        if(integrationData.has_user_data) {
            syncMyDataRowContainer.addView(syncUserDataViewHolder.rootView);
            syncMyDataRowContainer.addView(controller.getMainActivity().getLayoutInflater().inflate(R.layout.component_simple_line_separator_full, syncMyDataRowContainer, false));
        }
        if(integrationData.has_user_event_data) {
            syncMyDataRowContainer.addView(syncEventsDataViewHolder.rootView);
            syncMyDataRowContainer.addView(controller.getMainActivity().getLayoutInflater().inflate(R.layout.component_simple_line_separator_full, syncMyDataRowContainer, false));
        }
        if(integrationData.has_course_data) {
            syncMyDataRowContainer.addView(syncCoursesDataViewHolder.rootView);
            syncMyDataRowContainer.addView(controller.getMainActivity().getLayoutInflater().inflate(R.layout.component_simple_line_separator_full, syncMyDataRowContainer, false));
        }

        // Shared listener; refreshUIRun attaches it to the main sync row only when every active
        // feature row reports a finished sync, and detaches it otherwise.
        syncActionClickListener = new REAOnClickListener(AppAction.SYNC_NOW) {
            @Override
            public void onClickImpl(View view, REAUIActionListenerCallback uiActionListener) {
                syncButtonAction();

                uiActionListener.onUIActionCompleted();
            }
        };

        // Current-term row; its text and visibility come from currentTerm on each refresh.
        viewCurrentTermRowContainer = (LinearLayout) contentView.findViewById(R.id.subpage_integration_config_view_current_term_row_container);
        currentTermViewHolder = REListElementDisplay.getViewHolderForListAdapter(controller, null, viewCurrentTermRowContainer,
                new SLEDParams.Builder()
                .setLayout(RowLayout.BIG_ROW)
                .setIconSizeDip(32).setIconBackgroundOutline(false)
                .setIcon(new RELoadableImage(R.drawable.flat_icon_term))
                .setTitle(controller.getMainActivity().getString(R.string.current_term))
                .setLongDescription("")
        );
        View current_term_contentView = currentTermViewHolder.rootView;
        RERFBGDrawable.createSquareLightBgNoBorder(current_term_contentView);
        viewCurrentTermRowContainer.addView(current_term_contentView);
        viewCurrentTermRowContainer.addView(controller.getMainActivity().getLayoutInflater().inflate(R.layout.component_simple_line_separator_full, viewCurrentTermRowContainer, false));
        current_term_contentView.setOnClickListener(new REAOnClickListener(AppAction.VIEW_ALL_TERMS) {
            @Override
            public void onClickImpl(View view, REAUIActionListenerCallback uiActionListener) {
                // currentTerm can be null after any refresh that finds no active type-10 calendar,
                // so the tap is ignored then.
                if(currentTerm == null) {
                    return;
                }

                // Opens the term page on the current term, with all type-10 calendars from the
                // last refresh.
                openPage(new TermSubPage(mainView, currentTerm, currentTermList));

                uiActionListener.onUIActionCompleted(currentTerm == null? null: currentTerm.id);
            }
        });

        // Every academic-account change from the model reruns the whole refresh, which recomputes
        // all rows and may schedule another status poll.
        addModelListener(new REModelAdapter() {
            @Override
            public void academicAccountChanged() {
                refreshUI();
            }
        });

        refreshUI();
    }
    
    /**
     * Opens the account details page only for account statuses 2, 4 and 5. Other statuses, or a
     * missing integration data or academic account, make the tap do nothing.
     */
    private void accountButtonAction() {
        int accountStatus = academicAccountInfo.getAccountStatus();
        if(accountStatus != 2 &&
                accountStatus != 4 &&
                accountStatus != 5) {
            return;
        }

        IntegrationData integrationData        = academicAccountInfo.getIntegrationData();
        AcademicAccount academicAccount        = academicAccountInfo.getAcademicAccount();
        if(integrationData == null || academicAccount == null) {
            return;
        }

        openPage(new AcademicAccountDetailsPage(mainView, academicAccountInfo, integrationData, academicAccount));
    }

    /**
     * Static nested class, so it holds no implicit reference to the page and reaches it only
     * through the REHandler's weakReference. A collected or killed page is skipped.
     */
    private static class PageRefreshHandler extends MainActivity.REHandler<IntegrationConfigSubPage> {
        PageRefreshHandler(IntegrationConfigSubPage page) {
            super(page);
        }
        @Override
        public void handleMessage(Message msg) {
            IntegrationConfigSubPage page = weakReference.get();
            if(page == null || page.killed) {
                return;
            }

            // Restarts the sync only while at least one of the three statuses is still 2. It does
            // not reschedule itself; the next delay is set only when refreshUIRun runs again and
            // still sees a 2.
            if(page.academicAccountInfo.getSyncStatusForUser() == 2 ||
                    page.academicAccountInfo.getSyncStatusForEvents() == 2 ||
                    page.academicAccountInfo.getSyncStatusForCourses() == 2) {
                page.academicAccountInfo.startAcademicAccountSync(null);
            }
        }
    }

    /**
     * Ensures refreshUIRun restarts the sync at most once per page instance when it first sees a
     * status of 2; later polls go through the handler.
     */
    private boolean firstUpdateDone = false;
    private final MainActivity.REHandler<IntegrationConfigSubPage> startSyncStatusUpdateHandler;

    /**
     * Updates one feature row from its sync status and returns true when that row counts as
     * finished. An inactive feature returns true without touching the row, so it never blocks the
     * sync button. Status 0 hides the row (true); 1 shows it (true); 2 shows it (false); 3 and 4
     * show it with the last successful sync time (true). Any other value shows the row and returns
     * true when loginUsedForUserAuthentication is set, otherwise it hides the row and returns
     * false.
     */
    private boolean updateSyncStatusRow(LinearLayout managedLayout, SimpleListElementViewHolder elementViewHolder, int syncStatus, boolean loginUsedForUserAuthentication, boolean featureActive) {
        if(!featureActive) {
            return true;
        }

        boolean terminatedSync = true;
        // Status 0 hides the row without changing its text.
        if (syncStatus == 0) {
            managedLayout.setVisibility(View.GONE);
        } else if (syncStatus == 1) {
            managedLayout.setVisibility(View.VISIBLE);
            elementViewHolder.longDescriptionTextView.setText(R.string.sync_status_start_failed);
        } else if (syncStatus == 2) {
            terminatedSync = false;
            elementViewHolder.longDescriptionTextView.setText(R.string.sync_status_start_succeded);
            managedLayout.setVisibility(View.VISIBLE);
        } else if (syncStatus == 4) {
            elementViewHolder.longDescriptionTextView.setText(controller.getMainActivity().getString(R.string.sync_status_finish_failed,
                    academicAccountInfo.getLastSuccessfullSyncTimeToString()));
            managedLayout.setVisibility(View.VISIBLE);
        } else if (syncStatus == 3) {
            elementViewHolder.longDescriptionTextView.setText(controller.getMainActivity().getString(R.string.sync_status_succeeded,
                    academicAccountInfo.getLastSuccessfullSyncTimeToString()));
            managedLayout.setVisibility(View.VISIBLE);
        } else {
            // Fallback for any other value, e.g. 5: with client-side auth the row stays visible
            // with its earlier text and counts as finished.
            if(loginUsedForUserAuthentication) {
                managedLayout.setVisibility(View.VISIBLE);
            } else {
                managedLayout.setVisibility(View.GONE);
                terminatedSync = false;
            }
        }

        return terminatedSync;
    }

    /**
     * refreshEnded runs as soon as the DB callback returns, right after refreshUIRun is posted, so
     * it may run before the UI has been updated.
     */
    @Override
    protected void refreshUIImpl(final Runnable refreshEnded) {
        controller.getScheduleManager().getAllCalendarsListFromLocalDB(new CallbackNN<List<UserCalendar>>() {
            @Override
            public void result(@NonNull final List<UserCalendar> calendarsFromDB) {
                controller.getMainActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        refreshUIRun(calendarsFromDB);
                    }
                });
                refreshEnded.run();
            }
        });
    }

    /**
     * Must run on the UI thread, because it touches views and the page's term fields.
     */
    private void refreshUIRun(@NonNull List<UserCalendar> calendarsFromDB) {
        /** 1. First: refresh data needed for sub-components */
        currentTerm = null;
        currentTermList.clear();
        // Seconds since the epoch, the unit the code compares against active_from and
        // active_until; -1 on either bound leaves that side open. Example: active_from = -1,
        // active_until = 1000, now = 999 is current; at now = 1000 the strict < fails and it is
        // not.
        long actualTime = System.currentTimeMillis() / 1000;
        for (UserCalendar calendar : calendarsFromDB) {
            if (calendar.type == 10) {
                currentTermList.add(calendar);

                // Only the first active calendar in DB order becomes currentTerm; later active
                // ones are still added to currentTermList.
                if (currentTerm == null) {
                    if ((calendar.active_from == -1 || calendar.active_from < actualTime) && (calendar.active_until == -1 || actualTime < calendar.active_until)) {
                        currentTerm = calendar;
                    }
                }
            }
        }

        /** 2. Now refresh all UI */
        int accountStatus   = academicAccountInfo.getAccountStatus();
        boolean useUserAuth = academicAccountInfo.isClientSideAuth();

        AcademicAccount account = academicAccountInfo.getAcademicAccount();
        // With no academic account the sign-in header replaces the account row; with one, the
        // header is hidden and the row shows the username.
        if(account == null) {
            integrationSignInHeader.mainContainer.setVisibility(View.VISIBLE);
            accountViewHolder.rootView.setVisibility(View.GONE);
        } else {
            integrationSignInHeader.mainContainer.setVisibility(View.GONE);
            accountViewHolder.rootView.setVisibility(View.VISIBLE);
            accountViewHolder.longDescriptionTextView.setText(account.username);
        }

        // Account status 1 hides the sync block here. Statuses other than 3 and 4 also hide it at
        // the else below, overriding the VISIBLE set in between.
        if(accountStatus == 1) {
            syncMyDataRowContainer.setVisibility(View.GONE);
        } else {
            syncMyDataRowContainer.setVisibility(View.VISIBLE);
        }

        int syncUserStatus        = academicAccountInfo.getSyncStatusForUser();
        int syncCalendarStatus    = academicAccountInfo.getSyncStatusForEvents();
        int syncCoursesStatus     = academicAccountInfo.getSyncStatusForCourses();
        // Only account statuses 3 and 4 show per-feature sync rows and can enable the sync button.
        boolean sync_data_all_set = accountStatus == 4 || accountStatus == 3;
        if(sync_data_all_set) {
            boolean userSyncStatusAllFinished     = updateSyncStatusRow(syncUserDataViewContainer, syncUserDataViewHolder, syncUserStatus, useUserAuth, integrationData.has_user_data);
            boolean calendarSyncStatusAllFinished = updateSyncStatusRow(syncEventsViewContainer, syncEventsDataViewHolder, syncCalendarStatus, useUserAuth, integrationData.has_user_event_data);
            boolean coursesSyncStatusAllFinished  = updateSyncStatusRow(syncCoursesViewContainer, syncCoursesDataViewHolder, syncCoursesStatus, useUserAuth, integrationData.has_course_data);

            // The main sync row becomes tappable only when all three calls return true. Otherwise
            // its background and listener are removed, so the sync cannot be started twice.
            if (userSyncStatusAllFinished && calendarSyncStatusAllFinished && coursesSyncStatusAllFinished) {
                RERFBGDrawable.createSquareLightBgNoBorder(syncMyDataViewHolder.rootView);
                syncMyDataViewHolder.rootView.setOnClickListener(syncActionClickListener);
            } else {
                AndroidUtils.setBackgroundDrawable(syncMyDataViewHolder.rootView, null);
                syncMyDataViewHolder.rootView.setOnClickListener(null);
            }

            // A status of 2 on any feature starts polling: the first time on this page the sync is
            // also restarted, then PageRefreshHandler is scheduled after
            // SYNC_STATUS_REFRESH_INTERVAL.
            if (syncUserStatus == 2 ||
                    syncCalendarStatus == 2 ||
                    syncCoursesStatus == 2) {
                if(!firstUpdateDone) {
                    firstUpdateDone = true;
                    academicAccountInfo.startAcademicAccountSync(null); // restarting the sync to make sure we will get status updates
                }
                startSyncStatusUpdateHandler.runHandleMessageWithDelay(SYNC_STATUS_REFRESH_INTERVAL);
            }
        } else {
            syncMyDataRowContainer.setVisibility(View.GONE);
        }
        // An empty text and a hidden row when no term is current.
        currentTermViewHolder.longDescriptionTextView.setText(currentTerm == null? "" : currentTerm.name);
        viewCurrentTermRowContainer.setVisibility(currentTerm == null? View.GONE : View.VISIBLE);

        boolean showWaitView;
        // Wait view is shown only for account status 3 when some active feature's status is not 2.
        // Example: status 3, has_user_data true, user sync status 3 gives true. If every active
        // feature is at 2, or none is active, it is hidden.
        if(accountStatus == 3 && (
                (integrationData.has_user_data && syncUserStatus != 2) ||
                (integrationData.has_user_event_data && syncCalendarStatus != 2) ||
                (integrationData.has_course_data && syncCoursesStatus != 2)
        )) {
            showWaitView = true;
        } else {
            showWaitView = false;
        }

        // Each refresh sets the wait view from this rule, replacing the visibility set earlier by
        // the configure or sync flows.
        setWaitViewVisible(showWaitView);
    }

    /**
     * Shows a dialog for a configure error code. A null code or a killed parent page does nothing,
     * and codes other than 403 and 504 are ignored.
     */
    private static void showErrorMessage(@NonNull final REController _controller, @NonNull final AbstractPage _parentPage, @NonNull AcademicAccountInfo _academicAccountInfo, @Nullable Integer _errorCode, @Nullable String _errorFieldName) {
        if(_parentPage.isKilled() || _errorCode == null) {
            return;
        }

        // 403 with field "username" clears WebKit cookies unless the keep-cookies setting is on,
        // then offers a support message built from the user's email and the integration's short
        // name. 403 on any other field shows the credentials message.
        if(_errorCode == 403) {
            String USERNAME_FIELD_NAME = "username";
            if(USERNAME_FIELD_NAME.equals(_errorFieldName)) {
                if(!_controller.getSettingsManager().isKeepCookies()) {
                    AndroidUtils.clearWebkitCookies(_controller.getMainActivity()); // clear the cookies, but only if keep cookies switch is off
                }
                IntegrationData _integrationData = _academicAccountInfo.getIntegrationData();
                User _user = _controller.getSessionManager().getCurrentUser();

                // Without integration data or a logged-in user the support message cannot be
                // built, so no dialog is shown; the cookies may already have been cleared.
                if(_integrationData == null || _user == null) {
                    return;
                }

                AndroidUtils.showREDialog(new REDialogParams(_controller.getMainActivity())
                        .setMessage(_controller.getMainActivity().getString(R.string.integration_error_message_username, _integrationData.integration_short_name))
                        .setYesOptionText(_controller.getMainActivity().getString(R.string.contact_support))
                        .setNoOptionText(_controller.getMainActivity().getString(R.string.ok))
                        .setYesActionRunnable(new Runnable() {
                            @Override
                            public void run() {
                                REController.actionFeedBackSuggestion(_controller.getMainActivity(), _controller.getMainActivity().getString(R.string.integration_error_username_support_email_body, _user.email, _integrationData.integration_short_name));
                            }
                        })
                );
            } else {
                AndroidUtils.showREDialog(new REDialogParams(_controller.getMainActivity())
                        .setMessage(R.string.integration_error_message_credentials)
                );
            }
        } else if(_errorCode == 504) {
            AndroidUtils.showREDialog(new REDialogParams(_controller.getMainActivity())
                    .setMessage(R.string.integration_error_message_server)
            );
        }
    }

    /**
     * When the integration has app_sync_prompt_text, configuring starts only after the user
     * accepts it; cancel does nothing.
     */
    private void startConfigureAction() {

        if(Utils.isStringNullOrEmpty(integrationData.app_sync_prompt_text)) {
            startConfigureActionRun();
        } else {
            AndroidUtils.showREDialog(new REDialogParams(controller.getMainActivity())
                    .setMessage(integrationData.app_sync_prompt_text)
                    .setYesOptionText(controller.getMainActivity().getString(R.string.yes_continue))
                    .setNoOptionText(controller.getMainActivity().getString(R.string.cancel))
                    .setYesActionRunnable(new Runnable() {
                        @Override
                        public void run() {
                            startConfigureActionRun();
                        }
                    })
            );
        }
    }

    /**
     * The first runnable refreshes the page when auth returns, even with no auth data. The second
     * shows the wait view just before configureAcademicAccount is called.
     */
    private void startConfigureActionRun() {
        startConfigureActionRun(controller, IntegrationConfigSubPage.this, academicAccountInfo, integrationData,
                new Runnable() {
                    @Override
                    public void run() {
                        refreshUI();     // refreshing UI to "disable" the sign in button and activate wait view from this page
                    }
                }, new Runnable() {
                    @Override
                    public void run() {
                       setWaitViewVisible(true);// setting up wait view for this page
                    }
                });
    }

    /**
     * Order: auth, then the auth-finished runnable, then stop if auth returned null, otherwise
     * configure. The runnable runs in both cases, so the page is refreshed even when auth is
     * abandoned.
     */
    private static void startConfigureActionRun(@NonNull final REController _controller, @NonNull final AbstractPage _parentPage, @NonNull final AcademicAccountInfo _academicAccountInfo, @NonNull IntegrationData _integrationData,
                                               @Nullable final Runnable _onAcademicAccountAuthFinishedRunnable, @Nullable final Runnable _onAcademicAccountConfigureStartingRunnable) {
        IntegrationAuth.performIntegrationAuth(_controller, _academicAccountInfo, _integrationData, new Callback<IntegrationAuthData>() {
            @Override
            public void result(@Nullable IntegrationAuthData _authData) {
                if(_onAcademicAccountAuthFinishedRunnable != null) {
                    _onAcademicAccountAuthFinishedRunnable.run();
                }

                if(_authData == null) {
                    return;
                }

                startConfigureActionRun2(_controller, _parentPage, _academicAccountInfo, _authData, _onAcademicAccountConfigureStartingRunnable);
            }
        });
    }

    /**
     * The configure-starting runnable runs before configureAcademicAccount is called. A null
     * result or a killed page ends the flow silently.
     */
    private static void startConfigureActionRun2(@NonNull final REController _controller, @NonNull  final AbstractPage _parentPage, @NonNull final AcademicAccountInfo _academicAccountInfo, @NonNull IntegrationAuthData _authData,
                                                 @Nullable Runnable _onAcademicAccountConfigureStartingRunnable) {
        if(_onAcademicAccountConfigureStartingRunnable != null) {
            _onAcademicAccountConfigureStartingRunnable.run();
        }

        _academicAccountInfo.configureAcademicAccount(_authData, new Callback<Tuple2<Integer, String>>() {
            @Override
            public void result(@Nullable final Tuple2<Integer, String> _result) {
                if(_result == null) {
                    return;
                }

                if(_parentPage.isKilled()) {
                    return;
                }

                // The dialog is posted to the UI thread. showErrorMessage checks isKilled again
                // because the page may close before the post runs.
                _controller.getMainActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showErrorMessage(_controller, _parentPage, _academicAccountInfo, _result.get1(), _result.get2());
                    }
                });
            }
        });
    }

    /**
     * No sync-starting runnable is passed; the page's wait view comes from syncButtonActionRun and
     * later refreshes.
     */
    private void syncButtonAction() {

        startSyncAction(controller, IntegrationConfigSubPage.this, academicAccountInfo, integrationData, null);
    }

    /**
     * Entry point for starting a sync from any page. With a null _parentPage no wait view is shown
     * and nothing is refreshed. A non-empty app_sync_prompt_text must be accepted before anything
     * runs.
     */
    public static void startSyncAction(@NonNull final REController _controller, @Nullable final AbstractPage _parentPage, @NonNull final AcademicAccountInfo _academicAccountInfo, @NonNull final IntegrationData _integrationData,
                                       @Nullable final Runnable _onSyncStartingRunnable) {
        if(Utils.isStringNullOrEmpty(_integrationData.app_sync_prompt_text)) {
            syncButtonActionRun(_controller, _parentPage, _academicAccountInfo, _integrationData, _onSyncStartingRunnable);
        } else {
            AndroidUtils.showREDialog(new REDialogParams(_controller.getMainActivity())
                    .setMessage(_integrationData.app_sync_prompt_text)
                    .setYesOptionText(_controller.getMainActivity().getString(R.string.yes_continue))
                    .setNoOptionText(_controller.getMainActivity().getString(R.string.cancel))
                    .setYesActionRunnable(new Runnable() {
                        @Override
                        public void run() {
                            syncButtonActionRun(_controller, _parentPage, _academicAccountInfo, _integrationData, _onSyncStartingRunnable);
                        }
                    })
            );
        }
    }

    /**
     * The wait view, when there is a parent page, is shown first. It stays until the refresh after
     * auth recomputes it.
     */
    private static void syncButtonActionRun(@NonNull final REController _controller, @Nullable final AbstractPage _parentPage, @NonNull final AcademicAccountInfo _academicAccountInfo, @NonNull final IntegrationData data,
                                            @Nullable final Runnable _onSyncStartingRunnable) {
        if(_parentPage != null) {
            _parentPage.setWaitViewVisible(true);
        }

        // Integrations with auth_method 2 collect credentials on a native sub-page, prefilled with
        // the stored auth username. Others go through IntegrationAuth.performIntegrationAuth.
        if(data.auth_method == 2) {
            _controller.getMainView().openPage(new IntegrationNativeAuthForSyncSubPage(_controller.getMainView(), data, _academicAccountInfo.getIntegrationAuthData().username) {
                @Override
                public void authDataSelected(@Nullable IntegrationAuthData _authData) {
                    if(_parentPage != null) {
                        _parentPage.refreshUI();     // refreshing UI above to "disable" the sign in button (in case it was enabled)
                    }

                    // The parent page is refreshed even when no credentials were chosen, so its
                    // wait view is reset by the refresh rule instead of staying on.
                    if(_authData == null) {
                        return;
                    }

                    if(_onSyncStartingRunnable != null) {
                        _onSyncStartingRunnable.run();
                    }
                    // Order matters: the sync-starting runnable runs before the sync is requested.
                    _academicAccountInfo.startAcademicAccountSync(_authData);
                }
            });
        } else {
            IntegrationAuth.performIntegrationAuth(_controller, _academicAccountInfo, data, new Callback<IntegrationAuthData>() {
                @Override
                public void result(@Nullable IntegrationAuthData _authData) {
                    if(_parentPage != null) {
                        _parentPage.refreshUI();     // refreshing UI above to "disable" the sign in button (in case it was enabled)
                    }

                    // This path also stops when no user is logged in, after the refresh has
                    // already run.
                    if(_controller.getSessionManager().getCurrentUser() == null || _authData == null) {
                        return;
                    }

                    if(_onSyncStartingRunnable != null) {
                        _onSyncStartingRunnable.run();
                    }

                    _academicAccountInfo.startAcademicAccountSync(_authData);
                }
            });
        }
    }
}

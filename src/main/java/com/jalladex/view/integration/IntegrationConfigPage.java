/*
 * Shows the settings screen for one integration: a sign-in header or account row, a group of
 * per-area sync status rows, and a current-term row. Each refresh reads calendars from the
 * schedule manager and the account and sync statuses from the integration manager. updateCalendars
 * then shows or hides rows and enables the sync row only when no area blocks it. It either
 * requests a sync or schedules another refresh through a handler. Syncs pass through an optional
 * confirm dialog, then an auth step that yields credentials, and sync errors return through
 * SyncResultCallback to showSyncError on the UI thread. initComponents must run before any
 * refresh, since updateCalendars uses the views it builds.
 */
package com.jalladex.view.integration;

import app.core.model.listener.ModelListener;
import app.chat.AppController;
import app.imaging.ImageLoader.ImageSource;
import app.imaging.ViewUtils;
import app.imaging.ViewUtils.DialogBuilder;

import android.graphics.drawable.Drawable;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dub.app.ou.R;
import com.jalladex.androidutils.view.background.ViewBackgrounds;
import com.jalladex.androidutils.view.listeners.ClickCallback;
import com.jalladex.androidutils.view.listeners.ClickListener;
import com.jalladex.androidutils.view.uicomponents.listview.ListElementData;
import com.jalladex.androidutils.view.uicomponents.listview.ListElementViews.ElementSize;
import com.jalladex.androidutils.view.uicomponents.listview.ListElementViews.ElementViewHolder;
import com.jalladex.controller.mainactivity.MainActivity.WeakReferenceHandler;
import com.jalladex.controller.service.integration.Credentials;
import com.jalladex.controller.service.integration.IntegrationManager;
import com.jalladex.controller.service.analytics.AnalyticsContext;
import com.jalladex.controller.service.analytics.AnalyticsEvent2;
import com.jalladex.studentlifemobileapi.resource.AcademicAccount;
import com.jalladex.studentlifemobileapi.resource.IntegrationData;
import com.jalladex.studentlifemobileapi.resource.User;
import com.jalladex.studentlifemobileapi.resource.UserCalendar;
import com.jalladex.utils.GeneralUtils;
import com.jalladex.utils.ResultCallback;
import com.jalladex.utils.tuple.Pair;
import com.jalladex.view.MainViewController;
import com.jalladex.view.login.integration.IntegrationAuthLauncher;
import com.jalladex.view.login.integration.NativeIntegrationAuthPage;
import com.jalladex.view.page.BasePage;
import com.jalladex.view.page.SubPage;
import com.jalladex.view.page.schedule.subpage.calendars.TermSubPage;
import com.jalladex.view.page.integration.AcademicAccountDetailsPage;
import com.jalladex.view.uicomponents.UserRowFactory;

import java.util.ArrayList;
import java.util.List;

public class IntegrationConfigPage extends SubPage {

  private SignInHeader signInHeader;

  private ElementViewHolder accountRow;
  private LinearLayout syncDataContainer;
  private ElementViewHolder syncDataRow;

  private LinearLayout syncUserContainer;
  private ElementViewHolder syncUserRow;
  private LinearLayout syncEventsContainer;
  private ElementViewHolder syncEventsRow;
  private LinearLayout syncCoursesContainer;
  private ElementViewHolder syncCoursesRow;

  private ElementViewHolder currentTermRow;
  private LinearLayout currentTermContainer;

  /**
   * Calendar whose active window contains the current time. It is null when no type-10 calendar
   * matches, which hides the current-term row and makes its click do nothing.
   */
  private @Nullable UserCalendar currentCalendar = null;
  /**
   * All type-10 calendars from the last refresh, handed to TermSubPage. updateCalendars clears and
   * refills it each time.
   */
  private final @NonNull List<UserCalendar> calendars = new ArrayList<>();

  /**
   * Built once in initComponents and attached to the sync-data row only while every sync area
   * allows syncing.
   */
  private ClickListener syncNowClickListener;

  private final @NonNull IntegrationManager integrationController;
  private final @NonNull IntegrationData    integrationData;

  /**
   * Drives the repeated refresh used while the account status is 3.
   */
  private final WeakReferenceHandler<IntegrationConfigPage> refreshHandler;

  public IntegrationConfigPage(MainViewController pageMaster, @NonNull IntegrationManager integrationController, @NonNull IntegrationData integrationData) {
    super(pageMaster);

    this.integrationController = integrationController;
    this.integrationData       = integrationData;
    this.refreshHandler        = new RefreshHandler(this);
  }

  /**
   * Handler whose messages call refreshUI. It skips the call when reference.get() returns null or
   * the page is killed.
   */
  private static class RefreshHandler extends WeakReferenceHandler<IntegrationConfigPage> {
    RefreshHandler(IntegrationConfigPage page) {
      super(page);
    }

    @Override
    public void handleMessage(@NonNull Message msg) {
      IntegrationConfigPage page = reference.get();
      if (page != null && !page.killed)
        page.refreshUI();
    }
  }

  /**
   * Static entry point shared with other pages. When the integration defines a sync prompt text,
   * the user is asked to confirm first, and only the yes action continues. Otherwise it goes
   * straight to syncCredentials. onDone is only ever run from syncCredentials.
   */
  public static void startSync(@NonNull final AppController controller, @Nullable final BasePage page, @NonNull final IntegrationManager integrationManager, @NonNull final IntegrationData integrationData, @Nullable final Runnable onDone) {
    if (GeneralUtils.isEmpty(integrationData.app_sync_prompt_text)) {
      syncCredentials(controller, page, integrationManager, integrationData, onDone);
    } else {
      final DialogBuilder dialogBuilder = new DialogBuilder(controller.getMainActivity());

      dialogBuilder.setMessage(integrationData.app_sync_prompt_text);
      dialogBuilder.setYesText(controller.getMainActivity().getString(R.string.yes_continue));
      dialogBuilder.setNoText(controller.getMainActivity().getString(R.string.cancel));

      dialogBuilder.setYesRunnable(new Runnable() {
        @Override
        public void run() {
          syncCredentials(controller, page, integrationManager, integrationData, onDone);
        }
      });

      ViewUtils.showDialogAsync(dialogBuilder);
    }
  }

  /**
   * Same confirmation step as startSync, but it continues into syncData, the path that reports
   * sync errors through SyncResultCallback.
   */
  private void confirmAndSync() {
    if (GeneralUtils.isEmpty(integrationData.app_sync_prompt_text)) {
      syncData();
    } else {
      final DialogBuilder dialogBuilder = new DialogBuilder(controller.getMainActivity());

      dialogBuilder.setMessage(integrationData.app_sync_prompt_text);
      dialogBuilder.setYesText(controller.getMainActivity().getString(R.string.yes_continue));
      dialogBuilder.setNoText(controller.getMainActivity().getString(R.string.cancel));

      dialogBuilder.setYesRunnable(new Runnable() {
        @Override
        public void run() {
          syncData();
        }
      });

      ViewUtils.showDialogAsync(dialogBuilder);
    }
  }

  /**
   * Shows the wait view, then obtains credentials. auth_method 2 opens a native credential page,
   * and any other value goes through IntegrationAuthLauncher. In both branches the page is
   * refreshed on return. onDone and then sync run only when credentials arrive, and the launcher
   * branch also requires a signed-in user.
   */
  private static void syncCredentials(@NonNull final AppController controller, @Nullable final BasePage page, @NonNull final IntegrationManager integrationManager, @NonNull final IntegrationData integrationData, @Nullable final Runnable onDone) {
    if (page != null)
      page.setWaitViewVisible(true);

    if (integrationData.auth_method == 2) {
      controller.getMainView().showPage(new NativeIntegrationAuthPage(controller.getMainView(), integrationData) {
        @Override
        public void handleCredentials(@Nullable Credentials credentials) {
          if (page != null)
            page.refreshUI();

          if (credentials != null) {
            if (onDone != null)
              onDone.run();

            integrationManager.sync(credentials);
          }
        }
      });
    } else {
      IntegrationAuthLauncher.launch(controller, integrationManager, integrationData, new ResultCallback<Credentials>() {
        @Override
        public void result(@Nullable Credentials credentials) {
          if (page != null)
            page.refreshUI();

          if (controller.getSessionManager().getCurrentUser() != null && credentials != null) {
            if (onDone != null)
              onDone.run();

            integrationManager.sync(credentials);
          }
        }
      });
    }
  }

  /**
   * Launches the auth flow. When it returns, onDone runs whether or not credentials came back, and
   * only non-null credentials lead to runSync. Unlike syncCredentials, this path uses
   * syncWithResult, so failures reach showSyncError.
   */
  private static void performSync(@NonNull final AppController controller, @NonNull final BasePage page, @NonNull final IntegrationManager integrationManager, @NonNull final IntegrationData integrationData, @Nullable final Runnable onDone, @Nullable final Runnable beforeSync) {
    IntegrationAuthLauncher.launch(controller, integrationManager, integrationData, new ResultCallback<Credentials>() {
      @Override
      public void result(@Nullable Credentials credentials) {
        if (onDone != null)
          onDone.run();

        if (credentials != null)
          runSync(controller, page, integrationManager, credentials, beforeSync);
      }
    });
  }

  /**
   * onDone refreshes the page once auth returns. beforeSync shows the wait view just before the
   * sync request, so the wait view appears only when credentials were obtained.
   */
  private void syncData() {
    IntegrationConfigPage.performSync(controller, this, integrationController, integrationData, new Runnable() {
      @Override
      public void run() {
        refreshUI();
      }
    }, new Runnable() {
      @Override
      public void run() {
        setWaitViewVisible(true);
      }
    });
  }

  /**
   * Used by the sync-now row click. It goes through startSync with no onDone, which ends in
   * integrationManager.sync rather than syncWithResult.
   */
  private void syncInBackground() {
    IntegrationConfigPage.startSync(controller, this, integrationController, integrationData, null);
  }

  /**
   * beforeSync runs first so its effect, such as the wait view, is in place before the request
   * starts.
   */
  private static void runSync(@NonNull final AppController controller, @NonNull final BasePage page, @NonNull final IntegrationManager integrationManager, @NonNull Credentials credentials, @Nullable Runnable beforeSync) {
    if (beforeSync != null)
      beforeSync.run();

    // The callback keeps the page, controller and manager so an error can later be shown as a
    // dialog for this page.
    integrationManager.syncWithResult(credentials, new SyncResultCallback(page, controller, integrationManager));
  }

  /**
   * Maps an error code to a dialog. A 403 with target "username" clears cookies outside sandbox
   * mode and, if integration data and a user exist, shows a username message naming the
   * integration. A 403 with any other target shows the credentials message, and 504 shows the
   * server message. Other codes, a null code or a killed page show nothing.
   */
  private static void showSyncError(@NonNull AppController controller, @NonNull BasePage page, @NonNull IntegrationManager integrationManager, @Nullable Integer code, @Nullable String target) {
    if (page.isKilled() || code == null)
      return;

    if (code == 403) {
      if ("username".equals(target)) {
        if (!controller.getSettingsManager().isSandboxMode())
          ViewUtils.clearCookies(controller.getMainActivity());

        IntegrationData integrationData = integrationManager.getIntegrationData();
        User            user            = controller.getSessionManager().getCurrentUser();

        if (integrationData != null && user != null) {
          DialogBuilder dialogBuilder = new DialogBuilder(controller.getMainActivity());
          dialogBuilder.setMessage(controller.getMainActivity().getString(R.string.integration_error_message_username, integrationData.integration_short_name));
          dialogBuilder.setYesText(controller.getMainActivity().getString(R.string.ok));
          ViewUtils.showDialogAsync(dialogBuilder);
        }
      } else {
        DialogBuilder dialogBuilder = new DialogBuilder(controller.getMainActivity());
        dialogBuilder.setMessageRes(R.string.integration_error_message_credentials);
        ViewUtils.showDialogAsync(dialogBuilder);
      }
    } else if (code == 504) {
      DialogBuilder dialogBuilder = new DialogBuilder(controller.getMainActivity());
      dialogBuilder.setMessageRes(R.string.integration_error_message_server);
      ViewUtils.showDialogAsync(dialogBuilder);
    }
  }

  @Override
  public int getLayoutID() {
    return R.layout.subpage_integration_config;
  }

  @Override
  @NonNull
  public AnalyticsContext getAnalyticsCurrentContext() {
    return AnalyticsContext.INTEGRATION_CONFIG;
  }

  @Override
  protected String getTitleString() {
    return integrationData.integration_short_name;
  }

  /**
   * Builds each row from the same BIG_ROW, 32-pixel, non-circular template, adds full-width
   * separators and wires click listeners. It registers a model listener and ends with refreshUI so
   * the first state shows at once.
   */
  @Override
  public void initComponents(View rootView) {
    // The header takes the manager's integration data, which hides the header when null, while the
    // button text uses the page's own integrationData. Connect starts the confirm-and-sync flow
    // and completes the click at once, without waiting for the sync.
    signInHeader = new SignInHeader(controller.getMainActivity(), rootView, integrationController.getIntegrationData()) {
      @Override
      protected String getButtonText() {
        return controller.getMainActivity().getString(R.string.connect_with_x, integrationData.integration_short_name);
      }

      @Override
      protected void onConnectClicked(ClickCallback callback) {
        confirmAndSync();
        callback.complete();
      }
    };

    LinearLayout accountRowContainer = (LinearLayout) rootView.findViewById(R.id.subpage_integration_config_account_container);

    ListElementData accountRowElementData = new ListElementData();
    accountRowElementData.setElementSize(ElementSize.BIG_ROW);
    accountRowElementData.setImageSize(32);
    accountRowElementData.setImageCircular(false);
    accountRowElementData.setImage(new ImageSource(R.drawable.flat_icon_account));
    accountRowElementData.setTitle(controller.getMainActivity().getString(R.string.account));
    // Left empty here; updateCalendars fills it with the account username.
    accountRowElementData.setLongDescription("");

    accountRow = UserRowFactory.createRowViewHolder(controller, null, accountRowContainer, accountRowElementData);
    ViewBackgrounds.setClickableBackground(accountRow.rootView);

    accountRowContainer.addView(accountRow.rootView);
    accountRowContainer.addView(controller.getMainActivity().getLayoutInflater().inflate(R.layout.component_simple_line_separator_full, accountRowContainer, false));

    // Opens account details only for the account statuses accepted in openAccountPage.
    accountRow.rootView.setOnClickListener(new ClickListener(AnalyticsEvent2.INTEGRATION_CONFIG_ACCOUNT) {
      @Override
      public void onClickImpl(View clickedView, @NonNull ClickCallback clickCallback) {
        openAccountPage();

        clickCallback.complete();
      }
    });

    /*********************************/
    /********** sync data ************/
    /*********************************/

    syncDataContainer = (LinearLayout) rootView.findViewById(R.id.subpage_integration_config_sync_data_container);

    ListElementData syncDataRowElementData = new ListElementData();
    syncDataRowElementData.setElementSize(ElementSize.BIG_ROW);
    syncDataRowElementData.setImageSize(32);
    syncDataRowElementData.setImageCircular(false);
    syncDataRowElementData.setImage(new ImageSource(R.drawable.flat_icon_syncterm));
    syncDataRowElementData.setTitle(controller.getMainActivity().getString(R.string.sync_data));
    // Sync row descriptions start empty and are set by updateSyncRow from each area's status.
    syncDataRowElementData.setLongDescription("");

    syncDataRow = UserRowFactory.createRowViewHolder(controller, null, syncDataContainer, syncDataRowElementData);



    syncUserContainer = (LinearLayout) rootView.findViewById(R.id.subpage_integration_config_sync_user_container);

    ListElementData syncUserRowElementData = new ListElementData();
    syncUserRowElementData.setElementSize(ElementSize.BIG_ROW);
    syncUserRowElementData.setImageSize(32);
    syncUserRowElementData.setImageCircular(false);
    syncUserRowElementData.setImage(new ImageSource(R.drawable.flat_icon_syncterm));
    syncUserRowElementData.setTitle(controller.getMainActivity().getString(R.string.profile_sync));
    syncUserRowElementData.setLongDescription("");

    syncUserRow = UserRowFactory.createRowViewHolder(controller, null, syncDataContainer, syncUserRowElementData);



    syncEventsContainer = (LinearLayout) rootView.findViewById(R.id.subpage_integration_config_sync_events_container);

    ListElementData syncEventsRowElementData = new ListElementData();
    syncEventsRowElementData.setElementSize(ElementSize.BIG_ROW);
    syncEventsRowElementData.setImageSize(32);
    syncEventsRowElementData.setImageCircular(false);
    syncEventsRowElementData.setImage(new ImageSource(R.drawable.flat_icon_syncterm));
    syncEventsRowElementData.setTitle(controller.getMainActivity().getString(R.string.assignments_sync));
    syncEventsRowElementData.setLongDescription("");

    syncEventsRow = UserRowFactory.createRowViewHolder(controller, null, syncDataContainer, syncEventsRowElementData);



    syncCoursesContainer = (LinearLayout) rootView.findViewById(R.id.subpage_integration_config_sync_courses_container);

    ListElementData syncCoursesRowElementData = new ListElementData();
    syncCoursesRowElementData.setElementSize(ElementSize.BIG_ROW);
    syncCoursesRowElementData.setImageSize(32);
    syncCoursesRowElementData.setImageCircular(false);
    syncCoursesRowElementData.setImage(new ImageSource(R.drawable.flat_icon_syncterm));
    syncCoursesRowElementData.setTitle(controller.getMainActivity().getString(R.string.courses_sync));
    syncCoursesRowElementData.setLongDescription("");

    syncCoursesRow = UserRowFactory.createRowViewHolder(controller, null, syncDataContainer, syncCoursesRowElementData);



    // The sync-data row is always added. Each per-area row and its separator are added only when
    // the integration reports data of that kind, the same flags updateSyncRow checks.
    syncDataContainer.addView(syncDataRow.rootView);
    syncDataContainer.addView(controller.getMainActivity().getLayoutInflater().inflate(R.layout.component_simple_line_separator_full, syncDataContainer, false));

    if (integrationData.has_user_data) {
      syncDataContainer.addView(syncUserRow.rootView);
      syncDataContainer.addView(controller.getMainActivity().getLayoutInflater().inflate(R.layout.component_simple_line_separator_full, syncDataContainer, false));
    }

    if (integrationData.has_user_event_data) {
      syncDataContainer.addView(syncEventsRow.rootView);
      syncDataContainer.addView(controller.getMainActivity().getLayoutInflater().inflate(R.layout.component_simple_line_separator_full, syncDataContainer, false));
    }

    if (integrationData.has_course_data) {
      syncDataContainer.addView(syncCoursesRow.rootView);
      syncDataContainer.addView(controller.getMainActivity().getLayoutInflater().inflate(R.layout.component_simple_line_separator_full, syncDataContainer, false));
    }

    // Kept in a field because updateCalendars attaches or removes it on every refresh.
    syncNowClickListener = new ClickListener(AnalyticsEvent2.SYNC_NOW) {
      @Override
      public void onClickImpl(View clickedView, @NonNull ClickCallback clickCallback) {
        syncInBackground();

        clickCallback.complete();
      }
    };

    /*********************************/
    /*** view current term subpage ***/
    /*********************************/

    currentTermContainer = (LinearLayout) rootView.findViewById(R.id.subpage_integration_config_view_current_term_row_container);

    ListElementData currentTermRowElementData = new ListElementData();
    currentTermRowElementData.setElementSize(ElementSize.BIG_ROW);
    currentTermRowElementData.setImageSize(32);
    currentTermRowElementData.setImageCircular(false);
    currentTermRowElementData.setImage(new ImageSource(R.drawable.flat_icon_term));
    currentTermRowElementData.setTitle(controller.getMainActivity().getString(R.string.current_term));
    currentTermRowElementData.setLongDescription("");

    currentTermRow = UserRowFactory.createRowViewHolder(controller, null, currentTermContainer, currentTermRowElementData);
    View currentTermView = currentTermRow.rootView;
    ViewBackgrounds.setClickableBackground(currentTermView);

    currentTermContainer.addView(currentTermView);
    currentTermContainer.addView(controller.getMainActivity().getLayoutInflater().inflate(R.layout.component_simple_line_separator_full, currentTermContainer, false));

    // Opens the term page for the current calendar together with the full list of type-10
    // calendars.
    currentTermView.setOnClickListener(new ClickListener(AnalyticsEvent2.VIEW_ALL_TERMS) {
      @Override
      public void onClickImpl(View clickedView, @NonNull ClickCallback clickCallback) {
        if (currentCalendar == null)
          return;

        openPage(new TermSubPage(mainView, currentCalendar, calendars));

        clickCallback.completeWithExtra(currentCalendar == null ? null : currentCalendar.id);
      }
    });

    // Any model change triggers a full refresh of the page.
    addModelListener(new ModelListener() {
      @Override
      public void onModelChanged() {
        refreshUI();
      }
    });

    refreshUI();
  }

  /**
   * Reads calendars on the calling thread, then posts updateCalendars to the UI thread because it
   * changes views. onRefreshDone runs right after posting, not after the update.
   */
  @Override
  protected void refreshUIImpl(@NonNull final Runnable onRefreshDone) {
    final List<UserCalendar> userCalendars = controller.getScheduleManager().getUserCalendars();

    controller.getMainActivity().runOnUiThread(new Runnable() {
      @Override
      public void run() {
        updateCalendars(userCalendars);
      }
    });

    onRefreshDone.run();
  }

  /**
   * Rebuilds the calendar list and all row states. Only type-10 calendars are kept, and the first
   * whose window contains now becomes current, where -1 means no bound. Both bounds are exclusive.
   * Example with now = 1000: active_from 500 and active_until -1 is current, while active_from
   * 1000 or active_until 1000 is not.
   */
  private void updateCalendars(@NonNull List<UserCalendar> calendars) {
    currentCalendar = null;
    this.calendars.clear();

    // Converted to seconds for comparison with active_from and active_until.
    long now = System.currentTimeMillis() / 1000L;

    for (UserCalendar calendar : calendars) {
      if (calendar.type != 10)
        continue;

      this.calendars.add(calendar);

      // Later type-10 calendars are still collected, but only the first match becomes current.
      if (currentCalendar != null)
        continue;

      if ((calendar.active_from == -1 || calendar.active_from < now) && (calendar.active_until == -1 || now < calendar.active_until))
        currentCalendar = calendar;
    }

    int     integrationStatus = integrationController.getAccountStatus();
    boolean isPasswordAuth    = integrationController.isPasswordAuth();

    AcademicAccount account = integrationController.getAcademicAccount();

    // Without an academic account, the sign-in header replaces the account row. Otherwise the row
    // shows the account username.
    if (account == null) {
      signInHeader.view.setVisibility(View.VISIBLE);
      accountRow.rootView.setVisibility(View.GONE);
    } else {
      signInHeader.view.setVisibility(View.GONE);
      accountRow.rootView.setVisibility(View.VISIBLE);

      accountRow.longDescriptionText.setText(account.username);
    }

    // Together with the else branch below, this leaves the sync group visible only for statuses 3
    // and 4.
    if (integrationStatus == 1)
      syncDataContainer.setVisibility(View.GONE);
    else
      syncDataContainer.setVisibility(View.VISIBLE);

    int syncStatusUser = integrationController.getSyncStatusUser();
    int syncStatusEvents = integrationController.getSyncStatusEvents();
    int syncStatusCourses = integrationController.getSyncStatusCourses();
    // Per-area rows are updated only for statuses 3 and 4. The sync-data row is clickable only
    // when all three updateSyncRow calls return true. A call returns false when its area is
    // running (2), or has an unlisted status without password auth.
    if (integrationStatus == 4 || integrationStatus == 3) {
      boolean syncUserAccessible    = updateSyncRow(syncUserContainer, syncUserRow, syncStatusUser, isPasswordAuth, integrationData.has_user_data);
      boolean syncEventsAccessible    = updateSyncRow(syncEventsContainer, syncEventsRow, syncStatusEvents, isPasswordAuth, integrationData.has_user_event_data);
      boolean syncCoursesAccessible    = updateSyncRow(syncCoursesContainer, syncCoursesRow, syncStatusCourses, isPasswordAuth, integrationData.has_course_data);

      if (syncUserAccessible && syncEventsAccessible && syncCoursesAccessible) {
        ViewBackgrounds.setClickableBackground(syncDataRow.rootView);
        syncDataRow.rootView.setOnClickListener(syncNowClickListener);
      }else {
        ViewUtils.setBackgroundCompat(syncDataRow.rootView, (Drawable) null);
        syncDataRow.rootView.setOnClickListener(null);
      }

      // A running area (status 2) triggers sync(null). Otherwise status 3 schedules another
      // refreshUI through refreshHandler, which repeats on each refresh while the status stays 3.
      if (syncStatusUser == 2 || syncStatusEvents == 2 || syncStatusCourses == 2)
        integrationController.sync(null);
      else if (integrationStatus == 3) {
        refreshHandler.restartDelayed(3000);
      }
    } else
      syncDataContainer.setVisibility(View.GONE);

    // The current-term row is hidden when no calendar is current.
    currentTermRow.longDescriptionText.setText(currentCalendar == null ? "" : currentCalendar.name);
    currentTermContainer.setVisibility(currentCalendar == null ? View.GONE : View.VISIBLE);

    // True only for status 3 when some area that has data is not at status 2. Example: status 3,
    // has_course_data true and syncStatusCourses 3 gives true. If every area with data is at 2, or
    // no area has data, it is false.
    setWaitViewVisible(
      (integrationStatus == 3
        && ((integrationData.has_user_data && syncStatusUser != 2)
          || (integrationData.has_user_event_data && syncStatusEvents != 2)
          || (integrationData.has_course_data && syncStatusCourses != 2)))
    );
  }

  /**
   * Sets one area's row from its status and returns whether syncing may start. Areas without data
   * always allow it. Status 0 hides the row, 1 and 4 show failure text, and 2 shows the started
   * text and blocks. 3 shows success with the last success time. Any other status shows the row
   * and allows syncing with password auth, or hides it and blocks otherwise.
   */
  private boolean updateSyncRow(LinearLayout row, ElementViewHolder rowHolder, int syncStatus, boolean isPasswordAuth, boolean hasData) {
    if (!hasData)
      return true;

    if (syncStatus == 0) // don't show
      row.setVisibility(View.GONE);
    else if (syncStatus == 1) { // error starting
      row.setVisibility(View.VISIBLE);
      rowHolder.longDescriptionText.setText(R.string.sync_status_start_failed);
    } else if (syncStatus == 2) { // running, don't allow sync right now
      rowHolder.longDescriptionText.setText(R.string.sync_status_start_succeded);
      row.setVisibility(View.VISIBLE);

      return false;
    } else if (syncStatus == 4) { // error finishing
      row.setVisibility(View.VISIBLE);
      rowHolder.longDescriptionText.setText(controller.getMainActivity().getString(R.string.sync_status_finish_failed, integrationController.getLastSyncSuccessTimeText()));
    } else if (syncStatus == 3) { // complete
      row.setVisibility(View.VISIBLE);
      rowHolder.longDescriptionText.setText(controller.getMainActivity().getString(R.string.sync_status_succeeded, integrationController.getLastSyncSuccessTimeText()));

      return true;
    } else if (isPasswordAuth)
      row.setVisibility(View.VISIBLE);
    else {
      row.setVisibility(View.GONE);

      return false;
    }

    return true;
  }

  /**
   * Opens account details only for statuses 2, 4 or 5, and only when both the manager's
   * integration data and account are non-null. Otherwise the click is ignored.
   */
  private void openAccountPage() {
    int integrationStatus = integrationController.getAccountStatus();

    if (integrationStatus == 2 ||
        integrationStatus == 4 ||
        integrationStatus == 5) {
      IntegrationData integrationData = integrationController.getIntegrationData();
      AcademicAccount account         = integrationController.getAcademicAccount();

      if (integrationData != null && account != null)
        openPage(new AcademicAccountDetailsPage(mainView, integrationController, integrationData, account));
    }
  }

  /**
   * Receives the outcome of syncWithResult. A null pair means nothing to report. Otherwise the
   * first value is passed as the error code and the second as the target to showSyncError.
   */
  static class SyncResultCallback implements ResultCallback<Pair<Integer, String>> {
    final BasePage               page;
    final AppController          controller;
    final IntegrationManager integrationManager;

    SyncResultCallback(BasePage page, AppController controller, IntegrationManager integrationManager) {
      this.page = page;
      this.controller = controller;
      this.integrationManager = integrationManager;
    }

    @Override
    public void result(@Nullable Pair<Integer, String> error) {
      if (error == null)
        return;

      // Avoids posting work for a killed page. showSyncError checks again because the page can be
      // killed before the runnable runs.
      if (page.isKilled())
        return;

      controller.getMainActivity().runOnUiThread(new SyncErrorRunnable(this, error));
    }

    /**
     * Static nested class, so the UI-thread task holds only the callback and error, not an
     * implicit outer instance.
     */
    static class SyncErrorRunnable implements Runnable {
      final SyncResultCallback callback;
      final Pair<Integer, String> error;

      SyncErrorRunnable(SyncResultCallback callback, Pair<Integer, String> error) {
        this.callback = callback;
        this.error = error;
      }

      @Override
      public void run() {
        showSyncError(callback.controller, callback.page, callback.integrationManager, error.getFirst(), error.getSecond());
      }
    }
  }
}

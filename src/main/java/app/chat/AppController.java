/*
 * Central controller owned by the main activity: it creates and holds the feature sub-controllers,
 * most of them given this controller and the session model cast to AppContext, and exposes the
 * activity's service objects through getters. Incoming push and notification bundles go through
 * handleNotification to handlePushMessage, which maps the meta type to a page shown by the
 * MainViewController and then logs an analytics event whose contexts come from the topmost pages.
 * It also wraps outgoing intents (links, e-mail, maps, dialing, sharing, PDF viewing), a
 * DownloadManager file cache and a background task runner with a delayed progress dialog.
 * resetControllers tears the sub-controllers and pages down in a fixed order when the session
 * changes.
 */
package app.chat;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Environment;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;

import com.dub.app.ou.R;
import com.jalladex.studentlifemobileapi.resource.subresource.SchoolGroup;
import com.jalladex.controller.mainactivity.MainActivity;
import com.jalladex.controller.service.AppService;
import com.jalladex.controller.service.EventUploader;
import com.jalladex.controller.service.NotificationHelper;
import com.jalladex.controller.service.PushService;
import com.jalladex.controller.service.SettingsStore;
import com.jalladex.controller.service.UserService;
import com.jalladex.controller.service.analytics.AnalyticsContext;
import com.jalladex.controller.service.analytics.AnalyticsEvent;
import com.jalladex.controller.service.analytics.AnalyticsEvent2;
import com.jalladex.controller.service.notification.NotificationMeta;
import com.jalladex.controller.service.permission.PermissionService;
import com.jalladex.controller.service.settings.SettingsService;
import com.jalladex.studentlifemobileapi.resource.AppConfiguration;
import com.jalladex.studentlifemobileapi.resource.CampusService;
import com.jalladex.studentlifemobileapi.resource.Client;
import com.jalladex.studentlifemobileapi.resource.IntegrationData;
import com.jalladex.studentlifemobileapi.resource.PlainTextResource;
import com.jalladex.studentlifemobileapi.resource.School;
import com.jalladex.studentlifemobileapi.resource.SimpleSchool;
import com.jalladex.studentlifemobileapi.resource.SocialGroup;
import com.jalladex.studentlifemobileapi.resource.User;
import com.jalladex.studentlifemobileapi.resource.request.edit.put.callback.PutRequestCallBack;
import com.jalladex.studentlifemobileapi.resource.subresource.IntegrationExtraData;
import com.jalladex.utils.GeneralUtils;
import com.jalladex.utils.ResultCallback;
import com.jalladex.utils.ResultCallback2;
import com.jalladex.utils.analytics.client.api.model.AnalyticsAction;
import com.jalladex.utils.analytics.client.api.model.AnalyticsPageContext;
import com.jalladex.utils.executor.TaskExecutor;
import com.jalladex.view.MainViewController;
import com.jalladex.view.MainViewPagesContainer;
import com.jalladex.view.page.campusguide.CampusSecurityV2SubPage;
import com.jalladex.view.page.community.wall.comments.SocialGroupCommentsPage;
import com.jalladex.view.page.community.wall.comments.ChannelPostParams;
import com.jalladex.view.page.community.wall.comments.ChannelPostCommentsPage;
import com.jalladex.view.page.community.wall.comments.CampusWallThreadCommentsPage;
import com.jalladex.view.page.BasePage;
import com.jalladex.view.userprofile.edit.ShowPageAction;
import com.jalladex.view.schedule.subpages.StorePage;
import com.jalladex.view.pages.academics.catalog.calendars.SubscribableCalendarPage;
import com.jalladex.view.bookstore.CampusLinksPage;
import com.jalladex.view.store.StoreItemPage;
import com.jalladex.view.page.social.ChannelPermissions;
import com.jalladex.view.pages.community.channels.CommunityChannelPage;
import com.jalladex.view.inbox.InboxPage;
import com.jalladex.view.social.WallCategoryPage;
import com.jalladex.view.events.CampusEventPage;
import com.jalladex.view.profile.FinancesPage;
import com.jalladex.view.form.FormResponsePage;
import com.jalladex.view.page.inbox.CampusAnnouncementsSubPage;
import com.jalladex.view.pages.notifications.NotificationsPage;
import com.jalladex.view.pages.rating.RatingPrompt;
import com.jalladex.view.pages.login.signin.VisitorSignInDialog;

import app.ui.WhiteLabelConfig;
import app.permission.PrivacyPromptHelper;
import app.imaging.ImageLoader;
import app.imaging.ViewUtils;
import app.imaging.ViewUtils.DialogBuilder;
import app.imaging.ViewUtils.MultiChoiceBuilder;
import app.imaging.ViewUtils.MultiChoiceItem;
import com.jalladex.controller.service.integration.Credentials;
import app.school.cache.AppContext;
import app.school.cache.SchoolInfoCache;
import app.school.cache.ServiceHub;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

public class AppController {
    /**
     * Builds a URI another app can open for a local file. Before API 24 a plain file URI is
     * returned. From 24 on, handing a file URI to another app throws, so a content URI is made
     * through FileProvider with the authority "<package>.fileprovider", which must match a
     * provider declared in the manifest.
     */
    public static Uri fileUri(@NonNull Context context, @NonNull File file) {
        if (Build.VERSION.SDK_INT < 24)
            return Uri.fromFile(file);


        String packageName = WhiteLabelConfig.getPackageName(context);
        return FileProvider.getUriForFile(context, packageName + ".fileprovider", file);
    }
    /**
     * The owning activity; every getter that reaches the service, the preferences or the UI goes
     * through it.
     */
    @NonNull
    final MainActivity activity;
    final AccountService accountService;
    /**
     * Volatile so a value set on one thread is seen by readers on another; it has no initializer,
     * so it stays null until a welcome or registration page stores credentials.
     */
    @Nullable private volatile Credentials cachedIntegratedAppAuthData;
    private final NotificationService notificationService;
    final AppConfigSync syncController;
    private final AttendanceScanner attendanceScanner;
    private final CampusSwitchHandler campusSwitchHandler;
    @NonNull
    private final AnalyticsController analyticsController;
    private final CampusController campusController;
    private final SchoolController schoolController;
    private final DevConsolePage devConsole;
    /**
     * Loaded from the private cached-data preferences in the constructor and written back by
     * saveUserEmail; sendVerificationLink uses it as the target address.
     */
    String userEmail;
    private final UserDataSync userDataSync;
    /**
     * Page stack and tab bar; every page opened from a notification is pushed here.
     */
    @NonNull
    private final MainViewController pageManager;
    /**
     * Reset by resetControllers; it is assigned last in the constructor, so it is still null while
     * every earlier step there runs.
     */
    @NonNull
    private final NavigationController navigationController;
    /**
     * Named executor behind runOnTaskExecutor and runWithProgress; resetControllers calls clear()
     * on it.
     */
    private final TaskExecutor taskExecutor = new TaskExecutor("REController-tasks-executor");
    /**
     * Settings for postProgressTask. A titleRes or messageRes of -1 means no text (an empty string
     * in the dialog), a null task makes the run a no-op, and delayMillis is how long the task may
     * run before a progress dialog appears, with 0 by default.
     */
    public static final class Builder {
        int titleRes = -1;
        int messageRes = -1;
        @Nullable
        Runnable task;
        long delayMillis = 0;
        public Builder setMessageRes(int messageRes) {
            this.messageRes = messageRes;
            return this;
        }

        public Builder setDelayMillis(long delayMillis) {
            this.delayMillis = delayMillis;
            return this;
        }

        public Builder setTask(@Nullable Runnable task) {
            this.task = task;
            return this;
        }

        public Builder setTitleRes(int titleRes) {
            this.titleRes = titleRes;
            return this;
        }



    }

    /**
     * Steps run in this order: the service hub is fetched first because every sub-controller takes
     * it, the account service is bound to the activity's service before the sync controller
     * registers its listeners, and the page manager shows the startup pages before the developer
     * console may be opened on top of them.
     */
    public AppController(@NonNull MainActivity activity) {
        this.activity = activity;
        AppContext serviceHub = getServiceHub();
        accountService = new AccountService(this, serviceHub);
        notificationService = new NotificationService(this, serviceHub);
        syncController = new AppConfigSync(this, serviceHub);
        attendanceScanner = new AttendanceScanner(this, serviceHub);
        campusSwitchHandler = new CampusSwitchHandler(this, serviceHub);
        analyticsController = new AnalyticsController(this, serviceHub);
        campusController = new CampusController(this, serviceHub);
        schoolController = new SchoolController(this, serviceHub);
        devConsole = new DevConsolePage(this, serviceHub);
        // An absent key yields the empty string.
        userEmail = this.activity.getSharedPreferences("OHLALACachedData", Context.MODE_PRIVATE).getString("userEmailAddress", "");
        accountService.bind(this.activity.getService());
        syncController.registerListeners();
        userDataSync = new UserDataSync(this, serviceHub);
        pageManager = new MainViewController(this);
        pageManager.showStartupPages();
        // The developer console is shown only when settings enable it, after the startup pages
        // exist.
        if (getSettingsManager().isDevConsoleEnabled()) {
            devConsole.showConsole();
        }
        navigationController = new NavigationController(this);
    }

    /**
     * Image source for an integration's img_url, falling back to the generic integrations
     * drawable.
     */
    @NonNull
    public static ImageLoader.ImageSource imageFor(@NonNull IntegrationData integration) {
        return imageFor(integration, null);
    }

    @NonNull
    public static ImageLoader.ImageSource imageFor(@NonNull IntegrationData integration, @DrawableRes @Nullable Integer notSetRes) {
        String address = integration.img_url;
        return imageFor(address, notSetRes);
    }

    @NonNull
    public static ImageLoader.ImageSource imageFor(@NonNull IntegrationExtraData integration, @DrawableRes @Nullable Integer notSetRes) {
        String address = integration.img_url;
        return imageFor(address, notSetRes);
    }

    /**
     * An empty address selects a drawable: notSetRes when given, else ic_integrations; any other
     * string is loaded as a URL. For example, img_url "" with notSetRes null gives the
     * ic_integrations resource.
     */
    @NonNull
    private static ImageLoader.ImageSource imageFor(@Nullable String address, @DrawableRes @Nullable Integer notSetRes) {
        if (GeneralUtils.isEmpty(address))
            return new ImageLoader.ImageSource((notSetRes == null ? R.drawable.ic_integrations : notSetRes));
        else
            return new ImageLoader.ImageSource(address);
    }

    /**
     * Finds the controller behind a context: the context itself when it is the MainActivity, else
     * the base context of a ContextWrapper, unwrapping one level only. Anything else, including
     * null, prints a stack trace and returns null, so callers must check the result.
     */
    @Nullable
    public static AppController fromContext(@Nullable Context context) {
        if (context != null) {
            if (context instanceof MainActivity) {
                return ((MainActivity)context).getController();
            }

            if (context instanceof ContextWrapper) {
                context = ((ContextWrapper)context).getBaseContext();
                if (context instanceof MainActivity) {
                    return ((MainActivity)context).getController();
                }
            }
        }
        new RuntimeException("Analytics controller null !").printStackTrace();
        return null;
    }

    /**
     * Logs an action with no explicit previous context, which logAnalytics then derives from the
     * given context.
     */
    public static void logAction(@NonNull Context context, @NonNull AnalyticsEvent2 action, @Nullable Integer notificationId) {
        logActionWithContext(context, null, action, notificationId);
    }

    /**
     * Static entry for views and dialogs that only hold a Context; it does nothing when no
     * controller can be found from that context.
     */
    public static void logActionWithContext(@NonNull Context context, @Nullable AnalyticsPageContext previousContext,
            @NonNull AnalyticsEvent2 action, @Nullable Integer notificationId) {
        AppController controller = fromContext(context);
        if (controller != null) {
            controller.logAnalytics(context, previousContext, action, null, notificationId);
        }
    }

    public SettingsService getScheduleManager() {
        return getMainActivity().getService().getScheduleManager();
    }

    public UserService getSessionManager() {
        return getMainActivity().getService().getSessionManager();
    }

    public SettingsStore getSettingsManager() {
        return getMainActivity().getService().getSettingsManager();
    }

    public UserDataSync getUserDataSync() {
        return userDataSync;
    }

    /**
     * These getters forward to the sub-controllers that own the cached images and chat state.
     */
    public CachedTileImagesSubController getCachedTileImagesSubController() {
        return campusController.getTileImages();
    }

    public CachedLocationsImagesSubController getCachedLocationsImagesSubController() {
        return schoolController.getLocationImages();
    }

    public ChatController getChatSubController() {
        return notificationService.getChatController();
    }

    /**
     * A separate private preferences file for UI state, distinct from the cached-data file that
     * holds the e-mail.
     */
    public SharedPreferences getUIStatePreferences() {
        return activity.getSharedPreferences("UIState", Context.MODE_PRIVATE);
    }
    public AccountService getWebserviceAPISubController() {
        return accountService;
    }

    /** Integration credentials kept between the welcome/registration pages and the integration sign-in page. */
    @Nullable
    public Credentials getCachedIntegratedAppAuthData() {
        return cachedIntegratedAppAuthData;
    }

    public void setCachedIntegratedAppAuthData(@Nullable Credentials authData) {
        cachedIntegratedAppAuthData = authData;
    }

    public boolean isTabBarVisible() {
        return pageManager.getTabBar().isVisible();
    }

    /**
     * Signed out here means the academic account manager holds no auth info.
     */
    public boolean hasNoActiveSession() {
        return activity.getService().getAcademicAccountManager().getAuthAcademicAccountInfo() == null;
    }

    /**
     * Persists userEmail only while an account exists; with none, the stored value is left as it
     * was. commit writes synchronously, so the value is on disk when this returns, at the cost of
     * blocking the calling thread.
     */
    void saveUserEmail() {
        if (accountService.getAccount() == null) {
            return;
        }
        SharedPreferences prefs = activity.getSharedPreferences("OHLALACachedData", Context.MODE_PRIVATE);
        SharedPreferences.Editor e = prefs.edit();
        try {
            e.putString("userEmailAddress", userEmail);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        e.commit();
    }

    /**
     * The prompt applies only when the user has not accepted it yet and the school publishes a
     * privacy FAQ URL; with no URL configured no prompt is shown at all.
     */
    public final boolean shouldShowPrivacyPrompt() {
        return !getPermissionService().hasAcceptedPrivacyPrompt()
                && !GeneralUtils.isEmpty(getModel().getSchoolInfo().getPrivacyFaqUrl());
    }

    /**
     * Tries the store app's market URI first. An ActivityNotFoundException reaching this method
     * falls through to the web store page, while any other throwable is printed and ends the
     * attempt.
     */
    public void openPlayStoreListing() {
        String packageName = getMainActivity().getPackageName();
        try {
            openLinkNoCallback(marketUrl(packageName));
            return;
        } catch (ActivityNotFoundException e) {
            // Fall back to the web version of the store
        } catch (Throwable t) {
            t.printStackTrace();
            return;
        }
        String webUrl = "http://play.google.com/store/apps/details?id=" + packageName;
        try {
            openLinkNoCallback(webUrl);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Every failure, including no app able to handle the URI, is passed to errorCallback through
     * ResultCallback2.result instead of being thrown.
     */
    private static void openLink(@NonNull Activity activity, @NonNull String link, @Nullable ResultCallback2<Throwable> errorCallback) {
        try {
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
            activity.startActivity(i);
        } catch (Throwable t) {
            ResultCallback2.result(errorCallback, t);
        }
    }

    public static void openLink(@NonNull Activity activity, @NonNull String link) {
        openLink(activity, link, null);
    }

    /**
     * Subject and body are both built from the current school, client and user, and the mail is
     * addressed to the white-label support address.
     */
    public static void sendSupportEmail(Activity activity) {
        String title = buildSupportEmailTitle(activity);
        String body = buildSupportEmailBody(activity);
        sendEmail(activity, WhiteLabelConfig.getSupportEmail(activity), title, body);
    }

    /**
     * The support mail with a body the caller wrote (e.g. an integration error report).
     */
    public static void sendSupportEmail(Activity activity, String body) {
        sendEmail(activity, WhiteLabelConfig.getSupportEmail(activity), buildSupportEmailTitle(activity), body);
    }

    /**
     * Opens a downloaded PDF in the viewer the system picks, through the file provider.
     */
    public void openPDFFileWithSystemDefault(String localPdfPath) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(fileUri(activity, new File(localPdfPath)), "application/pdf");
        // Without this read grant the receiving viewer could not open the content URI that fileUri
        // returns on API 24 and later.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(intent);
    }

    /**
     * Gives the local copy of a file in the public Downloads folder, named after the app and the
     * MD5 of the URL, so the same URL is downloaded once. A missing file is fetched with the
     * DownloadManager; the callback gets its path, or null when the folder is missing or the
     * download or copy fails.
     */
    public void downloadOrGetCacheFileForUrl(String url, String type, @NonNull final ResultCallback<String> callback) {
        // Uses the shared Downloads folder, creating it when absent; if it neither exists nor can
        // be made, the callback gets null at once.
        File publicDirectory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        if (!publicDirectory.isDirectory() && !publicDirectory.mkdirs()) {
            callback.result(null);
            return;
        }
        // The type is appended as is, so it must carry its own dot: type ".pdf" gives a name of
        // the form <label>-<md5>.pdf inside Downloads.
        final String downloadedFileAbsPath = publicDirectory + File.separator + WhiteLabelConfig.getAppLabel(activity) + "-" + GeneralUtils.md5(url) + type;
        // A file already at that path counts as cached and is returned with no network work; the
        // callback then runs on the calling thread.
        if (new File(downloadedFileAbsPath).exists()) {
            callback.result(downloadedFileAbsPath);
            return;
        }
        final DownloadManager dm = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        if (dm == null) {
            callback.result(null);
            return;
        }
        // The request uses DownloadManager's default destination; the content is copied to the
        // cache path only after completion.
        final long enqueue = dm.enqueue(new DownloadManager.Request(Uri.parse(url)));
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Every DOWNLOAD_COMPLETE of the app arrives here; only this download's is handled.
                if (intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0) != enqueue) {
                    return;
                }
                // Unregistering on the first matching broadcast keeps the receiver from living
                // past this one download.
                activity.unregisterReceiver(this);
                boolean copied = false;
                // Only a row whose status is STATUS_SUCCESSFUL is copied; a failed or missing row
                // leaves copied false.
                try (Cursor c = dm.query(new DownloadManager.Query().setFilterById(enqueue))) {
                    if (c.moveToFirst() && c.getInt(c.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS)) == DownloadManager.STATUS_SUCCESSFUL) {
                        Uri local = Uri.parse(c.getString(c.getColumnIndexOrThrow(DownloadManager.COLUMN_LOCAL_URI)));
                        try (InputStream is = activity.getContentResolver().openInputStream(local);
                             FileOutputStream os = new FileOutputStream(downloadedFileAbsPath)) {
                            // Copies the downloaded content in 2048-byte chunks until read returns
                            // -1.
                            byte[] buffer = new byte[2048];
                            for (int count; (count = is.read(buffer)) != -1;) {
                                os.write(buffer, 0, count);
                            }
                            copied = true;
                        }
                    }
                } catch (Throwable t) {
                    t.printStackTrace();
                }
                // A partial copy is deleted so a later call does not find it and return a
                // truncated file as cached.
                if (!copied) {
                    new File(downloadedFileAbsPath).delete();
                }
                // Runs on the main thread, where broadcasts to a receiver registered without a
                // handler are delivered.
                callback.result(copied ? downloadedFileAbsPath : null);
            }
        };
        IntentFilter filter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        // From API 33 the registerReceiver overload taking an export flag is used; older releases
        // only have the two-argument form.
        if (Build.VERSION.SDK_INT >= 33) {
            activity.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);
        } else {
            activity.registerReceiver(receiver, filter);
        }
    }

    /**
     * The message/rfc822 type limits the chooser to e-mail apps. A null subject is left out, an
     * empty body is sent as an empty string, and any failure to start an app is shown as a dialog
     * rather than thrown.
     */
    private static void sendEmail(Activity activity, String email, String subject, String body) {
        try {

            final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
            emailIntent.setType("message/rfc822");
            emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{email});
            if (subject != null)
                emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);

            if (GeneralUtils.isEmpty(body))
                emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, "");
            else
                emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, body);

            activity.startActivity(emailIntent);
        } catch (Throwable e) {
            DialogBuilder builder = new DialogBuilder(activity);
            builder.setMessageRes(R.string.could_not_find_and_start_email_app);

            ViewUtils.showDialogAsync(builder);
            e.printStackTrace();
        }
    }
    /**
     * Asks for confirmation first; only the OK button starts the external maps intent for the
     * destination coordinates, and a failure to start it shows a short toast.
     */
    public void openDirections(final double latitude, final double longitude) {
        Runnable task = new Runnable() {
            @Override
            public void run() {
                try {
                    // Latitude and longitude are appended with Java's default double formatting as
                    // the destination.
                    Intent directionIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://maps.google.com/maps?daddr=" + latitude + "," + longitude + "&location=test"));
                    activity.startActivity(directionIntent);
                } catch (Throwable t) {
                    t.printStackTrace();
                    ViewUtils.showShortToastResAsync(activity, R.string.could_not_start_directions);
                }
            }
        };
        DialogBuilder yesNo = new DialogBuilder(activity);
        yesNo.setMessageRes(R.string.start_external_directions_confirmation_message);
        yesNo.setYesText(R.string.ok);
        yesNo.setNoText(R.string.cancel);
        yesNo.setYesRunnable(task);
        ViewUtils.showDialogAsync(yesNo);
    }

    void selectTab(int tabId) {
        pageManager.getTabBar().selectTab(tabId);
    }

    /**
     * Type 0 carries a raw push bundle and type 1 a notification the user opened; other types are
     * ignored. Each path catches and prints any throwable, so a bad bundle cannot crash the
     * caller.
     */
    public void handleNotification(int type, @NonNull Bundle data, boolean clearIds) {
        switch (type) {
            case 0:
                try {
                    handlePushBundle(data);
                } catch (Throwable t) {
                    t.printStackTrace();
                }
                break;

            case 1:
                try {
                    handleNotificationBundle(data, clearIds);
                } catch (Throwable t) {
                    t.printStackTrace();
                }
                break;
        }
    }

    /**
     * The service hub gets the first chance to handle the meta, and a parse failure counts as
     * unhandled. A system notification is posted when the activity is in the background or the hub
     * did not handle it, and only if the service also agrees to display this bundle.
     */
    private void handlePushBundle(@NonNull Bundle data) {
        boolean hasBeenHandled = false;
        try {
            NotificationMeta meta = new NotificationMeta(data);
            AppContext ht = getServiceHub();
            hasBeenHandled = ht.handleMeta(meta);
        } catch (Throwable t) {
            t.printStackTrace();
        }

        if ((!activity.isInForeground() ||
                (hasBeenHandled == false)) && activity.getService().shouldDisplayNotification(data)) {
            NotificationHelper.showNotificationFromBundle(activity.getService(), data);
        }
    }

    /**
     * Opening goes ahead when at least one user session exists or the type is in SUPPORTED_TYPES;
     * clearIfNeeded becomes postNotification, and the open is always passed on as a user click.
     */
    private void handleNotificationBundle(@NonNull Bundle data, boolean clearIfNeeded) {
        NotificationMeta meta = new NotificationMeta(data);
        if (getSessionManager().getUserCount() != 0 ||
                NotificationMeta.SUPPORTED_TYPES.contains(meta.type)) {
            handlePushMessage(meta, clearIfNeeded, true);
        }
    }

    /**
     * Needs a group id and a group already present in the local user content. Store clubs open the
     * store item page and calendars the calendar page, both keyed by the group's related object
     * id; other group types do nothing.
     */
    private void handleSocialGroupPush(NotificationMeta meta) {
        Integer socialGroupId = meta.groupId;
        Integer itemId = meta.itemId;
        if (socialGroupId == null) return;

        SocialGroup socialGroup = getModel().getUserContent().getSocialGroupById(socialGroupId);
        if (socialGroup == null) return;

        SocialGroup.SocialGroupType socialGroupType = SocialGroup.SocialGroupType.getSocialGroupType(socialGroup);
        if (socialGroupType == SocialGroup.SocialGroupType.TYPE_STORE_CLUB) {
            pageManager.showPage(new StoreItemPage(pageManager, socialGroup.related_obj_id, itemId));
        } else if (socialGroupType == SocialGroup.SocialGroupType.TYPE_CALENDAR) {
            pageManager.showPage(new SubscribableCalendarPage(pageManager, socialGroup.related_obj_id, itemId));
        }
    }

    /**
     * Null only when no controller can be found from the context.
     */
    @Nullable
    private static AnalyticsPageContext currentAnalyticsContext(Context context) {
        AppController analyticsController = AppController.fromContext(context);
        if (analyticsController == null) {
            return null;
        }
        return analyticsController.getDefaultAnalyticsContext();
    }

    @NonNull
    private static String buildSupportEmailBody(@NonNull Activity activity) {
        AppController controller = AppController.fromContext(activity);
        String clientName = "???";
        String clientSchoolName = "???";
        String userEmail = "???";
        String userName = "???";
        if (controller != null) {
            Client client = controller.getModel().getSchoolInfo().getClient();
            if (client != null) {
                clientName = client.getRawName() + " (" + client.id + ")";
            }

            School school = controller.getModel().getSchoolInfo().getSchool();
            if (school != null) {
                clientSchoolName = school.name + " (" + school.id + ")";
            }

            User user = controller.getSessionManager().getCurrentUser();
            if (user != null) {
                userEmail = user.email;
                userName = user.username;
            }
        }
        return activity.getString(R.string.support_email_template_body, clientName, clientSchoolName, WhiteLabelConfig.getEnvName(activity), Build.MANUFACTURER + " - " + Build.MODEL, "Android", Build.VERSION.RELEASE, WhiteLabelConfig.getAppVersionName(activity), userEmail, userName);
    }

    @NonNull
    private static String buildSupportEmailTitle(@NonNull Activity activity) {
        AppController controller = AppController.fromContext(activity);
        School school = null;
        if (controller != null) {
            school = controller.getModel().getSchoolInfo().getSchool();
        }
        String schoolName = "???";
        if (school != null) {
            schoolName = school.name;
        }
        return activity.getString(R.string.support_email_template_title, schoolName);
    }

    /**
     * Runs builder.task on the task executor while a progress dialog may be shown. It must run on
     * the UI thread, which postProgressTask ensures, because it posts to a view and creates the
     * dialog.
     */
    private void runWithProgress(@NonNull final Builder builder) {
        // Check null
        if (builder.task == null) return;

        // Create progress dialog
        final String title = (builder.titleRes == -1 ? "" : activity.getString(builder.titleRes));
        final String message = (builder.messageRes == -1 ? "" : activity.getString(builder.messageRes));
        // Single-slot state shared by two UI-thread runnables: TRUE means the task is still
        // pending, a ProgressDialog means the dialog is up, FALSE means the task ended first.
        // Example: with a 500 ms delay, a 100 ms task sets FALSE, so the delayed runnable shows
        // nothing; a 2 s task shows the dialog at 500 ms and dismisses it at 2 s.
        final Object[] progressDialogIn = {Boolean.TRUE};

        // Show the dialog only after the delay, unless the task has already finished
        pageManager.getPagesContainer().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (Boolean.TRUE.equals(progressDialogIn[0])) {
                    // The dialog is indeterminate and not cancelable, so the user waits for the
                    // task to end.
                    progressDialogIn[0] = ProgressDialog.show(activity, title, message, true, false);
                }
            }

        },  builder.delayMillis);

        // Run the task in the background
        runOnTaskExecutor(new Runnable() {
            @Override
            public void run() {
                // Run runnable
                try {
                    // A throwing task is only printed; the slot is still cleared below.
                    builder.task.run();
                } catch (Throwable e) {
                    e.printStackTrace();
                }

                // Hide progress dialog
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Dismisses a shown dialog, or marks the slot FALSE so the delayed
                        // runnable will not show one.
                        if (progressDialogIn[0] instanceof ProgressDialog)
                            ((ProgressDialog)progressDialogIn[0]).dismiss();
                        else
                            progressDialogIn[0] = Boolean.FALSE;
                    }
                });
            }

        });
    }

    /**
     * Asks the account service to update the e-mail. A null result shows the not-sent message,
     * otherwise the sent message naming the address; the callback gets true in both cases, once
     * the dialog is queued.
     */
    private void sendVerificationLink(String email, @Nullable final ResultCallback2<Boolean> callback) {
        accountService.updateEmail(email, new PutRequestCallBack<PlainTextResource>() {
            @Override
            public void requestResult(final PlainTextResource texte, int statusCode, String response) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        final DialogBuilder builder;
                        if (texte == null) {
                            builder = new DialogBuilder(activity);
                            builder.setMessageRes(R.string.verification_link_not_sent);
                        } else {
                            builder = new DialogBuilder(activity);
                            builder.setMessage(activity.getString(R.string.verification_link_sent, email));
                        }
                        ViewUtils.showDialogAsync(builder);
                        ResultCallback2.result(callback, true);
                    }

                });
            }

        });
    }

    public void sendVerificationLink(@Nullable ResultCallback2<Boolean> callback) {
        sendVerificationLink(userEmail, callback);
    }

    private static String marketUrl(String packageName) {
        return "market://details?id=" + packageName;
    }

    /**
     * True only when campus services are loaded, an app configuration exists and it flags a
     * featured security tile.
     */
    public static boolean hasFeaturedSecurityTile(@NonNull AppController controller) {
        AppConfiguration config = controller.getModel().getSchoolInfo().getAppConfiguration();
        return  ((controller.getModel().getSchoolInfo().getCampusServices() != null) && (config != null) && config.hasFeaturedSecurityTile() != false);
    }

    /**
     * Reads the event-attendance flag from the school info cache.
     */
    public static boolean isFeatureEnabled(@NonNull AppController controller) {
        SchoolInfoCache aic = controller.getModel().getSchoolInfo();
        return aic.isEventAttendanceEnabled();
    }

    /**
     * Shows the campus guide page built from the first campus service, or nothing when none are
     * configured.
     */
    public void showCurrentPage() {
        BasePage page = createCampusGuidePage();
        if (page != null) {
            pageManager.showPage(page);
        }
    }

    private void showPageAction(int id) {
        pageManager.showPage(new ShowPageAction(pageManager, id));
    }

    /**
     * Opens the page a notification points to and logs the click. postNotification selects
     * BACKGROUND as the previous analytics context and also makes the current context BACKGROUND,
     * because the top page is then not consulted.
     */
    public void handlePushMessage(@NonNull NotificationMeta meta, boolean postNotification, boolean userClicked) {
        getNotificationCenterManager().onNotificationOpened(meta);
        AnalyticsPageContext previousContext = postNotification ? AnalyticsContext.BACKGROUND : getDefaultAnalyticsContext();
        AnalyticsEvent2 action = userClicked ? AnalyticsEvent2.SYSTEM_NOTIFICATION_CLICK : AnalyticsEvent2.USER_NOTIFICATION_CLICK;

        // Types -2, -22, -23 and -24 with an item id map to a store type; -24 opens an event page
        // and the rest a StorePage, e.g. type -22 with item 42 gives StorePage(42, 13). These
        // return early after logging; with no item id they fall to the chain below and reach its
        // last branch.
        if (meta.itemId != null) {

            Integer store_type = null;

            switch (meta.type) {
                case -2:
                    store_type = 0;
                    break;
                case -22:
                    store_type = 13;
                    break;
                case -23:
                    store_type = 12;
                    break;
                case -24:
                    store_type = 3;
                    break;
            }

            if (store_type != null) {
                if (store_type.intValue() == 3) {
                    pageManager.showPage(new CampusEventPage(pageManager, meta.itemId.intValue()));
                } else {
                    pageManager.showPage(new StorePage(pageManager, meta.itemId.intValue(), store_type.intValue()));
                }

                // Current context: BACKGROUND for a posted notification, otherwise whatever page
                // is now on top.
                BasePage topPage = null;
                if (!postNotification) {
                    topPage = pageManager.getPagesContainer().getTopPage();
                }
                logAnalytics(activity, previousContext, action, (topPage == null) ? AnalyticsContext.BACKGROUND : topPage.getAnalyticsCurrentContext(), NotificationMeta.getNotificationId(meta.getBundle()));
                return;
            }
        }

        // Type -1 needs an entity id, which goes either to the open inbox or to ChannelPermissions
        // with 1 as the extra argument.
        if (meta.type == -1 && meta.entityId != null) {
            SchoolInfoCache appInfo = getModel().getSchoolInfo();
            // Without the campus wall the inbox is the feed tab, and an open inbox shows the
            // conversation; otherwise the channel permissions flow is shown.
            if (!appInfo.isCampusWallEnabled()) {
                InboxPage feedPage = pageManager.getPage(InboxPage.class);
                if (feedPage != null) {
                    feedPage.openConversation(meta.entityId);
                } else {
                    ChannelPermissions.show(pageManager, meta.entityId.intValue(), 1);
                }
            } else {
                ChannelPermissions.show(pageManager, meta.entityId.intValue(), 1);
            }
        } else if (meta.type == 5) {
            handleSocialGroupPush(meta);
        } else if (meta.type == 7) {
            if (meta.itemId != null) {
                pageManager.showPage(new SocialGroupCommentsPage(pageManager, meta.itemId.intValue()));
            }
        } else if ((meta.type == 6) || (meta.type == 8)) {
            // The group id keys the page and itemId, which may be null, is passed along.
            if (meta.groupId != null) {
                pageManager.showPage(new SocialGroupCommentsPage(pageManager, meta.groupId.intValue(), meta.itemId));
            }
        } else if ((meta.type == 101) || (meta.type == 102)) {
            // Channel types need a signed-in user; signed out, the notification opens nothing.
            if (getSessionManager().getCurrentUser() != null && meta.groupId != null) {
                pageManager.showPage(new CommunityChannelPage(pageManager, meta.groupId));
            }
        } else if ((meta.type == 110) || (meta.type == 112)) {
            if (getSessionManager().getCurrentUser() != null && meta.itemId != null) {
                pageManager.showPage(new ChannelPostCommentsPage(pageManager, ChannelPostParams.forTopLevelPost(meta.itemId.intValue())));
            }
        } else if ((meta.type == 111) || (meta.type == 114)) {
            if (getSessionManager().getCurrentUser() != null && meta.groupId != null) {
                pageManager.showPage(new ChannelPostCommentsPage(pageManager, ChannelPostParams.forSubLevelPost(meta.groupId.intValue(), meta.itemId)));
            }
        } else if ((meta.type == 201) || (meta.type == 211)) {
            // Types 201 and 211 open the channel permissions flow with the entity id alone.
            if (meta.entityId != null) {
                ChannelPermissions.show(pageManager, meta.entityId.intValue());
            }
        } else if (meta.type == 1) {
            if (meta.groupId != null) {
                pageManager.showPage(new WallCategoryPage(pageManager, meta.groupId, meta.itemId));
            }
        } else if (meta.type == 3) {
            if (meta.itemId != null) {
                pageManager.showPage(new CampusWallThreadCommentsPage(pageManager, meta.itemId.intValue()));
            }
        } else if ((meta.type == 2) || (meta.type == 4)) {
            if (meta.groupId != null) {
                pageManager.showPage(new CampusWallThreadCommentsPage(pageManager, meta.groupId.intValue(), meta.itemId));
            }
        } else if ((meta.type == 401) || (meta.type == 0)) {
            // Nothing to open
        } else if (meta.type == 301) {
            // Signed-out users get the announcements page, signed-in users the notifications list.
            if (getSessionManager().getCurrentUser() == null) {
                pageManager.showPage(new CampusAnnouncementsSubPage(pageManager));
            } else {
                pageManager.showPage(new NotificationsPage(pageManager));
            }
        } else if ((meta.type == 402) || (meta.type == 403)) {
            if (meta.itemId != null) {
                pageManager.showPage(new CampusEventPage(pageManager, meta.itemId));
            }
        } else if (meta.type == 601) {
            RatingPrompt.promptForForcedRatingIfNeeded(pageManager);
        } else if (meta.type == 701) {
            pageManager.showPage(new FinancesPage(pageManager));
        } else if (meta.type == 901) {
            if (meta.itemId != null) {
                pageManager.showPage(new FormResponsePage(pageManager, meta.itemId.intValue()));
            }
        } else if (meta.type == 1101) {
            // The link travels in the meta itself rather than as an id.
            CampusLinksPage.openLink(pageManager, meta.link);
        } else if ((meta.type != -5) && (getSessionManager().getCurrentUser() != null)) {
            pageManager.showPage(new NotificationsPage(pageManager));
        }

        // Types -4 and -5 are never logged; every other type is logged even when no page was
        // opened.
        if ((meta.type != -4) && (meta.type != -5)) {
            BasePage topPage = null;
            if (!postNotification) {
                topPage = pageManager.getPagesContainer().getTopPage();
            }
            logAnalytics(activity, previousContext, action, (topPage == null) ? AnalyticsContext.BACKGROUND : topPage.getAnalyticsCurrentContext(), NotificationMeta.getNotificationId(meta.getBundle()));
        }
    }

    /**
     * Centered multi-choice dialog offering the camera and the photo library; requestCode and
     * displayMultiple are forwarded to the chosen pick action.
     */
    public void showPhotoPicker(int requestCode, boolean displayMultiple) {
        MultiChoiceBuilder builder = new MultiChoiceBuilder(activity, ViewUtils.MultiChoiceStyle.MULTI_CHOICE_DIALOG_STYLE_CENTERED);
        showPhotoPickerItems(builder, requestCode, displayMultiple);
    }

    public void showDefaultPhotoPicker(int requestCode) {
        showPhotoPicker(requestCode, false);
    }

    /**
     * The camera item is added only when the activity reports it can capture images; the items get
     * orders 1 and 2.
     */
    public void showPhotoPickerItems(MultiChoiceBuilder builder, int requestCode, boolean displayMultiple) {
        if (activity.canCaptureImage()) {
            MultiChoiceItem item = builder.addItem(AnalyticsEvent2.DIALOG_SELECT_PICTURE_CAMERA);
            item.setOrder(1);
            item.setText(R.string.use_camera);
            item.setAction(new CameraPickListener(this, requestCode, displayMultiple));
        }

        MultiChoiceItem photoLibraryItem = builder.addItem(AnalyticsEvent2.DIALOG_SELECT_PICTURE_LIBRARY);
        photoLibraryItem.setOrder(2);
        photoLibraryItem.setText(R.string.photo_library);
        photoLibraryItem.setAction(new GalleryPickRunnable(this, requestCode, displayMultiple));

        ViewUtils.showMultiChoice(builder);
    }
    /**
     * Work handed here runs on taskExecutor, the same executor resetControllers clears.
     */
    public void runOnTaskExecutor(Runnable runnable) {
        taskExecutor.execute(runnable);
    }

    /**
     * Can be called from any thread; runWithProgress is always entered on the UI thread.
     */
    public void postProgressTask(@NonNull final Builder builder) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                runWithProgress(builder);
            }
        });
    }

    /**
     * Missing contexts are filled in: the previous one from the given context's controller, the
     * current one from this controller's top page. If no previous context can be found, the event
     * is dropped with a printed trace; otherwise it is queued on the service's event uploader.
     */
    public void logAnalytics(Context context, @Nullable AnalyticsPageContext usedPreviousContext, @NonNull AnalyticsAction usedAction, @Nullable AnalyticsPageContext usedCurrentContext, @Nullable Integer notificationId) {
        if (usedPreviousContext == null) {
            usedPreviousContext = currentAnalyticsContext(context);
        }
        if (usedCurrentContext == null) {
            usedCurrentContext = getDefaultAnalyticsContext();
        }
        if (usedPreviousContext == null) {
            new RuntimeException("Analytics usedCurrentContext null !").printStackTrace();
        } else {
            activity.getService().getEventUploader().enqueueEvent(new AnalyticsEvent(usedPreviousContext, usedAction, usedCurrentContext, notificationId));
        }
    }

    public AppService getAcademicAccountManager() {
        return activity.getService().getAcademicAccountManager();
    }

    public EventUploader getSessionService() {
        return getMainActivity().getService().getEventUploader();
    }

    @NonNull
    public AnalyticsController getAnalyticsController() {
        return analyticsController;
    }

    @NonNull
    public AttendanceScanner getAttendanceScanner() {
        return attendanceScanner;
    }

    public SchoolController getSchoolController() {
        return schoolController;
    }

    public CampusController getCampusController() {
        return campusController;
    }

    public String getUserEmail() {
        return userEmail;
    }

    public NotificationService getNotificationService() {
        return notificationService;
    }

    /**
     * Computed on each call from whatever page is on top, with no view to match.
     */
    public AnalyticsPageContext getDefaultAnalyticsContext() {
        return analyticsContextFor(null);
    }

    /**
     * While the activity is in the background the result is BACKGROUND. Otherwise the first top
     * visible page whose view contains the given view wins, then the top page, then BACKGROUND
     * when no page is shown.
     */
    public AnalyticsContext analyticsContextFor(View view) {
        if (!activity.isInForeground())
            return AnalyticsContext.BACKGROUND;
        MainViewPagesContainer container = pageManager.getPagesContainer();
        for (BasePage page : container.getTopVisiblePages()) {
            if (ViewUtils.isDescendant(view, page.getView())) {
                return page.getAnalyticsCurrentContext();
            }
        }

        BasePage page = container.getTopPage();
        if (page == null)
            return AnalyticsContext.BACKGROUND;

        return page.getAnalyticsCurrentContext();
    }

    /**
     * 0 stands for no signed-in user.
     */
    public int getUserId() {
        User user = getSessionManager().getCurrentUser();
        if (user == null) {
            return 0;
        } else {
            return user.id;
        }
    }

    @Nullable
    public Integer getSchoolId() {
        return activity.getService().getSchoolId();
    }

    /** The client's first school group of the current mode (sandbox or production), null without a client. */
    @Nullable
    public Integer getCurrentSchoolGroupId() {
        Client client = getModel().getSchoolInfo().getClient();
        if (client == null) {
            return null;
        }
        boolean shouldSchoolGroupBeSandBox = getSettingsManager().isSandboxMode();
        // Takes the first group whose sandbox flag matches the current mode, so the order of
        // school_groups decides; null when none matches.
        for (SchoolGroup schoolGroup : client.school_groups) {
            if (schoolGroup.is_sandbox == shouldSchoolGroupBeSandBox) {
                return schoolGroup.id;
            }
        }
        return null;
    }

    /**
     * Returns a new list the caller may change; it is empty with no client or no school list for
     * the current mode.
     */
    @NonNull
    public List<SimpleSchool> getAvailableSchools() {
        List<SimpleSchool> res = new ArrayList<SimpleSchool>();

        Client client = getModel().getSchoolInfo().getClient();
        if (client != null) {
            List<SimpleSchool> schools;
            if (getSettingsManager().isSandboxMode()) {
                schools = client.getSandboxSchools();
            } else {
                schools = client.getProdSchools();
            }
            if (schools != null) {
                res.addAll(schools);
            }
        }
        return res;
    }

    @NonNull
    public CampusSwitchHandler getCampusSwitchHandler() {
        return campusSwitchHandler;
    }

    /**
     * A 404 shows a short "no longer available" toast, -1 shows nothing, and null or any other
     * status shows the generic failure dialog.
     */
    public void showError(@Nullable Integer httpStatus) {
        if (httpStatus != null) {
            if (httpStatus == HttpURLConnection.HTTP_NOT_FOUND) {
                ViewUtils.showShortToastResAsync(getMainActivity(), R.string.error_message_content_no_longer_available);
                return;
            } else if (httpStatus == -1) {
                return;
            }
        }
        DialogBuilder dialogBuilder = new DialogBuilder(getMainActivity());
        dialogBuilder.setTitleRes(R.string.generic_api_failure_title);
        dialogBuilder.setMessageRes(R.string.generic_api_failure_message);
        ViewUtils.showDialogAsync(dialogBuilder);
    }

    /**
     * The context is read before confirmExit runs, so the logged back/close action is attributed
     * to the page being left.
     */
    public void runAfterDismiss(@NonNull Runnable runnable) {
        AnalyticsPageContext usedContext = getDefaultAnalyticsContext();
        pageManager.confirmExit(runnable);
        logActionWithContext(activity, usedContext, AnalyticsEvent2.BACK_CLOSE_BUTTON, null);
    }

    /**
     * Plain-text share intent; a failure to start it is only printed.
     */
    void shareText(String text) {
        try {
            Intent sharingIntent = new Intent(Intent.ACTION_SEND);
            sharingIntent.setType("text/plain");
            sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, text);
            activity.startActivity(sharingIntent);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    public void openLinkWithErrorCallback(@NonNull String link, @Nullable ResultCallback2<Throwable> errorCallback) {
        openLink(getMainActivity(), link, errorCallback);
    }

    /**
     * Enabling needs a client with at least one sandbox school, else nothing changes. The sandbox
     * client is stored or cleared in settings; when nobody is signed in the cached client and
     * integrations are dropped too, and the activity is then reinitialized.
     */
    public void setSandboxEnabled(boolean enabled) {
        SettingsStore ss = getSettingsManager();

        if (enabled) {
            Client client = getModel().getSchoolInfo().getClient();
            if (client == null) {
                return;
            }
            if (client.getFirstSandboxSchool() == null) {
                return;
            }
            ss.setSandboxClient(client);
        } else {
            ss.setSandboxClient(null);
        }

        User user = getSessionManager().getCurrentUser();
        if (user == null) {
            getModel().getSchoolInfo().setClientAndIntegrations(null, null);
        }
        activity.reinitialize();
    }

    /**
     * Shuts down or restarts every sub-controller for a session change, forwarding apiUsable to
     * most of them. The e-mail is saved before unbinding when the API is unusable and again after
     * the reset when it is usable. Pages are destroyed before the account service is toggled, and
     * clearAccount additionally clears the account.
     */
    public void resetControllers(boolean apiUsable, boolean clearAccount) {
        analyticsController.start(apiUsable);
        navigationController.reset();
        notificationService.reset(apiUsable);
        campusController.reset(apiUsable);
        schoolController.reset(apiUsable);
        taskExecutor.clear();

        if (!apiUsable) {
            saveUserEmail();
        }

        userDataSync.unbind(apiUsable);
        syncController.unbind(apiUsable);
        if (apiUsable) {
            getMainActivity().getService().resetState();
        }
        pageManager.destroy();
        accountService.setEnabled(apiUsable);
        if (clearAccount) {
            accountService.clear();
        }

        if (apiUsable) {
            // Resets the permanent grant for the "AppManagedPermissions" group, the same group
            // GalleryPickRunnable sets on its privacy prompt.
            PrivacyPromptHelper.resetPermanentGrant(activity, "AppManagedPermissions");

            saveUserEmail();

            // Cookies are cleared unless settings ask to keep them.
            if (!getSettingsManager().isKeepCookies()) {
                ViewUtils.clearCookies(activity);
            }
        }
    }

    /**
     * True means no user is signed in and the caller should not go on; it then offers visitor
     * sign-in, or a locked message when persona login is forbidden for this school. With no school
     * id or no school loaded it still returns true but shows nothing.
     */
    public boolean checkVisitorAccess() {
        User user = getSessionManager().getCurrentUser();
        if (user == null) {
            Integer schoolId = getSchoolId();
            School school = getModel().getSchoolInfo().getSchool();
            if ((schoolId == null) || (school == null)) {
                // Nothing
            } else {
                SettingsStore settings = getSettingsManager();
                if (settings.isCurrentSchoolPersonaLoginForbidden()) {
                    DialogBuilder builder = new DialogBuilder(activity);
                    builder.setMessageRes(R.string.visitor_sign_in_locked_message);

                    ViewUtils.showDialogAsync(builder);
                } else {
                    VisitorSignInDialog.show(pageManager);
                }
            }
            return true;
        } else {
            return false;
        }
    }

    public void showUnverifiedAlert() {
        // Shows the unverified-account message through a ShowPageAction page.
        showPageAction(R.string.alert_message_account_unverified);
    }

    /**
     * Opens an e-mail composer to the given address with no subject and an empty body.
     */
    public void sendEmailTo(String email) {
        sendEmail(activity, email, null, null);
    }

    /**
     * True (after telling the user) when the signed-in user has restricted privileges, so the
     * action must not run.
     */
    public boolean isActionRestricted() {
        if (!getPermissionService().isRestricted()) {
            return false;
        }
        showRestrictedError();
        return true;
    }

    /**
     * Web pages asking for the location are refused without a dialog while the app is not in the
     * foreground, since no prompt can be answered then.
     */
    public boolean shouldDenyLocationRequests() {
        return !getMainActivity().isResumed();
    }

    public void showRestrictedError() {
        DialogBuilder dialogBuilder = new DialogBuilder(activity);
        dialogBuilder.setMessageRes(R.string.error_action_not_allowed_user_has_restricted_privileges);
        ViewUtils.showDialogAsync(dialogBuilder);
    }

    public void showTrialExpired() {
        showPageAction(R.string.error_trial_expired);
    }

    /**
     * Places the call through the activity's permission helper; the runnable builds an ACTION_CALL
     * intent with a tel: URI, which needs the phone call permission to start.
     */
    public void dialPhone(final String phone) {
        activity.getPermissionHelper().request(
                3,
                true,
                false,
                new Runnable() {
                    @Override
                    public void run() {
                        Intent dialIntent = new Intent(
                                Intent.ACTION_CALL
                        );
                        dialIntent.setData(Uri.parse("tel:" + phone));
                        activity.startActivity(dialIntent);
                    }
                }
        );
    }

    public void openWebsite(String website) {
        try {
            if (!website.startsWith("http://") && !website.startsWith("https://")) {
                website = "http://" + website;
            }

            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(website));
            activity.startActivity(intent);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Null when the school has no campus services; otherwise a guide page for the first service
     * only.
     */
    public BasePage createCampusGuidePage() {
        List<CampusService> services = getModel().getSchoolInfo().getCampusServices();
        return (services == null || services.isEmpty()) ? null : new CampusSecurityV2SubPage(pageManager, services.get(0));
    }

    /**
     * Unlike openWebsite, the string is used exactly as given.
     */
    public void openUri(String uri) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
            activity.startActivity(intent);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    public void openLinkNoCallback(@NonNull String link) {
        openLinkWithErrorCallback(link, null);
    }

    public PushService getNotificationCenterManager() {
        return activity.getService().getNotificationCenterManager();
    }
    /**
     * MainActivity is guaranteed to be non-null, when this class is used
     */
    public @NonNull
    MainActivity getMainActivity() {
        return activity;
    }

    @NonNull
    public MainViewController getMainView() {
        return pageManager;
    }

    public ServiceHub getModel() {
        return activity.getService().getModel();
    }

    /**
     * The session, as its concrete implementation.
     */
    AppContext getServiceHub() {
        // The cast assumes the model is an AppContext; any other ServiceHub would throw
        // ClassCastException here.
        return (AppContext)getModel();
    }

    public PermissionService getPermissionService() {
        return getMainActivity().getService().getPermissionService();
    }

    public DevConsolePage getDevConsole() {
        return devConsole;
    }
}

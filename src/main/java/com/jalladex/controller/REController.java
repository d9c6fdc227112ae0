package com.jalladex.controller;

import android.app.Activity;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.FileProvider;
import android.view.View;

import com.jalladex.R;
import com.jalladex.REAppConstants;
import com.jalladex.androidutils.AndroidImageLoaderUtils;
import com.jalladex.androidutils.AndroidUtils;
import com.jalladex.androidutils.AndroidUtils.REDialogParams;
import com.jalladex.androidutils.AndroidUtils.REMultiChoiceDialogParams;
import com.jalladex.controller.mainactivity.MainActivity;
import com.jalladex.controller.service.AcademicAccountManager;
import com.jalladex.controller.service.AnalyticsManager;
import com.jalladex.controller.service.NotificationCenterManager;
import com.jalladex.controller.service.RENotificationsManager;
import com.jalladex.controller.service.ScheduleManager;
import com.jalladex.controller.service.SessionManager;
import com.jalladex.controller.service.SettingsManager;
import com.jalladex.controller.service.academicaccount.IntegrationAuthData;
import com.jalladex.controller.service.analytics.AnalyticsEvent;
import com.jalladex.controller.service.analytics.AppAction;
import com.jalladex.controller.service.analytics.AppContext;
import com.jalladex.controller.service.pushnotification.PushNotification;
import com.jalladex.model.REModel;
import com.jalladex.model.REModelInterface;
import com.jalladex.studentlifemobileapi.resource.AppConfiguration;
import com.jalladex.studentlifemobileapi.resource.CampusService;
import com.jalladex.studentlifemobileapi.resource.Client;
import com.jalladex.studentlifemobileapi.resource.IntegrationData;
import com.jalladex.studentlifemobileapi.resource.PlainTextResource;
import com.jalladex.studentlifemobileapi.resource.School;
import com.jalladex.studentlifemobileapi.resource.SimpleSchool;
import com.jalladex.studentlifemobileapi.resource.SocialGroup;
import com.jalladex.studentlifemobileapi.resource.SocialGroup.SocialGroupType;
import com.jalladex.studentlifemobileapi.resource.User;
import com.jalladex.studentlifemobileapi.resource.request.edit.put.callback.PutRequestCallBack;
import com.jalladex.studentlifemobileapi.resource.subresource.SchoolGroup;
import com.jalladex.utils.Callback;
import com.jalladex.utils.CallbackNN;
import com.jalladex.utils.Utils;
import com.jalladex.utils.app.controller.service.analytics.IAnalyticsAppAction;
import com.jalladex.utils.app.controller.service.analytics.IAnalyticsAppScreen;
import com.jalladex.utils.queue.MultiTaskExecutor;
import com.jalladex.view.MainView;
import com.jalladex.view.MainViewPagesContainer;
import com.jalladex.view.page.AbstractPage;
import com.jalladex.view.page.attendance.RatingSubPage;
import com.jalladex.view.page.campusguide.CampusSecurityV2SubPage;
import com.jalladex.view.page.events.EventDetailsSubPage;
import com.jalladex.view.page.inbox.CampusAnnouncementsSubPage;
import com.jalladex.view.page.inbox.InboxPage;
import com.jalladex.view.page.inbox.NotificationCenterPage;
import com.jalladex.view.page.login.registration.RegistrationSubPage;
import com.jalladex.view.page.schedule.subpage.SchoolCourseTimeDisplaySubPage;
import com.jalladex.view.page.schedule.subpage.UserEventDisplaySubPage;
import com.jalladex.view.page.schedule.subpage.calendars.SchoolCalendarDetailsSubPage;
import com.jalladex.view.page.store.StoreHomeSubPage;
import com.jalladex.view.page.students.MyFinancesSubPage;
import com.jalladex.view.page.students.MyFriendsSubPage;
import com.jalladex.view.page.students.ProfilePage;
import com.jalladex.view.page.userprofile.settings.VerifyYourEmailPromptSubPage;
import com.jalladex.view.page.userprofile.userpage.OtherUserSubPage;
import com.jalladex.view.page.wall.FeedCategorySubPage;
import com.jalladex.view.page.wall.comments.FeedCommentsSubPage;
import com.jalladex.view.page.wall.comments.SocialGroupThreadCommentsSubPage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class REController {
	/**
	 * Preference key for the cached email address; the constructor reads it and saveAppState
	 * writes it, both in the same preferences file.
	 */
	private static final String INTERNAL_PREF_KEY_CACHED_USER_EMAIL_ADDRESS = "userEmailAddress";

	//App Elements
	@NonNull
	final  MainActivity   mainActivity;
	/**
	 * Assigned near the end of the constructor, after the sub-controllers exist and the webservice
	 * and school info controllers are initialised, so getMainView returns null if called while
	 * those are being built.
	 */
	@NonNull
	private final MainView mainView;

	//Sub Controllers
	final  SchoolInfoSubController          schoolInfoController;
	/**
	 * Package-visible like schoolInfoController so classes in this package can use it directly;
	 * saveAppState checks its bridge before writing anything.
	 */
	final  WebserviceAPISubController       webserviceAPISubController;
	private final ChatSubController                   chatSubController;
	private final NewContentCounterViewsSubController newContentCounterViewsController;
	private final UserRatingDialogSubController       userRatingDialogController;
	private final CachedTileImagesSubController       cachedTileImagesSubController;
	private final CachedLocationsImagesSubController  cachedLocationsImagesSubController;
	/**
	 * Started from the constructor when the settings ask for the dev console at launch.
	 */
	private final DevConsoleSubController devConsoleSubController;

	//Misc
	private final MultiTaskExecutor controllerBackgroundTasksExecutor = new MultiTaskExecutor("REController-tasks-executor");
	/**
	 * Starts as the stored value, or an empty string when nothing is stored, and is the address
	 * actionSendVerificationEmail(callback) sends the link to.
	 */
	String cachedUserEmailAddress; // specific cached email address for the user, so that he can verify his email addr
	/**
	 * Kept only in memory through the getter and setter; saveAppState does not write it.
	 */
	private IntegrationAuthData cachedIntegratedAppAuthData;

	/**
	 * The order of steps matters: sub-controllers need the model, webservice init needs the
	 * activity's service, and the MainView is built last so it can use every sub-controller.
	 */
	public REController(@NonNull MainActivity mainActivity) {
		this.mainActivity = mainActivity;

		// getModelImpl goes through mainActivity.getService(), so mainActivity must be assigned
		// first; the cast throws ClassCastException if the service model is not an REModel.
		REModel model     = getModelImpl();
		webserviceAPISubController = new WebserviceAPISubController(this, model);
		chatSubController          = new ChatSubController         (this, model);
		schoolInfoController       = new SchoolInfoSubController   (this, model);
		userRatingDialogController = new UserRatingDialogSubController   (this, model);
		cachedTileImagesSubController = new CachedTileImagesSubController(this, model);
		cachedLocationsImagesSubController = new CachedLocationsImagesSubController(this, model);
		devConsoleSubController    = new DevConsoleSubController(this, model);

		// Mode 0 is Context.MODE_PRIVATE; saveAppState opens the same file name, so the two names
		// must stay identical for the email to survive restarts.
		SharedPreferences settings = this.mainActivity.getSharedPreferences("OHLALACachedData", 0);
		cachedUserEmailAddress = settings.getString(INTERNAL_PREF_KEY_CACHED_USER_EMAIL_ADDRESS, "");

		// Initialised before schoolInfoController.init and before the counter controller and
		// MainView are created below.
		webserviceAPISubController.init(this.mainActivity.getService());
		schoolInfoController.init();
		// Built after both init calls, unlike the other sub-controllers created above.
		newContentCounterViewsController = new NewContentCounterViewsSubController(this, model);
		mainView = new MainView(this);
		mainView.init();

		// Runs after the view is initialised, so the console starts on a fully built controller.
		if (getSettingsManager().isStartDevConsoleOnAppLaunch()) {
			devConsoleSubController.startDevConsole();
		}
	}
	
	/**
	 * Builds the body from whatever client and school the current controller knows, then delegates
	 * to the two-argument version.
	 */
	public static void actionFeedBackSuggestion(Activity activity) {
		actionFeedBackSuggestion(activity, createEmailBody(activity));
	}
	
	
	public static void actionFeedBackSuggestion(Activity activity, final String emailBody) {
		// The subject template gets the platform name and a string of app name, a space and
		// version name.
		String emailTitle = activity.getString(R.string.support_email_template_title, "Android", REAppConstants.getAppName(activity) + " " + REAppConstants.getAppVersionName(activity));
		final String supportMail = REAppConstants.getSupportEmail(activity);
		
		startMail(activity, supportMail, emailTitle, emailBody);
	}
	
	/**
	 * Opens the verify-email prompt page with the given string resource as its title.
	 */
	private void actionPromptOnUserVerifyError(int _titleRessourceId) {
		mainView.openPage(new VerifyYourEmailPromptSubPage(this.mainView, _titleRessourceId));
	}

	/**
	 * The result comes back from the webservice request; both outcomes show a dialog, and a
	 * non-null callback receives true in either case.
	 */
	private void actionSendVerificationEmail(String _email, final @Nullable CallbackNN<Boolean> _callback) {
		final String email = _email;
		webserviceAPISubController.putSendVerificationLinkRequest(_email, new PutRequestCallBack<PlainTextResource>() {
			@Override
			public void requestResult(final PlainTextResource _resource, int statusCode, String message) {
				// The request callback may arrive off the UI thread, and dialogs must be shown on
				// the UI thread, hence the hop.
				mainActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// A null resource is taken as the link not being sent.
						if (_resource == null) {
							AndroidUtils.showREDialog(new REDialogParams(mainActivity).setMessage(R.string.verification_link_not_sent));
							if (_callback == null) return;
						} else {
							AndroidUtils.showREDialog(new REDialogParams(mainActivity).setMessage(mainActivity.getString(R.string.verification_link_sent, email)));
							if (_callback == null) return;
						}

						// Reached only when a callback was given, since both branches return early
						// otherwise.
						_callback.result(true);
					}
				});
			}
		});
	}

	//Prompt user when an access is denied because he is not verified
	public void actionPromptOnUserRegularActionVerifyError() {
		actionPromptOnUserVerifyError(R.string.alert_message_account_unverified);
	}

	
	//Prompt user when an access is denied because he is not verified
	public void actionPromptOnUserSignInVerifyError() {
		actionPromptOnUserVerifyError(R.string.error_trial_expired);
	}
	
	/**
	 * Never returns null; "???" stays in the body for any part that cannot be resolved.
	 */
	@NonNull
	private static String createEmailBody(Activity activity) {
		String clientInfoDescription 		= "???";
		String schoolInfoTestDataDescription = "???";

		// Returns null, after logging a stack trace, when the activity is not a MainActivity or
		// does not wrap one directly.
		REController controller = REController.getController(activity);

		// Without a controller both descriptions remain "???"; a missing client or school only
		// leaves its own part unknown.
		if (controller != null) {
			Client client = controller.getModel().getSchoolInfo().getClient();
			if (client != null) {
				clientInfoDescription = client.getRawName() + " (" + client.id + ")";
			}
			
			School school = controller.getModel().getSchoolInfo().getSchool();
			if (school != null) {
				schoolInfoTestDataDescription = school.name + " (" + school.id + ")";
			}
		}

		// Device manufacturer and model, for example "Maker - Model".
		String systemInfoDescription = android.os.Build.MANUFACTURER + " - " + android.os.Build.MODEL;
		
		
		// Template arguments in order: client, school, webservice environment prefix, device,
		// platform name, OS release, app version.
		return activity.getString(R.string.support_email_template_body, clientInfoDescription, schoolInfoTestDataDescription, REAppConstants.getWSEnvPrefix(activity),
				systemInfoDescription, "Android", android.os.Build.VERSION.RELEASE, REAppConstants.getAppVersionName(activity));
	}
	
	
	/**
	 * Opens a page only for store-club and calendar groups; a missing group id, an unknown group
	 * or any other group type opens nothing.
	 */
	private void openSocialGroupThreadNotification(PushNotification notification) {
		// The notification's extra object id names the group and its related object id names the
		// item to focus inside the page.
		Integer groupId   = notification.extra_obj_id;
		Integer contentId = notification.related_obj_id;
		
		if (groupId == null) return;
		SocialGroup socialGroup = getModel().getUserContent().getSocialGroupById(groupId);
		if (socialGroup == null) return;

		SocialGroupType groupType = SocialGroupType.getSocialGroupType(socialGroup);
		final AbstractPage pageToOpen;
		
		if (groupType == SocialGroupType.TYPE_STORE_CLUB) {
			// The page takes the group's own related object id, not the group id, plus the content
			// id from the notification.
			pageToOpen = new StoreHomeSubPage(mainView, socialGroup.related_obj_id, contentId);
		} else if (groupType == SocialGroupType.TYPE_CALENDAR) {
			pageToOpen = new SchoolCalendarDetailsSubPage(mainView, socialGroup.related_obj_id, contentId);
		} else {
			return;
		}
		mainView.openPage(pageToOpen);
	}
	
	
	/**
	 * No catch here, so a missing handler for the URL throws ActivityNotFoundException to the
	 * caller; startGooglePlayStoreAppPage relies on that.
	 */
	public static void openUrlWithSystemDefault(Activity activity, String url) {
		final Intent webIntent = new Intent( Intent.ACTION_VIEW, Uri.parse(url));
		activity.startActivity(webIntent);
	}

	private void processIntentDataClickNotificationMessage(@NonNull Bundle bundle) {
 		// A session user id of 0 is treated as no one logged in, so for anonymous sessions all
 		// types but 301 are dropped.
 		PushNotification notification = new PushNotification(bundle);

		//Without a logged in user, only announcement notifications (type 301) are opened
		if (getSessionManager().getUserId() == 0 && notification.type != 301) {
			return ;
		}
		redirectByPushNotification(notification);
	}

	/**
	 * Handles a push that has just arrived, before any tap.
	 */
	private void processIntentDataRawNotification(@NonNull Bundle bundle) {
		boolean anotherWayToDisplayCountersConsumedTheTrigger = false;
		try {
			PushNotification notification = new PushNotification(bundle);
			// The model returns true when it already surfaced the push in the app, for example
			// through in-app counters; a parsing or model exception leaves this false.
			anotherWayToDisplayCountersConsumedTheTrigger = getModelImpl().notifyPushNotificationReceived(notification);
		} catch (Throwable e) {
			// Failures are logged only, so a bad bundle still falls through to the system
			// notification check.
			e.printStackTrace();
		}

		//Display a system notification if the main activity is not in front or the model did not consume the push
		if (!mainActivity.isFrontActivity() || !anotherWayToDisplayCountersConsumedTheTrigger) {
			// Even when a system notification is wanted, the service can still veto display for
			// this bundle.
			if(mainActivity.getService().isPushNotificationDisplayEnabled(bundle)){
				RENotificationsManager.showNotification(mainActivity.getService(), bundle);
			}
		}
	}

	/**
	 * Convenience overload with no overridden screen context.
	 */
	public static void recordNewAppEvent(@NonNull Context context, @NonNull AppAction appAction, @Nullable Integer customActionData) {
		recordNewAppEvent(context, null, appAction, customActionData);
	}
	
	
	/**
	 * Does nothing when no controller can be found from the context; passes null as the previous
	 * screen so the instance method fills it in.
	 */
	public static void recordNewAppEvent(@NonNull Context context, @Nullable IAnalyticsAppScreen overriddenAppContext, @NonNull AppAction appAction, @Nullable Integer customActionData) {
		REController controller = getController(context);
		if (controller != null) {
			controller.recordNewAppEvent(context, overriddenAppContext, appAction, null, customActionData);
		}
	}


	/**
	 * Runs on the UI thread because runTaskInBackgroundWithWaitDialog posts it there.
	 */
	private void runTaskInBackgroundWithWaitDialogRun(final @NonNull BGTaskParams _bgTaskParams) {
		// A null task means no dialog and no background work.
		if (_bgTaskParams.taskRunnable == null){
			return;
		}

		// A resource id of -1, the default in BGTaskParams, becomes empty text.
		final String title    = (_bgTaskParams.titleTextResId   == -1 ? "" : mainActivity.getString(_bgTaskParams.titleTextResId));
		final String message  = (_bgTaskParams.messageTextResId == -1 ? "" : mainActivity.getString(_bgTaskParams.messageTextResId));
		// Single-slot array shared by the two UI-thread runnables: TRUE means the dialog is still
		// pending, FALSE means the task ended first, and a ProgressDialog means it is showing.
		// Example: with a 500 ms delay, a task done at 200 ms sets FALSE so the dialog never
		// appears; a task done at 800 ms dismisses the dialog shown at 500 ms.
		final Object[] progressDialog = new Object[] { Boolean.TRUE }; //can be true, false, or ProgressDialog

		// postDelayed on the view runs on the UI thread, so reads and writes of the slot never
		// race.
		mainView.getPagesContainer().postDelayed(new Runnable() {
			@Override
			public void run() {
				if (!Boolean.TRUE.equals(progressDialog[0]))return;
				// Indeterminate and not cancelable, so the user waits until the task ends.
				progressDialog[0] = ProgressDialog.show(mainActivity, title, message, true, false);
			}
		}, _bgTaskParams.delayBeforeDisplayingDialog);

		runTaskInBackground(new Runnable() {
			@Override
			public void run() {
				// Exceptions are caught so the dialog state is always settled below, even when the
				// task fails.
				try {
					_bgTaskParams.taskRunnable.run();
				} catch (Throwable e) {
					e.printStackTrace();
				}

				mainActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// If the dialog was never shown, writing FALSE stops the pending delayed
						// runnable from showing it later.
						if (progressDialog[0] instanceof ProgressDialog) {
							((ProgressDialog) progressDialog[0]).dismiss();
						} else {
							progressDialog[0] = Boolean.FALSE;
						}
					}
				});
			}
		});
	}

	/**
	 * The message/rfc822 type limits choices to mail apps; a null subject is left out and a null
	 * or empty body is sent as an empty string.
	 */
	private static void startMail(Activity activity, String mail, @Nullable String subject, String emailBody) {
		try {
			Intent intent = new Intent(android.content.Intent.ACTION_SEND);
			intent.setType("message/rfc822");
			intent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] {mail});

			if (subject != null) {
				intent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
			}

			intent.putExtra(android.content.Intent.EXTRA_TEXT, (Utils.isStringNullOrEmpty(emailBody) ? "" : emailBody));
			activity.startActivity(intent);

		} catch (Throwable e) {
			AndroidUtils.showREDialog(new REDialogParams(activity).setMessage(R.string.could_not_find_and_start_email_app));
			e.printStackTrace();
		}
	}

	//////////////////
	// Action
	//////////////////

	//Returns true if no user is logged in, prompting for login when a school group and school are known
	public boolean actionIsPromptForLoginIfNecessary() {
		// Returns true whenever no user is logged in, even when no prompt appears because the
		// school group or school is unknown.
		User user = getSessionManager().getCurrentUser();
		
		if (user == null) {
			
			Integer schoolGroupId = getCurrentSchoolGroupId();
			School school = getModel().getSchoolInfo().getSchool();

			if (schoolGroupId != null && school != null) {
				// Visitor sign-in can be locked per school; the user then sees a message instead
				// of the registration page.
				if (getSettingsManager().isCurrentSchoolPersonaLoginForbidden()) {
					AndroidUtils.showREDialog(new REDialogParams(mainActivity).setMessage(R.string.visitor_sign_in_locked_message));
				} else {
					mainView.openPage(new RegistrationSubPage(mainView, schoolGroupId, school));
				}
			}
			return true;
		}
		
		return false;
	}
	
	
	public void actionOpenSecurityPage() {
		// Nothing opens when the school has no V2 security service.
		AbstractPage securityPage = createSecurityPage();
		if (securityPage != null) {
			mainView.openPage(securityPage);
		}
	}
	

	/**
	 * Sends a verification link to the cached user email address and shows the result to the user.
	 */
	public void actionSendVerificationEmail(final @Nullable CallbackNN<Boolean> _callback) {
		actionSendVerificationEmail(cachedUserEmailAddress, _callback);
	}
	
	
	/**
	 * Sends plain text to whatever app the system picks; a failure to start is only logged.
	 */
	void actionShareText(final String  text) {
		try {
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType("text/plain");
			intent.putExtra(android.content.Intent.EXTRA_TEXT, text);
			mainActivity.startActivity(intent);
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Returns null without a V2 security service, so callers must check, as actionOpenSecurityPage
	 * does.
	 */
	public AbstractPage createSecurityPage() {
		CampusService securityService = getModel().getSchoolInfo().getSchoolSecurityServiceV2();
		if (securityService == null){
			return null;
		}
		return new CampusSecurityV2SubPage(mainView, securityService);
	}
	

	/**
	 * Progress bar updates go through the main view's progress bar manager, paired with
	 * updateUploadTaskProgress.
	 */
	void endUploadTaskProgress(int taskTotalAmount) {
		mainView.getProgressBarManager().endTaskProgress(taskTotalAmount);
	}
 
	public AcademicAccountManager getAcademicAccountManager() {
		// Managers live in the activity's service, not in this controller, so the controller only
		// forwards to them.
		return mainActivity.getService().getAcademicAccountManager();
	}

	public AnalyticsManager getAnalyticsManager() {
		return getMainActivity().getService().getAnalyticsManager();
	}

	public IntegrationAuthData getCachedIntegratedAppAuthData() {
		return cachedIntegratedAppAuthData;
	}

	public CachedLocationsImagesSubController getCachedLocationsImagesSubController(){
		return cachedLocationsImagesSubController;
	}

	public CachedTileImagesSubController getCachedTileImagesSubController() {
		return cachedTileImagesSubController;
	}

	public String getCachedUserEmailAddress() {
		return cachedUserEmailAddress;
	}

	public ChatSubController getChatSubController() {
		return chatSubController;
	}

	/**
	 * Returns BACKGROUND while the activity is not in front; otherwise the first visible top page
	 * that contains the given view supplies the context.
	 */
	public AppContext getCurrentAnalyticsContext(View currentlyDisplayedView) {
		if (!mainActivity.isFrontActivity()) {
			return AppContext.BACKGROUND;
		}
		final MainViewPagesContainer pagesContainer = mainView.getPagesContainer();

		for (AbstractPage page : pagesContainer.getTopVisiblePages()) {
			if (AndroidUtils.areViewsChildAndParent(currentlyDisplayedView, page.getView())) {
				return page.getAnalyticsCurrentContext();
			}
		}

		// Fallback when no visible page holds the view: the top page decides, or BACKGROUND when
		// the stack is empty.
		AbstractPage page = pagesContainer.getTopPage();
		if (page == null) {
			return AppContext.BACKGROUND;
		}
		return page.getAnalyticsCurrentContext();
	}

	public IAnalyticsAppScreen getCurrentAnalyticsContext() {
		// The cast picks the View overload; a bare null would be ambiguous with the static Context
		// overload.
		return getCurrentAnalyticsContext((View) null);
	}
	
	public int getCurrentAppUserId() {
		User user = getSessionManager().getCurrentUser();
		// 0 stands for no logged-in user.
		return user == null ? 0 : user.id;
	}
	

	@Nullable
	public Integer getCurrentSchoolGroupId() {
		// Returns the id of the first school group whose sandbox flag matches the current sandbox
		// setting, or null without a client or a match. Example: sandbox off with groups sandbox 5
		// and production 9 gives 9.
		Client client = getModel().getSchoolInfo().getClient();
		if (client == null){
			return null;
		}
		
		boolean shouldSchoolGroupBeSandBox = getSettingsManager().isSandboxMode();
		
		for (SchoolGroup schoolGroup : client.school_groups) {
			if (schoolGroup.is_sandbox == shouldSchoolGroupBeSandBox) {
				return schoolGroup.id;
			}
		}
		
		return null;
	}

	@NonNull
	public List<SimpleSchool> getCurrentSchools() {
		// A fresh list on every call, empty when there is no client, so callers may change it
		// freely.
		List<SimpleSchool> schools = new ArrayList<SimpleSchool>();
		
		Client client = getModel().getSchoolInfo().getClient();
		if (client == null){
			return schools;
		}
		
		// The sandbox setting picks which of the client's two school lists is copied.
		boolean shouldSchoolBeSandBox = getSettingsManager().isSandboxMode();
		if (shouldSchoolBeSandBox) {
			schools.addAll(client.getSandboxSchools());
		} else {
			schools.addAll(client.getProdSchools());
		}
		
		return schools;
	}

	public DevConsoleSubController getDevConsoleSubController() {
		return devConsoleSubController;
	}

	@NonNull
	public MainActivity getMainActivity() {
		return mainActivity;
	}

	@NonNull
	public MainView getMainView() {
		return mainView;
	}

	public REModelInterface getModel() {
		// Each call reads the model from the service rather than caching it here.
		return mainActivity.getService().getModel();
	}

	REModel getModelImpl() {
		// Cast used by the constructor and the raw push path, which need REModel's own methods.
		return (REModel) getModel();
	}

	public NewContentCounterViewsSubController getNewContentCounterViewsController() {
		return newContentCounterViewsController;
	}

	public NotificationCenterManager getNotificationCenterManager() {
		return mainActivity.getService().getNotificationCenterManager();
	}

	public ScheduleManager getScheduleManager() {
		return getMainActivity().getService().getScheduleManager();
	}

	public SessionManager getSessionManager() {
		return getMainActivity().getService().getSessionManager();
	}

	public SettingsManager getSettingsManager() {
		return getMainActivity().getService().getSettingsManager();
	}

	public SharedPreferences getViewStatePreferences(){
		// A separate preferences file from the cached-data one, for view state.
		return mainActivity.getSharedPreferences("UIState", 0);
	}

	public WebserviceAPISubController getWebserviceAPISubController() {
		return webserviceAPISubController;
	}

	public boolean hasUploadTaskProgress() {
		return mainView.getProgressBarManager().hasUploadTaskProgress();
	}

	/**
	 * Order matters: chat and image caches and the executor stop first, then counters and school
	 * info, then the view, then the webservice controller; in logout mode the service handles the
	 * user logout before the webservice controller is killed.
	 */
	public void kill(boolean isLogout, boolean needsToRestart) {

		chatSubController.kill(isLogout);
		cachedTileImagesSubController.kill(isLogout);
		cachedLocationsImagesSubController.kill(isLogout);
		// Killed before state is saved, so no queued controller task runs during the rest of the
		// teardown.
		controllerBackgroundTasksExecutor.kill();
		if (!isLogout) {
			saveAppState(); //because it is called fully once the teardown is complete in logout mode
		}
		
		newContentCounterViewsController.kill(isLogout);
		schoolInfoController.kill(isLogout);
		if (isLogout) {
			mainActivity.getService().manageUserLogoutBeforeKillingWebserviceAPIBridge();
		}
		mainView.kill(isLogout);
		// Killed after the view, so the view can still use it while shutting down.
		webserviceAPISubController.kill(isLogout);
		if (needsToRestart) {
			// Only on restart is the bridge itself also killed.
			webserviceAPISubController.killWSAPIBridge();
		}
		if (isLogout) {
			// Second save point for logout, after everything is torn down; it writes nothing if
			// the bridge is null by then.
			saveAppState();
			
			// Cookies survive logout only when the settings ask to keep them.
			if (!getSettingsManager().isKeepCookies()) {
				AndroidUtils.clearWebkitCookies(mainActivity);
			}
		}
	}

	public void onBackPressed(final Runnable _runIfNotIntercepted) {
		// The context is taken before the view handles back, because handling back may close the
		// page that defines it.
		IAnalyticsAppScreen currentUsedContext = getCurrentAnalyticsContext();

		mainView.onBackPressed(new Runnable() {
			@Override
			public void run() {
				// Runs only if the view does not consume the back press; the rating dialog may
				// then intercept it before the caller's runnable runs.
				userRatingDialogController.showOnInterceptBackEvent(_runIfNotIntercepted);
			}
		});

		// Recorded whether or not any page consumed the back press.
		recordNewAppEvent(mainActivity, currentUsedContext, AppAction.BACK_CLOSE_BUTTON, null);
	}

	public void openPDFFileWithSystemDefault(String localPdfPath) {
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		File filePath = new File(localPdfPath);
		// The URI comes from getFileProviderUri so newer Android versions get a content URI; the
		// read flag lets the viewer open it.
		intent.setDataAndType(getFileProviderUri(getMainActivity(), filePath), "application/pdf");
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		// No catch, so a device without a PDF viewer throws to the caller.
		getMainActivity().startActivity(intent);
	}

	public void openUrlWithSystemDefault(String url) {
		openUrlWithSystemDefault(getMainActivity(), url);
	}

	/**
	 * Source 0 is a raw push that just arrived, 1 is a tapped notification; any other value is
	 * ignored, and exceptions are logged only.
	 */
	public void processIntentData(int whereWeProcessFrom, @NonNull Bundle data) {
		switch (whereWeProcessFrom) {
		case 0 : //raw notification received
			try {
				processIntentDataRawNotification(data);
			} catch (Throwable e) {
				e.printStackTrace();
			}
			break;

		case 1 : //notification message pressed
			try {
				processIntentDataClickNotificationMessage(data);
			} catch (Throwable e) {
				e.printStackTrace();
			}
			break;

		}
	}

	public void recordNewAppEvent(Context context, @Nullable IAnalyticsAppScreen overriddenContext, @NonNull IAnalyticsAppAction appAction, @Nullable IAnalyticsAppScreen previousAppAction, @Nullable Integer customActionData) {
		// The overridden screen wins; otherwise the context is resolved from the Context passed
		// in.
		IAnalyticsAppScreen appContext = overriddenContext != null ? overriddenContext : getCurrentAnalyticsContext(context);

		// A missing previous screen is filled with the current context, so both can name the same
		// screen.
		if (previousAppAction == null) {
			previousAppAction = getCurrentAnalyticsContext ();
		}

		// With no context the event is dropped and a stack trace is logged instead.
		if (appContext == null) {
			new RuntimeException("Analytics usedCurrentContext null !").printStackTrace();
		} else {
			mainActivity.getService().getAnalyticsManager().recordNewAppEvent(new AnalyticsEvent(appContext, appAction,  (IAnalyticsAppScreen) previousAppAction, customActionData));
		}
	}

	//Opens the page matching the push notification type
	public void redirectByPushNotification(@NonNull PushNotification notification) {
		// Marked as read before any page opens, for every type.
		getNotificationCenterManager().markPushNotificationAsRead(notification);

		// Captured before opening pages so the event names the screen the user tapped from.
		IAnalyticsAppScreen currentUsedContext = getCurrentAnalyticsContext();

		// Type -21 opens the course time page when there is an id and returns at once, so no click
		// event is recorded for it.
		if (notification.type == -21) {
			if (notification.related_obj_id != null) {
				mainView.openPage(new SchoolCourseTimeDisplaySubPage(mainView, notification.related_obj_id));
			}
			return;
		} else if (notification.related_obj_id != null) {
			// Maps a type to a page kind: -2 gives 0, -22 gives 13, -23 gives 12, -24 gives 3.
			// Kind 3 opens event details; the others open the user event page with that kind and
			// record a click event here. These types then also fall through to the chain below and
			// to the final recording.
			int pageKind = -1;
			
			if (notification.type == -2) {
				pageKind = 0;
			} else if (notification.type == -22) {
				pageKind = 13;
			} else if (notification.type == -23) {
				pageKind = 12;
			} else if (notification.type == -24) {
				pageKind = 3;
			}
			
			if (pageKind != -1) {
				if (pageKind == 3) {
					mainView.openPage(new EventDetailsSubPage(mainView, notification.related_obj_id));
				} else {
					mainView.openPage(new UserEventDisplaySubPage(mainView, notification.related_obj_id, pageKind));
					recordNewAppEvent(mainActivity, currentUsedContext, AppAction.NOTIFICATION_CLICK, PushNotification.getNotificationTypeByTag(notification.getNotificationTag()));
				}
			}
		}

		// Chats open in the inbox only when the campus wall is disabled and an inbox page is
		// already open; otherwise the sender's user page opens with mode 1.
		if (notification.type == -1 && notification.user_id != null) {
			if (!getModel().getSchoolInfo().isCampusWallEnabled()) {
				InboxPage inboxPage = mainView.getPageWithClass(InboxPage.class);
				if (inboxPage != null) {
					inboxPage.openChatSubPageWithUser(notification.user_id);
				} else {
					OtherUserSubPage.openOtherUserSubPage(mainView, notification.user_id, 1);
				}
			} else {
				OtherUserSubPage.openOtherUserSubPage(mainView, notification.user_id, 1);
			}

		} else if (notification.type == 5) {
			// Group thread notifications depend on the group's type; see
			// openSocialGroupThreadNotification.
			openSocialGroupThreadNotification(notification);
		} else if (notification.type == 7) {
			if(notification.related_obj_id != null) {
				// Type 7 identifies the thread by the related object id alone.
				mainView.openPage(new SocialGroupThreadCommentsSubPage(mainView, notification.related_obj_id));
			}
		} else if (notification.type == 6) {
			if(notification.extra_obj_id != null) {
				// Types 6 and 8 need the extra object id; the related object id is passed along as
				// a second id.
				mainView.openPage(new SocialGroupThreadCommentsSubPage(mainView, notification.extra_obj_id, notification.related_obj_id));
			}
		} else if (notification.type == 8) {
			if(notification.extra_obj_id != null) {
				mainView.openPage(new SocialGroupThreadCommentsSubPage(mainView, notification.extra_obj_id, notification.related_obj_id));
			}
		} else if (notification.type == 201) {
			// Types 201 and 302 both open the notification center.
			mainView.openPage(new NotificationCenterPage(mainView));

		} else if (notification.type == 211) {
			// Three pages open in a row, the other user's page last, and only when the
			// notification names a user.
			mainView.openPage(new ProfilePage(mainView));
			mainView.openPage(new MyFriendsSubPage(mainView));
			if (notification.user_id != null) {
				OtherUserSubPage.openOtherUserSubPage(mainView, notification.user_id);
			}
		}
		else if (notification.type == 1) {
			if(notification.extra_obj_id != null) {
				// Type 1 needs the extra object id to open the feed category page.
				mainView.openPage(new FeedCategorySubPage(mainView, notification.extra_obj_id, notification.related_obj_id));
			}
		} else if (notification.type == 3) {
			if(notification.related_obj_id != null) {
				// Type 3 opens comments from the related object id; types 2 and 4 need the extra
				// object id and pass the related one too.
				mainView.openPage(new FeedCommentsSubPage(mainView, notification.related_obj_id));
			}
		} else if (notification.type == 2) {
			if(notification.extra_obj_id != null) {
				mainView.openPage(new FeedCommentsSubPage(mainView, notification.extra_obj_id, notification.related_obj_id));
			}
		} else if (notification.type == 4) {
			if(notification.extra_obj_id != null) {
				mainView.openPage(new FeedCommentsSubPage(mainView, notification.extra_obj_id, notification.related_obj_id));
			}
		} else if (notification.type == 301) {
			AbstractPage page;
			// Type 301 is the one type allowed without a login, so anonymous users get the campus
			// announcements page instead of the notification center.
			if (getSessionManager().getCurrentUser() == null) {
				page = new CampusAnnouncementsSubPage(mainView);
			} else {
				page = new NotificationCenterPage(mainView);
			}
			mainView.openPage(page);
		} else if (notification.type == 302) {
			mainView.openPage(new NotificationCenterPage(mainView));
		} else if (notification.type == 402) {
			// Types 402 and 403 both open event details when a related id is present.
			if (notification.related_obj_id != null) mainView.openPage(new EventDetailsSubPage(mainView, notification.related_obj_id));
		} else if (notification.type == 403) {
			if (notification.related_obj_id != null) mainView.openPage(new EventDetailsSubPage(mainView, notification.related_obj_id));
		} else if (notification.type ==  601) {
			// Type 601 asks the rating page to decide whether to prompt; it may show nothing.
			RatingSubPage.promptForForcedRatingIfNeeded(mainView);
		} else if (notification.type ==  701) {
			mainView.openPage(new MyFinancesSubPage(mainView));
		}

		
		// Every type except -4 records a click here, including types that opened no page above.
		if (notification.type != -4) {
			recordNewAppEvent(mainActivity, currentUsedContext, AppAction.NOTIFICATION_CLICK, PushNotification.getNotificationTypeByTag(notification.getNotificationTag()));
		}
	}

	public void runTaskInBackground(Runnable runnable) {
		// All controller background work shares this one executor, which kill stops.
		controllerBackgroundTasksExecutor.postRunnable(runnable);
	}

	/** Runs the task in background, showing a wait dialog once the configured delay has passed. */
	public void runTaskInBackgroundWithWaitDialog(final @NonNull BGTaskParams _bgTaskParams) {
		// Hops to the UI thread because the wait dialog logic posts to views and shows dialogs, so
		// callers may invoke this from any thread.
		mainActivity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				runTaskInBackgroundWithWaitDialogRun(_bgTaskParams);
			}

		});
	}

	void saveAppState() {
		if (webserviceAPISubController.getWsAPIBridge() == null) return; //no point saving anything if the bridge is now null
		// Same file and key the constructor reads from.
		SharedPreferences settings = mainActivity.getSharedPreferences("OHLALACachedData", 0);
		SharedPreferences.Editor editor = settings.edit();

		try {
			editor.putString(INTERNAL_PREF_KEY_CACHED_USER_EMAIL_ADDRESS, cachedUserEmailAddress);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// commit writes synchronously and returns a success flag, which is not checked here.
		editor.commit();
	}

	public void selectPictureFromCameraOrGalery(final int _pictureType) {
		// Shortcut without the cropping prompt.
		selectPictureFromCameraOrGalery(_pictureType, false);
	}

	
	public void selectPictureFromCameraOrGalery(final int _pictureType, final boolean _promptForCropping) {
		// Starts from fresh dialog parameters; the overload below adds the choices.
		REMultiChoiceDialogParams multiChoiceDialogParams = new REMultiChoiceDialogParams(mainActivity, 0);
		selectPictureFromCameraOrGalery(multiChoiceDialogParams, _pictureType, _promptForCropping);
	}
	
	
	public void selectPictureFromCameraOrGalery(REMultiChoiceDialogParams multiChoiceDialogParams, final int _pictureType, final boolean _promptForCropping) {
		// The camera choice is offered only when the activity can take pictures; the library
		// choice is always added, so the dialog has one or two entries.
		if (mainActivity.canTakePicture()) {
			multiChoiceDialogParams.addChoice(AppAction.DIALOG_SELECT_PICTURE_CAMERA).setName(R.string.use_camera).setRunnable(new Runnable() {
				@Override
				public void run() {
					// The picture is taken only after the permissions manager runs the action for
					// permission code 5.
					mainActivity.getPermissionsManager().runActionWithPermission(5, true, new Runnable() {
						@Override
						public void run() {
							mainActivity.takePicture(_pictureType, _promptForCropping);
						}
					});
				}
			});
		}
		
		multiChoiceDialogParams.addChoice(AppAction.DIALOG_SELECT_PICTURE_LIBRARY).setName(R.string.photo_library).setRunnable(new Runnable() {
			@Override
			public void run() {
				mainActivity.choosePictureFromDisk(_pictureType, _promptForCropping);
			}
		});
		
		AndroidUtils.showMultiChoiceDialog(multiChoiceDialogParams);
	}

	public void setCachedIntegratedAppAuthData(IntegrationAuthData cachedIntegratedAppAuthData) {
		this.cachedIntegratedAppAuthData = cachedIntegratedAppAuthData;
	}

	/**
	 * The call starts only after the permissions manager runs the action for permission code 3;
	 * ACTION_CALL places the call directly instead of opening the dialer.
	 */
	public void startCall(final String _phone) {
		mainActivity.getPermissionsManager().runActionWithPermission(3, true, new Runnable() {
			@Override
			public void run() {
				Intent intent = new Intent(Intent.ACTION_CALL);
				intent.setData(Uri.parse("tel:" + _phone));
				mainActivity.startActivity(intent);
			}
		});
	}
	
	/**
	 * The user must confirm first; only the yes option launches the map intent.
	 */
	public void startDirectionsIntent(final double _latitude, final double _longitude) {
		Runnable directionsRunnable = new Runnable() {
			@Override
			public void run() {
				try {
					// The destination is the coordinates in decimal form, for example
					// daddr=45.5,-73.6.
					Intent directionsIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://maps.google.com/maps?daddr=" + _latitude + "," + _longitude + "&location=test"));
					mainActivity.startActivity(directionsIntent);
				} catch (Throwable e) {
					// A failure to start is shown as a short toast instead of being thrown.
					e.printStackTrace();
					AndroidUtils.showShortToastMessage(mainActivity, R.string.could_not_start_directions);
				}
			}
		};
		
		AndroidUtils.showREDialog(new AndroidUtils.REDialogParams(mainActivity)
				.setMessage(R.string.start_external_directions_confirmation_message)
				.setYesOptionText(R.string.ok)
				.setNoOptionText(R.string.cancel)
				.setYesActionRunnable(directionsRunnable));
	}
	
	public void startGooglePlayStoreAppPage() {
		String appPackageName = getMainActivity().getPackageName();
		try {
			// Tries the store app's own URI scheme first; without a handler the call throws
			// ActivityNotFoundException, caught below.
			openUrlWithSystemDefault(getAppStoreOohlalaURL(appPackageName)); //open the page within the store application
		} catch (ActivityNotFoundException anfe) {
			try {
				// Fallback for devices without the store app: the same app page as a web URL.
				String urlStr = "http://play.google.com/store/apps/details?id=" + appPackageName;
				openUrlWithSystemDefault(urlStr); //open the page with the default web browser
			} catch (Throwable e) {
				e.printStackTrace();
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	private static String getAppStoreOohlalaURL(final String appPackageName) {
		return "market://details?id=" + appPackageName;
	}
	
	public void startMail(String mail) {
		// No subject, and the null body is sent as an empty string.
		startMail(mainActivity, mail, null, null);
	}
	
	public void startWebBrowser(String url) {
		try {
			if (!(url.startsWith("http://") || url.startsWith("https://"))) { //added a hack to make the browser more resilient
				url = "http://" + url;
			}
			
			final Intent webIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			mainActivity.startActivity(webIntent);
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	public void startYoutubeVideo(String url) {
		// Opens with whatever app handles the URL; no catch, so a missing handler throws to the
		// caller.
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		
		mainActivity.startActivity(intent);
	}
	
	
	public void switchToSandboxTestEnv(final boolean switchToSandbox) {
		SettingsManager settingsManager = getSettingsManager();
		// Switching to sandbox needs a client with at least one sandbox school; otherwise the
		// method returns without changing settings or logging out.
		if (switchToSandbox) {
			Client client = getModel().getSchoolInfo().getClient();
			if (client == null) return;
			if(client.getFirstSandboxSchool() == null) return;
			settingsManager.setSandboxClientData(client);
		} else {
			settingsManager.setSandboxClientData(null);
		}
		
		// update all cached data
		if (getSessionManager().getCurrentUser() == null) {
			// With no user, the cached client is cleared too, so the next start reloads it for the
			// new environment.
			getModel().getSchoolInfo().setClient(null, null);
		}
		// Both directions end with a logout of the activity.
		mainActivity.actionLogout();
	}
	
	void updateUploadTaskProgress(int all, int current) {
		// Progress for the current upload task, paired with endUploadTaskProgress.
		mainView.getProgressBarManager().updateTaskProgress(all, current);
	}

	//////////////////
	// Inner classes
	//////////////////

	public static final class BGTaskParams {
		/**
		 * -1 in either text field means the dialog shows empty text.
		 */
		int		  titleTextResId   = -1;
		int		  messageTextResId = -1;
		/**
		 * Milliseconds before the dialog may appear; 0 posts the check right away.
		 */
		long delayBeforeDisplayingDialog = 0;

		@Nullable
		Runnable taskRunnable = null;
		
		public BGTaskParams setDelayBeforeDisplayingDialog(long delayBeforeDisplayingDialog) {
			this.delayBeforeDisplayingDialog = delayBeforeDisplayingDialog;
			return this;
		}
		
		public BGTaskParams setMessageTextResId(int messageTextResId) {
			this.messageTextResId = messageTextResId;
			return this;
		}
		
		public BGTaskParams setTaskRunnable(@Nullable Runnable task) {
			this.taskRunnable = task;
			return this;
		}
		
		public BGTaskParams setTitleTextResId(int titleTextResId) {
			this.titleTextResId = titleTextResId;
			return this;
		}
	}

	@Nullable
	public static REController getController(@Nullable Context context){
		// Accepts the activity itself or a ContextWrapper whose direct base is the activity;
		// deeper wrapping is not unwrapped.
		if (context != null) {
			if (context instanceof MainActivity) {
				return ((MainActivity) context).getController();
			} else if (context instanceof ContextWrapper) {
				Context baseContext = ((ContextWrapper) context).getBaseContext();
				if (baseContext instanceof MainActivity) {
					return ((MainActivity) baseContext).getController();
				}
			}
		}
		// Every failed lookup, including a null context, logs a stack trace and returns null.
		new RuntimeException("Analytics controller null !").printStackTrace();

		return null;
	}

	@Nullable
	private static IAnalyticsAppScreen getCurrentAnalyticsContext(Context context) {
		REController controller = getController(context);
		if (controller == null) {
			return null;
		} else {
			return controller.getCurrentAnalyticsContext();
		}
	}

	public static Uri getFileProviderUri(@NonNull Context context, @NonNull File file) {
		// Before Android N a plain file URI is used; from N on, FileProvider is needed to share
		// files, and the authority built from the package name must match the provider declared in
		// the manifest.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
			return Uri.fromFile(file);
		} else {
			String packageName = REAppConstants.getAppPackageName(context);
			return FileProvider.getUriForFile(context, packageName + ".fileprovider", file);
		}
	}

	@NonNull
	public static AndroidImageLoaderUtils.RELoadableImage getIntegrationIcon(@NonNull IntegrationData data) {
		// Uses the generic integration icon when the integration has no image URL.
		return getIntegrationIcon(data, null);
	}

	@NonNull
	public static AndroidImageLoaderUtils.RELoadableImage getIntegrationIcon(@NonNull IntegrationData data, @DrawableRes @Nullable Integer defIconRes) {
		// A null or empty image URL falls back to the given drawable, or the generic icon when
		// none is given.
		if (Utils.isStringNullOrEmpty(data.img_url)) {
			int icon = defIconRes == null
					? R.drawable.flat_icon_integration // default
					: defIconRes;
			return new AndroidImageLoaderUtils.RELoadableImage(icon);
		} else {
			return new AndroidImageLoaderUtils.RELoadableImage(data.img_url);
		}
	}
	
	
	public static boolean isCampusSecurityFeatureAvailable(@NonNull REController controller) {
		AppConfiguration appConfiguration = controller.getModel().getSchoolInfo().getAppConfiguration();
		
		// All three must hold: a V2 security service, an app configuration, and a featured
		// security tile in it.
		return controller.getModel().getSchoolInfo().getSchoolSecurityServiceV2() != null && appConfiguration != null && appConfiguration.hasFeaturedSecurityTile();
	}
	
	
	public static boolean isScanFeatureAvailable(@NonNull REController controller) {
		// Scanning is tied to the school's attendance setting.
		return controller.getModel().getSchoolInfo().isAttendanceEnabled();
	}
	
	/**
	 * Reports the local path of the file for the URL through the callback, or null when the
	 * download directory is unavailable or the download fails.
	 */
	public void downloadOrGetCacheFileForUrl(String url, String type, final Callback<String> _callback) {
		File publicDirectory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
		// The directory is created when missing; if that fails the callback gets null.
		if (!publicDirectory.isDirectory() && !publicDirectory.mkdirs()) {
			_callback.result(null);
			return;
		}

		String md5 = Utils.stringToMD5(url);
		// The name is the app name, a dash, the digest string Utils.stringToMD5 returns for the
		// URL, then type as given; no dot is added, so type must carry its own, for example
		// ".pdf".
		final String downloadedFileAbsPath = publicDirectory + File.separator + REAppConstants.getAppName(mainActivity) + "-" + md5 + type;

		// A file already at that path is returned at once and nothing is downloaded.
		if (new File(downloadedFileAbsPath).exists()) {
			_callback.result(downloadedFileAbsPath);
			return;
		}

		final DownloadManager dm = (DownloadManager) mainActivity.getSystemService(Context.DOWNLOAD_SERVICE);
		DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
		if (dm == null) return;
		// The id returned by enqueue is how the receiver tells this download's broadcasts apart.
		final long enqueue = dm.enqueue(request);
		BroadcastReceiver receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {

				// If the target file exists by the time any broadcast arrives, it is reported and
				// the receiver removes itself.
				if (new File(downloadedFileAbsPath).exists()) {
					_callback.result(downloadedFileAbsPath);
					mainActivity.unregisterReceiver(this);
					return;
				}

				String action = intent.getAction();
				// A broadcast without an id extra reads as 0 and is ignored, as are completions of
				// other downloads.
				if (intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0) == enqueue) {
					if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)) {

						DownloadManager.Query query = new DownloadManager.Query();
						query.setFilterById(enqueue);
						Cursor c = dm.query(query);
						// The query by this id returns at most one row; an empty cursor means no
						// callback but still unregisters below.
						if (c.moveToFirst()) {
							boolean copied = false;
							int status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
							if (DownloadManager.STATUS_SUCCESSFUL == status) {
								// The download manager stores the file at its own local URI; its
								// content is copied to the target path in 2048-byte chunks.
								String uriString = c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
								InputStream is = null;
								FileOutputStream os = null;
								try {
									is = mainActivity.getContentResolver().openInputStream(Uri.parse(uriString));
									os = new FileOutputStream(new File(downloadedFileAbsPath));
									int count;
									byte[] buffer = new byte[2048];
									while ((count = is.read(buffer)) != -1) {
										os.write(buffer, 0, count);
									}
									os.close();
									is.close();
									// The callback runs only after both streams are closed.
									_callback.result(downloadedFileAbsPath);
									copied = true;
								} catch (Throwable e) {
									e.printStackTrace();
									try {
										is.close();
									} catch (Throwable e1) {
										e1.printStackTrace();
									}
									try {
										os.close();
									} catch (Throwable e1) {
										e1.printStackTrace();
									}
								}
							}
							// A failed status or failed copy deletes any partial target file and
							// reports null.
							if (!copied) {
								new File(downloadedFileAbsPath).delete();
								_callback.result(null);
							}
						}

						// Unregisters after this download's completion is handled, whatever the
						// outcome.
						mainActivity.unregisterReceiver(this);
					}
				}
			}
		};
		// The receiver gets every download completion broadcast, which is why the id check above
		// is needed.
		mainActivity.registerReceiver(receiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));

	}
}

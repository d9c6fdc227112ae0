package com.jalladex.controller.service;

import android.app.Service;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.chat.AppController;
import app.school.cache.AppContext;
import app.school.cache.ServiceHub;
import app.ui.WhiteLabelConfig;

import com.jalladex.controller.mainactivity.MainActivity;
import com.jalladex.controller.service.map.MapManager;
import com.jalladex.controller.service.notification.NotificationMeta;
import com.jalladex.controller.service.permission.PermissionService;
import com.jalladex.controller.service.settings.SettingsService;
import com.jalladex.studentlifemobileapi.SLMAPIBridge;
import com.jalladex.studentlifemobileapi.SLMAPIWebServiceCaller;
import com.jalladex.studentlifemobileapi.resource.User;
import com.jalladex.utils.threading.NamedThread;

/**
 * The app's long-lived service: started and bound by MainActivity, it owns the data client, the
 * session, the settings, the cached model and the background managers (analytics upload, push
 * registration, notification center, academic accounts, schedule, location), so they outlive the
 * activity.
 */
public class REService extends Service {

	public class LocalServiceBinder extends Binder {
		public REService getService() {
			return REService.this;
		}
	}

	private final IBinder binder = new LocalServiceBinder();

	/** Background queue of the service's own managers. */
	final NamedThread executor = new NamedThread("REService - Tasks");

	SLMAPIWebServiceCaller apiClient;
	private SLMAPIBridge bridge;

	private SettingsStore settingsManager;
	AppContext model;
	UserService sessionManager;
	private AppService academicAccountManager;
	private PushService notificationCenterManager;
	private EventUploader eventUploader;
	private FcmRegistrationManager fcmRegistrationManager;
	private SettingsService scheduleManager;
	private PermissionService permissionService;
	private MapManager mapManager;
	private ServiceComponent[] components;
	private final ActivityStateTracker activityStateTracker = new ActivityStateTracker();

	@Nullable
	private MainActivity mainActivity = null;

	/** The service while it runs in this process (main thread only), for the push messaging service. */
	@Nullable
	static REService running = null;

	@Override
	public void onCreate() {
		super.onCreate();
		// Set first. The network callback compares against it, so a post that lands after
		// onDestroy (which clears it) does nothing.
		running = this;

		// The client comes before the managers because UserService's constructor already sets the
		// stored session id on it.
		apiClient = new SLMAPIWebServiceCaller(WhiteLabelConfig.getApiUrl(this), WhiteLabelConfig.getApiKey(this), WhiteLabelConfig.getClientId(this));
		apiClient.setAppVersionCode(WhiteLabelConfig.getVersionCode(this));
		bridge = new SLMAPIBridge(apiClient);

		// Settings first: the model and the session read them while loading.
		settingsManager = new SettingsStore(this);
		settingsManager.load();
		model = new AppContext(this);
		sessionManager = new UserService(this);
		permissionService = new PermissionService(this);
		mapManager = new MapManager(this);
		academicAccountManager = new AppService(this);
		notificationCenterManager = new PushService(this);
		eventUploader = new EventUploader(this);
		fcmRegistrationManager = new FcmRegistrationManager(this);
		scheduleManager = new SettingsService(this);

		// Only these get the start, reconnect and logout hooks; the permission, map and schedule
		// managers are not in the list. They start only once all of them exist, so one may use
		// another in onStart.
		components = new ServiceComponent[] { sessionManager, academicAccountManager, notificationCenterManager, eventUploader, fcmRegistrationManager };
		for (ServiceComponent component : components)
			component.start();

		// Registered last, once components is filled, since the callback iterates it. The platform
		// also reports a network that is already up right after registration, so the components
		// get one onReconnected soon after start.
		ConnectivityManager connectivity = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		if (connectivity != null)
			connectivity.registerNetworkCallback(new NetworkRequest.Builder().addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET).build(), networkCallback);
	}

	/** Tells the managers when a network comes back, on the main thread. */
	private final ConnectivityManager.NetworkCallback networkCallback = new ConnectivityManager.NetworkCallback() {
		@Override
		public void onAvailable(@NonNull Network network) {
			// onAvailable arrives on a ConnectivityManager thread; the hooks run on the main
			// thread, and not at all once this service is destroyed or replaced.
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					if (running == REService.this)
						for (ServiceComponent component : components)
							component.onReconnected();
				}
			});
		}
	};

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// The intent is null when the system restarts the sticky service; such a start only keeps
		// it running.
		if (intent != null && PushMessagingService.ACTION_PUSH.equals(intent.getAction()) && intent.getExtras() != null)
			onPushReceived(intent.getExtras());
		else if (intent != null && PushMessagingService.ACTION_NEW_TOKEN.equals(intent.getAction()))
			fcmRegistrationManager.onNewToken(intent.getStringExtra(PushMessagingService.EXTRA_TOKEN));
		// Asks the system to recreate the service after killing it, with a null intent.
		return START_STICKY;
	}

	/**
	 * A push data message: the running app routes it (its pages may take it, else it is shown);
	 * without one it is shown as a system notification when the user allows it.
	 */
	private void onPushReceived(@NonNull Bundle data) {
		// Read once so the check and the call use the same activity.
		MainActivity activity = mainActivity;
		AppController controller = activity == null ? null : activity.getController();
		if (controller != null)
			controller.handleNotification(0, data, false);
		else if (shouldDisplayNotification(data))
			NotificationHelper.showNotificationFromBundle(this, data);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public void onDestroy() {
		// Cleared first so network callbacks already posted skip their work.
		running = null;
		ConnectivityManager connectivity = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		if (connectivity != null)
			connectivity.unregisterNetworkCallback(networkCallback);
		mapManager.removeAllUpdates();
		executor.quit();
		super.onDestroy();
	}

	public void setMainActivity(@Nullable MainActivity mainActivity) {
		this.mainActivity = mainActivity;
	}

	@Nullable
	public MainActivity getMainActivity() {
		return mainActivity;
	}

	/**
	 * Drops what belongs to the signed-out user: the session, the cached model, the user's
	 * settings, what the managers keep for the user and the notifications shown for them.
	 */
	public void resetState() {
		// The session goes first, so the sign-out request is sent before the model and settings
		// are dropped. sessionManager is also in components, where its onUserLogout is the base
		// no-op.
		sessionManager.logOut();
		model.onUserLogout();
		settingsManager.reset();
		for (ServiceComponent component : components)
			component.onUserLogout();
		NotificationHelper.cancelAllForService(this);
	}

	/**
	 * A push is shown as a system notification only when the signed-in user's notification
	 * switches (kept by the web service) allow its kind; without a user only the types that need
	 * none are shown.
	 */
	public boolean shouldDisplayNotification(@NonNull Bundle data) {
		NotificationMeta meta = new NotificationMeta(data);
		User user = sessionManager.getCurrentUser();
		// Without a signed-in user there are no switches to read.
		if (user == null)
			return NotificationMeta.SUPPORTED_TYPES.contains(meta.type);
		// The global switch overrides every per-kind switch.
		if (!user.global_notify)
			return false;
		if (meta.type == -1)
			return user.chat_notify;
		if (meta.type >= 1 && meta.type <= 4)
			return user.campus_wall_notify;
		if (meta.type >= 5 && meta.type <= 8)
			return user.group_wall_notify;
		if (meta.type == 301 || meta.type == 302)
			return user.announcement_notify;
		// Any other type is shown once the global switch is on.
		return true;
	}

	@Nullable
	public String getFcmRegistrationId() {
		return fcmRegistrationManager.getRegistrationId();
	}

	@Nullable
	public Integer getSchoolId() {
		return sessionManager.getSchoolId();
	}

	/**
	 * -1 when nobody is signed in.
	 */
	public int getUserId() {
		return sessionManager.getUserId();
	}

	@NonNull
	public SLMAPIWebServiceCaller getWebServiceCaller() {
		return apiClient;
	}

	@NonNull
	public SLMAPIBridge getWsAPIBridge() {
		return bridge;
	}

	/** The model as its implementation, for the service's managers that announce changes. */
	public AppContext getNotifier() {
		return model;
	}

	public UserService getSessionManager() {
		return sessionManager;
	}

	public SettingsService getScheduleManager() {
		return scheduleManager;
	}

	public SettingsStore getSettingsManager() {
		return settingsManager;
	}

	/**
	 * The same object as getNotifier, typed as ServiceHub.
	 */
	public ServiceHub getModel() {
		return model;
	}

	public AppService getAcademicAccountManager() {
		return academicAccountManager;
	}

	public PushService getNotificationCenterManager() {
		return notificationCenterManager;
	}

	public EventUploader getEventUploader() {
		return eventUploader;
	}

	public PermissionService getPermissionService() {
		return permissionService;
	}

	public MapManager getMapManager() {
		return mapManager;
	}

	public ActivityStateTracker getActivityStateTracker() {
		return activityStateTracker;
	}

	/** Remembers when the activity last went to the background. */
	public static class ActivityStateTracker {
		/**
		 * -1 until the activity has been paused once.
		 */
		private long lastPausedMillis = -1;

		public void onActivityPaused() {
			lastPausedMillis = System.currentTimeMillis();
		}

		public long getLastPausedMillis() {
			return lastPausedMillis;
		}
	}
}

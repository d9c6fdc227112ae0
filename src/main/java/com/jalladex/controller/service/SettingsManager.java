/*
 * Keeps the app's settings in memory and saves them all as one JSON object in settings.json under
 * the app's files directory. onCreate loads the file once, and each setter updates its field and
 * then rewrites the whole file. Changes to the system calendar sync sets and to the selected
 * school persona also notify listeners through the shared fireer. Id collections are synchronized
 * sets whose getters hand out sorted copies. System calendar ids are restored only when the
 * permission checked in readSettings is granted; otherwise their stored strings are carried
 * through to later writes.
 */
package com.jalladex.controller.service;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.jalladex.REAppConstants;
import com.jalladex.controller.REPermissionManager;
import com.jalladex.controller.service.settings.RESettingsFireer;
import com.jalladex.controller.service.settings.RESettingsListener;
import com.jalladex.studentlifemobileapi.resource.AbstractResource;
import com.jalladex.studentlifemobileapi.resource.Client;
import com.jalladex.studentlifemobileapi.resource.SchoolPersona;
import com.jalladex.studentlifemobileapi.resource.factory.ResourceFactory;
import com.jalladex.utils.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.json.JSONObject;

public class SettingsManager {
	
	/**
	 * Resolved against context.getFilesDir() each time; readSettings and writeSettings rebuild the
	 * same path.
	 */
	private final static String SETTINGS_FILENAME = "settings.json";
	
	/**
	 * JSON keys. The id sets are saved as single strings built by Utils.objectCollectionToString
	 * and parsed back by the Utils.stringTo...List helpers. The persona and sandbox client are
	 * saved as nested JSON text.
	 */
	private final static String KEY_SOURCE_SYSTEM_CAL_IDS = "sourceSystemCalIds";
	private final static String KEY_DEST_SYSTEM_CAL_IDS = "destSystemCalIds";
	private final static String KEY_START_DEV_CONSOLE_ON_APP_LAUNCH = "startDevConsoleOnAppLaunch";
	private final static String KEY_KEEP_COOKIES = "keepCookies";
	private final static String KEY_SELECTED_SCHOOL_PERSONA = "selectedSchoolPersona";
	private final static String KEY_NOTIFICATION_SYSTEM_DEFAULT = "notificationSystemDefault";
	private final static String KEY_NOTIFICATION_VIBRATE = "notificationVibrate";
	private final static String KEY_NOTIFICATION_SOUND = "notificationSound";
	private final static String KEY_NOTIFICATION_USE_LED = "notificationUseLED";
	private final static String KEY_NOTIFICATION_LED_COLOR = "notificationLEDColor";
	private final static String KEY_NOTIFICATION_LED_FREQUENCY = "notificationLEDFrequency";
	private final static String KEY_INTEGRATION_DEV_ENV_FOR_DEV_USER = "integrationDevEnvForDevUser";
	private final static String KEY_SANDBOX_CLIENT_DATA = "sandboxClientData";
	private final static String KEY_WEEK_VIEW_MODE = "weekViewMode";
	private final static String KEY_FAVORITES_WELCOME_MESSAGE_SEEN = "favoritesWelcomeMessageSeen";
	private final static String KEY_UNCHECKED_CALENDAR_IDS = "uncheckedCalendarIds";
	private final static String KEY_ONBOARDING_TODO_USER_IDS = "onBoardingTodoUserIds";
	private final static String KEY_ONBOARDING_PICTURE_DONE_USER_IDS = "onBoardingPictureDoneUserIds";
	
	public final static String SYSTEM_CALENDAR_ID_PREFIX = "SYSTEM-";
	public final static String MY_EVENTS_DEST_CALENDAR_ID = "MY_EVENTS";
	public final static String MY_EXAMS_DEST_CALENDAR_ID = "MY_EXAMS";
	public final static String MY_TODOS_DEST_CALENDAR_ID = "MY_TODOS";
	
	/**
	 * Readers and writers lock on the set itself, so a getter cannot copy it halfway through the
	 * clear-then-addAll in setSourceSystemCalendarIds.
	 */
	@NonNull
	private final Set<Long> sourceSystemCalendarIds = Collections.synchronizedSet(new TreeSet<Long>()); // synchronized for the readers
	@NonNull
	private final Set<String> destinationSystemCalendarIds = Collections.synchronizedSet(new TreeSet<String>()); // synchronized for the readers
	/**
	 * Non-null only after readSettings ran without the permission. Every method that changes the
	 * matching set resets it to null, and from then on writeSettings saves the set's contents
	 * instead.
	 */
	@Nullable
	private String heldSourceSystemCalIds = null; // stored value kept while the ids are not restored
	@Nullable
	private String heldDestSystemCalIds = null; // stored value kept while the ids are not restored
	private final Context context;
	private final RESettingsFireer fireer;
	
	private boolean startDevConsoleOnAppLaunch;
	private boolean keepCookies; // false by default
	
	private boolean notificationSystemDefault;
	private boolean notificationVibrate;
	private boolean notificationSound;
	private boolean notificationUseLED;
	
	/**
	 * Stored exactly as given, with no range check. readSettings uses 0 and 1 when the keys are
	 * absent.
	 */
	private int notificationLEDColor;
	private int notificationLEDFrequency;
	
	@Nullable
	private SchoolPersona selectedSchoolPersona;
	
	private boolean integrationDevEnvForDevUser = false;
	
	private boolean weekViewMode = false;
	
	private boolean hasSeenFavoritesWelcomeMessage = false;
	
	/**
	 * The sets below are only ever added to or removed from one element at a time, apart from the
	 * bulk load in readSettings.
	 */
	@NonNull
	private final Set<String> uncheckedCalendarIds = Collections.synchronizedSet(new TreeSet<String>()); // synchronized for the readers
	
	@NonNull
	private final Set<Integer> obTodoUserIds = Collections.synchronizedSet(new TreeSet<Integer>()); // synchronized for the readers
	
	@NonNull
	private final Set<Integer> obPictureDoneUserIds = Collections.synchronizedSet(new TreeSet<Integer>()); // synchronized for the readers
	
	@Nullable
	private Client sandboxClientData = null;
	
	/**
	 * Loads nothing. Until onCreate runs, fields hold Java defaults, not the read defaults. For
	 * example, notificationUseLED is false here but becomes true after onCreate if the key is
	 * missing.
	 */
	public SettingsManager(Context context) {
		this.context = context;
		this.fireer = new RESettingsFireer();
	}
	
	private void readSettings() {
		// Starts empty so a missing or unreadable file falls through to the defaults below.
		JSONObject json = new JSONObject();
		
		String filePath = context.getFilesDir().getAbsolutePath() + File.separator + SETTINGS_FILENAME;
		FileInputStream fis = null;
		try {
			// The inner catch swaps any open or parse failure for an empty object. The outer catch
			// only sees a failure from close().
			try {
				fis = new FileInputStream(new File(filePath));
				String size = Utils.streamContentToString(fis);
				
				json = new JSONObject(size);
			} catch (Throwable t) {
				json = new JSONObject();
			} finally {
				if (fis != null) {
					fis.close();
				}
			}
		} catch (Throwable t) {
			t.printStackTrace();
		}
		
		
		// Without this permission both system calendar sets stay empty. The stored strings are
		// held instead, so writeSettings keeps ids saved earlier until the sets are changed.
		if (REPermissionManager.hasPermission(context, 4)) { // system calendar ids are only restored with this permission
			try {
				List<Long> systemCalIds = Utils.stringToLongsList(Utils.getJSONOptionalString(json, KEY_SOURCE_SYSTEM_CAL_IDS, ""));
				sourceSystemCalendarIds.addAll(systemCalIds);
			} catch (Throwable t) {
				t.printStackTrace();
			}
			
			try {
				List<String> destinationSystemCalIds = Utils.stringToStringList(Utils.getJSONOptionalString(json, KEY_DEST_SYSTEM_CAL_IDS, ""));
				destinationSystemCalendarIds.addAll(destinationSystemCalIds);
			} catch (Throwable t) {
				t.printStackTrace();
			}
		} else {
			heldSourceSystemCalIds = Utils.getJSONOptionalString(json, KEY_SOURCE_SYSTEM_CAL_IDS, "");
			heldDestSystemCalIds = Utils.getJSONOptionalString(json, KEY_DEST_SYSTEM_CAL_IDS, "");
		}
		
		// The last argument is the value used when the key is absent. Because json is empty after
		// a failed read, every field then takes these defaults.
		startDevConsoleOnAppLaunch = Utils.getJSONOptionalBoolean(json, KEY_START_DEV_CONSOLE_ON_APP_LAUNCH, false);
		keepCookies = Utils.getJSONOptionalBoolean(json, KEY_KEEP_COOKIES, false);
		
		// writeSettings saves a null persona as "", so an empty value leaves the field untouched.
		// A parse failure also leaves the previous value in place.
		String selectedSchoolPersonaStr = Utils.getJSONOptionalString(json, KEY_SELECTED_SCHOOL_PERSONA, null);
		if ( ! Utils.isStringNullOrEmpty(selectedSchoolPersonaStr)) {
			try {
				selectedSchoolPersona = ResourceFactory.createResourceFromJSON(SchoolPersona.class, selectedSchoolPersonaStr);
			} catch (Throwable t) {
				t.printStackTrace();
			}
		}
		
		// Only the system-default and LED flags default to true. Vibrate and sound default to
		// false.
		notificationSystemDefault = Utils.getJSONOptionalBoolean(json, KEY_NOTIFICATION_SYSTEM_DEFAULT, true);
		notificationVibrate = Utils.getJSONOptionalBoolean(json, KEY_NOTIFICATION_VIBRATE, false);
		notificationSound = Utils.getJSONOptionalBoolean(json, KEY_NOTIFICATION_SOUND, false);
		notificationUseLED = Utils.getJSONOptionalBoolean(json, KEY_NOTIFICATION_USE_LED, true);
		
		notificationLEDColor = Utils.getJSONOptionalInteger(json, KEY_NOTIFICATION_LED_COLOR, 0);
		notificationLEDFrequency = Utils.getJSONOptionalInteger(json, KEY_NOTIFICATION_LED_FREQUENCY, 1);
		
		integrationDevEnvForDevUser = Utils.getJSONOptionalBoolean(json, KEY_INTEGRATION_DEV_ENV_FOR_DEV_USER, false);
		
		// Same pattern as the persona: an empty value or a bad parse keeps sandbox mode off,
		// unless a client was already set.
		String sandboxClientDataStr = Utils.getJSONOptionalString(json, KEY_SANDBOX_CLIENT_DATA, null);
		if ( ! Utils.isStringNullOrEmpty(sandboxClientDataStr)) {
			try {
				sandboxClientData = new Client(sandboxClientDataStr);
			} catch (Throwable t) {
				t.printStackTrace();
			}
		}
		
		weekViewMode = Utils.getJSONOptionalBoolean(json, KEY_WEEK_VIEW_MODE, false);
		
		hasSeenFavoritesWelcomeMessage = Utils.getJSONOptionalBoolean(json, KEY_FAVORITES_WELCOME_MESSAGE_SEEN, false);
		
		// Each list is parsed in its own try, so one malformed value does not stop the others from
		// loading. addAll merges into the current contents rather than replacing them.
		try {
			String uncheckedCalendarIdsList = Utils.getJSONOptionalString(json, KEY_UNCHECKED_CALENDAR_IDS, "");
			uncheckedCalendarIds.addAll(Utils.stringToStringList(uncheckedCalendarIdsList));
		} catch (Throwable t) {
			t.printStackTrace();
		}
		
		try {
			String obTodoUserIdList = Utils.getJSONOptionalString(json, KEY_ONBOARDING_TODO_USER_IDS, "");
			obTodoUserIds.addAll(Utils.stringToIntegersList(obTodoUserIdList));
		} catch (Throwable t) {
			t.printStackTrace();
		}
		
		try {
			String obPictureDoneUserIdList = Utils.getJSONOptionalString(json, KEY_ONBOARDING_PICTURE_DONE_USER_IDS, "");
			obPictureDoneUserIds.addAll(Utils.stringToIntegersList(obPictureDoneUserIdList));
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}
	
	/**
	 * Rebuilds the full object from the current fields, writing every key each time, then
	 * overwrites the file. Errors are only printed, so an in-memory change stays in effect even if
	 * saving it failed.
	 */
	private void writeSettings() {
		String filePath = context.getFilesDir().getAbsolutePath() + File.separator + SETTINGS_FILENAME;
		JSONObject json = new JSONObject();
		
		try {
			// The held string wins while it is non-null. This keeps ids saved earlier from being
			// replaced by the empty set that is all that exists without the permission.
			json.put(KEY_SOURCE_SYSTEM_CAL_IDS, heldSourceSystemCalIds != null ? heldSourceSystemCalIds : Utils.objectCollectionToString(sourceSystemCalendarIds));
			json.put(KEY_DEST_SYSTEM_CAL_IDS, heldDestSystemCalIds != null ? heldDestSystemCalIds : Utils.objectCollectionToString(destinationSystemCalendarIds));
			json.put(KEY_START_DEV_CONSOLE_ON_APP_LAUNCH, startDevConsoleOnAppLaunch);
			json.put(KEY_KEEP_COOKIES, keepCookies);
			// "" for null matches the isStringNullOrEmpty check in readSettings, so the round trip
			// restores null.
			json.put(KEY_SELECTED_SCHOOL_PERSONA, selectedSchoolPersona == null ? "" : AbstractResource.toJSONObject(selectedSchoolPersona).toString());
			json.put(KEY_NOTIFICATION_SYSTEM_DEFAULT, notificationSystemDefault);
			json.put(KEY_NOTIFICATION_VIBRATE, notificationVibrate);
			json.put(KEY_NOTIFICATION_SOUND, notificationSound);
			json.put(KEY_NOTIFICATION_USE_LED, notificationUseLED);
			json.put(KEY_NOTIFICATION_LED_COLOR, notificationLEDColor);
			json.put(KEY_NOTIFICATION_LED_FREQUENCY, notificationLEDFrequency);
			json.put(KEY_INTEGRATION_DEV_ENV_FOR_DEV_USER, integrationDevEnvForDevUser);
			json.put(KEY_SANDBOX_CLIENT_DATA, sandboxClientData == null ? "" : AbstractResource.toJSONObject(sandboxClientData).toString());
			json.put(KEY_WEEK_VIEW_MODE, weekViewMode);
			json.put(KEY_FAVORITES_WELCOME_MESSAGE_SEEN, hasSeenFavoritesWelcomeMessage);
			json.put(KEY_UNCHECKED_CALENDAR_IDS, Utils.objectCollectionToString(uncheckedCalendarIds));
			json.put(KEY_ONBOARDING_TODO_USER_IDS, Utils.objectCollectionToString(obTodoUserIds));
			json.put(KEY_ONBOARDING_PICTURE_DONE_USER_IDS, Utils.objectCollectionToString(obPictureDoneUserIds));
			
			Utils.writeBytesToFile(filePath, json.toString().getBytes());
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}
	
	
	/**
	 * Must run before the getters reflect saved values.
	 */
	public void onCreate() {
		readSettings();
	}
	
	/**
	 * Each call below rewrites the file. Listeners get the calendar-sync event twice, once from
	 * the clear and once from setSourceSystemCalendarIds. They get the persona event only if a
	 * persona was selected.
	 */
	public void onUserLogout() {
		setSelectedSchoolPersona(null);
		setHasSeenFavoritesWelcomeMessage(false);

		clearDestinationSystemCalendarId();
		setSourceSystemCalendarIds(new TreeSet<Long>());
	}
	
	public void clearDestinationSystemCalendarId() {
		synchronized (destinationSystemCalendarIds) {
			destinationSystemCalendarIds.clear();
			// Dropping the held string makes the empty set be written, even when ids were held
			// because the permission was missing.
			heldDestSystemCalIds = null;
			writeSettings();
		}
		// Fired after the lock is released, so listeners that call the getters do not run while
		// holding it.
		fireer.systemCalendarsSyncSettingsChanged();
	}
	
	/**
	 * Adding an id already present leaves the set unchanged, but the file is still rewritten.
	 */
	public void addDestinationSystemCalendarId(@NonNull String destinationSystemCalendarId) {
		synchronized (destinationSystemCalendarIds) {
			destinationSystemCalendarIds.add(destinationSystemCalendarId);
			heldDestSystemCalIds = null;
			writeSettings();
		}
	}
	
	public void removeDestinationSystemCalendarId(@NonNull String destinationSystemCalendarId) {
		synchronized (destinationSystemCalendarIds) {
			destinationSystemCalendarIds.remove(destinationSystemCalendarId);
			heldDestSystemCalIds = null;
			writeSettings();
		}
		fireer.systemCalendarsSyncSettingsChanged();
	}
	
	@NonNull
	public Set<String> getDestinationSystemCalendarIds() {
		synchronized (destinationSystemCalendarIds) {
			// A sorted copy, so callers can iterate it without holding the lock and cannot alter
			// the stored set.
			return new TreeSet<>(destinationSystemCalendarIds);
		}
	}
	
	
	/**
	 * Replaces the contents wholesale rather than merging. For example, {1, 2} followed by
	 * set({3}) leaves {3}. The elements are copied in, so later changes to the caller's set have
	 * no effect here.
	 */
	public void setSourceSystemCalendarIds(@NonNull Set<Long> sourceSystemCalendarIds) {
		synchronized (this.sourceSystemCalendarIds) {
			this.sourceSystemCalendarIds.clear();
			this.sourceSystemCalendarIds.addAll(sourceSystemCalendarIds);
			heldSourceSystemCalIds = null;
		}
		// Runs after the lock is released. The write reads the set through its synchronized
		// wrapper.
		writeSettings();
		fireer.systemCalendarsSyncSettingsChanged();
	}
	
	@NonNull
	public Set<Long> getSourceSystemCalendarIds() {
		synchronized (sourceSystemCalendarIds) {
			return new TreeSet<>(sourceSystemCalendarIds);
		}
	}
	
	
	public boolean isStartDevConsoleOnAppLaunch() {
		return startDevConsoleOnAppLaunch;
	}
	
	public void setStartDevConsoleOnAppLaunch(boolean startDevConsoleOnAppLaunch) {
		this.startDevConsoleOnAppLaunch = startDevConsoleOnAppLaunch;
		writeSettings();
	}
	
	public boolean isKeepCookies() {
		return keepCookies;
	}
	
	public void setKeepCookies(boolean keepCookies) {
		this.keepCookies = keepCookies;
		writeSettings();
	}
	
	@Nullable
	public SchoolPersona getSelectedSchoolPersona() {
		return selectedSchoolPersona;
	}
	
	@Nullable
	public Integer getSelectedSchoolPersonaId() {
		// Returns null when no persona is selected, not a placeholder id.
		return selectedSchoolPersona == null ? null : selectedSchoolPersona.id;
	}
	
	public boolean isCurrentSchoolPersonaVisitor() {
		// Example: login_requirement 0 gives visitor true; -1 also gives true; any other value, or
		// no persona, gives false.
		return selectedSchoolPersona != null && (selectedSchoolPersona.login_requirement == -1 || selectedSchoolPersona.login_requirement == 0);
	}
	
	public boolean isCurrentSchoolPersonaLoginForbidden() {
		// Unlike the visitor check, having no persona counts as forbidden. So -1 gives true for
		// both checks, and 0 gives visitor true but forbidden false.
		return selectedSchoolPersona == null || selectedSchoolPersona.login_requirement == -1;
	}
	
	public void setSelectedSchoolPersona(@Nullable SchoolPersona selectedSchoolPersona) {
		// Computed before the assignment. The file is written either way, but listeners are told
		// only when the value differs.
		boolean hasChanged = ! Utils.isObjectsEqual(this.selectedSchoolPersona, selectedSchoolPersona);
		
		this.selectedSchoolPersona = selectedSchoolPersona;
		writeSettings();
		
		if (hasChanged) {
			fireer.selectedSchoolPersonaChanged();
		}
	}
	
	public boolean isNotificationSystemDefault() {
		return notificationSystemDefault;
	}
	
	public void setNotificationSystemDefault(boolean notificationSystemDefault) {
		this.notificationSystemDefault = notificationSystemDefault;
		writeSettings();
	}
	
	public boolean isNotificationVibrate() {
		return notificationVibrate;
	}
	
	public void setNotificationVibrate(boolean notificationVibrate) {
		this.notificationVibrate = notificationVibrate;
		writeSettings();
	}
	
	public boolean isNotificationSound() {
		return notificationSound;
	}
	
	public void setNotificationSound(boolean notificationSound) {
		this.notificationSound = notificationSound;
		writeSettings();
	}
	
	public boolean isNotificationUseLED() {
		return notificationUseLED;
	}
	
	public void setNotificationUseLED(boolean notificationUseLED) {
		this.notificationUseLED = notificationUseLED;
		writeSettings();
	}
	
	public int getNotificationLEDColor() {
		return notificationLEDColor;
	}
	
	public void setNotificationLEDColor(int notificationLEDColor) {
		this.notificationLEDColor = notificationLEDColor;
		writeSettings();
	}
	
	public int getNotificationLEDFrequency() {
		return notificationLEDFrequency;
	}
	
	public void setNotificationLEDFrequency(int notificationLEDFrequency) {
		this.notificationLEDFrequency = notificationLEDFrequency;
		writeSettings();
	}
	
	boolean isIntegrationDevEnv() {
		// Both the app-wide constant and the user's flag must be true. The flag alone is saved and
		// restored whatever the constant is.
		return REAppConstants.DEV_OPTIONS_ENABLED && isIntegrationDevEnvForDevUser();
	}
	
	public boolean isIntegrationDevEnvForDevUser() {
		return integrationDevEnvForDevUser;
	}
	
	public void setIntegrationDevEnvForDevUser(boolean integrationDevEnvForDevUser) {
		this.integrationDevEnvForDevUser = integrationDevEnvForDevUser;
		writeSettings();
	}
	
	public boolean isSandboxMode() {
		// Sandbox mode is not stored separately: setting the client data to null turns it off.
		return getSandboxClientData() != null;
	}
	
	@Nullable
	public Client getSandboxClientData() {
		return sandboxClientData;
	}
	
	public void setSandboxClientData(@Nullable Client sandboxClientConfig) {
		this.sandboxClientData = sandboxClientConfig;
		writeSettings();
	}
	
	public boolean isWeekViewMode() {
		return weekViewMode;
	}
	
	public void setWeekViewMode(boolean weekViewMode) {
		this.weekViewMode = weekViewMode;
		writeSettings();
	}
	
	public boolean hasSeenFavoritesWelcomeMessage() {
		return hasSeenFavoritesWelcomeMessage;
	}
	
	public void setHasSeenFavoritesWelcomeMessage(boolean hasSeenFavoritesWelcomeMessage) {
		this.hasSeenFavoritesWelcomeMessage = hasSeenFavoritesWelcomeMessage;
		writeSettings();
	}
	
	
	
	public void addRESettingsListener(RESettingsListener listener) {
		// Listeners are held by the fireer, which delivers the calendar-sync and persona events
		// raised above.
		fireer.addListener(listener);
	}
	
	public void removeRESettingsListener(RESettingsListener listener) {
		fireer.removeListener(listener);
	}
	
	/**
	 * The lock covers only the set change. The file write follows after it is released, as in the
	 * other id setters.
	 */
	public void addUncheckedCalendarId(@Nullable String id) {
		synchronized (uncheckedCalendarIds) {
			uncheckedCalendarIds.add(id);
		}
		writeSettings();
	}
	
	public void removeUncheckedCalendarId(@Nullable String id) {
		synchronized (uncheckedCalendarIds) {
			uncheckedCalendarIds.remove(id);
		}
		writeSettings();
	}
	
	@NonNull
	public Set<String> getUncheckedCalendarIds() {
		synchronized (uncheckedCalendarIds) {
			return new TreeSet<>(uncheckedCalendarIds);
		}
	}
	

	@NonNull
	public Set<Integer> getOBTodoUserIds() {
		synchronized (obTodoUserIds) {
			return new TreeSet<>(obTodoUserIds); // returning a copy for external threadsafetiness
		}
	}

	/**
	 * Adding an id already present still rewrites the file.
	 */
	public void addOBTodoUserId(int userId) {
		synchronized (obTodoUserIds) {
			obTodoUserIds.add(userId);
		}
		writeSettings();
	}

	public void removeOBTodoUserId(int userId) {
		// Removing a user from the to-do set also drops them from the picture-done set. Because
		// both removals save, the file is written twice.
		removeOBPictureDoneUserIds(userId); // ensuring it's both removed at once
		synchronized (obTodoUserIds) {
			obTodoUserIds.remove(userId);
		}
		writeSettings();
	}

	@NonNull
	public Set<Integer> getOBPictureDoneUserIds() {
		synchronized (obPictureDoneUserIds) {
			return new TreeSet<>(obPictureDoneUserIds); // returning a copy for external threadsafetiness
		}
	}
	
	/**
	 * No check that the user is in the to-do set. The two sets are only linked on removal.
	 */
	public void addOBPictureDoneUserIds(int userId) {
		synchronized (obPictureDoneUserIds) {
			obPictureDoneUserIds.add(userId);
		}
		writeSettings();
	}
	
	/**
	 * Private, so it is reached only through removeOBTodoUserId. It saves on its own before the
	 * to-do removal's save.
	 */
	private void removeOBPictureDoneUserIds(int userId) {
		synchronized (obPictureDoneUserIds) {
			obPictureDoneUserIds.remove(userId);
		}
		writeSettings();
	}
	
	
}

/*
 * Keeps the app's user settings in memory and mirrors them to a settings.json file in the app's
 * private files directory. load reads the file once into the fields. After that, every setter
 * changes its value and then saveSettings rewrites the whole file from all fields, and some
 * setters also tell registered ServiceListeners through the shared notifier. The id sets are
 * synchronized sets, and their getters hand out sorted copies. The two calendar id sets are
 * restored only when PermissionHelper grants permission 4; otherwise the stored strings are held
 * and written back unchanged until those sets are edited.
 */
package com.jalladex.controller.service;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.jalladex.controller.service.events.ServiceListener;
import com.jalladex.controller.service.events.ServiceNotifier;
import com.jalladex.studentlifemobileapi.resource.AbstractResource;
import com.jalladex.studentlifemobileapi.resource.Client;
import com.jalladex.studentlifemobileapi.resource.SchoolPersona;
import com.jalladex.studentlifemobileapi.resource.factory.ResourceFactory;
import com.jalladex.utils.GeneralUtils;

import app.ui.WhiteLabelConfig;
import app.permission.PermissionHelper;

import java.io.File;
import java.io.FileInputStream;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.json.JSONObject;

public class SettingsStore {

    // This class contains a copy of the user's settings, loaded once from settings.json, includes:
    // - Selected School Persona
    // - Source Calendar Ids (from Student Life)
    // - Dest Calendar Ids (into the device calendars)
    // - Start Dev Console on App Launch
    // - Keep Cookies
    // - Week View Mode

    @SuppressWarnings("CanBeFinal")
    private boolean startDevConsole;
    /**
     * Neither flag has an initializer, so both are false until loadSettings reads them from the
     * file.
     */
    @SuppressWarnings("CanBeFinal")
    private boolean keepCookies;

    /**
     * null means no persona is selected. saveSettings stores that as an empty string, which
     * loadSettings skips, so the field stays null after a reload.
     */
    @Nullable
    private SchoolPersona schoolPersona;

    /**
     * The TreeSet keeps ids sorted ascending with no duplicates. The synchronized wrapper covers
     * single calls, while copying and multi-step edits lock on the set itself.
     */
    @NonNull
    private final Set<Long> sourceCalendarIds = Collections.synchronizedSet(new TreeSet<Long>());

    /**
     * Same locking rule as sourceCalendarIds, but these ids are strings and sort as text, so "10"
     * comes before "9".
     */
    @NonNull
    private final Set<String> destCalendarIds = Collections.synchronizedSet(new TreeSet<String>());

    @Nullable
    private String heldSourceCalendarIds = null; // stored value kept while the ids are not restored
    @Nullable
    private String heldDestCalendarIds = null; // stored value kept while the ids are not restored

    // Integration
    private boolean integrationDevEnv = false;

    // Week View Mode
    private boolean weekViewMode = false;

    // Notifications: system defaults, or own vibration, sound and LED (colour, blink frequency)
    private boolean notificationSystemDefault = true;
    /**
     * loadSettings uses these same values as its defaults for missing keys, so a changed default
     * has to be changed there too.
     */
    private boolean notificationVibrate = false;
    private boolean notificationSound = false;
    private boolean notificationUseLED = true;
    private int notificationLEDColor = 0;
    private int notificationLEDFrequency = 1;

    // Favorites
    private boolean favoritesWelcomeSeen = false;

    // Calendars
    @NonNull
    private final Set<String> uncheckedCalendarIds = Collections.synchronizedSet(new TreeSet<String>());

    /**
     * A non-null client turns on sandbox mode through isSandboxMode. It is saved as the client's
     * JSON string and rebuilt with new Client(...) by loadSettings.
     */
    @Nullable
    private Client sandboxClient = null;

    // Onboarding: users still to go through it, and those who already added a profile picture
    @NonNull
    private final Set<Integer> obTodoUserIds = Collections.synchronizedSet(new TreeSet<Integer>());
    /**
     * Entries are added by addOBPictureDoneUserIds and leave only through removeOBTodoUserId.
     */
    @NonNull
    private final Set<Integer> obPictureDoneUserIds = Collections.synchronizedSet(new TreeSet<Integer>());

    /**
     * Supplies the files directory for settings.json and is passed to PermissionHelper when
     * loading.
     */
    private final Context context;
    private final ServiceNotifier notifier;

    /**
     * The constructor does not read the file. Until load is called, every field holds its initial
     * default, and a setter called before load would overwrite settings.json with those defaults,
     * because saveSettings writes every field.
     */
    public SettingsStore(Context context) {
        this.context = context;
        notifier = new ServiceNotifier();
    }

    /**
     * Loaded ids are added to the sets without clearing them first, so running load more than once
     * merges the stored ids into what the sets already hold.
     */
    public void load() {
        loadSettings();
    }

    public void addListener(ServiceListener listener) {
        notifier.addListener(listener);
    }

    public void removeListener(ServiceListener listener) {
        notifier.removeListener(listener);
    }

    @Nullable
    public SchoolPersona getSelectedSchoolPersona() {
        return schoolPersona;
    }

    // Login requirement values: -1 no login required, 0 login optional
    public boolean isCurrentSchoolPersonaVisitor() {
        // The field is read once into a local, so both checks below test the same persona even if
        // another thread replaces it in between.
        SchoolPersona schoolPersona = this.schoolPersona;
        // Example: login_requirement 1 gives false, and having no selected persona also gives
        // false.
        return  schoolPersona != null
                && ( schoolPersona.login_requirement == -1
                    || schoolPersona.login_requirement == 0);
    }

    public boolean isCurrentSchoolPersonaLoginForbidden() {
        SchoolPersona schoolPersona = this.schoolPersona;
        // Unlike isCurrentSchoolPersonaVisitor, a missing persona counts as forbidden here: null
        // gives true, 0 gives false and -1 gives true.
        return schoolPersona == null || schoolPersona.login_requirement == -1;
    }

    @NonNull
    public Set<Long> getSourceSystemCalendarIds() {
        // Copying iterates the set, and a synchronized set must be iterated while holding its
        // lock. Callers get a snapshot that later edits do not change.
        synchronized (sourceCalendarIds) {
            return new TreeSet<>(sourceCalendarIds);
        }
    }

    @NonNull
    public Set<String> getDestinationSystemCalendarIds() {
        synchronized (destCalendarIds) {
            return new TreeSet<>(destCalendarIds);
        }
    }

    public boolean isStartDevConsoleOnAppLaunch() {
        return startDevConsole;
    }

    public boolean isDevConsoleEnabled() {
        // Needs both the white-label build flag and the stored integrationDevEnv setting;
        // startDevConsole plays no part here.
        return WhiteLabelConfig.isWhiteLabel && isIntegrationDevEnv();
    }

    public boolean isKeepCookies() {
        return keepCookies;
    }

    @Nullable
    public Integer getSelectedSchoolPersonaId() {
        SchoolPersona schoolPersona = this.schoolPersona;
        return schoolPersona == null ? null : Integer.valueOf(schoolPersona.id);
    }

    public boolean isIntegrationDevEnv() {
        return integrationDevEnv;
    }

    // Week View
    public boolean isWeekViewMode() {
        return weekViewMode;
    }

    // Favorites
    public boolean hasSeenFavoritesWelcomeMessage() {
        return favoritesWelcomeSeen;
    }

    // Calendars

    @NonNull
    public Set<String> getUncheckedCalendarIds() {
        synchronized (uncheckedCalendarIds) {
            return new TreeSet<>(uncheckedCalendarIds);
        }
    }

    public boolean isSandboxMode() {
        // True whenever a sandbox client is stored, including one that load restored from
        // settings.json.
        return getSandboxClient() != null;
    }

    @Nullable
    public Client getSandboxClient() {
        return sandboxClient;
    }

    /**
     * Each call below saves the file on its own, so the file is written four times. Listeners hear
     * of a persona change while the old calendar ids are still in place. Notification, dev,
     * onboarding and unchecked-calendar settings are left as they are.
     */
    public void reset() {
        setSelectedSchoolPersona(null);
        setHasSeenFavoritesWelcomeMessage(false);
        clearDestinationSystemCalendarId();
        setSourceSystemCalendarIds(new TreeSet<Long>());
    }

    public void setSelectedSchoolPersona(@Nullable SchoolPersona schoolPersona) {
        // The comparison is taken before the field is overwritten. The file is saved in either
        // case, but listeners are notified only when equalsNullSafe reports a difference, so
        // selecting the same persona again writes the file without notifying.
        boolean newSelected = !GeneralUtils.equalsNullSafe(this.schoolPersona, schoolPersona);
        this.schoolPersona = schoolPersona;
        saveSettings();
        if (newSelected) {
            notifier.notifySchoolPersonaChanged();
        }
    }

    public void setSourceSystemCalendarIds(@NonNull Set<Long> calendarIds) {
        synchronized (sourceCalendarIds) {
            this.sourceCalendarIds.clear();
            this.sourceCalendarIds.addAll(calendarIds);
            // Clearing the held string makes saveSettings write this new set instead of the value
            // kept from the file.
            heldSourceCalendarIds = null;
        }
        // Saving and notifying happen after the lock is released, so listeners run without holding
        // sourceCalendarIds.
        saveSettings();
        notifier.notifyCalendarSyncSettingsChanged();
    }

    public void addDestinationSystemCalendarId(@NonNull String destCalendarId) {
        synchronized (destCalendarIds) {
            destCalendarIds.add(destCalendarId);
            heldDestCalendarIds = null;
            // saveSettings, and with it the join over this set, runs while the set's lock is held,
            // so the saved ids match this edit.
            saveSettings();
        }
    }

    public void removeDestinationSystemCalendarId(@NonNull String destCalendarId) {
        synchronized (destCalendarIds) {
            destCalendarIds.remove(destCalendarId);
            heldDestCalendarIds = null;
            saveSettings();
        }
        notifier.notifyCalendarSyncSettingsChanged();
    }

    public void clearDestinationSystemCalendarId() {
        synchronized (destCalendarIds) {
            destCalendarIds.clear();
            heldDestCalendarIds = null;
            saveSettings();
        }
        notifier.notifyCalendarSyncSettingsChanged();
    }

    public void setStartDevConsoleOnAppLaunch(boolean startDevConsole) {
        this.startDevConsole = startDevConsole;
        saveSettings();
    }

    public void setKeepCookies(boolean keepCookies) {
        this.keepCookies = keepCookies;
        saveSettings();
    }

    public void setIntegrationDevEnv(boolean integrationDevEnv) {
        this.integrationDevEnv = integrationDevEnv;
        saveSettings();
    }

    // Week View
    public void setWeekViewMode(boolean weekViewMode) {
        this.weekViewMode = weekViewMode;
        saveSettings();
    }

    // Favorites
    public void setHasSeenFavoritesWelcomeMessage(boolean favoritesWelcomeSeen) {
        this.favoritesWelcomeSeen = favoritesWelcomeSeen;
        saveSettings();
    }

    // Calendars
    public void addUncheckedCalendarId(@Nullable String uncheckedCalendarId) {
        synchronized (uncheckedCalendarIds) {
            // The set deduplicates, so adding an id that is already present changes nothing but
            // still saves and notifies.
            uncheckedCalendarIds.add(uncheckedCalendarId);
        }
        saveSettings();
        notifier.notifyUncheckedCalendarsChanged();
    }

    public void removeUncheckedCalendarId(@Nullable String uncheckedCalendarId) {
        synchronized (uncheckedCalendarIds) {
            uncheckedCalendarIds.remove(uncheckedCalendarId);
        }
        saveSettings();
        notifier.notifyUncheckedCalendarsChanged();
    }

    public void setSandboxClient(@Nullable Client sandboxClient) {
        this.sandboxClient = sandboxClient;
        saveSettings();
    }

    public boolean isNotificationSystemDefault() {
        return notificationSystemDefault;
    }

    public void setNotificationSystemDefault(boolean notificationSystemDefault) {
        this.notificationSystemDefault = notificationSystemDefault;
        saveSettings();
    }

    public boolean isNotificationVibrate() {
        return notificationVibrate;
    }

    public void setNotificationVibrate(boolean notificationVibrate) {
        this.notificationVibrate = notificationVibrate;
        saveSettings();
    }

    public boolean isNotificationSound() {
        return notificationSound;
    }

    public void setNotificationSound(boolean notificationSound) {
        this.notificationSound = notificationSound;
        saveSettings();
    }

    public boolean isNotificationUseLED() {
        return notificationUseLED;
    }

    public void setNotificationUseLED(boolean notificationUseLED) {
        this.notificationUseLED = notificationUseLED;
        saveSettings();
    }

    public int getNotificationLEDColor() {
        return notificationLEDColor;
    }

    public void setNotificationLEDColor(int notificationLEDColor) {
        this.notificationLEDColor = notificationLEDColor;
        saveSettings();
    }

    public int getNotificationLEDFrequency() {
        return notificationLEDFrequency;
    }

    public void setNotificationLEDFrequency(int notificationLEDFrequency) {
        this.notificationLEDFrequency = notificationLEDFrequency;
        saveSettings();
    }

    @NonNull
    public Set<Integer> getOBTodoUserIds() {
        synchronized (obTodoUserIds) {
            return new TreeSet<>(obTodoUserIds);
        }
    }

    public void addOBTodoUserId(int userId) {
        // A single add is already locked by the synchronized wrapper, so no explicit block is
        // needed.
        obTodoUserIds.add(userId);
        saveSettings();
    }

    /** Removes the user from both onboarding sets at once. */
    public void removeOBTodoUserId(int userId) {
        obPictureDoneUserIds.remove(userId);
        obTodoUserIds.remove(userId);
        saveSettings();
    }

    @NonNull
    public Set<Integer> getOBPictureDoneUserIds() {
        synchronized (obPictureDoneUserIds) {
            return new TreeSet<>(obPictureDoneUserIds);
        }
    }

    public void addOBPictureDoneUserIds(int userId) {
        obPictureDoneUserIds.add(userId);
        saveSettings();
    }

    /**
     * Reads settings.json from the app files directory; missing or invalid content falls back to defaults.
     */
    private void loadSettings() {
        FileInputStream fis = null;
        JSONObject json;
        try {
            // The same path is built in saveSettings; both must name the same file.
            fis = new FileInputStream(context.getFilesDir().getAbsolutePath() + File.separator + "settings.json");
            String content = GeneralUtils.readStream(fis);
            json = new JSONObject(content);
        }
        catch (Throwable ignored) {
            json = new JSONObject();
        }
        finally {
            // fis stays null when opening failed, so only a stream that was opened gets closed.
            if (fis != null) {
                try {
                    fis.close();
                }
                catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        }

        // The calendar id sets are only restored when permission 4 is granted. Without it they
        // stay empty and the stored strings are held instead, so saveSettings keeps the ids saved
        // earlier until the sets are changed.
        if (PermissionHelper.hasPermission(context, 4)) {
            // Each set is parsed in its own try, so a bad value leaves only that set empty while
            // the other set and the later settings still load.
            try {
                List<Long> eventIds = GeneralUtils.parseLongList(GeneralUtils.getStringOrDefault(json, key_SourceCalendarIds, ""));
                sourceCalendarIds.addAll(eventIds);
            } catch (Throwable ignored) {
                ignored.printStackTrace();
            }

            try {
                List<String> destCalendarIds = GeneralUtils.splitToList(GeneralUtils.getStringOrDefault(json, key_DestCalendarIds, ""));
                this.destCalendarIds.addAll(destCalendarIds);
            } catch (Throwable ignored) {
                ignored.printStackTrace();

            }
        } else {
            // Missing keys are held as empty strings, and saveSettings writes those back as they
            // are.
            heldSourceCalendarIds = GeneralUtils.getStringOrDefault(json, key_SourceCalendarIds, "");
            heldDestCalendarIds = GeneralUtils.getStringOrDefault(json, key_DestCalendarIds, "");
        }

        startDevConsole = GeneralUtils.getBooleanOrDefault(json, key_StartDevConsole, false);
        keepCookies     = GeneralUtils.getBooleanOrDefault(json, key_KeepCookies, false);

        String personaString = GeneralUtils.getStringOrDefault(json, key_SchoolPersona, null);
        // An empty string is how saveSettings records that no persona is selected, so it is
        // skipped. A parse failure leaves the field as it was, which on a first load is null.
        if (!GeneralUtils.isEmpty(personaString)) {
            try {
                schoolPersona = ResourceFactory.createResourceFromJSON(SchoolPersona.class, personaString);
            } catch (Throwable ignored) {
                ignored.printStackTrace();
            }
        }

        integrationDevEnv = GeneralUtils.getBooleanOrDefault(json, key_IntegrationDevEnv, false);

        String clientString = GeneralUtils.getStringOrDefault(json, key_SandboxClient, null);
        // As with the persona, an empty string means no sandbox client, and a failed parse leaves
        // the field unchanged.
        if (!GeneralUtils.isEmpty(clientString)) {
            try {
                sandboxClient = new Client(clientString);
            }
            catch (Throwable ignored) {
                ignored.printStackTrace();
            }
        }

        weekViewMode = GeneralUtils.getBooleanOrDefault(json, key_WeekViewMode, false);

        notificationSystemDefault = GeneralUtils.getBooleanOrDefault(json, key_NotificationSystemDefault, true);
        notificationVibrate = GeneralUtils.getBooleanOrDefault(json, key_NotificationVibrate, false);
        notificationSound = GeneralUtils.getBooleanOrDefault(json, key_NotificationSound, false);
        notificationUseLED = GeneralUtils.getBooleanOrDefault(json, key_NotificationUseLED, true);
        notificationLEDColor = GeneralUtils.getIntOrDefault(json, key_NotificationLEDColor, 0);
        notificationLEDFrequency = GeneralUtils.getIntOrDefault(json, key_NotificationLEDFrequency, 1);

        favoritesWelcomeSeen = GeneralUtils.getBooleanOrDefault(json, key_FavoritesWelcomeMessageSeen, false);

        try {
            String uncheckedCalendarStr = GeneralUtils.getStringOrDefault(json, key_UncheckedCalendarIds, "");
            List<String> uncheckedCalendarIds = GeneralUtils.splitToList(uncheckedCalendarStr);
            this.uncheckedCalendarIds.addAll(uncheckedCalendarIds);
        }
        catch (Throwable ignored) {
            ignored.printStackTrace();
        }

        for (String id : GeneralUtils.splitToList(GeneralUtils.getStringOrDefault(json, key_OBTodoUserIds, "")))
            obTodoUserIds.add(Integer.valueOf(id));
        for (String id : GeneralUtils.splitToList(GeneralUtils.getStringOrDefault(json, key_OBPictureDoneUserIds, "")))
            obPictureDoneUserIds.add(Integer.valueOf(id));
    }

    private void saveSettings() {
        // The whole object is rebuilt from every field on each call, so a save after any single
        // change also rewrites all the other settings.
        String settingsFilePath = context.getFilesDir().getAbsolutePath() + File.separator + "settings.json";
        JSONObject json = new JSONObject();
        try {
            // A held string takes priority over the set, so ids stored while permission 4 was
            // missing survive saves triggered by unrelated setters.
            json.put(key_SourceCalendarIds, heldSourceCalendarIds != null ? heldSourceCalendarIds : GeneralUtils.join(sourceCalendarIds));
            json.put(key_DestCalendarIds, heldDestCalendarIds != null ? heldDestCalendarIds : GeneralUtils.join(destCalendarIds));
            json.put(key_StartDevConsole, startDevConsole);
            json.put(key_KeepCookies,     keepCookies);
            // null is written as an empty string, which loadSettings treats as no persona.
            if (schoolPersona == null) {
                json.put(key_SchoolPersona, "");
            }
            else {
                json.put(key_SchoolPersona, AbstractResource.toJSONObject(schoolPersona).toString());
            }
            json.put(key_IntegrationDevEnv, integrationDevEnv);
            if (sandboxClient == null) {
                json.put(key_SandboxClient, "");
            }
            else {
                json.put(key_SandboxClient, AbstractResource.toJSONObject(sandboxClient).toString());
            }
            json.put(key_WeekViewMode, weekViewMode);
            json.put(key_NotificationSystemDefault, notificationSystemDefault);
            json.put(key_NotificationVibrate, notificationVibrate);
            json.put(key_NotificationSound, notificationSound);
            json.put(key_NotificationUseLED, notificationUseLED);
            json.put(key_NotificationLEDColor, notificationLEDColor);
            json.put(key_NotificationLEDFrequency, notificationLEDFrequency);
            json.put(key_FavoritesWelcomeMessageSeen, favoritesWelcomeSeen);
            json.put(key_UncheckedCalendarIds, GeneralUtils.join(uncheckedCalendarIds));
            json.put(key_OBTodoUserIds, GeneralUtils.join(obTodoUserIds));
            json.put(key_OBPictureDoneUserIds, GeneralUtils.join(obPictureDoneUserIds));

            GeneralUtils.writeFile(settingsFilePath, json.toString().getBytes());
        }
        catch (Throwable ignored) {
            ignored.printStackTrace();
        }
    }

    /**
     * These key strings are the file format. Renaming one means a settings.json written earlier
     * loses that value, which then falls back to its default on load.
     */
    private static final String key_SourceCalendarIds        = "sourceSystemCalIds";
    private static final String key_DestCalendarIds          = "destSystemCalIds";
    private static final String key_SchoolPersona            = "selectedSchoolPersona";
    private static final String key_StartDevConsole          = "startDevConsoleOnAppLaunch";
    private static final String key_KeepCookies              = "keepCookies";
    private static final String key_IntegrationDevEnv        = "integrationDevEnvForDevUser";
    private static final String key_SandboxClient            = "sandboxClientData";
    private static final String key_WeekViewMode             = "weekViewMode";
    private static final String key_NotificationSystemDefault = "notificationSystemDefault";
    private static final String key_NotificationVibrate      = "notificationVibrate";
    private static final String key_NotificationSound        = "notificationSound";
    private static final String key_NotificationUseLED       = "notificationUseLED";
    private static final String key_NotificationLEDColor     = "notificationLEDColor";
    private static final String key_NotificationLEDFrequency = "notificationLEDFrequency";
    private static final String key_FavoritesWelcomeMessageSeen = "favoritesWelcomeMessageSeen";

    private static final String key_UncheckedCalendarIds     = "uncheckedCalendarIds";
    private static final String key_OBTodoUserIds            = "onboardingTodoUserIds";
    private static final String key_OBPictureDoneUserIds     = "onboardingPictureDoneUserIds";
}

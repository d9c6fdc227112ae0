/*
 * Caches one school's client, school record, integrations, personas, security services, social
 * post categories and app configuration. The constructor restores each of them from Preferences,
 * and each setter compares the new value with the cached one, writes it back as JSON and fires the
 * matching changeNotifier callback. Feature flags are derived from the app configuration in
 * refreshFeatureFlags and are also persisted, so the last known values are available at startup
 * before any configuration is applied. The school, personas and app configuration each also store
 * the app's major version, so an app upgrade forces them to be rewritten even when their content
 * is equal. resetAll clears everything through the same setters.
 */
package app.school.cache;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.jalladex.controller.service.REService;
import com.jalladex.studentlifemobileapi.resource.AbstractResource;
import com.jalladex.studentlifemobileapi.resource.AppConfiguration;
import com.jalladex.studentlifemobileapi.resource.CampusLink;
import com.jalladex.studentlifemobileapi.resource.CampusService;
import com.jalladex.studentlifemobileapi.resource.Client;
import com.jalladex.studentlifemobileapi.resource.IntegrationData;
import com.jalladex.studentlifemobileapi.resource.School;
import com.jalladex.studentlifemobileapi.resource.SchoolPersona;
import com.jalladex.studentlifemobileapi.resource.SocialPostCategory;
import com.jalladex.studentlifemobileapi.resource.factory.ResourceFactory;
import com.jalladex.studentlifemobileapi.resource.subresource.HealthAndWellnessConfig;
import com.jalladex.utils.GeneralUtils;

import app.ui.CategoryColors;
import app.ui.WhiteLabelConfig;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * ServiceLocator, used for branding, the settings manager and the major-version lookup, is
 * inherited from BaseContentStore.
 */
public class SchoolInfoCache extends BaseContentStore {
    @Nullable private       Client                 client                 = null;
    @Nullable private       School                 school                 = null;
    @Nullable private       List<IntegrationData>  integrations           = null;
    @Nullable private       List<SchoolPersona>    personas               = null;
    @Nullable private       List<CampusService>    securityServices       = null;
    /**
     * Never null and never reassigned, so the list itself serves as the monitor for every read and
     * write of the categories.
     */
    @NonNull  private final List<SocialPostCategory> socialPostCategories = new ArrayList<>();
    @Nullable private       AppConfiguration       appConfiguration       = null;

    /**
     * Only refreshFeatureFlags takes this lock; the other setters and getters run without it.
     */
    private final Object lock = new Object();

    /**
     * Major app version under which each record was last saved; 0 when nothing was ever stored,
     * which is the default passed to getInt.
     */
    private int                    schoolAppVersion;
    private int                    personasAppVersion;
    private int                    appConfigurationAppVersion;


    //  FLAGS
    private boolean campusWallEnabled;
    private boolean groupWallEnabled;
    private boolean channelWallEnabled;
    private boolean eventsEnabled;
    private boolean eventAttendanceEnabled;
    private boolean chatEnabled;

    /**
     * Each cached item is parsed on its own, so a corrupt or unreadable entry is only logged and
     * leaves that one field null (or the category list empty) without blocking the others.
     */
    public SchoolInfoCache(REService service, AppContext appContext) {
        super(service, appContext);


        String clientJson = Preferences.getString("client", null);
        if (!GeneralUtils.isEmpty(clientJson))
            try { client = new Client(clientJson); } catch (Throwable e) { e.printStackTrace(); }

        String schoolInfoSchoolJSON = Preferences.getString("school_info_school", null);
        if (!GeneralUtils.isEmpty(schoolInfoSchoolJSON))
            try { school = new School(schoolInfoSchoolJSON); } catch (Throwable e) { e.printStackTrace(); }

        // Branding is applied as soon as client and school are restored, because it needs only
        // those two; either may still be null here.
        CategoryColors.applyBranding(this.ServiceLocator, client, school, this.ServiceLocator.getSettingsManager().isSandboxMode());

        schoolAppVersion = Preferences.getInt("school_info_school_app_version", 0);
        personasAppVersion = Preferences.getInt("school_personas_app_version", 0);

        //  INTEGRATIONS
        String schoolIntegrationsJSONArray = Preferences.getString("school_integrations_list", null);
        if (!GeneralUtils.isEmpty(schoolIntegrationsJSONArray))
            try { integrations = ResourceFactory.createResourcesListFromJSON(IntegrationData.class, schoolIntegrationsJSONArray); } catch (Throwable e) { e.printStackTrace(); }

        String schoolPersonasJSONArray = Preferences.getString("school_personas_list", null);
        if (!GeneralUtils.isEmpty(schoolPersonasJSONArray))
            try { personas = ResourceFactory.createResourcesListFromJSON(SchoolPersona.class, schoolPersonasJSONArray); } catch (Throwable e) { e.printStackTrace(); }

        String schoolSecurityJSONArray = Preferences.getString("school_info_security_services", null);
        if (!GeneralUtils.isEmpty(schoolSecurityJSONArray))
            try { securityServices = ResourceFactory.createResourcesListFromJSON(CampusService.class, schoolSecurityJSONArray); } catch (Throwable e) { e.printStackTrace(); }

        String campusFeedPostCategoriesJSONArray = Preferences.getString("campus_feed_post_categories", null);
        // The parsed categories are appended to the final list instead of assigned; if parsing
        // fails, the list stays empty.
        if (!GeneralUtils.isEmpty(campusFeedPostCategoriesJSONArray)) {
            try {
                socialPostCategories.addAll(ResourceFactory.createResourcesListFromJSON(SocialPostCategory.class, campusFeedPostCategoriesJSONArray));
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }



        String appConfigurationJSON = Preferences.getString("app_configuration", null);
        if (!GeneralUtils.isEmpty(appConfigurationJSON))
            try { appConfiguration = new AppConfiguration(appConfigurationJSON); } catch (Throwable e) { e.printStackTrace(); }
        appConfigurationAppVersion = Preferences.getInt("app_configuration_app_version", 0);

        //  FLAGS
        campusWallEnabled = Preferences.getBoolean("school_info_campus_wall_enabled", false);
        groupWallEnabled = Preferences.getBoolean("school_info_group_wall_enabled", false);
        channelWallEnabled = Preferences.getBoolean("school_info_channel_wall_enabled", false);
        eventsEnabled = Preferences.getBoolean("school_info_events_enabled", false);
        eventAttendanceEnabled = Preferences.getBoolean("school_info_event_attendance_enabled", false);
        chatEnabled = Preferences.getBoolean("school_info_chat_enabled", false);
    }

    //  FLAGS
    private void setEventAttendanceEnabled(boolean eventAttendanceEnabled) {
        this.eventAttendanceEnabled = saveBooleanIfChanged(this.eventAttendanceEnabled, eventAttendanceEnabled, "school_info_event_attendance_enabled");
    }
    /**
     * Returns the value the caller should keep and writes the preference only on a real change;
     * for example, current false and new true writes true and returns true, while true and true
     * returns true without a write.
     */
    private boolean saveBooleanIfChanged(boolean current, boolean newValue, String prefKey) {
        if (current == newValue)
            return current;

        Preferences.setBoolean(prefKey, newValue);
        return newValue;
    }
    private void setCampusWallEnabled(boolean campusWallEnabled) {
        this.campusWallEnabled = saveBooleanIfChanged(this.campusWallEnabled, campusWallEnabled, "school_info_campus_wall_enabled");
    }
    private void setChannelWallEnabled(boolean channelWallEnabled) {
        this.channelWallEnabled = saveBooleanIfChanged(this.channelWallEnabled, channelWallEnabled, "school_info_channel_wall_enabled");
    }
    private void setChatEnabled(boolean chatEnabled) {
        this.chatEnabled = saveBooleanIfChanged(this.chatEnabled, chatEnabled, "school_info_chat_enabled");
    }
    private void setEventsEnabled(boolean eventsEnabled) {
        this.eventsEnabled = saveBooleanIfChanged(this.eventsEnabled, eventsEnabled, "school_info_events_enabled");
    }
    private void setGroupWallEnabled(boolean groupWallEnabled) {
        this.groupWallEnabled = saveBooleanIfChanged(this.groupWallEnabled, groupWallEnabled, "school_info_group_wall_enabled");
    }


    @Nullable
    private HealthAndWellnessConfig getHealthAndWellnessConfig() {
        if (appConfiguration == null)
            return null;

        // feature_info is dereferenced without a null check. The config is returned only when it
        // exists and is_enabled is set, so every health getter treats a disabled config exactly
        // like an absent one.
        HealthAndWellnessConfig healthAndWellnessConfig = appConfiguration.feature_info.health_and_wellness;
        if (healthAndWellnessConfig == null)
            return null;

        return healthAndWellnessConfig.is_enabled ? healthAndWellnessConfig : null;
    }

    /**
     * With no app configuration, it returns without touching the flags, so they keep their
     * previous values; that is why resetAll clears them explicitly.
     */
    private void refreshFeatureFlags() {
        synchronized (lock) {
            if (appConfiguration == null)
                return;

            boolean newCampusWallEnabled        = appConfiguration.feature_info.campus_wall_enabled;
            boolean newGroupWallEnabled         = appConfiguration.feature_info.group_wall_enabled;
            boolean newChannelWallEnabled       = appConfiguration.feature_info.community_enabled;
            boolean tempNewEventsEnabled        = appConfiguration.feature_info.campus_events_enabled;
            // Events need both the feature toggle and at least one campus event;
            // campus_events_enabled true with num_campus_events 0 yields false.
            boolean newEventsEnabled            = tempNewEventsEnabled && appConfiguration.service_status.num_campus_events > 0;
            boolean newEventAttendanceEnabled   = appConfiguration.feature_info.attendance_verification_enabled;
            // Chat counts as enabled whenever an xmpp_host is configured, independent of any
            // feature_info toggle.
            boolean newChatEnabled              = !GeneralUtils.isEmpty(appConfiguration.xmpp_host);

            // The comparison must run before the setters, because they overwrite the fields and a
            // later check would never see a difference. The notifier fires once, however many
            // flags changed.
            boolean fireChangeNotifier = false;
            if (campusWallEnabled                != newCampusWallEnabled ||
                    groupWallEnabled             != newGroupWallEnabled ||
                    channelWallEnabled           != newChannelWallEnabled ||
                    eventsEnabled                != newEventsEnabled ||
                    eventAttendanceEnabled       != newEventAttendanceEnabled ||
                    chatEnabled                  != newChatEnabled)
                fireChangeNotifier = true;

            setCampusWallEnabled(newCampusWallEnabled);
            setGroupWallEnabled(newGroupWallEnabled);
            setChannelWallEnabled(newChannelWallEnabled);
            setEventsEnabled(newEventsEnabled);
            setEventAttendanceEnabled(newEventAttendanceEnabled);
            setChatEnabled(newChatEnabled);

            if (fireChangeNotifier)
                Preferences.changeNotifier.onFeatureFlagsChanged();
        }
    }


    /**
     * Linear search while holding the list's monitor; with duplicate ids the first match wins, and
     * null is returned when none matches.
     */
    public @Nullable SocialPostCategory getSocialPostCategoryById(int id) {
        synchronized(socialPostCategories) {
            for (SocialPostCategory postCategory : socialPostCategories)
                if (postCategory.id == id)
                    return postCategory;
        }

        return null;
    }


    /**
     * The configuration is round-tripped through JSON to drop the key, and the new instance goes
     * through setAppConfiguration, so saving, flag refresh and notification follow the normal
     * path; any failure leaves the current configuration in place.
     */
    public void stripPersonalizedGuide() {
        if (appConfiguration == null)
            return;

        try {
            JSONObject appConfigurationJSON = appConfiguration.toJSONObject();
            appConfigurationJSON.remove("personalized_guide");
            setAppConfiguration(new AppConfiguration(appConfigurationJSON));
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public void setAppConfiguration(@Nullable AppConfiguration appConfiguration) {
        // The version is read before the equality check because a major-version change alone
        // forces a rewrite; stored version 3 with the app now at 4 saves an equal config again
        // with 4.
        int newAppConfigurationAppVersion = WhiteLabelConfig.getMajorVersion(ServiceLocator);

        // Same instance, or equal content stored under the same app version: nothing to save
        if (this.appConfiguration == appConfiguration ||
                (this.appConfiguration != null && this.appConfiguration.equals(appConfiguration) && appConfigurationAppVersion == newAppConfigurationAppVersion))
            return;

        // Order matters: the field is set and persisted first, because refreshFeatureFlags reads
        // this.appConfiguration and listeners of onAppConfigurationChanged should see the
        // refreshed flags. Setting null stores a null string and leaves the flags unchanged.
        this.appConfiguration = appConfiguration;
        try {
            Preferences.setString("app_configuration", this.appConfiguration == null ? null : this.appConfiguration.toJSONString());
        } catch (Throwable e) {
            e.printStackTrace();
        }

        appConfigurationAppVersion = newAppConfigurationAppVersion;
        try {
            Preferences.setInt("app_configuration_app_version", appConfigurationAppVersion);
        } catch (Throwable e) {
            e.printStackTrace();
        }

        refreshFeatureFlags();
        Preferences.changeNotifier.onAppConfigurationChanged();
    }


    public void setClientAndIntegrations(@Nullable Client client, @Nullable List<IntegrationData> integrations) {
        // The shortcut applies only when both references are identical; otherwise client and
        // integrations are each compared and saved separately.
        if (this.client == client && this.integrations == integrations)
            return;

        //  CLIENT
        if (this.client == null || !this.client.equals(client)) {
            this.client = client;

            // Branding is recomputed from the new client and the currently cached school.
            CategoryColors.applyBranding(ServiceLocator, this.client, school, ServiceLocator.getSettingsManager().isSandboxMode());

            try {
                // A cleared client is stored as an empty string, which the constructor's isEmpty
                // check skips on the next load.
                String clientString = this.client == null ? "" : AbstractResource.toJSONObject(this.client).toString();
                Preferences.setString("client", clientString);
            } catch (Throwable e) {
                e.printStackTrace();
            }

            Preferences.changeNotifier.onClientChanged();
        }

        //  INTEGRATIONS
        if (this.integrations == null || !this.integrations.equals(integrations)) {
            this.integrations = integrations;

            try {
                String integrationsString = this.integrations == null ? "" : AbstractResource.resourceListToJSONArray(this.integrations).toString();
                Preferences.setString("school_integrations_list", integrationsString);
            } catch (Throwable e) {
                e.printStackTrace();
            }

            Preferences.changeNotifier.onIntegrationsChanged();
        }
    }

    public void setSchoolAndPersonas(@Nullable School school, @Nullable List<SchoolPersona> personas) {
        if (this.school == school && this.personas == personas)
            return;

        // One version value is shared by the school and personas checks, but each record saves its
        // own copy.
        int newSchoolAppVersion = WhiteLabelConfig.getMajorVersion(ServiceLocator);

        //  SCHOOL
        if (this.school == null || !this.school.equals(school) || schoolAppVersion != newSchoolAppVersion) {
            this.school = school;

            CategoryColors.applyBranding(ServiceLocator, client, this.school, ServiceLocator.getSettingsManager().isSandboxMode());

            try {
                String schoolString = this.school == null ? null : this.school.toJSONString();
                Preferences.setString("school_info_school", schoolString);
            } catch (Throwable e) {
                e.printStackTrace();
            }

            schoolAppVersion = newSchoolAppVersion;
            try {
                Preferences.setInt("school_info_school_app_version", schoolAppVersion);
            } catch (Throwable e) {
                e.printStackTrace();
            }

            // onSchoolChanged listeners run before the flags are refreshed from the current app
            // configuration.
            Preferences.changeNotifier.onSchoolChanged();
            refreshFeatureFlags();
        }

        //  PERSONAS
        if (this.personas == null || !this.personas.equals(personas) || personasAppVersion != newSchoolAppVersion) {
            this.personas = personas;

            try {
                String personasString = this.personas == null ? "" : AbstractResource.resourceListToJSONArray(this.personas).toString();
                Preferences.setString("school_personas_list", personasString);
            } catch (Throwable e) {
                e.printStackTrace();
            }

            personasAppVersion = newSchoolAppVersion;
            try {
                Preferences.setInt("school_personas_app_version", personasAppVersion);
            } catch (Throwable e) {
                e.printStackTrace();
            }

            Preferences.changeNotifier.onPersonasChanged();
        }
    }

    /**
     * No change check: the list is always replaced, persisted and announced, and null leaves it
     * empty and saves that empty list.
     */
    public void setSocialPostCategories(@Nullable List<SocialPostCategory> socialPostCategories) {
        // Clearing, refilling and saving all happen under the list's monitor, so readers never see
        // a half-filled list.
        synchronized(this.socialPostCategories) {
            this.socialPostCategories.clear();

            if (socialPostCategories != null)
                this.socialPostCategories.addAll(socialPostCategories);


            try {
                String campusFeedPostCategoriesJSONString = AbstractResource.resourceListToJSONArray(this.socialPostCategories).toString();
                Preferences.setString("campus_feed_post_categories", campusFeedPostCategoriesJSONString);
            } catch (Throwable e) {
                e.printStackTrace();
            }

            Preferences.changeNotifier.onSocialPostCategoriesChanged();
        }
    }

    public @Nullable AppConfiguration getAppConfiguration() {
        return appConfiguration;
    }

    /**
     * Linear search over the cached personas; returns null when none are loaded or no id matches,
     * and the first match on duplicates.
     */
    public @Nullable SchoolPersona getPersonaById(int personaId) {
        if (personas == null)
            return null;

        for (SchoolPersona persona : personas)
            if (persona.id == personaId)
                return persona;

        return null;
    }


    public void setSecurityServices(@Nullable List<CampusService> securityServices) {
        // Unlike the client and integrations, cleared security services are stored as null instead
        // of an empty string.
        if (GeneralUtils.equalsElementwise(this.securityServices, securityServices))
            return;

        this.securityServices = securityServices;
        try {
            String schoolSecurityString = this.securityServices == null ? null : AbstractResource.resourceListToJSONArray(this.securityServices).toString();
            Preferences.setString("school_info_security_services", schoolSecurityString);
        } catch (Throwable e) {
            e.printStackTrace();
        }

        Preferences.changeNotifier.onSecurityServicesChanged();
    }

    /**
     * A copy is returned under the monitor, so callers can iterate it freely, and their changes do
     * not reach the cache.
     */
    public @NonNull List<SocialPostCategory> getSocialPostCategories() {
        synchronized(socialPostCategories) {
            return new ArrayList<>(socialPostCategories);
        }
    }

    public @Nullable Client getClient() { return client; }

    /**
     * Like the other health getters, this yields null or false unless an enabled
     * health-and-wellness config is present.
     */
    public final @Nullable String getPrivacyFaqUrl() {
        HealthAndWellnessConfig healthAndWellnessConfig = getHealthAndWellnessConfig();

        return healthAndWellnessConfig == null ? null : healthAndWellnessConfig.ct_privacy_faq_url;
    }

    public final @Nullable Integer getServiceId() {
        HealthAndWellnessConfig healthAndWellnessConfig = getHealthAndWellnessConfig();

        return healthAndWellnessConfig == null ? null : healthAndWellnessConfig.ct_service_id;
    }

    public final @Nullable CampusLink getTestingCenterLink() {
        HealthAndWellnessConfig healthAndWellnessConfig = getHealthAndWellnessConfig();

        return healthAndWellnessConfig == null ? null : healthAndWellnessConfig.ct_testing_center_link;
    }

    public @Nullable List<IntegrationData> getIntegrationsList()   { return integrations; }

    public @Nullable School               getSchool()         { return school; }

    public @Nullable List<SchoolPersona>  getPersonas()       { return personas; }

    public @Nullable List<CampusService>  getCampusServices()    { return securityServices; }

    public boolean isEventAttendanceEnabled() { return eventAttendanceEnabled; }
    public boolean isCampusWallEnabled() { return campusWallEnabled; }
    public boolean isChannelWallEnabled() { return channelWallEnabled; }
    public boolean isChatEnabled() { return chatEnabled; }

    public final boolean isContactLogEnabled() {
        HealthAndWellnessConfig healthAndWellnessConfig = getHealthAndWellnessConfig();

        return healthAndWellnessConfig != null && healthAndWellnessConfig.ct_contact_log_enabled;
    }

    public final boolean isHealthHistoryEnabled() {
        HealthAndWellnessConfig healthAndWellnessConfig = getHealthAndWellnessConfig();

        return healthAndWellnessConfig != null && healthAndWellnessConfig.ct_health_history_enabled;
    }

    public final boolean isHealthPassEnabled() {
        HealthAndWellnessConfig healthAndWellnessConfig = getHealthAndWellnessConfig();

        return healthAndWellnessConfig != null && healthAndWellnessConfig.ct_health_pass_enabled;
    }

    public final boolean isOnboardingEnabled()  {
        HealthAndWellnessConfig healthAndWellnessConfig = getHealthAndWellnessConfig();

        return healthAndWellnessConfig != null && healthAndWellnessConfig.ct_onboarding_enabled;
    }
    public boolean isEventsEnabled() { return eventsEnabled; }
    public boolean isGroupWallEnabled() { return groupWallEnabled; }
    public final boolean hasHealthAndWellnessConfig () { return getHealthAndWellnessConfig() != null; }

    /**
     * Reads feature_info directly on each call instead of a cached flag, so it always reflects the
     * current configuration.
     */
    public boolean isProfileFormResponsesEnabled() {
        return appConfiguration != null && appConfiguration.feature_info.profile_my_form_responses_enabled;
    }

    /**
     * setAppConfiguration(null) leaves the flags untouched because refreshFeatureFlags returns
     * early on a null config, so each flag is cleared explicitly afterwards. These calls persist
     * false for any flag that was true, but they do not fire onFeatureFlagsChanged.
     */
    public void resetAll() {
        setClientAndIntegrations(null, null);
        setSchoolAndPersonas(null, null);
        setAppConfiguration(null);
        setSecurityServices(null);
        setSocialPostCategories(null);
        setCampusWallEnabled(false);
        setGroupWallEnabled(false);
        setChannelWallEnabled(false);
        setEventsEnabled(false);
        setEventAttendanceEnabled(false);
        setChatEnabled(false);
    }
}

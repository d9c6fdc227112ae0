/*
 * Keeps the shared school information in the service hub filled from the web service: the client
 * and its integrations, the school and its personas, the app configuration with the security
 * campus services it links to, and the social post categories. start runs four of the loads, and
 * loadSecurityServices runs after a configuration reply has been stored, because it reads that
 * stored configuration. Each load has its own SyncGate: a load goes ahead only when tryStart
 * returns true, and its reply first asks finishAndCheckPending whether to run the load again
 * instead of applying the data. Listeners added by registerListeners rerun loads on session,
 * resume, model and sandbox events until unbind removes them.
 */
package app.chat;

import app.ui.WhiteLabelConfig;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import app.imaging.ViewUtils;

import com.dub.app.ou.R;
import com.jalladex.studentlifemobileapi.resource.AppConfiguration;
import com.jalladex.studentlifemobileapi.resource.CampusLink;
import com.jalladex.studentlifemobileapi.resource.CampusService;
import com.jalladex.studentlifemobileapi.resource.Client;
import com.jalladex.studentlifemobileapi.resource.IntegrationData;
import com.jalladex.studentlifemobileapi.resource.ResourcesListResource;
import com.jalladex.studentlifemobileapi.resource.School;
import com.jalladex.studentlifemobileapi.resource.SchoolPersona;
import com.jalladex.studentlifemobileapi.resource.SocialPostCategory;
import com.jalladex.studentlifemobileapi.resource.User;
import com.jalladex.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.jalladex.studentlifemobileapi.resource.subresource.ClientUpdatePromptData;

import com.jalladex.controller.mainactivity.listeners.ActivityListener;
import com.jalladex.controller.mainactivity.listeners.PendingAction;
import com.jalladex.controller.service.notification.NotificationMeta;
import com.jalladex.controller.service.session.listeners.ConnectionListener2;
import com.jalladex.controller.service.sandbox.SandboxListener;
import com.jalladex.utils.GeneralUtils;
import com.jalladex.utils.ResultCallback;
import com.jalladex.utils.sync.SyncGate;
import com.jalladex.utils.tuple.Pair;

import app.school.cache.AppContext;
import app.core.model.listener.ModelListener;

import java.util.List;

class AppConfigSync extends BasePage {
    /**
     * Set by start and never cleared; while it is false, any session or connection event makes
     * refreshIfChanged run start.
     */
    private boolean started = false;
    /**
     * Set by unbind; once true, registerListeners returns without adding any listener.
     */
    private boolean detached = false;
    /**
     * Guards only the optional update dialog, so it is shown at most once per instance.
     */
    private boolean updatePromptShown = false;
    private ConnectionListener2 connectionListener;
    private PendingAction mainActivityListener;
    private ModelListener dataListener;
    private SandboxListener stateListener;
    /**
     * One gate per request kind; the matching tryStart and finishAndCheckPending calls must stay
     * paired around each request, including the paths that send no request.
     */
    private final SyncGate integrationGuard = new SyncGate();
    private final SyncGate schoolGuard = new SyncGate();
    private final SyncGate configGuard = new SyncGate();
    private final SyncGate campusServiceGuard = new SyncGate();
    private final SyncGate socialCategoryGuard = new SyncGate();
    /**
     * Makes showDisabledDialog a one-shot, even if the disabled callback fires more than once.
     */
    private boolean disabledShown = false;
    /**
     * Set as soon as a mandatory prompt, or an optional prompt for a client with an update, has
     * been chosen; after that, showUpdatePrompt returns at once for any later client, mandatory or
     * not.
     */
    private boolean updatePromptDone = false;

    AppConfigSync(AppController controller, AppContext model) {
        super(controller, model);
    }

    /**
     * The security services are not loaded here because they depend on the configuration;
     * loadAppConfiguration starts them after its reply is stored.
     */
    private void start() {
        started = true;
        loadIntegrations();
        loadSchool();
        loadAppConfiguration();
        loadSocialCategories();
    }

    /**
     * The override school id is passed alongside the session school id, and the request is skipped
     * only when both ids and the white-label client id are all null.
     */
    private void loadIntegrations() {
        Integer school_id = appController.getSessionManager().getOverrideSchoolId();
        Integer alt_school_id = appController.getSessionManager().getSchoolId();
        // Without a school the client is still loaded by the app's own client id (school choice).
        if (school_id == null && alt_school_id == null && WhiteLabelConfig.getClientId(appController.getMainActivity()) == null) return;

        // The null check comes before tryStart, so a skipped call never leaves the gate started.
        if (!integrationGuard.tryStart()) return;

        // The first callback only shows the disabled dialog and closes nothing else here; the
        // second carries the client and its integrations.
        appController.getWebserviceAPISubController().loadClient(school_id, alt_school_id, new ResultCallback<Void>() {
            @Override
            public void result(@Nullable Void aVoid) {
                showDisabledDialog();
            }
        }, new ResultCallback<Pair<Client, List<IntegrationData>>>() {
            @Override
            public void result(@Nullable Pair<Client, List<IntegrationData>> aVoid) {
                // When the gate reports a pending trigger, this reply is discarded and a fresh
                // request is sent, so only the newest request's data is stored.
                if (integrationGuard.finishAndCheckPending()) {
                    loadIntegrations();
                    return;
                }
                if (aVoid == null) return;

                // The client is stored before the prompt is shown, so the cached client read by
                // registerListeners matches the last reply.
                appController.getServiceHub().schoolInfo.setClientAndIntegrations(aVoid.getFirst(), aVoid.getSecond());
                showUpdatePrompt(aVoid.getFirst());
            }
        });
    }

    /**
     * Uses only the session school id, not the override, and does nothing until a school is
     * chosen.
     */
    private void loadSchool() {
        Integer school_id = appController.getSessionManager().getSchoolId();
        if (school_id == null) return;

        if (!schoolGuard.tryStart()) return;

        appController.getWebserviceAPISubController().loadSchool(school_id, new ResultCallback<Pair<School, List<SchoolPersona>>>() {
            @Override
            public void result(@Nullable Pair<School, List<SchoolPersona>> aVoid) {
                if (schoolGuard.finishAndCheckPending()) {
                    loadSchool();
                    return;
                }
                if (aVoid == null) return;
                appController.getServiceHub().schoolInfo.setSchoolAndPersonas(aVoid.getFirst(), aVoid.getSecond());
            }
        });
    }

    private void loadAppConfiguration() {
        if (!configGuard.tryStart()) return;

        // The null first argument is passed as is; only the callback decides what is stored.
        appController.getWebserviceAPISubController().loadAppConfiguration(null,
                new GetRequestCallBack<AppConfiguration>() {
                    @Override
                    public void requestResult(AppConfiguration config) {
                        if (configGuard.finishAndCheckPending()) {
                            loadAppConfiguration();
                            return;
                        }
                        if (config == null) return;

                        appController.getServiceHub().schoolInfo.setAppConfiguration(config);
                        // Chained here so the security services always read the configuration that
                        // was just stored.
                        loadSecurityServices();
                    }
                });
    }

    /**
     * Clears the stored security services when the configuration, its security link or the service
     * ids from its link params are missing; otherwise it requests those campus services by id.
     */
    private void loadSecurityServices() {
        if (!campusServiceGuard.tryStart()) return;

        AppConfiguration config = appController.getServiceHub().schoolInfo.getAppConfiguration();
        if (config == null) {
            appController.getServiceHub().schoolInfo.setSecurityServices(null);
            // No request is sent on this path, so finishAndCheckPending is called here in place of
            // a reply, and a trigger that came in meanwhile still gets its rerun.
            if (campusServiceGuard.finishAndCheckPending()) loadSecurityServices();
            return;
        }
        CampusLink security = config.getSecurityServiceLink();
        if (security == null) {
            appController.getServiceHub().schoolInfo.setSecurityServices(null);
            if (campusServiceGuard.finishAndCheckPending()) loadSecurityServices();
            return;
        }
        List<Integer> value = security.getServiceIdsFromLinkParams();
        if (value == null) {
            appController.getServiceHub().schoolInfo.setSecurityServices(null);
            if (campusServiceGuard.finishAndCheckPending()) loadSecurityServices();
            return;
        }
        appController.getWebserviceAPISubController().getCampusServices(value, new GetRequestCallBack<ResourcesListResource<CampusService>>() {
            @Override
            protected void requestResult(@Nullable ResourcesListResource<CampusService> campusServicesList, int errorCode, String errorMessage) {
                if (campusServiceGuard.finishAndCheckPending()) {
                    loadSecurityServices();
                    return;
                }
                // With error code -1 the previously stored list is kept; any other reply replaces
                // it, and a null list body stores null.
                if (errorCode == -1) return;

                appController.getServiceHub().schoolInfo.setSecurityServices(campusServicesList == null ? null : campusServicesList.resourcesList);
            }
        });
    }

    /**
     * Prefers the server's prompt text for the client and falls back to the given string resource
     * when that text is empty.
     */
    private String promptMessage(@NonNull Client client, @StringRes int displayMessageId) {
        String message = ClientUpdatePromptData.getPromptMessage(client);
        return GeneralUtils.isEmpty(message) ? appController.getMainActivity().getString(displayMessageId) : message;
    }

    /**
     * Both the button and cancelling end the whole process through System.exit(0), so there is no
     * path back into the app from this dialog.
     */
    private void showDisabledDialog() {
        if (disabledShown) return;
        disabledShown = true;

        Runnable disabled = new Runnable() {
            @Override
            public void run() {
                System.exit(0);
            }
        };
        ViewUtils.DialogBuilder builder = new ViewUtils.DialogBuilder(appController.getMainActivity());

        builder.setMessageRes(R.string.app_disabled_message);
        builder.setYesText(R.string.close_the_app);
        builder.setYesRunnable(disabled);
        builder.setCancelRunnable(disabled);

        ViewUtils.showDialogAsync(builder);
    }

    /**
     * A null client does nothing and sets no flag, so a later call with a loaded client can still
     * show the prompt.
     */
    private void showUpdatePrompt(@Nullable Client client) {
        if (client == null) return;
        if (updatePromptDone) return;
        ViewUtils.DialogBuilder menu = null;
        // The mandatory dialog cannot be dismissed by touching outside, and each way out finishes
        // the main activity, after opening the store listing for the update button.
        if (client.is_update_mandatory) {
            updatePromptDone = true;
            menu = new ViewUtils.DialogBuilder(appController.getMainActivity());
            menu.setTitle(promptTitle(client, R.string.app_update_prompt_mandatory_title));
            menu.setMessage(promptMessage(client, R.string.app_update_prompt_mandatory_message));
            menu.setYesText(R.string.update);
            menu.setCancelOnTouchOutside(false);

            menu.setYesRunnable(new Runnable() {
                @Override
                public void run() {
                    appController.openPlayStoreListing();
                    appController.getMainActivity().finish();
                }
            });

            menu.setCancelRunnable(new Runnable() {
                @Override
                public void run() {
                    appController.getMainActivity().finish();
                }
            });
        } else {
            // A client without an update returns before updatePromptDone is set, so a later reply
            // with has_update true can still prompt once.
            if (!client.has_update) return;
            updatePromptDone = true;
            if (updatePromptShown) return;
            updatePromptShown = true;
            menu = new ViewUtils.DialogBuilder(appController.getMainActivity());
            menu.setTitle(promptTitle(client, R.string.app_update_prompt_optional_title));
            menu.setMessage(promptMessage(client, R.string.app_update_prompt_optional_message));
            menu.setVerticalButtons(true);
            menu.setYesText(R.string.update);
            menu.setNoText(R.string.not_now);
            menu.setCancelOnTouchOutside(false);
            menu.setYesRunnable(new Runnable() {
                @Override
                public void run() {
                    appController.openPlayStoreListing();
                }
            });
        }
        ViewUtils.showDialogAsync(menu);
    }

    /**
     * Same fallback rule as promptMessage, applied to the title.
     */
    private String promptTitle(@NonNull Client client, @StringRes int displayMessageId) {
        String message = ClientUpdatePromptData.getPromptTitle(client);
        return GeneralUtils.isEmpty(message) ? appController.getMainActivity().getString(displayMessageId) : message;
    }

    /**
     * Reruns all of start when nothing has been started yet, when the cached school or current
     * user is missing, or when the cached school id differs from the user's school id or from a
     * non-null session school id; for example, a cached school 7 with a session school id 9
     * triggers a reload.
     */
    private void refreshIfChanged() {
        User user = appController.getSessionManager().getCurrentUser();
        Integer newSchool = appController.getSessionManager().getSchoolId();
        School school = model.getSchoolInfo().getSchool();

        if (!started || school == null || user == null || school.id != user.school_id
                || (newSchool != null && school.id != newSchool)) {
            start();
        }
    }

    /**
     * Registration must happen before start so that events fired by the loads reach these
     * listeners; the cached client is offered to the update prompt first, before any new client
     * arrives.
     */
    public void registerListeners() {
        if (detached) return;
        // connection listeners
        this.connectionListener = new ConnectionListener2() {
            @Override
            public void onSessionChanged() {
                refreshIfChanged();
            }

            @Override
            public void onConnectionStateChanged() {
                refreshIfChanged();
            }
        };
        appController.getSessionManager().addListener(connectionListener);

        // activity listeners
        this.mainActivityListener = new ActivityListener() {
            @Override
            public void onResumeStateChanged(boolean loggedIn) {
                // A resume while logged in reruns every load without the checks of
                // refreshIfChanged.
                if (loggedIn) {
                    start();
                }
            }
        };
        appController.getMainActivity().addPendingAction(mainActivityListener);

        // model listener
        this.dataListener = new ModelListener() {
            @Override
            public void onPersonaChanged() {
                // The persona id comes from the logged-in user, or from the stored selection when
                // no one is logged in; the persona with that id is then looked up again in the
                // freshly loaded school info and stored back as the selection.
                User user = appController.getSessionManager().getCurrentUser();
                int id;
                if (user == null) {
                    SchoolPersona persona = appController.getSettingsManager().getSelectedSchoolPersona();
                    if (persona == null) return;
                    id = persona.id;
                } else {
                    id = user.school_persona_id;
                }
                SchoolPersona persona = appController.getModel().getSchoolInfo().getPersonaById(id);
                appController.getSettingsManager().setSelectedSchoolPersona(persona);
            }

            @Override
            public void onReset() {
                loadSocialCategories();
            }

            @Override
            public void onSchoolChanged() {
                loadSchool();
            }

            @Override
            public boolean onNotification(NotificationMeta res) {
                // Only notification code 1 reloads the categories; returning false for every code
                // leaves the notification to other listeners.
                switch (res.code) {
                    case 1:
                        loadSocialCategories();
                        break;
                }
                return false;
            }
        };
        appController.getModel().addListener(dataListener);

        this.stateListener = new SandboxListener() {
            @Override
            public void onServiceUpdated() {
                // The personalized tiles are dropped on a sandbox state change. The configuration is
                // reloaded only when a persona is set, and that reload also refreshes the security
                // services.
                appController.getServiceHub().schoolInfo.stripPersonalizedGuide();
                if (appController.getSettingsManager().getSelectedSchoolPersona() != null) loadAppConfiguration();
            }
        };
        appController.getSettingsManager().addListener(stateListener);

        // show update prompt
        showUpdatePrompt(appController.getModel().getSchoolInfo().getClient());
        start();
    }

    @Override
    void unbind(boolean activityDestroy) {
        // Listeners are removed with the same objects that were added; detached stops a later
        // registerListeners call from adding them again.
        detached = true;
        appController.getSessionManager().removeListener(connectionListener);
        appController.getMainActivity().removePendingAction(mainActivityListener);
        appController.getModel().removeListener(dataListener);
        appController.getSettingsManager().removeListener(stateListener);
    }

    /**
     * Package-private so other classes can trigger a reload; it goes through the same gate as the
     * listener-driven reloads.
     */
    void loadSocialCategories() {
        if (!socialCategoryGuard.tryStart()) return;

        appController.getWebserviceAPISubController().getSocialPostCategories(new GetRequestCallBack<ResourcesListResource<SocialPostCategory>>() {
            @Override
            protected void requestResult(ResourcesListResource<SocialPostCategory> result, int errorCode, String errorMessage) {
                if (socialCategoryGuard.finishAndCheckPending()) {
                    loadSocialCategories();
                    return;
                }
                if (errorCode == -1) return;
                // A null result body stores a null list rather than keeping the earlier one.
                List<SocialPostCategory> list = result == null ? null : result.resourcesList;
                appController.getServiceHub().schoolInfo.setSocialPostCategories(list);
            }
        });
    }
}

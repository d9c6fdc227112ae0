/*
 * Keeps the model's client, school, app configuration, campus security service and wall post
 * categories current by fetching them from the web service. init registers listeners on the
 * session manager, main activity, model and settings, through which their events start fetches,
 * and ends with a full refresh; kill sets a flag and removes those four listeners. Each fetch kind
 * has its own SyncGate, so only one request of a kind runs at a time. When a refresh of that kind
 * was refused meanwhile, the callback starts the fetch again instead of storing its result. The
 * app configuration result chains into the campus security fetch and drives the update prompts.
 */
package com.jalladex.controller;

import android.support.annotation.Nullable;

import com.jalladex.R;
import com.jalladex.androidutils.AndroidUtils;
import com.jalladex.controller.mainactivity.listener.MainActivityAdapter;
import com.jalladex.controller.mainactivity.listener.MainActivityListener;
import com.jalladex.controller.service.pushnotification.PushNotification;
import com.jalladex.controller.service.session.listener.RESessionManagerAdapter;
import com.jalladex.controller.service.settings.RESettingsAdapter;
import com.jalladex.model.REModel;
import com.jalladex.model.listener.REModelAdapter;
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
import com.jalladex.utils.Callback;
import com.jalladex.utils.sync.SyncGate;
import com.jalladex.utils.tuple.Tuple2NN;
import com.jalladex.view.MainView;

import java.util.List;

/**
 * Class used to update any information the user needs that should always stay up to date such as the selected school/client
 */
class SchoolInfoSubController extends AbstractSubController {
    //Listeners
    private RESessionManagerAdapter sessionManagerListener;
    private MainActivityListener    activityListener;
    private REModelAdapter          modelListener;
    private RESettingsAdapter       settingsListener;

    //Fields
    private boolean firstRefreshDone              = false;
    /**
     * Set by kill. Once true, init returns at once, so a killed instance never registers its
     * listeners again.
     */
    private boolean killed                        = false;
    /**
     * Set the first time the optional-update notification popup is shown, so that popup appears at
     * most once per instance.
     */
    private boolean alreadyPromptedForUpdate      = false;

    /**
     * Each refresh kind (client, wall post categories, school, app config, campus security) has
     * its own SyncGate. tryAcquire() returning false means a request of that kind is already
     * in flight, so the caller skips it. consumePending() returning true means calls piled up
     * meanwhile, and the fetch must run again.
     */
    private final SyncGate clientUpdateQueue = new SyncGate();
    private final SyncGate wallPostCategoriesUpdateQueue = new SyncGate();
    private final SyncGate schoolUpdateQueue      = new SyncGate();
    private final SyncGate appConfigUpdateQueue   = new SyncGate();
    private final SyncGate campusSecurityUpdateQueue = new SyncGate();

    /**
     * Set the first time showDisabledAppPopupIfNecessary runs, so the disabled-app dialog is built
     * at most once per instance however often the method is called.
     */
    private boolean disabledAppPromptShown = false;
    /**
     * Set by whichever update prompt shows first, mandatory or optional. After that,
     * showUpdateAppUIIfNecessary returns early, so a later configuration never prompts again.
     */
    private boolean updatePromptShown      = false;

    SchoolInfoSubController(REController controller, REModel model) {
        super(controller, model);
    }

    /**
     * Starts the client, school, app configuration and wall post category fetches. Campus security
     * is not started here because it reads the stored app configuration and is chained from that
     * fetch's result. Each fetch goes through its own gate, so calling this while requests are in
     * flight does not stack up duplicate requests.
     */
    private void performUpdate() {
        firstRefreshDone = true;

        performUpdateClient();
        performUpdateSchool();
        performUpdateAppConfig();
        performUpdateWallPostCategories();
    }

    /**
     * Fetches the app configuration for the selected school persona id. The Callback<Void>
     * argument leads only to the disabled-app dialog. The GetRequestCallBack stores the result,
     * then checks for update prompts, then refreshes campus security.
     */
    private void performUpdateAppConfig() {
        if (!appConfigUpdateQueue.tryAcquire()) {
            return;
        }
        controller.webserviceAPISubController.getAppConfiguration(controller.getSettingsManager().getSelectedSchoolPersonaId(), new Callback<Void>() {
            @Override
            public void result(@Nullable Void result) {
                showDisabledAppPopupIfNecessary();
            }
        }, new GetRequestCallBack<AppConfiguration>() {
            @Override
            public void requestResult(AppConfiguration result) {
                if (appConfigUpdateQueue.consumePending()) {
                    //If some other calls piled up, perform it again
                    performUpdateAppConfig(); //we want to make sure we always retrieve up to the last value, this callback might be called by a really old call if the user changed some info and it returned not really in order
                    return;
                }
                // A null result leaves the previously stored configuration in place and skips the
                // campus security refresh.
                if (result != null) {
                    controller.getModelImpl().schoolInfo.setAppConfiguration(result);
                    showUpdateAppUIIfNecessary(result);
                    // Runs after setAppConfiguration, so performUpdateCampusSecurity reads the
                    // configuration just stored rather than an older one.
                    performUpdateCampusSecurity();
                }
            }
        });
    }

    /**
     * Takes the security service id from the stored app configuration's security service link and
     * fetches that campus service. When the configuration, link or id is missing, the model's
     * security service is set to null rather than kept stale, and no request is made.
     */
    private void performUpdateCampusSecurity() {
        if (!campusSecurityUpdateQueue.tryAcquire()) {
            return;
        }
        AppConfiguration appConfiguration = controller.getModelImpl().schoolInfo.getAppConfiguration();
        // Each early return below releases the taken slot first, and runs again when a refresh
        // was refused meanwhile.
        if (appConfiguration == null) {
            controller.getModelImpl().schoolInfo.setSchoolSecurityServiceV2(null);
            if (campusSecurityUpdateQueue.consumePending()) performUpdateCampusSecurity();
            return;
        }

        CampusLink securityServiceLink = appConfiguration.getSecurityServiceLink();
        if (securityServiceLink == null) {
            controller.getModelImpl().schoolInfo.setSchoolSecurityServiceV2(null);
            if (campusSecurityUpdateQueue.consumePending()) performUpdateCampusSecurity();
            return;
        }

        // The link may carry no usable id. A null id is handled the same way as a missing link.
        Integer securityServiceId = securityServiceLink.getIdFromLinkParams();
        if (securityServiceId == null) {
            controller.getModelImpl().schoolInfo.setSchoolSecurityServiceV2(null);
            if (campusSecurityUpdateQueue.consumePending()) performUpdateCampusSecurity();
            return;
        }
        controller.getWebserviceAPISubController().getCampusService(securityServiceId, new GetRequestCallBack<CampusService>() {
            @Override
            protected void requestResult(CampusService result, int errorCode, String errorMessage) {
                if (campusSecurityUpdateQueue.consumePending()) {
                    //If some other calls piled up, perform it again
                    performUpdateCampusSecurity(); //we want to make sure we always retrieve up to the last value, this callback might be called by a really old call if the user changed some info and it returned not really in order
                    return;
                }
                // An errorCode of -1 leaves the previously stored service untouched. Any other
                // code stores result as given.
                if (errorCode != -1) {
                    controller.getModelImpl().schoolInfo.setSchoolSecurityServiceV2(result);
                }
            }
        });
    }

    /**
     * Fetches the client using the used client id and school id, either of which may be null and
     * is passed on as is. The result tuple pairs the client with its integration data list, and
     * both are stored in one call.
     */
    private void performUpdateClient() {
        Integer usedClientId = controller.getSessionManager().getUsedClientId();
        Integer usedSchoolId = controller.getSessionManager().getUsedSchoolId();
        // With neither a client id nor a school id there is nothing to fetch. This check comes
        // before tryAcquire(), so no slot is held.
        if ((usedClientId == null) && (usedSchoolId == null)) {
            return;
        }
        if (!clientUpdateQueue.tryAcquire()) {
            return;
        }
        controller.webserviceAPISubController.getClient(usedClientId, usedSchoolId, new Callback<Tuple2NN<Client, List<IntegrationData>>>() {

            @Override
            public void result(@Nullable Tuple2NN<Client, List<IntegrationData>> result) {
                if (clientUpdateQueue.consumePending()) {
                    //If some other calls piled up, perform it again
                    performUpdateClient(); //we want to make sure we always retrieve up to the last value, this callback might be called by a really old call if the user
                    return;
                }
                // A null result keeps the current client and integration data in the model.
                if (result != null) {
                    controller.getModelImpl().schoolInfo.setClient(result.get1(), result.get2());
                }
            }
        });
    }

    /**
     * Needs a used school id; without one, nothing is fetched and no gate slot is taken. The
     * result pairs the school with its persona list, and both are stored together.
     */
    private void performUpdateSchool() {
        Integer usedSchoolId = controller.getSessionManager().getUsedSchoolId();
        if (usedSchoolId == null) {
            return;
        }
        if (!schoolUpdateQueue.tryAcquire()) {
            return;
        }
        controller.webserviceAPISubController.getSchool(usedSchoolId, new Callback<Tuple2NN<School, List<SchoolPersona>>>() {
            @Override
            public void result(@Nullable Tuple2NN<School, List<SchoolPersona>> result) {
                if (schoolUpdateQueue.consumePending()) {
                    //If some other calls piled up, perform it again
                    performUpdateSchool(); //we want to make sure we always retrieve up to the last value, this callback might be called by a really old call if the user
                    return;
                }
                if (result != null) {
                    controller.getModelImpl().schoolInfo.setSchool(result.get1(), result.get2());
                }
            }
        });
    }

    /**
     * Apart from the shown flag, no condition is checked here, so the dialog appears on the first
     * call. Touching outside the dialog does not cancel it, and its only option ends the process.
     */
    private void showDisabledAppPopupIfNecessary() {
        if (disabledAppPromptShown) {
            return;
        }
        disabledAppPromptShown = true;
        AndroidUtils.REDialogParams params =
                new AndroidUtils.REDialogParams(controller.getMainActivity())
                        .setMessage(R.string.app_disabled_message)
                        .setCanceledOnTouchOutside(false)
                        .setYesOptionText(R.string.close_the_app)
                        .setYesActionRunnable(new Runnable() {
                            @Override
                            public void run() {
                                // Exits the whole process with status 0 instead of finishing the
                                // activity.
                                System.exit(0);
                            }
                        });
        AndroidUtils.showREDialog(params);
    }

    /**
     * A mandatory update takes precedence over has_update. Both branches set updatePromptShown, so
     * at most one of the two prompts appears per instance. A null configuration, for example when
     * nothing is cached yet at init, does nothing.
     */
    private void showUpdateAppUIIfNecessary(AppConfiguration _configuration) {
        if (_configuration == null) {
            return;
        }
        if (updatePromptShown) {
            return;
        }

        // In the mandatory dialog, every path finishes the activity: the store option, the close
        // option and cancelling. The user therefore cannot keep using the app from this prompt.
        if (_configuration.is_update_mandatory) {
            updatePromptShown = true;
            Runnable goToStoreRunnable = new Runnable() {
                @Override
                public void run() {
                    controller.startGooglePlayStoreAppPage();
                    controller.getMainActivity().finish();
                }
            };
            Runnable closeAppRunnable = new Runnable() {
                @Override
                public void run() {
                    controller.getMainActivity().finish();
                }
            };
            AndroidUtils.REDialogParams params =
                    new AndroidUtils.REDialogParams(controller.getMainActivity())
                            .setTitle(R.string.app_update)
                            .setMessage(R.string.message_update_mandatory)
                            .setYesOptionText(R.string.go_to_play_store)
                            .setNoOptionText(R.string.close_the_app)
                            .setCanceledOnTouchOutside(false)
                            .setYesActionRunnable(goToStoreRunnable)
                            .setNoActionRunnable(closeAppRunnable)
                            .setCancelActionRunnable(closeAppRunnable);
            AndroidUtils.showREDialog(params);

        } else if (_configuration.has_update) {
            updatePromptShown = true;
            if (alreadyPromptedForUpdate == false) {
                alreadyPromptedForUpdate = true;
                MainView.showNotificationPopup(controller.mainActivity, controller.getMainActivity().getText(R.string.new_update_available).toString(), new Runnable() {
                    @Override
                    public void run() {
                        controller.startGooglePlayStoreAppPage();
                    }
                });
            }
        }
    }

    /**
     * Starts a full refresh when any of these holds: no refresh has run yet, no school is cached,
     * there is no current user, the cached school differs from the user's school_id, or a used
     * school id is set and differs from the cached one. Example: cached school 5, user school_id
     * 5, used school id 7 gives a refresh. With no current user, every call refreshes.
     */
    private void updateIfNeeded() {
        User currentUser = controller.getSessionManager().getCurrentUser();
        Integer usedSchoolId = controller.getSessionManager().getUsedSchoolId();
        School school = model.getSchoolInfo().getSchool();

        if (!firstRefreshDone || school == null || currentUser == null || school.id != currentUser.school_id || (usedSchoolId != null && (school.id != usedSchoolId))) {
            performUpdate();
        }
    }

    /**
     * Does nothing after kill. The four listeners are registered before any fetch starts, so model
     * and settings changes caused by the first refresh are already observed.
     */
    public void init() {
        if (killed) {
            return;
        }

        sessionManagerListener = new RESessionManagerAdapter() {
            @Override
            public void connectionStateChanged() {
                updateIfNeeded();
            }

            @Override
            public void currentUserChanged() {
                updateIfNeeded();
            }
        };
        controller.getSessionManager().addSessionManagerListener(sessionManagerListener);

        activityListener = new MainActivityAdapter() {
            @Override
            public void activityForegroundStatusChanged(boolean isForegrounded) {
                if (isForegrounded) {
                    // Each return to the foreground starts a full refresh, skipping the checks in
                    // updateIfNeeded.
                    performUpdate();
                }
            }
        };
        controller.getMainActivity().addMainActivityListener(activityListener);

        modelListener = new REModelAdapter() {
            @Override
            public boolean onPushNotificationIntercepted(PushNotification pushNotification) {
                // A push notification of type 1 refreshes only the wall post categories. Returning
                // false leaves the notification for other listeners.
                if (pushNotification.type == 1) {
                    performUpdateWallPostCategories();
                }
                return false; //not catching notification
            }

            @Override
            public void schoolChanged() {
                performUpdateSchool();
            }

            @Override
            public void schoolPersonasListChanged() {
                // Maps the selected persona onto the new list. A logged-in user's
                // school_persona_id is used; otherwise the id of the persona already in settings
                // is used; if neither exists, nothing changes. The object found in the new list is
                // then stored in settings.
                User currentUser = controller.getSessionManager().getCurrentUser();
                int selectedPersonaId;
                if (currentUser == null) {
                    SchoolPersona selectedPersona = controller.getSettingsManager().getSelectedSchoolPersona();
                    if (selectedPersona == null) {
                        return;
                    }
                    selectedPersonaId = selectedPersona.id;
                } else {
                    selectedPersonaId = currentUser.school_persona_id;
                }

                SchoolPersona persona = controller.getModel().getSchoolInfo().getSchoolPersonaById(selectedPersonaId);
                controller.getSettingsManager().setSelectedSchoolPersona(persona);
            }
        };
        controller.getModel().addREModelListener(modelListener);

        settingsListener = new RESettingsAdapter() {
            @Override
            public void selectedSchoolPersonaChanged() {
                // Tiles from the previous persona are cleared first. The configuration is fetched
                // again only if a persona is still selected, so clearing the selection leaves the
                // tiles empty.
                controller.getModelImpl().schoolInfo.clearAppConfigurationTiles();
                if (controller.getSettingsManager().getSelectedSchoolPersona() != null) {
                    performUpdateAppConfig();
                }
            }
        };
        controller.getSettingsManager().addRESettingsListener(settingsListener);

        // Checks the configuration already cached in the model, so an update prompt can appear
        // before any network response.
        showUpdateAppUIIfNecessary(controller.getModel().getSchoolInfo().getAppConfiguration());
        performUpdate();
    }

    /**
     * Sets the killed flag, then removes each of the four listeners that init registered.
     */
    @Override
    void kill(boolean isActivityJustGettingDestroyed) {
        killed = true;

        controller.getSessionManager().removeSessionManagerListener(sessionManagerListener);
        controller.getMainActivity().removeMainActivityListener(activityListener);
        controller.getModel().removeREModelListener(modelListener);
        controller.getSettingsManager().removeRESettingsListener(settingsListener);
    }

    /**
     * Package-private, so it can be called from outside this class as well as from the push
     * notification listener. An errorCode of -1 keeps the existing categories. Otherwise the list
     * is stored, or null when result is null, so a successful empty response can clear the
     * categories.
     */
    void performUpdateWallPostCategories() {
        if (!wallPostCategoriesUpdateQueue.tryAcquire()) {
            return;
        }
        controller.getWebserviceAPISubController().getCampusFeedPostCategories(new GetRequestCallBack<ResourcesListResource<SocialPostCategory>>() {
            @Override
            protected void requestResult(ResourcesListResource<SocialPostCategory> result, int errorCode, String errorMessage) {
                if (wallPostCategoriesUpdateQueue.consumePending()) {
                    // Other queued calls performed update, restart
                    performUpdateWallPostCategories();
                    return;
                }
                if (errorCode == -1) {
                    return;
                }
                List<SocialPostCategory> categoriesList = result == null ? null : result.resourcesList;
                controller.getModelImpl().schoolInfo.setCampusFeedPostCategories(categoriesList);
            }
        });
    }
}

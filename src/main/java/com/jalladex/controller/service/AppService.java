/*
 * Holds one IntegrationManager per integration in the model's school info and answers feature
 * questions from IntegrationData flags, taking the first matching entry in list order. Each model
 * change queues a rebuild of the manager list on actionsQueue. Every rebuild and almost every read
 * holds the list's own lock, so readers see either the old list or the new one whole. Some queries
 * read the model's integration list directly instead, so they can show a change before its queued
 * rebuild has run. Until registerListeners runs, the list is empty and manager lookups return
 * null.
 */
package com.jalladex.controller.service;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.jalladex.controller.service.integration.IntegrationManager;
import com.jalladex.controller.service.session.listeners.ConnectionListener2;
import app.core.model.listener.ModelListener;
import com.jalladex.studentlifemobileapi.resource.IntegrationData;
import com.jalladex.studentlifemobileapi.resource.subresource.IntegrationConfigData;
import com.jalladex.studentlifemobileapi.resource.subresource.IntegrationExtraData;
import com.jalladex.utils.threading.NamedThread;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps one IntegrationManager per school integration and answers which integration provides each
 * feature.
 */
public class AppService extends ServiceComponent {

	/**
	 * Rebuilds are serialised on this queue and also passed to each IntegrationManager.
	 */
	private final NamedThread actionsQueue = new NamedThread("AcademicAccountManager");
	
	/**
	 * Guarded by its own monitor; each rebuild replaces every entry with new managers.
	 */
	private final List<IntegrationManager> academicAccountInfoList = new ArrayList<>();

	AppService(REService service) {
		super(service);
	}

	/**
	 * False for a null manager or one without integration data, so lookups skip managers whose
	 * data is not set.
	 */
	private static boolean matchesIntegrationId(@Nullable IntegrationManager academicAccountInfo, int ID) {
		if (academicAccountInfo == null)
			return false;

		IntegrationData integrationData = academicAccountInfo.getIntegrationData();

		return integrationData != null && integrationData.id == ID;

	}

	/**
	 * Posted rather than run inline, so rebuilds run one at a time, in order, off the caller's
	 * thread.
	 */
	private void updateAvailableIntegration() {
		actionsQueue.post(new Runnable() {
			@Override
			public void run() {
				updateAvailableIntegrationRun();
			}
		});
	}

	private void updateAvailableIntegrationRun() {
		synchronized (academicAccountInfoList) {
			// Old managers keyed by integration id; with duplicate ids only the last one stays in
			// the map.
			Map<Integer, IntegrationManager> remainingInfoById = new HashMap<Integer, IntegrationManager>();

			for (IntegrationManager academicAccountInfo: academicAccountInfoList)
				remainingInfoById.put(academicAccountInfo.getIntegrationId(), academicAccountInfo);

			// Read under the list lock, so no reader sees the list half rebuilt.
			List<IntegrationData> newIntegrationList = service.model.getSchoolInfo().getIntegrationsList();
			// The list is rebuilt from scratch; every surviving integration gets a fresh
			// IntegrationManager.
			academicAccountInfoList.clear();

			if (newIntegrationList != null) {
				for (IntegrationData integrationData: newIntegrationList) {
					IntegrationManager academicAccountInfo = new IntegrationManager(service, actionsQueue, integrationData.id);

					academicAccountInfo.setIntegrationData(integrationData);

					academicAccountInfoList.add(academicAccountInfo);
					// Ids still present are taken out of the map. With old ids {1, 2} and new ids
					// {2, 3}, only the old manager for 1 is reset; the old manager for 2 is
					// dropped without a reset.
					remainingInfoById.remove(integrationData.id);
				}
			}
			// Managers whose integration left the school info are reset before being let go.
			for (IntegrationManager remainingAcademicAccountInfo: remainingInfoById.values())
				remainingAcademicAccountInfo.resetIntegration();
		}
	}
	
	/**
	 * Clears the reminder on every event-data integration, not just the first;
	 * shouldPromptForEventIntegration then sees a status other than 1 and returns false.
	 */
	public void disableEventIntegrationSettingsReminder() {
		// Iterates under the list lock, like the rebuild.
		synchronized (academicAccountInfoList) {
			for (IntegrationManager academicAccountInfo: academicAccountInfoList) {
				IntegrationData integrationData = academicAccountInfo.getIntegrationData();

				if (integrationData != null && integrationData.has_user_event_data == true)
					academicAccountInfo.setReminderStatus(0);
			}
		}
	}

	/** Runs the runnable on the integrations' queue once the changes queued before it are done */
	public void runAfterQueue(@NonNull Runnable runnable) {
		actionsQueue.post(runnable);
	}

	public List<IntegrationManager> getAcademicAccountInfoList() {
		// Hands out a copy, taken under the list lock, as rebuilds clear and refill the list.
		synchronized (academicAccountInfoList) {
			return new ArrayList<IntegrationManager>(academicAccountInfoList);
		}
	}

	@Nullable
	public IntegrationManager getAcademicAccountInfoWithId(int integrationId) {
		synchronized (academicAccountInfoList) {
			for (IntegrationManager info: academicAccountInfoList) {
				if (matchesIntegrationId(info, integrationId))
					return info;
			}
		}
		return null;
	}
	
	@Nullable
	public IntegrationManager getAuthAcademicAccountInfo() {
		synchronized (academicAccountInfoList) {
			for (IntegrationManager academicAccountInfo: academicAccountInfoList) {
				IntegrationData integrationData = academicAccountInfo.getIntegrationData();
				if (integrationData != null && integrationData.allow_app_auth == true)
					return academicAccountInfo;
			}
		}
		return null;
	}

	@Nullable
	public IntegrationManager getCoursesAcademicAccountInfo() {
		synchronized (academicAccountInfoList) {
			for (IntegrationManager academicAccountInfo: academicAccountInfoList) {
				IntegrationData integrationData = academicAccountInfo.getIntegrationData();

				if (integrationData != null && integrationData.has_course_data == true)
					return academicAccountInfo;
			}
		}

		return null;
	}

	@Nullable
	public IntegrationManager getEventsAcademicAccountInfo() {
		synchronized (academicAccountInfoList) {
			for (IntegrationManager academicAccountInfo: academicAccountInfoList) {
				IntegrationData integrationData = academicAccountInfo.getIntegrationData();

				if (integrationData != null && integrationData.has_user_event_data == true)
					return academicAccountInfo;
			}
		}

		return null;
	}

	/**
	 * Reads the model, not the managers; returns the first match in integration order, then
	 * extra-data order.
	 */
	@Nullable
	public IntegrationConfigData getIntegrationConfigDataForExtraDataType(int extraDataType) {
		List<IntegrationData> integrationList = service.getModel().getSchoolInfo().getIntegrationsList();

		if (integrationList != null) {
			for (IntegrationData integrationData: integrationList) {
				for (IntegrationExtraData integrationExtraData: integrationData.extra_data) {
					if (integrationExtraData.extra_data_type == extraDataType)
						return integrationExtraData.config_data;
				}
			}
		}

		return null;
	}
	
	/**
	 * Null only when the model has no list; with no matching integration the result is an empty
	 * list.
	 */
	@Nullable
	public List<IntegrationData> getIntegrationInfoWithClientInt() {
		List<IntegrationData> intWithClientIntegrationData = new ArrayList<IntegrationData>();
		
		List<IntegrationData> integrationList = service.getModel().getSchoolInfo().getIntegrationsList();
		
		if (integrationList == null)
			return null;
		
		for (IntegrationData integrationData: integrationList) {
			String client_int = integrationData.client_int;
			if (!client_int.isEmpty()) {
				intWithClientIntegrationData.add(integrationData);
			}
		}
		
		return intWithClientIntegrationData;
	}
	
	/**
	 * Reads the model directly; returns the first integration with allow_registration, or null.
	 */
	public IntegrationData getIntegrationInfoWithRegistrationOption() {
		List<IntegrationData> integrationDataList = service.getModel().getSchoolInfo().getIntegrationsList();
		
		if (integrationDataList == null)
			return null;
		
		for (IntegrationData integrationData: integrationDataList) {
			if (integrationData.allow_registration)
				return integrationData;	
		}
		
		return null;
	}

	/**
	 * Same test as getIntegrationInfoWithRegistrationOption, but over the managers, so it can lag
	 * behind the model until a queued rebuild runs.
	 */
	@Nullable
	public IntegrationManager getRegistrationAcademicAccountInfo() {
		synchronized (academicAccountInfoList) {
			for (IntegrationManager academicAccountInfo: academicAccountInfoList) {
				IntegrationData integrationData = academicAccountInfo.getIntegrationData();
				if (integrationData != null && integrationData.allow_registration) {
					return academicAccountInfo;
				}	
			}
		}
		return null;
	}

	public boolean hasCourseAnnouncementsIntegration() {
		synchronized (academicAccountInfoList) {
			for (IntegrationManager academicAccountInfo: academicAccountInfoList) {
				IntegrationData integrationData = academicAccountInfo.getIntegrationData();

				if (integrationData != null && integrationData.has_announcement_data)
					return true;
			}
		}

		return false;
	}

	/**
	 * Reads the model, unlike hasCourseAnnouncementsIntegration, which reads the managers.
	 */
	public boolean hasFinancialInfoIntegration() {
		List<IntegrationData> integrationList = service.getModel().getSchoolInfo().getIntegrationsList();

		if (integrationList == null)
			return false;

		for (IntegrationData integrationData: integrationList) {
			if (integrationData.has_financial_data)
				return true;
		}

		return false;
	}

	/**
	 * True when some integration has extra data of type 3.
	 */
	public boolean hasFollettBookStoreIntegration() {
		return getIntegrationConfigDataForExtraDataType(3) != null;
	}

	public boolean hasGradesIntegration() {
		List<IntegrationData> integrationList = service.getModel().getSchoolInfo().getIntegrationsList();

		if (integrationList == null)
			return false;

		for (IntegrationData integrationData: integrationList) {
			if (integrationData.has_grades_data)
				return true;
		}

		return false;
	}

	/**
	 * Takes the list lock twice, once for each lookup.
	 */
	public boolean hasScheduleIntegration() {
		return getCoursesAcademicAccountInfo() != null || getEventsAcademicAccountInfo() != null;
	}

	@Override
	void registerListeners() {
		// Each model change queues one rebuild; several quick changes queue several rebuilds,
		// which run in order.
		service.model.addListener(new ModelListener() {
			@Override
			public void onModelChanged() {
				updateAvailableIntegration();
			}
		});

		service.sessionManager.addListener(new ConnectionListener2() {
			@Override
			public void onConnectionStateChanged() {
				if (service.sessionManager.getConnectionState() == 2) {
					synchronized (academicAccountInfoList) {
						// Walks a copy of the list while also holding the lock; the lock is
						// re-entrant, so taking it again inside getAcademicAccountInfoList does
						// not block.
						for (IntegrationManager academicAccountInfo: getAcademicAccountInfoList()) {
							IntegrationData integrationData = academicAccountInfo.getIntegrationData();
							if (integrationData == null)
								continue;
							// Integrations whose auth_method is not 0 are skipped; later
							// integrations are still synced.
							if (integrationData.auth_method != 0)
								continue;
							if (integrationData.has_user_data || integrationData.has_course_data || integrationData.has_user_event_data) {
								// Integrations with user, course or event data are synced with their
								// stored credentials; sync sets the account up itself.
								academicAccountInfo.sync(academicAccountInfo.getCredentials());
							}
						}
					}
				}
			}
		});

		// Runs the first rebuild inline on this thread, so the list is filled before this method
		// returns.
		synchronized (academicAccountInfoList) {
			// The loop below adds an entry per id without data, then the rebuild replaces them
			// with one entry per id carrying integration data.
			List<IntegrationData> integrationDataList = service.model.getSchoolInfo().getIntegrationsList();
			if (integrationDataList != null) {
				for (IntegrationData info: integrationDataList) {
					IntegrationManager academicAccountInfo = new IntegrationManager(service, actionsQueue, info.id);

					academicAccountInfoList.add(academicAccountInfo);
				}
			}
			// Every id added above is also in the new list, so none of those managers is reset;
			// each is replaced by a manager carrying its data.
			updateAvailableIntegrationRun();

			for (IntegrationManager academicAccountInfo: academicAccountInfoList) {
				// Only managers reporting account status 4 are synced here, and of those only ones
				// whose auth_method is not 1.
				if (academicAccountInfo.getAccountStatus() == 4) {
					IntegrationData integrationData = academicAccountInfo.getIntegrationData();
					if (integrationData != null) {
						if (integrationData.auth_method != 1) {
							academicAccountInfo.sync(academicAccountInfo.getCredentials());
						}
					}
				}
			}
		}
	}

	@Override
	void onUserLogout() {
		for (IntegrationManager academicAccountInfo: academicAccountInfoList) {
			academicAccountInfo.resetIntegration();
		}
	}

	/** Whether a user is signed in, so the integrations can be synced for them. */
	public boolean isLoggedIn() {
		return service.getSessionManager().getCurrentUser() != null;
	}

	/**
	 * Checks only the first event-data integration; true when its reminder status is 1 and its
	 * account status is not 4.
	 */
	public boolean shouldPromptForEventIntegration() {
		IntegrationManager eventAcademicAccountInfo = getEventsAcademicAccountInfo();

		return eventAcademicAccountInfo != null && eventAcademicAccountInfo.getReminderStatus() == 1
				&& eventAcademicAccountInfo.getAccountStatus() != 4;
	}
}

/*
 * Runs a background worker that keeps the local schedule database in step with the web service and
 * mirrors the selected calendars into the device's system calendar. Callers ask for work through
 * startUpSync, startFullSync or onUserLogout, which set flags under waitMutex and wake the worker.
 * loopRun takes and clears those flags, waits for a network session, then runs the download phase
 * (calendars, school courses, user events, remote deletions) and after it the upload phase (queued
 * calendar, course and event changes, then system calendars). Each phase stops at its first failed
 * step, and syncingStatus, pushed to the schedule manager, reports the active stage.
 */
package com.jalladex.controller.service;

import android.support.annotation.NonNull;

import com.jalladex.R;
import app.ui.WhiteLabelConfig;
import app.imaging.ViewUtils;
import app.branding.BrandingStore;
import app.calendar.CalendarEntry;
import app.calendar.CalendarEvent;
import app.calendar.CalendarEvents;
import app.permission.PermissionHelper;
import com.jalladex.controller.service.schedule.ScheduleDatabase;
import com.jalladex.controller.service.schedule.sync.SyncProcedureCalendarCreateMerge;
import com.jalladex.controller.service.schedule.sync.SyncProcedureCalendarCreateModify;
import com.jalladex.controller.service.schedule.sync.SyncProcedureCalendarDelete;
import com.jalladex.controller.service.schedule.sync.SyncProcedureSchoolCourseCreateModify;
import com.jalladex.controller.service.schedule.sync.SyncProcedureUserEventCreateModify;
import com.jalladex.controller.service.schedule.sync.SyncProcedureUserEventDelete;
import app.core.logging.Logger;
import com.jalladex.studentlifemobileapi.SLMAPIBridge;
import com.jalladex.studentlifemobileapi.resource.ResourcesListResource;
import com.jalladex.studentlifemobileapi.resource.SchoolCourse;
import com.jalladex.studentlifemobileapi.resource.UserCalendar;
import com.jalladex.studentlifemobileapi.resource.UserEvent;
import com.jalladex.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.jalladex.utils.GeneralUtils;
import com.jalladex.utils.threading.NamedThread;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

class ScheduleSyncManager extends AbstractREServiceManager {
	
	/**
	 * Timeout passed to each waitQuietly call while polling for a usable session.
	 */
	private static final long NETWORK_DOWN_RETRY_COOLDOWN = 5000;
	
	private final ScheduleManager		scheduleManager;
	private final ScheduleDatabase 		dataBase;
	
	/**
	 * Guards mustSyncDown and mustSyncUp; both start true, so the first loop pass after onCreate
	 * does a full sync.
	 */
	private final Object waitMutex       = new Object();
	private boolean      mustSyncDown    = true;
	private boolean      mustSyncUp      = true;
	
	/**
	 * Values set here: 1 while waiting for a session, 2 while downloading, 3 while uploading, 0
	 * when idle.
	 */
	private int  		 syncingStatus   = 0; // Shows if the sync manager is syncing, and in which direction
	
	/**
	 * Reads scheduleManager and its database from the service, so service.scheduleManager must
	 * already be set when this is built.
	 */
	ScheduleSyncManager(REService service) {
		super(service);
		
		scheduleManager = service.scheduleManager;
		dataBase        = scheduleManager.dataBase;
	}
	
	@Override
	void onCreate() {
		(new NamedThread("REService - Schedule - sync")).post(new Runnable() {
			@Override
			public void run() {
				// The worker never exits; loopRun blocks inside itself when nothing is requested.
				for(;;) loopRun();
			}
		});
	}
	@Override
	void onUserLogout() {
		// Requests only a download; an upload request that is already pending is left as it is.
		synchronized (waitMutex) {
			mustSyncDown	= true;
			waitMutex.notifyAll();
		}
	}
	
	private boolean isWSSessionAvailable() {
		// A session counts as usable only when the device reports connectivity and the session
		// manager reports state 2.
		return ViewUtils.isNetworkConnected(service) && service.sessionManager.getConnectionState() == 2;
	}
	
	/**
	 * loopRun calls this while holding waitMutex, so each wait is on the monitor it already holds,
	 * and a notify from startSync or onUserLogout can end a poll early.
	 */
	private void waitForWSSessionAvailable() {
		while (! isWSSessionAvailable()) GeneralUtils.waitQuietly(waitMutex, NETWORK_DOWN_RETRY_COOLDOWN);
	}
	
	private void loopRun() {
		
		// Local copies let the slow sync work run outside the lock, so requests made during a pass
		// set the fields again and cause another pass.
		boolean _mustSyncDown;
		boolean _mustSyncUp;
		synchronized (waitMutex) {
			while (! mustSyncDown && ! mustSyncUp) GeneralUtils.waitQuietly(waitMutex);
			
			if (! isWSSessionAvailable()) {
				setSyncingStatus(1);
				waitForWSSessionAvailable();
			}
			
			_mustSyncDown	= mustSyncDown;
			_mustSyncUp		= mustSyncUp;
			
			// Flags are cleared before the work starts, so a request that arrives mid-sync is kept
			// for the next pass.
			mustSyncDown	= false;
			mustSyncUp		= false;
		}
		
		// Within one pass the download always runs before the upload.
		if (_mustSyncDown) {
			setSyncingStatus(2);
			Logger.log(Logger.LogCategory.SCHEDULE_MANAGER, "Starting schedule sync down...");
			syncDownAll();
			// Cached reads are dropped after a download so that later reads see the fresh rows.
			dataBase.invalidateCache();
			Logger.log(Logger.LogCategory.SCHEDULE_MANAGER, "Schedule sync down over");
		}
		if (_mustSyncUp) {
			setSyncingStatus(3);
			Logger.log(Logger.LogCategory.SCHEDULE_MANAGER, "Starting schedule sync up...");
			syncUpAll();
			Logger.log(Logger.LogCategory.SCHEDULE_MANAGER, "Schedule sync up over");
		}
		// Goes back to 0 only if no new request came in during this pass; otherwise the next pass
		// sets its own status.
		if (! mustSyncDown && ! mustSyncUp) setSyncingStatus(0);
	}
	
	private void setSyncingStatus(int _syncingStatus) {
		syncingStatus = _syncingStatus;
		service.scheduleManager.notifySyncingStatusChanged();
	}
	
	int getSyncingStatus() {
		return syncingStatus;
	}
	
	/**
	 * startUpSync sets only mustSyncUp, while startFullSync sets both flags, so a full sync
	 * downloads first and then uploads.
	 */
	private void startSync(boolean syncAll) {
		synchronized (waitMutex) {
			if (syncAll) mustSyncDown = true;
			mustSyncUp = true;
			waitMutex.notifyAll();
		}
	}
	void startUpSync()   { startSync(false); }
	void startFullSync() { startSync(true); }
	
	/**
	 * The steps run in a fixed order, and the first one that returns false ends the upload pass;
	 * the later steps wait for the next request.
	 */
	private void syncUpAll() {
		
		if (! syncMergeCalendars(dataBase.getToSyncMergeCalendars())) return; // We need to do the creation first
		if (! syncModifyCalendars(dataBase.getToSyncModifyCalendars())) return;
		if (! syncDeleteCalendars(dataBase.getToSyncDeleteCalendars())) return;
		
		if (! syncModifySchoolCourses(dataBase.getToSyncModifySchoolCourses())) return;
		if (! syncModifyUserEvents(dataBase.getToSyncModifyUserEvents())) return;
		if (! syncDeleteUserEvents(dataBase.getToSyncDeleteUserEvents())) return;
		
		if (! syncSystemCalendars()) return;
	}
	
	private boolean syncModifyCalendars(List<Integer> calendarIds) {
		// Stops at the first id whose procedure fails, so later ids are not tried in this pass.
		for (Integer calendarId : calendarIds) if (! syncModifyCalendars(calendarId)) return false;
		return true;
	}
	private boolean syncModifyCalendars(Integer calendarId) {
		// execAndWait blocks until the procedure finishes, so the requests go out one at a time on
		// the worker thread.
		return new SyncProcedureCalendarCreateModify(service.wsAPIBridge, dataBase, calendarId).execAndWait();
	}
	
	private boolean syncMergeCalendars(List<Integer> offlineCalendarIds) {
		for (Integer offlineCalendarId : offlineCalendarIds) if (! syncMergeCalendars(offlineCalendarId)) return false;
		return true;
	}
	private boolean syncMergeCalendars(Integer offlineCalendarId) {
		return new SyncProcedureCalendarCreateMerge(service.wsAPIBridge, dataBase, offlineCalendarId).execAndWait();
	}
		
	private boolean syncDeleteCalendars(List<Integer> calendarIds) {
		for (Integer calendarId : calendarIds) if (! syncDeleteCalendar(calendarId)) return false;
		return true;
	}
	private boolean syncDeleteCalendar(Integer calendarId) {
		return new SyncProcedureCalendarDelete(service.wsAPIBridge, dataBase, calendarId).execAndWait();
	}
	
	private boolean syncModifySchoolCourses(List<Integer> schoolCourseIds) {
		for (Integer schoolCourseId : schoolCourseIds) if (! syncModifySchoolCourse(schoolCourseId)) return false;
		return true;
	}
	private boolean syncModifySchoolCourse(Integer schoolCourseId) {
		return new SyncProcedureSchoolCourseCreateModify(service.wsAPIBridge, dataBase, schoolCourseId).execAndWait();
	}
	
	private boolean syncModifyUserEvents(List<Integer> userEventIds) {
		for (Integer userEventId : userEventIds) if (! syncModifyUserEvent(userEventId)) return false;
		return true;
	}
	private boolean syncModifyUserEvent(Integer userEventId) {
		return new SyncProcedureUserEventCreateModify(service.wsAPIBridge, dataBase, userEventId).execAndWait();
	}
	
	private boolean syncDeleteUserEvents(List<Integer> userEventIds) {
		for (Integer userEventId : userEventIds) if (! syncDeleteUserEvent(userEventId)) return false;
		return true;
	}
	private boolean syncDeleteUserEvent(Integer userEventId) {
		return new SyncProcedureUserEventDelete(service.wsAPIBridge, dataBase, userEventId).execAndWait();
	}
	
	private boolean syncSystemCalendars() {
		
		// Returning true here lets the upload pass count as complete without calendar permission.
		if (! PermissionHelper.hasPermission(service, 4)) return true; // Not an error, the user could just disagree
		
		try {
			// Any Throwable from the system calendar work turns into a false result.
			syncSystemCalendarsRun();
		}
		catch (Throwable t) {
			t.printStackTrace();
			return false;
		}
		
		return true;
	}
	private void syncSystemCalendarsRun() {
		SettingsManager sManager                = service.getSettingsManager();
		// Holds the three fixed keys and the numeric ids of user calendars chosen as system
		// calendar destinations.
		Set<String>     systemCalendarTypeSet   = sManager.getDestinationSystemCalendarIds();
		Map<String, String>    calendarIDToNameMap = new HashMap<>();
		
		calendarIDToNameMap.put("MY_EVENTS", service.getString(R.string.my_events));
		calendarIDToNameMap.put("MY_TODOS", service.getString(R.string.my_due_dates));
		calendarIDToNameMap.put("MY_EXAMS", service.getString(R.string.my_exams));
		
		// Iterate over a copy since entries of deleted calendars are removed from the set
		for (String calendarId : new ArrayList<>(systemCalendarTypeSet)) {
			if ("MY_TODOS".equals(calendarId) ||
					"MY_EVENTS".equals(calendarId) ||
					"MY_EXAMS".equals(calendarId)) continue;
			
			// Any other id is parsed as a database calendar number; a non-numeric id throws here,
			// which syncSystemCalendars turns into false.
			int calendarIdentifier = Integer.valueOf(calendarId);
			
			UserCalendar userCalendar = dataBase.getUserCalendarRun(calendarIdentifier);
			if (userCalendar != null) {
				calendarIDToNameMap.put(calendarId, userCalendar.name);
			} else {
				// A calendar no longer in the database is dropped from both the working set and
				// the saved settings, so the steps below treat it as unselected.
				systemCalendarTypeSet.remove(calendarId);
				sManager.removeDestinationSystemCalendarId(calendarId);
			}
		}
		
		String appPackage = WhiteLabelConfig.getPackageName(service);
		String appName    = WhiteLabelConfig.getAppLabel(service);
		int brandingColor = BrandingStore.getBrandingColor(service);
		
		// Runs before the empty check so that app calendars are still removed when the user has
		// deselected all of them.
		deleteAllUnlinkedLocalSystemCalendar(appPackage, appName, systemCalendarTypeSet);
		
		if (! systemCalendarTypeSet.isEmpty()) { // If there is no system calendars enabled, there is no point doing the rest as the user doesn't want any events synced anyways
			Map<String, List<CalendarEvent>> calendarTypeToSystemEventsMap = dataBase.getAllContentToSystemEventInfoListFormat();
			
			for (String calendarId : systemCalendarTypeSet) {
				List<CalendarEvent> systemEventInfos = calendarTypeToSystemEventsMap.get(calendarId);
				// A selected calendar with no events still gets its system calendar, and any
				// events left in it are deleted.
				if (systemEventInfos == null) systemEventInfos = new ArrayList<>();
				
				String calendarName = calendarIDToNameMap.get(calendarId);
				// Ids that have no display name are skipped rather than creating an unnamed
				// calendar.
				if (calendarName == null) continue;
				
				syncSystemCalendarsRun(systemEventInfos, appPackage, appName, calendarId, calendarName, brandingColor);
			}
		}
	}
	private void syncSystemCalendarsRun(@NonNull List<CalendarEvent> systemEventsList, String appPackage, String appName,
										String calendarId, @NonNull String calendarName, int brandingColor) {
		
		// The entry key is appPackage + "." + calendarId, the same form
		// deleteAllUnlinkedLocalSystemCalendar parses back; package p and id 12 give the key p.12.
		CalendarEntry systemCalendarInfo = CalendarEvents.findOrInsertEntry(service, appName, appPackage + "." + calendarId, calendarName, brandingColor);
		if (systemCalendarInfo == null) {
			Logger.log(Logger.LogCategory.SCHEDULE_MANAGER, "Failed to create local system calendar", true);
			return;
		}
		// Keeps an existing entry's colour in line with the current branding colour.
		if (systemCalendarInfo.color != brandingColor) {
			CalendarEvents.updateEntryFlag(service, systemCalendarInfo.id, brandingColor);
		}
		
		long systemCalendarId = systemCalendarInfo.id;
		
		// Only events this app created in that calendar are read; they are matched to database
		// events by customUri.
		List<CalendarEvent> systemCalendarEvents = CalendarEvents.getEventsByPackage(service, appPackage, systemCalendarId);
		
		Map<String, CalendarEvent> targetEventsMap  = new HashMap<>();
		Set<String>                  targetEventIDKeys = new TreeSet<>();
		
		// If two events share a customUri, the later one in the list wins in the map.
		for (CalendarEvent info : systemCalendarEvents) {
			targetEventIDKeys.add(info.customUri);
			targetEventsMap.put(info.customUri, info);
		}
		
		Map<String, CalendarEvent> sourceEventsMap  = new HashMap<>();
		Set<String>                  sourceEventIDKeys = new TreeSet<>();
		
		for (CalendarEvent info : systemEventsList) {
			sourceEventIDKeys.add(info.customUri);
			sourceEventsMap.put(info.customUri, info);
		}
		// A three-way diff on customUri: source {a,b} and target {b,c} give add {a}, delete {c}
		// and update {b}, since the union minus both other sets is the intersection.
		Set<String> elementsToBeAdded = new TreeSet<>(sourceEventIDKeys);
		elementsToBeAdded.removeAll(targetEventIDKeys);
		Set<String> elementsToBeDeleted = new TreeSet<>(targetEventIDKeys);
		elementsToBeDeleted.removeAll(sourceEventIDKeys);
		Set<String> elementsToBeUpdated = new TreeSet<>();
		elementsToBeUpdated.addAll(sourceEventIDKeys);
		elementsToBeUpdated.addAll(targetEventIDKeys);
		elementsToBeUpdated.removeAll(elementsToBeAdded);
		elementsToBeUpdated.removeAll(elementsToBeDeleted);
		
		for (String addedKey : elementsToBeAdded) {
			CalendarEvent info = sourceEventsMap.get(addedKey);
			CalendarEvent.insertEvent(service, systemCalendarId, info);
		}
		for (String deletedKey : elementsToBeDeleted) {
			CalendarEvents.deleteEventById(service, targetEventsMap.get(deletedKey).eventId);
		}
		// Every shared key is rewritten without comparing contents, so each run refreshes all
		// matched events.
		for (String updatedKey : elementsToBeUpdated) {
			CalendarEvent info = sourceEventsMap.get(updatedKey);
			
			CalendarEvent previousInfo = targetEventsMap.get(updatedKey);
			CalendarEvent.updateEvent(service, systemCalendarId, previousInfo.eventId, info);
		}
	}
	private void deleteAllUnlinkedLocalSystemCalendar(@NonNull String appPackage, @NonNull String appName, @NonNull Set<String> systemCalendarTypeSet) {
		
		List<CalendarEntry> systemCalendarInfosList = CalendarEvents.getEntriesByFlag(service, true);
		for (CalendarEntry info : systemCalendarInfosList) {
			
			String name               = info.key;
			String customAppPackageId = appPackage + ".";
			if (GeneralUtils.isEmpty(name) || ! name.startsWith(customAppPackageId)) continue; // Not an app package name related calendar
			
			String calendarId = name.substring(customAppPackageId.length());
			// Removes an app calendar whose suffix is no longer selected or whose label differs
			// from the current app name; the key p.MY_TODOS goes when MY_TODOS is unselected.
			if (! systemCalendarTypeSet.contains(calendarId) || ! appName.equals(info.label)) {
				CalendarEvents.deleteEntry(service, info.id);
			}
		}
	}
	
	private void syncDownAll() {
		// The whole download runs as one task on the database operation queue, and the caller
		// blocks until it ends.
		dataBase.runOnDatabaseOperationQueueAndWait(new Runnable() {
			@Override
			public void run() {
				syncDownAllRun();
			}
		});
	}
	private void syncDownAllRun() {
		
		Map<Integer, UserCalendar> calendarLocalLastChangedDateMap = dataBase.getAllUserCalendarWithWSIDFromDBRun();
		List<UserCalendar>         updatedCalendarsList            = new ArrayList<>();
		Set<Integer>               remotelyRemovedCalendarsIdSet   = new TreeSet<>();
		
		// The calendar list is fetched first so that events are loaded only for calendars that
		// changed; removals follow, and changed calendars are saved by
		// updateDBUserEventsFromWSRun.
		if (! getUpdatableDBUserCalendarsFromWSRun(calendarLocalLastChangedDateMap, updatedCalendarsList, remotelyRemovedCalendarsIdSet)) return;
		
		if (! updateDBSchoolCoursesFromWSRun()) return;
		if (! updateDBUserEventsFromWSRun(updatedCalendarsList)) return;
		if (! updateRemoveRemotelyRemovedUserCalendarsRun(remotelyRemovedCalendarsIdSet)) return;
		
		if (! scheduleManager.isCustomCourseTimesEnabled()) {
			// If the custom course times are not enabled, we need to delete all the local events to not
			// overlap with the api's ones
			scheduleManager.removeAllCustomSchoolCourseTimes();
		}
		
		scheduleManager.removeTimelessSchoolCourseReminders();
	}
	
	/** Returns false if the operation wasn't complete successfully */
	private boolean getUpdatableDBUserCalendarsFromWSRun(final Map<Integer, UserCalendar> _calendarLocalLastChangedDateMap, final List<UserCalendar> _updatedCalendarsList, Set<Integer> _remotelyRemovedCalendarsIdSet) {
		
		// The one-element array lets the anonymous callback report failure back to this method.
		final boolean[] success = {true};
		
		// We iterate first through the stuff that was deleted in the API but still saved locally
		for (UserCalendar uC : _calendarLocalLastChangedDateMap.values()) {
			// Every stored calendar starts as presumed removed, and the callback strips the ones
			// the server still returns; with local {5,7} and remote {5}, calendar 7 is removed.
			_remotelyRemovedCalendarsIdSet.add(uC.id);
		}
		
		GetRequestCallBack<ResourcesListResource<UserCalendar>> callback = new GetRequestCallBack<ResourcesListResource<UserCalendar>>() {
			@Override
			protected void requestResult(ResourcesListResource<UserCalendar> res) {
				if (res == null) { success[0] = false; } else {
					for (UserCalendar updatedCal : res.resourcesList) {
						_remotelyRemovedCalendarsIdSet.remove(updatedCal.id); // This one still exists in the API
						
						UserCalendar uC = _calendarLocalLastChangedDateMap.get(updatedCal.id);
						// A remote calendar is skipped only when it is known locally, the local
						// edit time is not older, and the name and both active dates match;
						// otherwise its events are fetched again.
						if (uC != null && uC.last_content_edit_time >= updatedCal.last_content_edit_time
								&& GeneralUtils.equalsNullSafe(uC.name, updatedCal.name)
								&& GeneralUtils.equalsNullSafe(uC.active_from, updatedCal.active_from)
								&& GeneralUtils.equalsNullSafe(uC.active_until, updatedCal.active_until)
								) continue; // This calendars is already up to date
						
						_updatedCalendarsList.add(updatedCal);
					}
				}
				
				// Notifies after both a null and a good result, so the waiting thread always
				// wakes.
				synchronized (_updatedCalendarsList) {
					_updatedCalendarsList.notifyAll();
				}
			}
		};
		
		// Holding this monitor from before the request until the wait releases it means a callback
		// on another thread cannot notify before the wait begins.
		synchronized (_updatedCalendarsList) {
			service.scheduleManager.getAllCalendarsListFromWS(callback);
			
			GeneralUtils.waitQuietly(_updatedCalendarsList); // So that the calls are serialised
		}
		
		return success[0];
	}
	
	private boolean updateRemoveRemotelyRemovedUserCalendarsRun(Set<Integer> _remotelyRemovedCalendarIDs) {
		
		for (Integer deletedCalendarID : _remotelyRemovedCalendarIDs) {
			try {
				// Looks up by server id but removes by local_id, and clears the sync status under
				// both ids; any exception, including a missing calendar, ends the step with false.
				UserCalendar toDelete = dataBase.getUserCalendarByWSIDRun(deletedCalendarID);
				dataBase.removeUserCalendarRun(toDelete.local_id);
				dataBase.removeUserCalendarSyncStatusRun(toDelete.id); // Should not be necessary, but let's not leave behind trash data
				dataBase.removeUserCalendarSyncStatusRun(toDelete.local_id); // Should not be necessary, but let's not leave behind trash data
			}
			catch (Throwable t) { t.printStackTrace(); return false; }
		}
		return true;
	}
	
	private boolean updateDBSchoolCoursesFromWSRun() {

		final boolean[] success = {true};
		
		GetRequestCallBack<ResourcesListResource<SchoolCourse>> getCallBack = new GetRequestCallBack<ResourcesListResource<SchoolCourse>>() {
			@Override
			protected void requestResult(ResourcesListResource<SchoolCourse> res) {
				if (res == null) { success[0] = false; return; }
				
				// Courses still waiting for an upload keep their local version.
				dataBase.addOrUpdateSchoolCoursesIfNotWaitingForUpSyncRun(res.resourcesList);
				
				// Removals are decided from the same returned list, after the additions and
				// updates.
				scheduleManager.removeRemotelyRemovedSchoolCourses(res.resourcesList);
			}
		};
		service.wsAPIBridge.getCurrentUserSchoolCourses(getCallBack);
		getCallBack.waitForRequestCompletion();
		
		return success[0];
	}
	
	private boolean updateDBUserEventsFromWSRun(final List<UserCalendar> _updatedLocalCalendarsList) {
		
		// A failure for the events that are not linked to any calendar stops the step before any
		// calendar is fetched.
		if (! updateDBUserEventsFromWSRun(0)) return false; // Not linked to a calendar
		
		boolean success = true;
		for (UserCalendar uC : _updatedLocalCalendarsList) {
			if (! updateDBUserEventsFromWSRun(uC.id)) success = false;
			// We keep going on even if it fails so that we still keep the calendars that actually did get updated
		}
		
		// Changed calendars are saved only when every event fetch succeeded, so after a failure
		// the stored edit times stay old and the next download fetches those calendars again.
		if (success) {
			for (UserCalendar uC : _updatedLocalCalendarsList) {
				dataBase.addOrUpdateUserCalendarIfNotWaitingForUpSyncRun(uC);
			}
		}
		
		return success; // Only successful if no request failed
	}
	/**
	 * Blocks the calling thread until every page of events for the calendar has been handled.
	 */
	boolean updateDBUserEventsFromWSRun(final int _calendarId) {
		
		final boolean[] success = {true};
		
		GetRequestCallBack<ResourcesListResource<UserEvent>> getCallBack = new GetRequestCallBack<ResourcesListResource<UserEvent>>() {
			@Override
			protected void requestResult(ResourcesListResource<UserEvent> res) {
				if (res == null) { success[0] = false; return; }
				
				service.getScheduleManager().addOrUpdateUserEventsIfNotWaitingForUpSync(_calendarId, res.resourcesList);
			}
		};
		
		// getFullResourceList pages through the events with offset and limit, and the time range 0
		// to Long.MAX_VALUE asks for events at any time.
		service.wsAPIBridge.getFullResourceList(new SLMAPIBridge.FullResourceListFetcher<UserEvent>() {
			@Override
			public void getResourceList(int offset, int limit, GetRequestCallBack<ResourcesListResource<UserEvent>> callback) {
				
				service.wsAPIBridge.getCurrentUserEvents(_calendarId, 0, Long.MAX_VALUE, offset, limit, callback);
			}
		}, getCallBack);
		
		getCallBack.waitForRequestCompletion();
		
		return success[0];
	}
	
}

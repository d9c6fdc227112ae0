package com.jalladex.studentlifemobileapi;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.jalladex.studentlifemobileapi.SLMAPIWebServiceCaller.SLMAPIRequestResult;
import com.jalladex.studentlifemobileapi.resource.AbstractResource;
import com.jalladex.studentlifemobileapi.resource.AppEvent;
import com.jalladex.studentlifemobileapi.resource.DeviceIdentifier;
import com.jalladex.studentlifemobileapi.resource.FCMRegistrationID;
import com.jalladex.studentlifemobileapi.resource.PlainTextResource;
import com.jalladex.studentlifemobileapi.resource.ResourcesListResource;
import com.jalladex.studentlifemobileapi.resource.SchoolCourse;
import com.jalladex.studentlifemobileapi.resource.SchoolCourseSync;
import com.jalladex.studentlifemobileapi.resource.User;
import com.jalladex.studentlifemobileapi.resource.UserCalendar;
import com.jalladex.studentlifemobileapi.resource.UserEvent;
import com.jalladex.studentlifemobileapi.resource.request.edit.delete.callback.DeleteRequestCallBack;
import com.jalladex.studentlifemobileapi.resource.request.edit.post.callback.PostRequestCallBack;
import com.jalladex.studentlifemobileapi.resource.request.edit.put.callback.PutRequestCallBack;
import com.jalladex.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;

import java.util.ArrayList;
import java.util.List;

import static com.jalladex.studentlifemobileapi.SLMAPIWebServiceCaller.json;
import static com.jalladex.studentlifemobileapi.SLMAPIWebServiceCaller.list;
import static com.jalladex.studentlifemobileapi.SLMAPIWebServiceCaller.params;
import static com.jalladex.studentlifemobileapi.SLMAPIWebServiceCaller.range;
import static com.jalladex.studentlifemobileapi.SLMAPIWebServiceCaller.resource;

/**
 * The API calls the background services make (schedule sync, analytics, push registration,
 * integration syncs), on top of one {@link SLMAPIWebServiceCaller}.
 */
public class SLMAPIBridge {

	/** Page size used by {@link #getFullResourceList}. */
	public static final int FULL_LIST_PAGE_SIZE = 100;

	/** Reads one page (offset, limit) of a list for {@link #getFullResourceList}. */
	public interface FullResourceListFetcher<T extends AbstractResource> {
		void getResourceList(int offset, int limit, GetRequestCallBack<ResourcesListResource<T>> callback);
	}

	@NonNull private final SLMAPIWebServiceCaller caller;

	public SLMAPIBridge(@NonNull final SLMAPIWebServiceCaller caller) {
		this.caller = caller;
	}

	@NonNull
	public SLMAPIWebServiceCaller getWebServiceCaller() {
		return caller;
	}

	/**
	 * Reads every page until one comes back shorter than the page size, then gives the whole list
	 * to the callback; a failed page fails the whole list with its status. Blocks the calling
	 * thread.
	 */
	public <T extends AbstractResource> void getFullResourceList(@NonNull final FullResourceListFetcher<T> fetcher, @NonNull final GetRequestCallBack<ResourcesListResource<T>> callback) {
		final List<T> all = new ArrayList<>();
		int offset = 0;
		while (true) {
			final GetRequestCallBack<ResourcesListResource<T>> page = new GetRequestCallBack<>();
			fetcher.getResourceList(offset, FULL_LIST_PAGE_SIZE, page);
			final SLMAPIRequestResult<ResourcesListResource<T>> result = page.waitAndGetResult();
			if (result == null || result.resource == null) {
				callback.requestCompleted(null, result == null ? -1 : result.getHttpResponseCode(), result == null ? null : result.rawHttpResponse.responseBody);
				return;
			}
			all.addAll(result.resource.resourcesList);
			if (result.resource.resourcesList.size() < FULL_LIST_PAGE_SIZE) {
				callback.requestCompleted(new ResourcesListResource<T>(all), result.getHttpResponseCode(), result.rawHttpResponse.responseBody);
				return;
			}
			offset += FULL_LIST_PAGE_SIZE;
		}
	}

	// ---- schedule ----

	/** Calendars of the current user, 1-based inclusive range [start, end]. */
	public void getCurrentUserCalendars(final int start, final int end, @Nullable final GetRequestCallBack<ResourcesListResource<UserCalendar>> callback) {
		caller.get("user_calendars", range(start, end), list(UserCalendar.class), callback);
	}

	/** Every calendar of the current user. */
	public void getAllUserCalendars(@Nullable final GetRequestCallBack<ResourcesListResource<UserCalendar>> callback) {
		caller.get("user_calendars", null, list(UserCalendar.class), callback);
	}

	/** Every event of the current user. */
	public void getAllUserEvents(@Nullable final GetRequestCallBack<ResourcesListResource<UserEvent>> callback) {
		caller.getUserEvents(callback);
	}

	public void postUserCalendar(final int type, @Nullable final String name, final long activeFrom, final long activeUntil, @Nullable final String color, @Nullable final PostRequestCallBack<UserCalendar> callback) {
		caller.post("user_calendars", json("type", type, "name", name, "active_from", activeFrom, "active_until", activeUntil, "color", color), resource(UserCalendar.class), callback);
	}

	public void putUserCalendar(final int calendarId, @Nullable final String name, final long activeFrom, final long activeUntil, @Nullable final String color, @Nullable final PutRequestCallBack<UserCalendar> callback) {
		caller.put("user_calendars/" + calendarId, json("name", name, "active_from", activeFrom, "active_until", activeUntil, "color", color), resource(UserCalendar.class), callback);
	}

	/** Events of one calendar of the current user between two epoch times, by offset and limit. */
	public void getCurrentUserEvents(final int calendarId, final long fromTime, final long toTime, final int offset, final int limit, @Nullable final GetRequestCallBack<ResourcesListResource<UserEvent>> callback) {
		caller.get("user_events", params("calendar_id", calendarId, "from", fromTime, "to", toTime, "offset", offset, "limit", limit), list(UserEvent.class), callback);
	}

	public void deleteUserEvent(final int userEventId, @Nullable final DeleteRequestCallBack<UserEvent> callback) {
		caller.delete("user_events/" + userEventId, resource(UserEvent.class), callback);
	}

	public void getCurrentUserSchoolCourses(@Nullable final GetRequestCallBack<ResourcesListResource<SchoolCourse>> callback) {
		caller.getSchoolCourses(callback);
	}

	// ---- integration syncs ----

	public void getSchoolCourseSync(final int academicAccountId, @Nullable final GetRequestCallBack<SchoolCourseSync> callback) {
		caller.get("academic_accounts/" + academicAccountId + "/course_sync", null, resource(SchoolCourseSync.class), callback);
	}

	public void postSchoolCourseSync(final int academicAccountId, @Nullable final String password, final int authMethod, final boolean isCipherPassword, @Nullable final PostRequestCallBack<PlainTextResource> callback) {
		caller.post("academic_accounts/" + academicAccountId + "/course_sync", syncBody(password, authMethod, isCipherPassword), resource(PlainTextResource.class), callback);
	}

	public void postUserEventIntegrationSync(final int academicAccountId, @Nullable final String password, final int authMethod, final boolean isCipherPassword, @Nullable final PostRequestCallBack<PlainTextResource> callback) {
		caller.post("academic_accounts/" + academicAccountId + "/event_sync", syncBody(password, authMethod, isCipherPassword), resource(PlainTextResource.class), callback);
	}

	public void putUserAcademicAccountSync(final int academicAccountId, @Nullable final String password, final int authMethod, final boolean isCipherPassword, @Nullable final PutRequestCallBack<User> callback) {
		caller.put("academic_accounts/" + academicAccountId + "/user_sync", syncBody(password, authMethod, isCipherPassword), resource(User.class), callback);
	}

	@NonNull
	private static Object syncBody(@Nullable final String password, final int authMethod, final boolean isCipherPassword) {
		return json(isCipherPassword ? "password_ciphertext" : "password", password, "auth_method", authMethod);
	}

	// ---- analytics ----

	public void postDeviceIdentifier(@Nullable final String osVersion, @Nullable final String deviceName, @Nullable final PostRequestCallBack<DeviceIdentifier> callback) {
		caller.postDeviceIdentifier(osVersion, deviceName, callback);
	}

	/** Sends the fields that are not null. */
	public void putDeviceIdentifier(final int deviceIdentifierId, @Nullable final String osVersion, @Nullable final Integer schoolId, @Nullable final Integer schoolPersonaId, @Nullable final PutRequestCallBack<DeviceIdentifier> callback) {
		caller.put("device_identifiers/" + deviceIdentifierId, json("os_ver", osVersion, "school_id", schoolId, "school_persona_id", schoolPersonaId), resource(DeviceIdentifier.class), callback);
	}

	public void postAppEventBatch(final int deviceIdentifierId, final int userId, @NonNull final List<AppEvent> events, @Nullable final PostRequestCallBack<PlainTextResource> callback) {
		caller.post("app_events", json("device_identifier_id", deviceIdentifierId, "user_id", userId, "events", AbstractResource.resourceListToJSONArray(events)), resource(PlainTextResource.class), callback);
	}

	// ---- push ----

	/** Registers the FCM token; a 409 means it is already registered (then PUT it). */
	public void postPushNotificationsRegistration(@Nullable final Integer schoolId, @Nullable final String registrationId, @Nullable final String osVersion, @Nullable final String deviceName, @Nullable final PostRequestCallBack<FCMRegistrationID> callback) {
		caller.post("fcm_registration_ids", json("school_id", schoolId, "registration_id", registrationId, "os_ver", osVersion, "device_name", deviceName), resource(FCMRegistrationID.class), callback);
	}

	public void putFCMRegistrationID(@Nullable final Integer schoolId, @Nullable final String registrationId, final boolean enabled, @Nullable final PutRequestCallBack<FCMRegistrationID> callback) {
		caller.put("fcm_registration_ids", json("registration_id", registrationId, "school_id", schoolId, "enabled", enabled), resource(FCMRegistrationID.class), callback);
	}
}

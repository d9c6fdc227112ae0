package com.jalladex.studentlifemobileapi.resource;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An entry of the user's attendance history.
 */
public class UnifiedAttendanceLog extends AbstractResource implements AttendanceEntryInterface {

	@Nullable
	public String attendance_type;
	public long checkin_epoch;
	public long checkout_epoch;
	@Nullable
	public RelatedObj related_obj;

	public UnifiedAttendanceLog(JSONObject obj) throws JSONException {
		super(obj);
		attendance_type = optString(obj, "attendance_type");
		checkin_epoch = optLong(obj, "checkin_epoch", 0);
		// Defaults to -1 when absent, unlike checkin_epoch, which falls back to 0.
		checkout_epoch = optLong(obj, "checkout_epoch", -1);
		related_obj = optResource(RelatedObj.class, obj, "related_obj");
	}

	/** Kinds of attendance; resourcePath is the attendance_type value, id the filter id. */
	public enum UnifiedAttendanceLogType {
		ATTENDANCE_ACTIVITY_TYPE_CAMPUS_EVENT(1, "event"),
		ATTENDANCE_ACTIVITY_TYPE_USER_EVENT(2, "user_event"),
		ATTENDANCE_ACTIVITY_TYPE_SERVICE_PROVIDER(3, "campus_service_provider");

		public final int id;
		@NonNull
		public final String resourcePath;

		UnifiedAttendanceLogType(int id, @NonNull String resourcePath) {
			this.id = id;
			this.resourcePath = resourcePath;
		}

		/** Null or unknown id gives null (all kinds). */
		@Nullable
		public static UnifiedAttendanceLogType getById(@Nullable Integer id) {
			// Checked first because comparing a null Integer with type.id would throw on unboxing.
			if (id == null) return null;
			for (UnifiedAttendanceLogType type : values()) {
				// Linear scan of three values; ids must stay unique or the first match wins.
				if (type.id == id) return type;
			}
			return null;
		}
	}

	/** The attended object (event, user event or provider) and its parent (calendar or service). */
	public static class RelatedObj extends AbstractResource.AbstractSubResource {
		public int id;
		public int parent_id;

		public RelatedObj(JSONObject obj) throws JSONException {
			super(obj);
			id = optInt(obj, "id", 0);
			// Missing ids read as 0.
			parent_id = optInt(obj, "parent_id", 0);
		}
	}

}

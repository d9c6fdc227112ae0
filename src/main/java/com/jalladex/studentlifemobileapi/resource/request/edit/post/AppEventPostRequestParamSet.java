package com.jalladex.studentlifemobileapi.resource.request.edit.post;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.jalladex.studentlifemobileapi.resource.AppEvent;

import org.json.JSONObject;

/**
 * Parameters of an app event batch upload.
 */
public final class AppEventPostRequestParamSet {

	private AppEventPostRequestParamSet() {
	}

	/**
	 * The client, school and user every event of one batch shares (read from the event JSON under
	 * client_id, school_id and user_id).
	 */
	public static final class AppEventPostBatchedParams {
		@Nullable public final Integer client_id;
		@Nullable public final Integer school_id;
		@Nullable public final Integer user_id;

		public AppEventPostBatchedParams(@NonNull final AppEvent event) {
			// Serialises the whole event each time; matches does this once per call.
			final JSONObject json = event.toJSONObject();
			client_id = optInteger(json, "client_id");
			school_id = optInteger(json, "school_id");
			user_id = optInteger(json, "user_id");
		}

		/** True when the event belongs to the same client, school and user as this batch. */
		public boolean matches(@NonNull final AppEvent event) {
			final AppEventPostBatchedParams other = new AppEventPostBatchedParams(event);
			// Null equals null: an event without a user_id matches only a batch that also has
			// none.
			return equal(client_id, other.client_id) && equal(school_id, other.school_id) && equal(user_id, other.user_id);
		}

		@Override
		public String toString() {
			return "{client_id=" + client_id + ", school_id=" + school_id + ", user_id=" + user_id + "}";
		}

		private static boolean equal(@Nullable final Integer a, @Nullable final Integer b) {
			return a == null ? b == null : a.equals(b);
		}

		@Nullable
		private static Integer optInteger(@NonNull final JSONObject json, @NonNull final String key) {
			// Absent and JSON null give null, kept apart from 0; a value that cannot be read as a
			// number gives 0.
			return json.has(key) && !json.isNull(key) ? json.optInt(key) : null;
		}
	}
}

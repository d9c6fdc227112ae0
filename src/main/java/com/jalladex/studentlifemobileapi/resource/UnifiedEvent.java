/*
 * Wraps one event read from the nested "obj" of a JSON object, which is either a user event or a
 * campus event. Each EventInterface getter is forwarded to that wrapped event, and gives 0, null
 * or false when there is none.
 */
package com.jalladex.studentlifemobileapi.resource;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An event of either kind (campus or user event) in one list.
 */
public class UnifiedEvent extends AbstractResource implements EventInterface {

	@Nullable
	public transient EventInterface eventObj;

	public UnifiedEvent(JSONObject obj) throws JSONException {
		super(obj);
		eventObj = readEventObj(obj);
	}

	@Nullable
	private static EventInterface readEventObj(@NonNull JSONObject obj) throws JSONException {
		JSONObject inner = obj.optJSONObject("obj");
		if (inner == null) return null;
		// Only the exact obj_type "user_event" builds a UserEvent. Any other or absent type builds
		// an Event from the same nested object, and a missing nested object has already returned
		// null above.
		return "user_event".equals(optString(obj, "obj_type")) ? new UserEvent(inner) : new Event(inner);
	}

	@Override
	public int getId() {
		return eventObj == null ? 0 : eventObj.getId();
	}

	@Override
	public String getTitle() {
		return eventObj == null ? null : eventObj.getTitle();
	}

	@Override
	public String getDescription() {
		return eventObj == null ? null : eventObj.getDescription();
	}

	@Override
	public long getStart() {
		return eventObj == null ? 0 : eventObj.getStart();
	}

	@Override
	public String getThumbImageUrl() {
		return eventObj == null ? null : eventObj.getThumbImageUrl();
	}

	@Override
	public boolean isAllDay() {
		return eventObj != null && eventObj.isAllDay();
	}

}

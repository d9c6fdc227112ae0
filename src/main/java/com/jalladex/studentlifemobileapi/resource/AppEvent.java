package com.jalladex.studentlifemobileapi.resource;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An analytics event, stored on the device as JSON until it is sent in a batch.
 */
public class AppEvent extends AbstractResource {

	@Nullable
	public Integer client_id;
	@Nullable
	public Integer school_id;
	public int user_id;
	public long time;
	public int from_context;
	public int action;
	public int to_context;
	public int extra_int;

	public AppEvent(JSONObject obj) throws JSONException {
		super(obj);
		// Integer objects, so a missing id stays null and is left out on write instead of becoming
		// 0.
		client_id = optInteger(obj, "client_id");
		school_id = optInteger(obj, "school_id");
		user_id = optInt(obj, "user_id", 0);
		time = optLong(obj, "time", 0);
		from_context = optInt(obj, "from_context", 0);
		action = optInt(obj, "action", 0);
		to_context = optInt(obj, "to_context", 0);
		extra_int = optInt(obj, "extra_int", 0);
	}

	/** An analytics event recorded on the device (time in epoch seconds). */
	public AppEvent(@Nullable Integer clientId, @Nullable Integer schoolId, int userId, long time, int fromContext, int action, int toContext, int extraInt) {
		// There is no source JSON, so the stored JSON holds exactly these fields, with null ids
		// left out.
		super();
		this.client_id = clientId;
		this.school_id = schoolId;
		this.user_id = userId;
		this.time = time;
		this.from_context = fromContext;
		this.action = action;
		this.to_context = toContext;
		this.extra_int = extraInt;
	}

	/** An event read back from its stored JSON text. */
	public AppEvent(@NonNull String json) throws JSONException {
		// Reads through the JSONObject constructor, so text from toJSONString() gives back an
		// equal event.
		this(new JSONObject(json));
	}

}

/*
 * Collects the device identifier fields that a PUT should change and turns them into a JSON body
 * holding only the fields that have a value. Callers set values on the RequestParam fields and
 * then call toJSONObject. The id is kept apart and is never put in the body.
 */
package com.jalladex.studentlifemobileapi.resource.request.edit.put;

import androidx.annotation.NonNull;

import com.jalladex.studentlifemobileapi.resource.request.RequestParam;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The changed fields of a device identifier; only the set ones are sent.
 */
public class DeviceIdentifierPutRequestParamSet {

	public final int id;
	public final RequestParam<Integer> user_id               = new RequestParam<>("user_id");
	public final RequestParam<Integer> school_persona_id     = new RequestParam<>("school_persona_id");
	public final RequestParam<Integer> school_group_id       = new RequestParam<>("school_group_id");
	public final RequestParam<String>  os_ver                = new RequestParam<>("os_ver");
	public final RequestParam<Boolean> push_enabled          = new RequestParam<>("push_enabled");
	public final RequestParam<Double>  base_system_font_size = new RequestParam<>("base_system_font_size");
	public final RequestParam<Boolean> screen_reader_enabled = new RequestParam<>("screen_reader_enabled");

	public DeviceIdentifierPutRequestParamSet(final int id) {
		this.id = id;
	}

	/** The set fields as the JSON request body. */
	@NonNull
	public JSONObject toJSONObject() throws JSONException {
		// Fields are gathered in a map first, in the order of these calls, and putInto skips unset
		// ones. Setting only push_enabled to true gives the body {"push_enabled":true}, and
		// setting none gives {}.
		final Map<String, Object> params = new LinkedHashMap<>();
		user_id.putInto(params);
		school_persona_id.putInto(params);
		school_group_id.putInto(params);
		os_ver.putInto(params);
		push_enabled.putInto(params);
		base_system_font_size.putInto(params);
		screen_reader_enabled.putInto(params);
		final JSONObject body = new JSONObject();
		for (Map.Entry<String, Object> e : params.entrySet()) body.put(e.getKey(), e.getValue());
		return body;
	}
}

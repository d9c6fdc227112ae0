/*
 * Reads this device's analytics record from JSON. It holds ids tying the device to a user, a
 * school group and a persona, the OS version, the base font size, and the push and screen-reader
 * flags. Every int passes 0 as its default and both flags pass false.
 */
package com.jalladex.studentlifemobileapi.resource;

import androidx.annotation.Nullable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The analytics identity of this device and its settings.
 */
public class DeviceIdentifier extends AbstractResource {

	public int id;
	public int user_id;
	public int school_group_id;
	public int school_persona_id;
	@Nullable
	public String os_ver;
	public int base_system_font_size;
	public boolean push_enabled;
	public boolean screen_reader_enabled;

	public DeviceIdentifier(JSONObject obj) throws JSONException {
		super(obj);
		id = optInt(obj, "id", 0);
		user_id = optInt(obj, "user_id", 0);
		school_group_id = optInt(obj, "school_group_id", 0);
		school_persona_id = optInt(obj, "school_persona_id", 0);
		os_ver = optString(obj, "os_ver");
		base_system_font_size = optInt(obj, "base_system_font_size", 0);
		push_enabled = optBool(obj, "push_enabled", false);
		screen_reader_enabled = optBool(obj, "screen_reader_enabled", false);
	}

}

/*
 * Reads a school from JSON into public fields, with missing ids defaulting to 0 and missing
 * coordinates to 0.0. A second constructor parses stored JSON text first, so a cached school goes
 * back through the same field reading.
 */
package com.jalladex.studentlifemobileapi.resource;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A school (campus).
 */
public class School extends AbstractResource {

	public int id;
	public int client_id;
	@Nullable
	public String name;
	@Nullable
	public String short_name;
	@Nullable
	public String logo_url;
	@Nullable
	public Integer branding_color;
	@Nullable
	public String app_url_android;
	public double latitude;
	public double longitude;
	@Nullable
	public List<String> allowed_email_suffixes;
	@NonNull
	public List<String> official_email_suffixes;

	public School(JSONObject obj) throws JSONException {
		super(obj);
		id = optInt(obj, "id", 0);
		client_id = optInt(obj, "client_id", 0);
		name = optString(obj, "name");
		short_name = optString(obj, "short_name");
		logo_url = optString(obj, "logo_url");
		// The type is checked first so both encodings land in one Integer. A string is converted
		// by Client.parseColor, and any other value, including a number, is read by optInteger.
		branding_color = obj.opt("branding_color") instanceof String ? Client.parseColor(obj.getString("branding_color")) : optInteger(obj, "branding_color");
		app_url_android = optString(obj, "app_url_android");
		latitude = optDouble(obj, "latitude", 0);
		longitude = optDouble(obj, "longitude", 0);
		allowed_email_suffixes = optStringList(obj, "allowed_email_suffixes");
		official_email_suffixes = optStringList(obj, "official_email_suffixes");
	}

	/** A School read back from its cached JSON text. */
	public School(@NonNull String json) throws JSONException {
		// new JSONObject throws JSONException when the text is not a valid JSON object, and that
		// exception reaches the caller.
		this(new JSONObject(json));
	}

}

/*
 * Reads a postal address from JSON: an integer address_type that defaults to 0 when absent, and
 * six string parts from the two address lines to the country, each kept as read without checks or
 * joining.
 */
package com.jalladex.studentlifemobileapi.resource.subresource;

import androidx.annotation.Nullable;

import com.jalladex.studentlifemobileapi.resource.AbstractResource;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A postal address of the user.
 */
public class UserPersonalAddress extends AbstractResource.AbstractSubResource {

	public int address_type;
	@Nullable
	public String address_line_1;
	@Nullable
	public String address_line_2;
	@Nullable
	public String city;
	@Nullable
	public String province;
	@Nullable
	public String postal_code;
	@Nullable
	public String country;

	public UserPersonalAddress(JSONObject obj) throws JSONException {
		super(obj);
		address_type = optInt(obj, "address_type", 0);
		address_line_1 = optString(obj, "address_line_1");
		address_line_2 = optString(obj, "address_line_2");
		city = optString(obj, "city");
		province = optString(obj, "province");
		postal_code = optString(obj, "postal_code");
		country = optString(obj, "country");
	}

}

/*
 * Reads a secondary e-mail address and its integer status from JSON; the status defaults to 0 when
 * the key is absent.
 */
package com.jalladex.studentlifemobileapi.resource.subresource;

import androidx.annotation.Nullable;

import com.jalladex.studentlifemobileapi.resource.AbstractResource;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A secondary e-mail address of the user.
 */
public class UserSecondaryEmail extends AbstractResource.AbstractSubResource {

	@Nullable
	public String secondary_email;
	public int status;

	public UserSecondaryEmail(JSONObject obj) throws JSONException {
		super(obj);
		secondary_email = optString(obj, "secondary_email");
		status = optInt(obj, "status", 0);
	}

}

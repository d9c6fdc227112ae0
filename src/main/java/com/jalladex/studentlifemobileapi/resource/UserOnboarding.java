/*
 * Declares no fields of its own. The JSON object is only passed on to the parent constructor.
 */
package com.jalladex.studentlifemobileapi.resource;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The user's onboarding state.
 */
public class UserOnboarding extends AbstractResource {



	public UserOnboarding(JSONObject obj) throws JSONException {
		super(obj);
	}

}

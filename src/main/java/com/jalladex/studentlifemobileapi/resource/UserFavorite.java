package com.jalladex.studentlifemobileapi.resource;


import org.json.JSONException;
import org.json.JSONObject;

public class UserFavorite extends AbstractResource {

	public UserFavorite(JSONObject obj) throws JSONException {
		super(obj);
	}

}

package com.jalladex.studentlifemobileapi.resource;


import org.json.JSONException;
import org.json.JSONObject;

public class UploadedImage extends AbstractResource {

	public UploadedImage(JSONObject obj) throws JSONException {
		super(obj);
	}

}

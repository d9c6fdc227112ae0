/*
 * Reads a form's settings from JSON: the block it starts at, whether answers need confirmation,
 * the user's response count and limit, and ver_required. Each int passes 0 as its default.
 */
package com.jalladex.studentlifemobileapi.resource;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A form (survey) the user can answer.
 */
public class Form extends AbstractResource {

	public int id;
	public int init_form_block_id;
	public boolean is_confirmation_required;
	public int user_response_count;
	public int user_response_limit;
	public int ver_required;

	public Form(JSONObject obj) throws JSONException {
		super(obj);
		id = optInt(obj, "id", 0);
		init_form_block_id = optInt(obj, "init_form_block_id", 0);
		is_confirmation_required = optBool(obj, "is_confirmation_required", false);
		user_response_count = optInt(obj, "user_response_count", 0);
		user_response_limit = optInt(obj, "user_response_limit", 0);
		ver_required = optInt(obj, "ver_required", 0);
	}

}

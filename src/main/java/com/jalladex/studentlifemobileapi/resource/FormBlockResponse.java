package com.jalladex.studentlifemobileapi.resource;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The user's answer to one form block.
 */
public class FormBlockResponse extends AbstractResource {

	public int form_block_id;
	@Nullable
	public String response_data;
	@NonNull
	public List<Integer> response_form_block_content_ids;

	public FormBlockResponse(JSONObject obj) throws JSONException {
		super(obj);
		// Defaults to 0 when absent, so 0 is not a usable block id here.
		form_block_id = optInt(obj, "form_block_id", 0);
		response_data = optString(obj, "response_data");
		response_form_block_content_ids = optIntList(obj, "response_form_block_content_ids");
	}

	/** An empty answer to a block (a block that asks nothing, e.g. the end block). */
	public FormBlockResponse(int formBlockId) {
		super();
		this.form_block_id = formBlockId;
		this.response_form_block_content_ids = new ArrayList<Integer>();
	}

}

/*
 * Reads one submitted form response from JSON through the inherited opt helpers, so any missing
 * number becomes 0. The per-block answers come from optResourceList, which builds each array
 * element as a FormBlockResponse.
 */
package com.jalladex.studentlifemobileapi.resource;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A submitted form response.
 */
public class FormResponse extends AbstractResource {

	public int id;
	public int form_id;
	@Nullable
	public String form_name;
	public int collection_method;
	@NonNull
	public List<FormBlockResponse> form_block_response_list;
	public long response_completed_epoch;
	public int terminal_form_block_id;

	public FormResponse(JSONObject obj) throws JSONException {
		super(obj);
		id = optInt(obj, "id", 0);
		form_id = optInt(obj, "form_id", 0);
		form_name = optString(obj, "form_name");
		collection_method = optInt(obj, "collection_method", 0);
		form_block_response_list = optResourceList(FormBlockResponse.class, obj, "form_block_response_list");
		response_completed_epoch = optLong(obj, "response_completed_epoch", 0);
		// 0 also means the JSON named no terminal block.
		terminal_form_block_id = optInt(obj, "terminal_form_block_id", 0);
	}

}

/*
 * Reads one form block from JSON: a type code, a rich-text body, an optional custom action, its
 * content items and whether it ends the form. Each content item is built by FormBlockContent's
 * reader into a list the field declares non-null.
 */
package com.jalladex.studentlifemobileapi.resource;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.jalladex.studentlifemobileapi.resource.subresource.FormBlockContent;
import com.jalladex.studentlifemobileapi.resource.subresource.ReadyRichText;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A question or page of a form.
 */
public class FormBlock extends AbstractResource {

	public int id;
	public int block_type;
	@Nullable
	public ReadyRichText body_json;
	@Nullable
	public String custom_action;
	@NonNull
	public List<FormBlockContent> form_block_content_list;
	public boolean is_terminal;

	public FormBlock(JSONObject obj) throws JSONException {
		super(obj);
		id = optInt(obj, "id", 0);
		block_type = optInt(obj, "block_type", 0);
		body_json = optResource(ReadyRichText.class, obj, "body_json");
		custom_action = optString(obj, "custom_action");
		form_block_content_list = optResourceList(FormBlockContent.class, obj, "form_block_content_list");
		// is_terminal passes false as its default, so a block counts as ending the form only when
		// the JSON sets the flag.
		is_terminal = optBool(obj, "is_terminal", false);
	}

}

/*
 * Reads one form block option, with its id and display text, from JSON.
 */
package com.jalladex.studentlifemobileapi.resource.subresource;

import androidx.annotation.Nullable;

import com.jalladex.studentlifemobileapi.resource.AbstractResource;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An option of a form block.
 */
public class FormBlockContent extends AbstractResource.AbstractSubResource {

	public int id;
	@Nullable
	public String text;

	public FormBlockContent(JSONObject obj) throws JSONException {
		super(obj);
		// A missing id reads as 0, and the text is nullable.
		id = optInt(obj, "id", 0);
		text = optString(obj, "text");
	}

}

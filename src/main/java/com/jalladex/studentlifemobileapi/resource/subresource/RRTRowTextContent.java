/*
 * Holds the text of a text row and two flags, is_html and is_title, that default to false when
 * absent; RRTRow.readContent builds it from JSON, and the second constructor builds it in code.
 */
package com.jalladex.studentlifemobileapi.resource.subresource;

import androidx.annotation.Nullable;

import com.jalladex.studentlifemobileapi.resource.AbstractResource;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Text of a rich text row.
 */
public class RRTRowTextContent extends AbstractResource.AbstractSubResource {

	@Nullable
	public String text;
	public boolean is_html;
	public boolean is_title;

	public RRTRowTextContent(JSONObject obj) throws JSONException {
		super(obj);
		text = optString(obj, "text");
		is_html = optBool(obj, "is_html", false);
		is_title = optBool(obj, "is_title", false);
	}

	public RRTRowTextContent(@Nullable String text, boolean isHtml, boolean isTitle) {
		super();
		this.text = text;
		this.is_html = isHtml;
		this.is_title = isTitle;
	}

}

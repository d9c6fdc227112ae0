/*
 * Parses one rich text row from JSON, and also lets code build rows directly, as
 * RRTV2.copyWithStyle does. Missing keys fall back to a text row, left alignment and zero
 * paddings. The row type decides how readContent treats the content object: text rows get an
 * RRTRowTextContent, and every other kind keeps the raw JSONObject. The two enums give the JSON
 * strings for type and alignment by trimming a prefix from the constant name.
 */
package com.jalladex.studentlifemobileapi.resource.subresource;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.jalladex.studentlifemobileapi.resource.AbstractResource;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A row of rich text: its kind, alignment, paddings and content.
 */
public class RRTRow extends AbstractResource.AbstractSubResource {

	@Nullable
	public RRTRowType row_type;
	@Nullable
	public RRTRowAlign align;
	public int padding_top;
	public int padding_left;
	public int padding_bottom;
	public int padding_right;
	@Nullable
	public Object content;

	public RRTRow(JSONObject obj) throws JSONException {
		super(obj);
		row_type = optEnum(RRTRowType.class, obj, "row_type", RRTRowType.RRT_ROW_TYPE_TEXT);
		align = optEnum(RRTRowAlign.class, obj, "align", RRTRowAlign.ALIGN_LEFT);
		padding_top = optInt(obj, "padding_top", 0);
		padding_left = optInt(obj, "padding_left", 0);
		padding_bottom = optInt(obj, "padding_bottom", 0);
		padding_right = optInt(obj, "padding_right", 0);
		// Must stay after the row_type line, since readContent branches on the parsed type.
		content = readContent(row_type, obj);
	}

	/** Row kinds; the JSON value is the lower-case name after the prefix. */
	public enum RRTRowType implements AbstractResource.JSONValued {
		RRT_ROW_TYPE_TEXT,
		RRT_ROW_TYPE_IMAGE,
		RRT_ROW_TYPE_IMAGES_CAROUSEL,
		RRT_ROW_TYPE_YOUTUBE_VIDEO,
		RRT_ROW_TYPE_CARD,
		RRT_ROW_TYPE_CARDS_CAROUSEL;

		@NonNull
		@Override
		public Object toJSONValue() {
			// For example, RRT_ROW_TYPE_IMAGES_CAROUSEL gives images_carousel; Locale.ROOT keeps
			// the lower-casing the same whatever the device locale.
			return name().substring("RRT_ROW_TYPE_".length()).toLowerCase(Locale.ROOT);
		}
	}

	/**
	 * Alignments, sent to JSON without their prefix, so ALIGN_CENTER becomes center.
	 */
	public enum RRTRowAlign implements AbstractResource.JSONValued {
		ALIGN_LEFT,
		ALIGN_CENTER,
		ALIGN_RIGHT;

		@NonNull
		@Override
		public Object toJSONValue() {
			return name().substring("ALIGN_".length()).toLowerCase(Locale.ROOT);
		}
	}

	public RRTRow(@NonNull RRTRowType rowType, @NonNull RRTRowAlign align, int paddingTop, int paddingLeft, int paddingBottom, int paddingRight, @Nullable Object content) {
		super();
		this.row_type = rowType;
		this.align = align;
		this.padding_top = paddingTop;
		this.padding_left = paddingLeft;
		this.padding_bottom = paddingBottom;
		this.padding_right = paddingRight;
		this.content = content;
	}

	/** Text rows hold an RRTRowTextContent; other rows keep their content object as is. */
	@Nullable
	private static Object readContent(@Nullable RRTRowType rowType, @NonNull JSONObject obj) throws JSONException {
		JSONObject content = obj.optJSONObject("content");
		// optJSONObject gives null when content is missing or is not a JSON object, so such
		// content ends up null for every row type.
		if (content != null && rowType == RRTRowType.RRT_ROW_TYPE_TEXT) {
			return new RRTRowTextContent(content);
		}
		return content;
	}

}

package com.jalladex.studentlifemobileapi.resource.subresource;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.jalladex.studentlifemobileapi.resource.AbstractResource;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Rich text as rows.
 */
public class RRTV2 extends AbstractResource.AbstractSubResource {

	@Nullable
	public JSONObject style;
	@NonNull
	public List<RRTRow> rows;

	public RRTV2(JSONObject obj) throws JSONException {
		super(obj);
		style = optJSONObject(obj, "style");
		rows = optResourceList(RRTRow.class, obj, "rows");
	}

	public RRTV2(@Nullable JSONObject style, @Nullable List<RRTRow> rows) {
		super();
		this.style = style;
		// A null row list becomes an empty one, so rows stays non-null as marked.
		this.rows = rows == null ? new ArrayList<RRTRow>() : rows;
	}

	/**
	 * A copy whose rows take their alignment and paddings from the styler. The first row gets the
	 * first-row top padding and the last row the last-row bottom padding; between rows the styler
	 * splits the pair padding of the neighbouring row types. Null in gives null.
	 */
	@Nullable
	public static RRTV2 copyWithStyle(@Nullable RRTV2 input, @NonNull ReadyRichText.RichTextStyler styler) {
		if (input == null) {
			return null;
		}
		List<RRTRow> styled = new ArrayList<RRTRow>();
		int count = input.rows.size();
		for (int i = 0; i < count; i++) {
			RRTRow row = input.rows.get(i);
			RRTRow.RRTRowType type = row.row_type == null ? RRTRow.RRTRowType.RRT_ROW_TYPE_TEXT : row.row_type;
			// Null at the first row, so the styler applies the first-row top padding.
			RRTRow.RRTRowType prevType = i == 0 ? null : input.rows.get(i - 1).row_type;
			// Null at the last row. With a single row both neighbours are null.
			RRTRow.RRTRowType nextType = i == count - 1 ? null : input.rows.get(i + 1).row_type;
			styled.add(new RRTRow(
					type,
					styler.getStyledAlign(type, row.align == null ? RRTRow.RRTRowAlign.ALIGN_LEFT : row.align),
					styler.getStyledTopPadding(type, row.padding_top, prevType),
					styler.getStyledLeftPadding(type, row.padding_left),
					styler.getStyledBottomPadding(type, row.padding_bottom, nextType),
					styler.getStyledRightPadding(type, row.padding_right),
					row.content));
		}
		// The style object and each row's content are shared with the input, not copied.
		return new RRTV2(input.style, styled);
	}

}

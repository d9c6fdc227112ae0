/*
 * Builds a campus guide tile in code as a vertical stack: a web image that takes all the height
 * left over, above a title box of fixed height. The setters change only the background colour, the
 * image URL and the title.
 */
package com.jalladex.view.page.campusguide;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalladex.R;
import com.jalladex.androidutils.view.uicomponents.webimageview.WebImageView;

/**
 * One campus guide tile: the tile image over the tile colour, with the title in a text box below.
 */
class TileOptionView extends LinearLayout {
	private final WebImageView imageView;
	private final TextView titleView;

	TileOptionView(Context context) {
		super(context);
		setOrientation(VERTICAL);
		imageView = new WebImageView(context);
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		// Zero height with weight 1 gives the image whatever height the fixed title box leaves.
		addView(imageView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
		titleView = new TextView(context);
		titleView.setGravity(Gravity.CENTER);
		titleView.setTextColor(Color.WHITE);
		// The title box has a fixed height, so longer titles stop at two lines.
		titleView.setMaxLines(2);
		addView(titleView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, context.getResources().getDimensionPixelSize(R.dimen.campus_guide_tile_textbox_height)));
	}

	/**
	 * The colour fills the whole tile, so it shows behind the white title text and behind the
	 * image area.
	 */
	void setTileViewBackgroundColor(int color) {
		setBackgroundColor(color);
	}

	void setTileViewBackgroundImageBitmapURL(String url) {
		imageView.setBitmapUrl(url);
	}

	void setTileViewTitleText(String title) {
		titleView.setText(title);
	}
}

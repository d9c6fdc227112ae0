/*
 * Footer shown in place of posts when a wall is empty: an image and a title that can be switched
 * on, or collapsed out of the way.
 */
package com.jalladex.view.socialwall;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.imaging.ImageLoader;
import app.imaging.ViewUtils;

import com.dub.app.ou.R;

public class EmptyFeedView {

	private final View rootView;

	private final ImageView imageView;
	private final TextView textView;

	public EmptyFeedView(Context ctx, ViewGroup listView) {
		// Inflating against the list without attaching gives rootView layout params, which
		// setEmptyState needs.
		rootView = ViewUtils.getLayoutInflater(ctx).inflate(R.layout.component_empty_feed, listView, false);

		imageView = (ImageView) rootView.findViewById(R.id.page_wall_tab_empty_feed_image);
		textView = (TextView) rootView.findViewById(R.id.page_wall_tab_empty_feed_text);
	}


	public View getView() { return rootView; }

	/**
	 * The hidden state uses GONE and a 1-pixel height and clears the bitmap; resId and titleResId
	 * are only read when visible.
	 */
	public void setEmptyState(Context context, boolean visible, int resId, int titleResId) {
		ViewGroup.LayoutParams params = rootView.getLayoutParams();
		int height = 1;
		if (visible) {
			rootView.setVisibility(View.VISIBLE);
			ImageLoader.loadResourceAsync(context, imageView, resId);
			textView.setText(titleResId);

			height = ViewGroup.LayoutParams.WRAP_CONTENT;
		}
		else {
			rootView.setVisibility(View.GONE);
			imageView.setImageBitmap(null);
		}

		params.height = height;
		rootView.setLayoutParams(params);
	}
}

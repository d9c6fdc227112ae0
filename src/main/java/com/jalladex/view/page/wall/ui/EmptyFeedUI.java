/*
 * Builds the footer shown under a feed that has nothing to display: an image above a line of text,
 * inflated from component_empty_feed. setUIState either fills the image and text and lets the view
 * wrap its content, or hides the view, clears its image and shrinks it to a height of 1.
 */
package com.jalladex.view.page.wall.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalladex.R;
import com.jalladex.androidutils.AndroidImageLoaderUtils;
import com.jalladex.androidutils.AndroidUtils;

public class EmptyFeedUI {
	private final View           rootView;
	private final ImageView      emptyFeedImageView;
	private final TextView       emptyFeedTextView;
	
	public EmptyFeedUI(Context context, ViewGroup _parent) {
		// The view is inflated against the list but not attached, so it gets layout parameters
		// that setUIState can change. The owner adds it as a list footer.
		rootView = AndroidUtils.getLayoutInflaterFromContext(context).inflate(R.layout.component_empty_feed, _parent, false);
		
		emptyFeedImageView = rootView.findViewById(R.id.page_wall_tab_empty_feed_image);
		emptyFeedTextView = rootView.findViewById(R.id.page_wall_tab_empty_feed_text);
	}
	
	public View getRootView() {
		return rootView;
	}
	
	/**
	 * emptyImage and emptyText are resource ids. They are read only when _dataSetEmpty is true,
	 * which is why callers pass -1 when hiding.
	 */
	public void setUIState(Context context, boolean _dataSetEmpty, int emptyImage, int emptyText) {
		
		int layoutHeight;
		
		//When hidden, the view keeps a height of 1 instead of wrapping its content
		final ViewGroup.LayoutParams params = rootView.getLayoutParams();
		
		if (_dataSetEmpty) {
			rootView.setVisibility(View.VISIBLE);
			AndroidImageLoaderUtils.loadImageIntoImageView(context, emptyFeedImageView, emptyImage);
			emptyFeedTextView.setText(emptyText);
			layoutHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
		} else {
			rootView.setVisibility(View.GONE);
			// Clearing the bitmap means a hidden footer keeps no image loaded.
			emptyFeedImageView.setImageBitmap(null);
			layoutHeight = 1;
		}
		
		params.height = layoutHeight;
		rootView.setLayoutParams(params);
	}
}

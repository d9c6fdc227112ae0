/*
 * Shows a horizontal strip of featured tiles built from a list of UIBFeaturedItem.Params. Each
 * setParams clears the container and creates one tile per entry through UIBlocksContainer. It adds
 * each tile with a fixed width and margins, then hides the whole block when the list is empty.
 */
package com.jalladex.view.uicomponents.uiblock;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.imaging.ViewUtils;

import com.dub.app.ou.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Horizontally scrolling strip of featured tiles; hidden when there are none.
 */
public class UIBFeaturedItems extends AbstractUIB<UIBFeaturedItems.Params> {

	private LinearLayout tilesContainer;

	public UIBFeaturedItems(@NonNull Context context) {
		super(context);
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.component_ui_block_featured_items;
	}

	@Override
	protected void initView(@NonNull View view) {
		tilesContainer = view.findViewById(R.id.component_ui_block_featured_items_container);
	}

	@Override
	public void setParams(@NonNull Params params) {
		super.setParams(params);
		// Clearing first keeps a second setParams from adding its tiles after the old ones.
		tilesContainer.removeAllViews();
		// Tiles are 160dp wide with 8dp margins, converted to pixels for the current screen
		// density.
		final int width = (int) ViewUtils.dpToPx(context, 160);
		final int margin = (int) ViewUtils.dpToPx(context, 8);
		for (UIBFeaturedItem.Params item : params.featuredItems) {
			// The context is cast to Activity, so this block only works when it was created with
			// an Activity context.
			final UIBFeaturedItem tile = UIBlocksContainer.createUIBlock((Activity) context, item);
			final LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT);
			// Each tile gets the margin on its left, top and bottom but not its right. For three
			// tiles, that gives 8dp before each one and none after the last.
			lp.setMargins(margin, margin, 0, margin);
			tilesContainer.addView(tile.getInflatedView(), lp);
		}
		// Visibility is set after the loop from the list, so an empty list leaves the block hidden
		// with an empty container.
		setVisible(!params.featuredItems.isEmpty());
	}

	public static final class Params extends AbstractUIBParams<UIBFeaturedItems> {
		@NonNull final List<UIBFeaturedItem.Params> featuredItems = new ArrayList<>();

		public Params(@NonNull Context context) {
			super(context);
		}

		public Params setFeaturedItems(@Nullable List<UIBFeaturedItem.Params> items) {
			featuredItems.clear();
			// The entries are copied into this params' own list, and a null list leaves it empty.
			if (items != null) featuredItems.addAll(items);
			return this;
		}
	}
}

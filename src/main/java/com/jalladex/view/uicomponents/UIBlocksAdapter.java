/*
 * Shows each params object as a UI block row of a ListView, getting the row from
 * UIBlocksContainer.getAsViewHolder with the convert view. View types number the constructor's
 * params classes from 1, leaving 0 for null or unlisted params. Each built row gets a BottomLine
 * drawable as its foreground, or none when isItemSeparatorVisible says no.
 */
package com.jalladex.view.uicomponents;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.imaging.ViewUtils;

import com.dub.app.ou.R;
import com.jalladex.androidutils.view.uicomponents.listview.ItemListAdapter;
import android.app.Activity;
import com.jalladex.view.uicomponents.uiblock.AbstractUIBParams;
import com.jalladex.view.uicomponents.uiblock.UIBlocksContainer;

/**
 * Non-feed array adapter of UI blocks; view types follow the same scheme as the feed adapter.
 * Each row has a separator line under it unless {@link #isItemSeparatorVisible} says otherwise.
 */
public class UIBlocksAdapter extends ItemListAdapter<AbstractUIBParams> {
	
	private final @NonNull Activity mainActivity;
	private final @NonNull Class<? extends AbstractUIBParams>[] viewTypes;
	
	@SafeVarargs public UIBlocksAdapter(@NonNull Activity mainActivity, @NonNull Class<? extends AbstractUIBParams>... viewTypes) {
		super(mainActivity, android.R.layout.simple_list_item_1);
		this.mainActivity = mainActivity;
		this.viewTypes = viewTypes;
	}
	
	@Override
	public final int getItemViewType(int position) {
		@Nullable AbstractUIBParams uiBParams = getItem(position);
		// Type 0 covers null params and any class not listed. The match is on the exact class, so
		// a subclass of a listed class also gets 0: with classes [A, B], an A is 1 and a B is 2.
		if (uiBParams == null) return 0;
		for (int i = 0; i < viewTypes.length; i++)
			if (viewTypes[i] == uiBParams.getClass())
				return i + 1;
		return 0;
	}
	
	@Override
	public final int getViewTypeCount() {
		// One more than the listed classes so that type 0 is counted; with no classes there is
		// still one type.
		return viewTypes.length + 1;
	}

	@Override
	public @NonNull View getItemView(int position, View view, ViewGroup parent) {
		@Nullable AbstractUIBParams uiBParams = getItem(position);
		final View row = UIBlocksContainer.getAsViewHolder(mainActivity, uiBParams, view).getInflatedView();
		// As foreground the line is drawn over the block's content, and null removes a line a
		// recycled row may still carry. The density is passed as the line height in pixels, which
		// makes it 1dp: 3px at density 3.
		row.setForeground(isItemSeparatorVisible(position) ? new BottomLine(ViewUtils.getColor(mainActivity, R.color.ui_toolkit_separator), mainActivity.getResources().getDisplayMetrics().density) : null);
		return row;
	}

	/** Whether a separator line is drawn under the row. */
	protected boolean isItemSeparatorVisible(int position) {
		return true;
	}

	/** A 1dp line along the bottom edge. */
	static final class BottomLine extends Drawable {
		private final Paint paint = new Paint();
		private final float height;

		BottomLine(int color, float height) {
			paint.setColor(color);
			this.height = height;
		}

		@Override
		public void draw(@NonNull Canvas canvas) {
			final Rect b = getBounds();
			// Fills only the bottom strip of the bounds, height pixels tall, full width.
			canvas.drawRect(b.left, b.bottom - height, b.right, b.bottom, paint);
		}

		@Override
		public void setAlpha(int alpha) {
			paint.setAlpha(alpha);
		}

		@Override
		public void setColorFilter(@Nullable ColorFilter colorFilter) {
			paint.setColorFilter(colorFilter);
		}

		@Override
		public int getOpacity() {
			return PixelFormat.TRANSLUCENT;
		}
	}
	
}

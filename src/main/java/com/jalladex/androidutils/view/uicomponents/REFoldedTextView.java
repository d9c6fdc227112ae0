/*
 * Draws a text view that ends with an ellipsis and, while its text overflows the padded area,
 * paints a "show more" label over the bottom-right corner on a translucent white box.
 * setShowMoreText supplies the label and installs a click listener; a click sets a flag that stops
 * the label from being drawn and lifts the line limit so the full text lays out. Until
 * setShowMoreText is called the label is empty and draw adds nothing to the superclass drawing.
 */
package com.jalladex.androidutils.view.uicomponents;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import app.imaging.ViewUtils;
import app.branding.BrandingStore;
import com.jalladex.androidutils.view.listeners.ClickListener;
import com.jalladex.androidutils.view.listeners.ClickCallback;
import com.jalladex.utils.GeneralUtils;
import com.jalladex.utils.analytics.client.api.model.AnalyticsAction;

public class REFoldedTextView extends REScalableTextView{
	private TextPaint myTextPaint;
	/**
	 * An empty label makes draw return right after the superclass has drawn.
	 */
	private String showMoreText = "";
	/**
	 * Set only by the click handler; nothing in this class sets it back to false.
	 */
	private boolean showMoreClicked = false;

	public REFoldedTextView(Context context) {
		super(context);
		init(null);
	}

	public REFoldedTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(attrs);
	}

	public REFoldedTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(attrs);
	}
	
	private void init(AttributeSet attrs) {
		setEllipsize(TextUtils.TruncateAt.END);
		// A separate paint, so the colour and alpha changes made in draw do not touch the paint
		// the text itself uses.
		myTextPaint = new TextPaint();
		myTextPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
	}
	
	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);
		
		if (GeneralUtils.isEmpty(showMoreText)) {
			return;
		}

		int padding_left = this.getPaddingLeft();
		int padding_top = this.getPaddingTop();
		// Despite the names, these are the right and bottom edges of the content area, e.g. width
		// 300 and right padding 10 give 290.
		int padding_right = this.getMeasuredWidth() - this.getPaddingRight();
		int padding_bottom = this.getMeasuredHeight() - this.getPaddingBottom();

		// Synced on every draw so the overflow test and the label width both use the current text
		// size.
		myTextPaint.setTextSize(getTextSize());
		boolean isMultiLineTextEllipsized = ViewUtils.textOverflows(myTextPaint, padding_left, padding_top, padding_right, padding_bottom, getText().toString());

		if (!showMoreClicked && isMultiLineTextEllipsized) {
			float gapPadding = ViewUtils.dpToPx(getContext(), 6f);
			
			float showMoreTextWidth = myTextPaint.measureText(showMoreText);
			// Right-aligns the label: with a right edge of 290 and a label 60 wide it starts at
			// 230.
			float startShowMoreText = padding_right - showMoreTextWidth;
			
			myTextPaint.setColor(Color.WHITE);
			myTextPaint.setAlpha(220);
			Rect bounds = new Rect(0,0,0,0);
			myTextPaint.getTextBounds(showMoreText, 0, showMoreText.length(), bounds);
			float textHeight = bounds.bottom - bounds.top;

			
			if (textHeight > 0) {
				// The box reaches two gaps left of and above the label; with a 12 px gap and the
				// numbers above its left edge is 230 - 24 = 206.
				Rect backgroundRectangle = new Rect((int)(startShowMoreText - (2 * gapPadding)), (int) (padding_bottom - textHeight - (2*gapPadding)), padding_right, padding_bottom);
				canvas.drawRect(backgroundRectangle, myTextPaint);
			}
			
			myTextPaint.setColor(BrandingStore.getBrandingColor(getContext()));
			myTextPaint.setAlpha(255);
			// Drawn one gap in from the box's left side and with its baseline one gap above the
			// bottom, leaving a margin inside the box.
			canvas.drawText(showMoreText, startShowMoreText - gapPadding, padding_bottom - gapPadding, myTextPaint);
		}
	}
	
	public void setShowMoreText(int stringResId, AnalyticsAction analyticsButton) {
		showMoreText = getContext().getString(stringResId);
		this.setOnClickListener(new ClickListener(analyticsButton) {
			@Override
			public void onClickImpl(View v, ClickCallback callback) {
				showMoreClicked = true;
				REFoldedTextView.this.setMaxLines(Integer.MAX_VALUE);
				callback.complete();
			}
		});
	}
	
	
}

/*
 * Paints a rounded rectangle under a text view and switches both the fill and the text colour
 * according to the active flag. The setters store state and invalidate; draw reads that state,
 * sets the text colour, fills the rectangle first and then lets the superclass draw on top.
 */
package com.jalladex.androidutils.view.uicomponents;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.TextView;

import app.imaging.ViewUtils;
import com.jalladex.androidutils.R;
import com.jalladex.androidutils.view.drawables.RERFBGDrawable;

/**
 * TagTextView is a TextView that looks like a tag, drawn on a rounded background that uses the selected color while the tag color is active.
 */
public class TagTextView extends TextView {
	private int unSelectedColor;
	/**
	 * Stays 0 until setTagSelectedColor is called, and a colour of 0 is fully transparent, so an
	 * active tag with no colour set shows no fill.
	 */
	private int tagSelectedColor;
	private int selectedTextColor;
	private int unSelectedTextColor;

	private boolean tagColorActive = false;

	private float roundedRectRadius; 

	public TagTextView(Context context) {
		super(context);
		initGUI();
	}

	public TagTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initGUI();
	}

	public TagTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initGUI();
	}

	private void initGUI() {
		unSelectedColor = ViewUtils.getColor(getContext(), R.color.light_gray);
		selectedTextColor = ViewUtils.getColor(getContext(), R.color.white);
		unSelectedTextColor = ViewUtils.getColor(getContext(), R.color.default_text_color);
		
		roundedRectRadius = ViewUtils.dpToPx(getContext(), 4);
		RERFBGDrawable.createRoundDarkBgLightBorder(this);
	}

	@Override
	public void draw(Canvas canvas) {
		// A new Paint is made on every draw pass.
		Paint paint = new Paint();

		int color = unSelectedColor;
		
		// The text colour is chosen here, right before super.draw, so it always matches the
		// current flag.
		if (tagColorActive) {
			color = tagSelectedColor; 
			setTextColor(selectedTextColor);
		} else {
			setTextColor(unSelectedTextColor);
		}

		paint.setColor(color);
		// Filled before super.draw, so everything the superclass paints, including its background
		// drawable, lands on top of it.
		canvas.drawRoundRect(new RectF(0, 0, getWidth(), getHeight()), roundedRectRadius, roundedRectRadius, paint);
		
		super.draw(canvas);
	}

	public boolean isTagColorActive() {
		return tagColorActive;
	}

	public void setTagColorActive(boolean tagColorActive) {
		this.tagColorActive = tagColorActive;
		invalidate();
	}

	public void setTagSelectedColor(int tagColor) {
		this.tagSelectedColor = tagColor;
		invalidate();
	}
}

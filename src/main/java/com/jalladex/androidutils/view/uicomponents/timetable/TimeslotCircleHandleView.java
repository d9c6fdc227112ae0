/*
 * Draws a clickable round handle: a ring in a settable edge colour around a white disc. The circle
 * is centred in the view, and its radius is a quarter of half the width.
 */
package com.jalladex.androidutils.view.uicomponents.timetable;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class TimeslotCircleHandleView extends View {

	private int circleEdgeColor = Color.BLACK;

	public TimeslotCircleHandleView(Context context) {
		super(context);
		setClickable(true);
	}

	public TimeslotCircleHandleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setClickable(true);
	}

	public TimeslotCircleHandleView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setClickable(true);
	}

	/**
	 * The two circles are drawn without calling the parent draw. Example: at width 80, the centre
	 * x is 40, the outer radius 10 and the white radius 9, leaving a 1-pixel ring.
	 */
	@SuppressLint("MissingSuperCall")
	@Override
	public void draw(Canvas canvas) {
		Paint localPaint = new Paint();
		localPaint.setFlags(1);
		int i = getWidth() / 2;
		int j = getHeight() / 2;
		int k = i / 4;
		localPaint.setColor(circleEdgeColor);
		canvas.drawCircle(i, j, k, localPaint);
		localPaint.setColor(Color.WHITE);
		canvas.drawCircle(i, j, k-1, localPaint);
	}

	/**
	 * The new colour is used at the next draw; this method does not request a redraw.
	 */
	public void setCircleEdgeColor(int _circleEdgeColor) {
		circleEdgeColor = _circleEdgeColor;
	}
}

package com.jalladex.view.page.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.TextView;

import com.jalladex.R;
import app.imaging.ViewUtils;

/**
 * TextView drawn on a semi-transparent trapezoid with walls slanted at 45 degrees.
 */
public class FloorTextView extends TextView {

	private int margin;
	private Paint wallpaint;
	private Path wallpath;

	public FloorTextView(Context context) {
		super(context);
		init();
	}

	public FloorTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public FloorTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		this.margin = getContext().getResources().getDimensionPixelSize(R.dimen.floor_textview_background_margin);
		wallpaint = new Paint();
		wallpaint.setColor(ViewUtils.getColor(getContext(), R.color.light_gray2));
		wallpaint.setAlpha(150);
		wallpaint.setStyle(Paint.Style.FILL);
		wallpath = new Path();
		
	}

	@Override
	public void draw(Canvas canvas) {
		final int width = getWidth();
		final int height = getHeight();

		// Each slant takes half of the inner height horizontally. Example: height 40, margin 4
		// gives 16. The top edge is therefore 2*slantWidth shorter than the bottom.
		final int slantWidth = (height - 2 * margin) / 2;

		wallpath.reset();
		//we draw a trapeze with slanted walls

		//top left corner of the trapeze
		wallpath.moveTo(slantWidth + margin,margin);

		//left slanted wall and bottom wall of the trapeze
		wallpath.lineTo(margin, height - margin);
		wallpath.lineTo(width - margin, height - margin);

		//right slanted wall of the trapeze, the fill closes the top wall
		wallpath.lineTo(width - slantWidth - margin, margin);

		// The shape is drawn before super.draw so the text appears on top of it.
		canvas.drawPath(wallpath, wallpaint);

		super.draw(canvas);
	}
}

package com.jalladex.androidutils.view.uicomponents;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Clickable frame holding one image view (made by the subclass, any view showing a drawable) that
 * fills it and scales the drawable inside; an android:src given in XML goes to
 * setImageResourceResId. The image view shows the frame's pressed state.
 */
public abstract class AbstractButtonWithScaledDrawable<T extends View> extends FrameLayout {

	/**
	 * A button built in code has no attrs, so it starts with no image.
	 */
	public AbstractButtonWithScaledDrawable(Context context) {
		this(context, null);
	}

	public AbstractButtonWithScaledDrawable(Context context, AttributeSet attrs) {
		super(context, attrs);
		setClickable(true);
		final T imageView = createImageView(context);
		imageView.setDuplicateParentStateEnabled(true);
		addView(imageView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
		if (attrs != null) {
			// Only android.R.attr.src is requested, so it sits at index 0.
			final TypedArray ta = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.src});
			try {
				final int resId = ta.getResourceId(0, 0);
				// 0 means the src attribute is absent, and then no image is set.
				if (resId != 0) {
					setImageResourceResId(imageView, resId);
				}
			}
			finally {
				// Recycled in finally, so the TypedArray is returned even if the subclass setter
				// throws.
				ta.recycle();
			}
		}
	}

	/** Called once, from the constructor, before the subclass's field initialisers run. */
	protected abstract T createImageView(Context context);

	/** Shows the drawable given in XML. */
	protected abstract void setImageResourceResId(T button, int resId);
}

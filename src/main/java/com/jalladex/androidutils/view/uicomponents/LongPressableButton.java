/*
 * Turns an optional long-press listener into the button's standard long-click listener, so the
 * platform's own long-press timing triggers the callback.
 */
package com.jalladex.androidutils.view.uicomponents;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import androidx.annotation.Nullable;

/**
 * Button that reports only a long press; plain taps do nothing.
 */
public class LongPressableButton extends Button {

	public interface OnLongPressAchievedListener {
		void onLongPressAchieved();
	}

	public LongPressableButton(Context context) {
		super(context);
	}

	public LongPressableButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnLongPressAchievedListener(@Nullable final OnLongPressAchievedListener listener) {
		// A null listener clears the long-click listener instead of wrapping null.
		setOnLongClickListener(listener == null ? null : new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				listener.onLongPressAchieved();
				// Returning true marks the long click as handled, so lifting the finger afterwards
				// does not also run a click.
				return true;
			}
		});
	}
}

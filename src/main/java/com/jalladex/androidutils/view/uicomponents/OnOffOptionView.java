/*
 * Builds a horizontal settings row in code: a label that takes the spare width and a switch at its
 * end. The label's android:text is read by hand from the XML attributes. Enabling or disabling the
 * row passes on to both children.
 */
package com.jalladex.androidutils.view.uicomponents;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Settings row: a label and an on/off switch. Clicking anywhere on the row toggles the switch.
 */
public class OnOffOptionView extends LinearLayout {

	private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";

	@NonNull private final TextView textView;
	@NonNull private final Switch switchView;

	public OnOffOptionView(Context context) {
		this(context, null);
	}

	public OnOffOptionView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		final int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
		// The 16dp side and 8dp vertical padding apply only when the row is built in code; a row
		// inflated from XML keeps whatever padding its layout gives.
		if (attrs == null) setPadding(pad, pad / 2, pad, pad / 2);

		textView = new TextView(context);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		// Width 0 with weight 1 makes the label take all the width the switch leaves.
		addView(textView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		switchView = new Switch(context);
		addView(switchView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

		if (attrs != null) {
			// A resource reference takes priority; otherwise the literal string is used, which is
			// null when the attribute is absent and leaves the label empty.
			final int textRes = attrs.getAttributeResourceValue(ANDROID_NS, "text", 0);
			if (textRes != 0) textView.setText(textRes);
			else textView.setText(attrs.getAttributeValue(ANDROID_NS, "text"));
		}
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(android.view.View v) {
				// toggle() runs the switch's checked-change listener just as a direct tap on the
				// switch would.
				if (switchView.isEnabled()) switchView.toggle();
			}
		});
	}

	@NonNull
	public TextView getTextView() {
		return textView;
	}

	public void setText(@Nullable CharSequence text) {
		textView.setText(text);
	}

	public void setText(int textResId) {
		textView.setText(textResId);
	}

	public boolean isChecked() {
		return switchView.isChecked();
	}

	public void setChecked(boolean checked) {
		switchView.setChecked(checked);
	}

	/** Called with the switch when its state changes (by the user or by setChecked). */
	public void setOnCheckedChangeListener(@Nullable CompoundButton.OnCheckedChangeListener listener) {
		switchView.setOnCheckedChangeListener(listener);
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		// The children are updated too, because a parent's enabled flag does not change its
		// children's own flags.
		switchView.setEnabled(enabled);
		textView.setEnabled(enabled);
	}
}

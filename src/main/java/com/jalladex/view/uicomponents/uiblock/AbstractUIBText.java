package com.jalladex.view.uicomponents.uiblock;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import com.jalladex.androidutils.view.listeners.ClickListener;

/**
 * Block showing one text (e.g. a settings option): subclasses give the layout and the id of the
 * text view, which may be a button. A tap on the text or on the block runs the click action.
 */
public abstract class AbstractUIBText extends AbstractUIB<AbstractUIBText.Params<?>> {

	private TextView contentTextView;
	@ColorInt private int defaultTextColor;

	protected AbstractUIBText(@NonNull Context context) {
		super(context);
	}

	@IdRes
	protected abstract int getContentTextViewId();

	@Override
	protected void initView(@NonNull View view) {
		contentTextView = view.findViewById(getContentTextViewId());
		// The layout's own color is read once, so a bind without textColor returns to it instead
		// of keeping the last color set.
		defaultTextColor = contentTextView.getCurrentTextColor();
	}

	@Override
	public void setParams(@NonNull Params<?> params) {
		super.setParams(params);
		setTextViewText(contentTextView, params.textResId, params.text);
		contentTextView.setTextColor(params.textColor != null ? params.textColor : defaultTextColor);
		contentTextView.setGravity(params.textGravity);
		// A button inside the block takes the taps itself, so it gets the action too.
		if (contentTextView != rootView) {
			contentTextView.setOnClickListener(params.getOnClickListener());
			// setOnClickListener makes a view clickable, and passing null does not undo that.
			// Without this reset, a reused button would keep taking taps while having no action.
			if (params.getOnClickListener() == null) contentTextView.setClickable(false);
		}
	}

	/**
	 * The text and how it looks.
	 *
	 * @param <T> the block class
	 */
	public static class Params<T extends AbstractUIBText> extends AbstractUIBParams<T> {
		@Nullable String text;
		@Nullable @StringRes Integer textResId;
		@Nullable @ColorInt Integer textColor;
		/**
		 * By default the text starts at the leading edge and is vertically centered.
		 */
		int textGravity = Gravity.START | Gravity.CENTER_VERTICAL;

		public Params(@NonNull Context context) {
			super(context);
		}

		public Params<T> setText(@Nullable String text) {
			this.text = text;
			return this;
		}

		public Params<T> setTextResId(@Nullable @StringRes Integer textResId) {
			this.textResId = textResId;
			return this;
		}

		/**
		 * Once set, the color stays for these params. When it is never set, the layout's color is
		 * used.
		 */
		public Params<T> setTextColor(@ColorInt int textColor) {
			this.textColor = textColor;
			return this;
		}

		public Params<T> setTextGravity(int textGravity) {
			this.textGravity = textGravity;
			return this;
		}

		/**
		 * The action becomes the block's click listener. The block also hands it to the text view
		 * when that view is not the root.
		 */
		public Params<T> setOnClickAction(@Nullable ClickListener onClickAction) {
			setOnClickListener(onClickAction);
			return this;
		}
	}
}

package com.jalladex.view.uicomponents.uiblock;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * One cell of a grid menu: a picture and a label; the cell's click is its params' click.
 */
public abstract class AbstractUIBGridMenuOption<P extends AbstractUIBGridMenuOption.Params> extends AbstractUIB<P> {

	protected TextView textView;

	protected AbstractUIBGridMenuOption(@NonNull Context context) {
		super(context);
	}

	/** Id of the label view in the layout. */
	protected abstract int getTextViewId();

	@Override
	protected void initView(@NonNull View view) {
		textView = view.findViewById(getTextViewId());
	}

	@Override
	public void setParams(@NonNull P params) {
		super.setParams(params);
		// A resource id wins over the text; with neither the label is hidden.
		setTextViewText(textView, params.textResId, params.text);
	}

	/**
	 * @param <T> the option block
	 */
	public static class Params<T extends AbstractUIBGridMenuOption> extends AbstractUIBParams<T> {
		@Nullable String text;
		@Nullable Integer textResId;

		public Params(@NonNull Context context) {
			super(context);
		}

		public Params<T> setText(@Nullable String text) {
			// Returns Params<T>, not the subclass type, so subclass setters must come before this
			// one in a chain.
			this.text = text;
			return this;
		}
	}
}

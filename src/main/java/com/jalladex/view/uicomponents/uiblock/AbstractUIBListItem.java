package com.jalladex.view.uicomponents.uiblock;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import com.jalladex.androidutils.view.listeners.ClickListener;

/**
 * List row with a title and an optional description under it. Subclasses give the layout and
 * the ids of the two text views, and add their own views (image, icon, check mark...).
 *
 * @param <P> the row's params class
 */
public abstract class AbstractUIBListItem<P extends AbstractUIBListItem.Params> extends AbstractUIB<P> {

	private TextView titleTextView;
	@Nullable private TextView descriptionTextView;

	protected AbstractUIBListItem(@NonNull Context context) {
		super(context);
	}

	@IdRes
	abstract int getTitleTextViewLayoutResId();

	/** Id of the description view; null when the layout has none. */
	@IdRes
	@Nullable
	abstract Integer getDescriptionTextViewLayoutResId();

	@Override
	protected void initView(@NonNull View view) {
		titleTextView = view.findViewById(getTitleTextViewLayoutResId());
		final Integer descriptionId = getDescriptionTextViewLayoutResId();
		// A layout without a description gives null, which setTextViewText ignores.
		descriptionTextView = descriptionId == null ? null : (TextView) view.findViewById(descriptionId);
	}

	/** Shows the title and the description; a missing description is hidden. */
	@Override
	public void setParams(@NonNull P params) {
		super.setParams(params);
		// The title resource id wins over the title text.
		setTextViewText(titleTextView, params.titleTextResId, params.titleText);
		// A null or empty description hides its view.
		setTextViewText(descriptionTextView, null, params.descriptionText);
	}

	/**
	 * Title and description of a row.
	 *
	 * @param <T> the row class
	 */
	public static class Params<T extends AbstractUIBListItem> extends AbstractUIBParams<T> {
		@Nullable String titleText;
		@Nullable @StringRes Integer titleTextResId;
		@Nullable String descriptionText;

		public Params(@NonNull Context context) {
			super(context);
		}

		public Params<T> setTitleText(@Nullable String titleText) {
			this.titleText = titleText;
			return this;
		}

		public Params<T> setTitleTextResId(@Nullable @StringRes Integer titleTextResId) {
			this.titleTextResId = titleTextResId;
			return this;
		}

		public Params<T> setDescriptionText(@Nullable String descriptionText) {
			this.descriptionText = descriptionText;
			return this;
		}

		/** Tap on the row. */
		public Params<T> setOnClickAction(@Nullable ClickListener onClickAction) {
			// Same field as setOnClickListener; setParams puts it on the whole row.
			setOnClickListener(onClickAction);
			return this;
		}
	}
}

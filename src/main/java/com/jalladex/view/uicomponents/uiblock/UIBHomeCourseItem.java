/*
 * Shows one course row: an optional drawable icon, tinted in the course's colour, next to the
 * course name. setParams resets both the icon and the tint on every call. This way, a row bound
 * again without an icon or without a colour does not keep the previous one.
 */
package com.jalladex.view.uicomponents.uiblock;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dub.app.ou.R;

/**
 * Row of a course on the home page: an icon in the course's calendar colour and the course name.
 */
public class UIBHomeCourseItem extends AbstractUIB<UIBHomeCourseItem.Params> {

	private ImageView iconImageView;
	private TextView titleTextView;

	public UIBHomeCourseItem(@NonNull Context context) {
		super(context);
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.component_ui_block_home_course_item;
	}

	@Override
	protected void initView(@NonNull View view) {
		iconImageView = view.findViewById(R.id.component_ui_block_home_course_item_icon);
		titleTextView = view.findViewById(R.id.component_ui_block_home_course_item_title);
	}

	@Override
	public void setParams(@NonNull Params params) {
		super.setParams(params);
		// A resource id of 0 means no icon; the drawable is cleared and the view is GONE, so the
		// title moves into its space.
		if (params.iconResId != 0) {
			iconImageView.setImageResource(params.iconResId);
			iconImageView.setVisibility(View.VISIBLE);
		}
		else {
			iconImageView.setImageDrawable(null);
			iconImageView.setVisibility(View.GONE);
		}
		// A null colour removes the tint rather than leaving the last one in place.
		iconImageView.setImageTintList(params.iconColor == null ? null : ColorStateList.valueOf(params.iconColor));
		setTextViewText(titleTextView, null, params.titleText);
	}

	public static final class Params extends AbstractUIBParams<UIBHomeCourseItem> {
		@DrawableRes int iconResId;
		/**
		 * Boxed so that null can mean "no tint". The setter takes a plain int, so once set it
		 * cannot be set back to null through the setter.
		 */
		@Nullable @ColorInt Integer iconColor;
		@Nullable String titleText;

		public Params(@NonNull Context context) {
			super(context);
		}

		public Params setIconResId(@DrawableRes int iconResId) {
			this.iconResId = iconResId;
			return this;
		}

		public Params setIconColor(@ColorInt int iconColor) {
			this.iconColor = iconColor;
			return this;
		}

		public Params setTitleText(@Nullable String titleText) {
			this.titleText = titleText;
			return this;
		}
	}
}

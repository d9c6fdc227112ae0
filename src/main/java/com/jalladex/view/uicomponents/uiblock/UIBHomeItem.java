/*
 * Shows one home page row: a coloured dot, a title, a description and a hint text whose colour can
 * be overridden. initView records the hint's layout colour once, and setParams uses that recorded
 * colour whenever no override is given. The dot is drawn as a new oval on each bind.
 */
package com.jalladex.view.uicomponents.uiblock;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.ColorRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.imaging.ViewUtils;

import com.dub.app.ou.R;

/**
 * Row of the home page lists (today's schedule, due dates, notifications): a dot in the item's
 * colour, a title, an optional description and a hint on the right (a time, "Overdue").
 */
public class UIBHomeItem extends AbstractUIB<UIBHomeItem.Params> {

	private View circleView;
	private TextView titleTextView;
	private TextView descriptionTextView;
	private TextView hintTextView;
	@ColorInt private int defaultHintColor;

	public UIBHomeItem(@NonNull Context context) {
		super(context);
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.component_ui_block_home_item;
	}

	@Override
	protected void initView(@NonNull View view) {
		circleView = view.findViewById(R.id.component_ui_block_home_item_circle);
		titleTextView = view.findViewById(R.id.component_ui_block_home_item_title);
		descriptionTextView = view.findViewById(R.id.component_ui_block_home_item_description);
		hintTextView = view.findViewById(R.id.component_ui_block_home_item_hint);
		// The layout's hint colour is read here, before any setParams can change it. That lets
		// later binds without an override go back to it.
		defaultHintColor = hintTextView.getCurrentTextColor();
	}

	@Override
	public void setParams(@NonNull Params params) {
		super.setParams(params);
		final GradientDrawable circle = new GradientDrawable();
		circle.setShape(GradientDrawable.OVAL);
		// The circle colour defaults to 0, which is a fully transparent colour, so a row without a
		// set colour shows no visible dot.
		circle.setColor(params.circleColor);
		circleView.setBackground(circle);
		setTextViewText(titleTextView, null, params.titleText);
		setTextViewText(descriptionTextView, null, params.descriptionText);
		setTextViewText(hintTextView, null, params.hintText);
		// A null colour resource restores the recorded default; otherwise, the resource is
		// resolved to a colour through ViewUtils.getColor.
		hintTextView.setTextColor(params.hintTextColorRes == null ? defaultHintColor : ViewUtils.getColor(context, params.hintTextColorRes));
	}

	public static final class Params extends AbstractUIBParams<UIBHomeItem> {
		@ColorInt int circleColor;
		@Nullable String titleText;
		@Nullable String descriptionText;
		@Nullable String hintText;
		/**
		 * A colour resource id, not a colour value; it is resolved at bind time.
		 */
		@Nullable @ColorRes Integer hintTextColorRes;

		public Params(@NonNull Context context) {
			super(context);
		}

		public Params setCircleColor(@ColorInt int circleColor) {
			this.circleColor = circleColor;
			return this;
		}

		public Params setTitleText(@Nullable String titleText) {
			this.titleText = titleText;
			return this;
		}

		public Params setDescriptionText(@Nullable String descriptionText) {
			this.descriptionText = descriptionText;
			return this;
		}

		public Params setHintText(@Nullable String hintText) {
			this.hintText = hintText;
			return this;
		}

		public Params setHintTextColorRes(@Nullable @ColorRes Integer hintTextColorRes) {
			this.hintTextColorRes = hintTextColorRes;
			return this;
		}
	}
}

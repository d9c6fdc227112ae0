/*
 * Draws a rounded, button-like row whose look follows a selected flag. setParams picks the text
 * colour and background colour from the selected or the unselected pair in Params. It shows or
 * hides the optional icon and sets the view's selected state. Params uses chained setters with
 * default colours. Blocks can be reused for list rows, so setParams sets every visual property
 * again each time instead of relying on earlier state.
 */
package com.jalladex.view.uicomponents.uiblock;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.imaging.ViewUtils;

import com.dub.app.ou.R;

/**
 * A rounded button-like row (school, favourite...) that shows whether it is selected: selected
 * and unselected rows have their own background and text colours.
 */
public class UIBlockListItemWithSelectableButton extends AbstractUIB<UIBlockListItemWithSelectableButton.Params> {

	private View buttonView;
	private ImageView iconView;
	private TextView textView;

	public UIBlockListItemWithSelectableButton(@NonNull Context context) {
		super(context);
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.component_ui_block_list_item_selectable_button;
	}

	@Override
	protected void initView(@NonNull View view) {
		buttonView = view.findViewById(R.id.component_ui_block_list_item_selectable_button_container);
		iconView = view.findViewById(R.id.component_ui_block_list_item_selectable_button_icon);
		textView = view.findViewById(R.id.component_ui_block_list_item_selectable_button_text);
	}

	@Override
	public void setParams(@NonNull Params params) {
		super.setParams(params);
		textView.setText(params.buttonText);
		textView.setTextColor(params.selected ? params.selectedTextColor : params.unselectedTextColor);
		// A null icon collapses the icon with GONE so the text takes its space. The other branch
		// sets VISIBLE again because a reused block may have hidden the icon for earlier params.
		if (params.iconResId == null) iconView.setVisibility(View.GONE);
		else {
			iconView.setVisibility(View.VISIBLE);
			iconView.setImageResource(params.iconResId);
		}
		// A new drawable is built on each call, so colours from earlier params never carry over.
		// The 24 dp corner radius is converted to pixels for the current context.
		final GradientDrawable bg = new GradientDrawable();
		bg.setCornerRadius(ViewUtils.dpToPx(context, 24));
		bg.setColor(params.selected ? params.selectedBGColor : params.unselectedBGColor);
		buttonView.setBackground(bg);
		// On a view group, setSelected also passes the selected state down to the child views, for
		// any state-based resources in the layout.
		buttonView.setSelected(params.selected);
	}

	public static final class Params extends AbstractUIBParams<UIBlockListItemWithSelectableButton> {
		@Nullable String buttonText;
		/**
		 * Boxed so that null can mean "no icon", which setParams turns into a hidden icon view.
		 */
		@Nullable @DrawableRes Integer iconResId;
		boolean selected;
		/**
		 * These defaults apply until a setter overrides them: dark grey with white text when
		 * selected, white with black text when not.
		 */
		@ColorInt int selectedBGColor = Color.DKGRAY;
		@ColorInt int unselectedBGColor = Color.WHITE;
		@ColorInt int selectedTextColor = Color.WHITE;
		@ColorInt int unselectedTextColor = Color.BLACK;

		public Params(@NonNull Context context) {
			super(context);
		}

		public Params setButtonText(@Nullable String buttonText) {
			this.buttonText = buttonText;
			return this;
		}

		public Params setIconResId(@Nullable @DrawableRes Integer iconResId) {
			this.iconResId = iconResId;
			return this;
		}

		public Params setSelected(boolean selected) {
			this.selected = selected;
			return this;
		}

		public Params setSelectedBGColor(@ColorInt int color) {
			this.selectedBGColor = color;
			return this;
		}

		public Params setUnselectedBGColor(@ColorInt int color) {
			this.unselectedBGColor = color;
			return this;
		}

		public Params setSelectedTextColor(@ColorInt int color) {
			this.selectedTextColor = color;
			return this;
		}

		public Params setUnselectedTextColor(@ColorInt int color) {
			this.unselectedTextColor = color;
			return this;
		}
	}
}

/*
 * Shows one choice row: setParams writes the title and shows the check mark only when the params
 * say this is the selected choice, tinting it with the branding colour each time. The views are
 * found once in initView.
 */
package com.jalladex.view.uicomponents.uiblock;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.branding.BrandingStore;

import com.dub.app.ou.R;

/**
 * Choice row: a title with a check mark when it is the selected choice.
 */
public class UIBListItemWithCheckMark extends AbstractUIB<UIBListItemWithCheckMark.Params> {

	private TextView titleTextView;
	private ImageView checkMarkView;

	public UIBListItemWithCheckMark(@NonNull Context context) {
		super(context);
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.component_ui_block_list_item_check_mark;
	}

	@Override
	protected void initView(@NonNull View view) {
		titleTextView = view.findViewById(R.id.component_ui_block_list_item_check_mark_title);
		checkMarkView = view.findViewById(R.id.component_ui_block_list_item_check_mark_icon);
	}

	@Override
	public void setParams(@NonNull Params params) {
		super.setParams(params);
		titleTextView.setText(params.title);
		// INVISIBLE rather than GONE keeps the mark's space, so titles line up whether a row is
		// checked or not.
		checkMarkView.setVisibility(params.hasCheckMark ? View.VISIBLE : View.INVISIBLE);
		// The tint is read again on every call, so it follows the current branding colour.
		checkMarkView.setImageTintList(ColorStateList.valueOf(BrandingStore.getBrandingColor(context)));
	}

	public static final class Params extends AbstractUIBParams<UIBListItemWithCheckMark> {
		@Nullable String title;
		/**
		 * Defaults to false, so a row stays unchecked unless set.
		 */
		boolean hasCheckMark;

		public Params(@NonNull Context context) {
			super(context);
		}

		public Params setTitle(@Nullable String title) {
			this.title = title;
			return this;
		}

		public Params setHasCheckMark(boolean hasCheckMark) {
			this.hasCheckMark = hasCheckMark;
			return this;
		}
	}
}

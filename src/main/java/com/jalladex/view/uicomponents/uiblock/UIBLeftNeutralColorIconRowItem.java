/*
 * Grey-icon variant of the base row item; only its Params differ.
 */
package com.jalladex.view.uicomponents.uiblock;

import android.content.Context;

import androidx.annotation.NonNull;

import app.imaging.ViewUtils;

import com.dub.app.ou.R;

/**
 * Row with a small grey icon on the left.
 */
public class UIBLeftNeutralColorIconRowItem extends UIBBaseRowItem<UIBLeftNeutralColorIconRowItem.Params> {

	public UIBLeftNeutralColorIconRowItem(@NonNull Context context) {
		super(context);
	}

	public static final class Params extends UIBBaseRowItem.BaseParams<UIBLeftNeutralColorIconRowItem, Params> {
		public Params(@NonNull Context context) {
			super(context);
			// The faint row-text colour becomes the icon colour while the params are built, before
			// any setting made by the caller.
			setIconColor(ViewUtils.getColor(context, R.color.ui_block_row_faint_text));
		}
	}
}

package com.jalladex.view.uicomponents.uiblock;

import android.content.Context;

import androidx.annotation.NonNull;

import app.branding.BrandingStore;


/**
 * Row with a small tinted icon on the left (branding colour unless set).
 */
public class UIBLeftIconRowItem extends UIBBaseRowItem<UIBLeftIconRowItem.Params> {

	public UIBLeftIconRowItem(@NonNull Context context) {
		super(context);
	}

	public static final class Params extends UIBBaseRowItem.BaseParams<UIBLeftIconRowItem, Params> {
		public Params(@NonNull Context context) {
			super(context);
			// The default tint is the branding colour at creation; a later setIconColor on these
			// params replaces it.
			setIconColor(BrandingStore.getBrandingColor(context));
		}
	}
}

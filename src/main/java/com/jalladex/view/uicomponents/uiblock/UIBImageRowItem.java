package com.jalladex.view.uicomponents.uiblock;

import android.content.Context;

import androidx.annotation.NonNull;

/**
 * Row with a picture (avatar, logo...) on the left of its title and description.
 */
public class UIBImageRowItem extends UIBBaseRowItem<UIBImageRowItem.Params> {

	public UIBImageRowItem(@NonNull Context context) {
		super(context);
	}

	/**
	 * All behaviour comes from UIBBaseRowItem; this class gives the row its own type.
	 */
	public static final class Params extends UIBBaseRowItem.BaseParams<UIBImageRowItem, Params> {
		public Params(@NonNull Context context) {
			super(context);
		}
	}
}

package com.jalladex.view.uicomponents.uiblock;

import android.content.Context;

import androidx.annotation.NonNull;

import com.dub.app.ou.R;

/**
 * "My activity" row (attendance history of a store or service), opening the activity page.
 */
public class UIBMyActivity extends UIBBaseRowItem<UIBMyActivity.Params> {

	public UIBMyActivity(@NonNull Context context) {
		super(context);
	}

	public static final class Params extends UIBBaseRowItem.BaseParams<UIBMyActivity, Params> {
		public Params(@NonNull Context context) {
			super(context);
			// Every row starts with the my-activity icon. It is set before any setter the caller
			// chains on.
			setIconImageResId(R.drawable.ui_icon_my_activity);
		}
	}
}

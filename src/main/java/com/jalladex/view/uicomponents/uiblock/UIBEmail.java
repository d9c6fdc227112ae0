/*
 * Shows an e-mail address as a contact row with the e-mail icon, passing the address and a mailto
 * URI to the base row's bind.
 */
package com.jalladex.view.uicomponents.uiblock;

import android.content.Context;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dub.app.ou.R;
import com.jalladex.utils.GeneralUtils;

/**
 * E-mail address row; a tap opens a new mail to the address.
 */
public class UIBEmail extends AbstractUIBContactRow<UIBEmail.Params> {

	public UIBEmail(@NonNull Context context) {
		super(context);
	}

	@Override
	protected int getIconResId() {
		return R.drawable.ui_icon_email;
	}

	@Override
	public void setParams(@NonNull Params params) {
		super.setParams(params);
		// The URI is built only for a non-empty address; an empty or null address goes to bind
		// with a null URI. The "mailto:" prefix makes Uri.parse give a mail URI for that address.
		bind(params.email, GeneralUtils.isEmpty(params.email) ? null : Uri.parse("mailto:" + params.email));
	}

	public static final class Params extends AbstractUIBParams<UIBEmail> {
		@Nullable String email;

		public Params(@NonNull Context context) {
			super(context);
		}

		public Params setEmail(@Nullable String email) {
			this.email = email;
			return this;
		}
	}
}

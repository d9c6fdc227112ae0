/*
 * Phone row on the contact-row base: setParams hands the number and a tel: URI to bind.
 */
package com.jalladex.view.uicomponents.uiblock;

import android.content.Context;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dub.app.ou.R;
import com.jalladex.utils.GeneralUtils;

/**
 * Phone number row; a tap opens the dialer with the number.
 */
public class UIBPhone extends AbstractUIBContactRow<UIBPhone.Params> {

	public UIBPhone(@NonNull Context context) {
		super(context);
	}

	@Override
	protected int getIconResId() {
		return R.drawable.ui_icon_phone;
	}

	@Override
	public void setParams(@NonNull Params params) {
		super.setParams(params);
		// No number gives a null URI. Otherwise the number is percent-encoded, e.g. "+1 555 0100"
		// becomes tel:%2B1%20555%200100.
		bind(params.phoneNumber, GeneralUtils.isEmpty(params.phoneNumber) ? null : Uri.parse("tel:" + Uri.encode(params.phoneNumber)));
	}

	public static final class Params extends AbstractUIBParams<UIBPhone> {
		@Nullable String phoneNumber;

		public Params(@NonNull Context context) {
			super(context);
		}

		public Params setPhoneNumber(@Nullable String phoneNumber) {
			this.phoneNumber = phoneNumber;
			return this;
		}
	}
}

/*
 * Binds one e-mail address of the account to a row: initView keeps the address, status and school
 * mark text views, and setParams fills them from three params values set through chained setters.
 * The verified flag picks both the status text and its color, and the school flag decides whether
 * the mark takes up space at all.
 */
package com.jalladex.view.uicomponents.uiblock;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.imaging.ViewUtils;

import com.dub.app.ou.R;

/**
 * One e-mail address of the user's account: the address, whether it is verified, and a
 * "School email" mark for an address of the school's official domains. A tap (e.g. to remove a
 * secondary address) runs the params' listener.
 */
public class UIBUserAccountEmail extends AbstractUIB<UIBUserAccountEmail.Params> {

	private TextView emailTextView;
	private TextView statusTextView;
	private TextView schoolEmailTextView;

	public UIBUserAccountEmail(@NonNull Context context) {
		super(context);
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.component_ui_block_user_account_email;
	}

	@Override
	protected void initView(@NonNull View view) {
		emailTextView = view.findViewById(R.id.component_ui_block_user_account_email_address);
		statusTextView = view.findViewById(R.id.component_ui_block_user_account_email_status);
		schoolEmailTextView = view.findViewById(R.id.component_ui_block_user_account_email_school_mark);
	}

	@Override
	public void setParams(@NonNull Params params) {
		super.setParams(params);
		emailTextView.setText(params.email);
		// A verified flag that was never set stays false and shows the not-verified text.
		statusTextView.setText(params.verifiedEmail ? R.string.uib_user_account_email_verified : R.string.uib_user_account_email_not_verified);
		statusTextView.setTextColor(ViewUtils.getColor(context, params.verifiedEmail
				? R.color.uib_user_account_email_verified : R.color.uib_user_account_email_not_verified));
		// GONE rather than INVISIBLE, so a non-school address leaves no gap where the mark would
		// be.
		schoolEmailTextView.setVisibility(params.schoolOfficialEmail ? View.VISIBLE : View.GONE);
	}

	public static final class Params extends AbstractUIBParams<UIBUserAccountEmail> {
		/**
		 * These package-private fields are read by setParams; a null e-mail gives an empty address
		 * text.
		 */
		@Nullable String email;
		boolean verifiedEmail;
		boolean schoolOfficialEmail;

		public Params(@NonNull Context context) {
			super(context);
		}

		public Params setEmail(@Nullable String email) {
			this.email = email;
			return this;
		}

		public Params setVerifiedEmail(boolean verifiedEmail) {
			this.verifiedEmail = verifiedEmail;
			return this;
		}

		public Params setSchoolOfficialEmail(boolean schoolOfficialEmail) {
			this.schoolOfficialEmail = schoolOfficialEmail;
			return this;
		}
	}
}

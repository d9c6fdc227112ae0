/*
 * Lets the signed-in user change their password from three text fields (current, new, confirm).
 * When the validate action fires, the fields are checked locally first, and only if every check
 * passes are the new and current passwords sent to the web service. The request's callback moves
 * to the UI thread to report the outcome, close the page on success and complete the click
 * callback. A forgot-password button reuses the login page's dialog, prefilled with the
 * controller's user email.
 */
package com.jalladex.view.page.userprofile.settings;

import android.support.annotation.NonNull;
import android.view.View;
import android.widget.TextView;

import com.jalladex.R;
import app.imaging.ViewUtils;
import app.imaging.ViewUtils.DialogBuilder;
import com.jalladex.androidutils.view.listeners.ClickListener;
import com.jalladex.androidutils.view.listeners.ClickCallback;
import com.jalladex.controller.service.analytics.AnalyticsEvent2;
import com.jalladex.controller.service.analytics.AnalyticsContext;
import com.jalladex.studentlifemobileapi.resource.User;
import com.jalladex.studentlifemobileapi.resource.request.edit.put.callback.PutRequestCallBack;
import com.jalladex.view.MainViewController;
import com.jalladex.view.page.SubPage;
import com.jalladex.view.login.LoginSubPage;

public class ChangePasswordSubPage extends SubPage {
	
	/**
	 * Smallest accepted length of the new password in characters: a 5-character password is
	 * rejected and a 6-character one is sent.
	 */
	public static final int PASSWORD_MIN_LENGTH = 6;
	
	private TextView currentTextView;
	private TextView newTextView;
	private TextView confirmTextView;
	
	public ChangePasswordSubPage(MainViewController mainView) {
		super(mainView);
	}
	
	@Override
	@NonNull
	public AnalyticsContext getAnalyticsCurrentContext() {
		return AnalyticsContext.CHANGE_PASSWORD;
	}
	
	@Override
	protected int getTitleStringResId() {
		return R.string.change_password;
	}
	
	@Override
	public int getLayoutID() {
		return R.layout.subpage_user_profile_edit_password;
	}
	
	@Override
	public void initComponents(View container) {
		currentTextView = (TextView) container.findViewById(R.id.subpage_user_profile_edit_password_current_textview);
		newTextView = (TextView) container.findViewById(R.id.subpage_user_profile_edit_password_new_textview);
		confirmTextView = (TextView) container.findViewById(R.id.subpage_user_profile_edit_password_confirm_textview);
		
		// The click callback is completed right after the dialog is asked for, not when the dialog
		// closes.
		container.findViewById(R.id.subpage_user_profile_edit_password_forgot_password_button).setOnClickListener(new ClickListener(AnalyticsEvent2.FORGOT_PASSWORD_BUTTON) {
			@Override
			public void onClickImpl(View v, ClickCallback callback) {
				LoginSubPage.showForgotPasswordDialog(controller, null, controller.getUserEmail());
				callback.complete();
			}
		});
		
		setWaitViewVisible(false);
	}
	
	@Override
	public void viewAdded() {
		super.viewAdded();
		
		// Runs after the base class adds the view, so focus and the keyboard go to the
		// current-password field once the page is on screen.
		ViewUtils.showKeyboard(controller.getMainActivity(), currentTextView);
	}
	
	@Override
	protected void actionValidateButton(final ClickCallback _callback) {
		// Checks run in order and stop at the first failure: new versus confirm, then new versus
		// current, then length. For example, current "old", new "abc12" and confirm "abc12" pass
		// the first two checks and stop at the length check with the too-short dialog.
		if (!newTextView.getText().toString().equals(confirmTextView.getText().toString())) {
			ViewUtils.showDialogAsync(new DialogBuilder(controller.getMainActivity()).setMessageRes(R.string.passwords_do_not_match));
		}else if (newTextView.getText().toString().equals(currentTextView.getText().toString())) {
			ViewUtils.showDialogAsync(new DialogBuilder(controller.getMainActivity()).setMessageRes(R.string.passwords_identical));
		}else if (newTextView.getText().toString().length() < PASSWORD_MIN_LENGTH) {
			ViewUtils.showDialogAsync(new DialogBuilder(controller.getMainActivity()).setMessageRes(R.string.password_too_short));
		}else {
			// The keyboard is hidden and the wait view shown before the request, so the user sees
			// progress while it runs.
			ViewUtils.hideKeyboard(controller.getMainActivity(), view);
			
			setWaitViewVisible(true);
			
			PutRequestCallBack<User> putCallBack = new PutRequestCallBack<User>() {
				@Override
				public void requestResult(final User _resource, final int _httpErrorCode, String errorMessage) {
					controller.getMainActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// A null resource means the change failed. An error code of -1 shows
							// no dialog, and any other code is reported as an incorrect current
							// password.
							if (_resource == null) {
								if (_httpErrorCode != -1){
									ViewUtils.showDialogAsync(new DialogBuilder(controller.getMainActivity()).setMessageRes(R.string.incorrect_password));
								}
								
							}else {
								ViewUtils.showDialogAsync(new DialogBuilder(controller.getMainActivity()).setMessageRes(R.string.password_successfully_changed));
								
								closeSubPage();
							}
							
							// Runs on both the success and the failure path, so the click is
							// completed once the server has answered.
							_callback.complete();
						}
					});
					
					setWaitViewVisible(false);
				}
			};
			
			// The new password comes first and the current one second in this call.
			controller.getWebserviceAPISubController().putCurrentPassword(newTextView.getText().toString(), currentTextView.getText().toString(), putCallBack);
		}
	}
	
}

/*
 * Drives a sign-up form with email, password, first-name and last-name fields. Text watchers keep
 * the done button enabled only while all four fields are non-empty. A click runs validation that
 * shows a dialog for the first failing rule; when every rule passes and a school is set, a wait
 * view is shown and a create-profile request is posted, whose result goes to
 * handleAttemptCreateProfileResult. initComponentsImpl must run first, since it fills the view
 * fields every other method reads.
 */
package com.jalladex.view.pages.login.signin;

import android.support.annotation.Nullable;
import android.text.Editable;
import android.view.View;
import android.widget.TextView;

import com.jalladex.R;
import app.imaging.ViewUtils;
import app.imaging.ViewUtils.DialogBuilder;
import com.jalladex.androidutils.view.listeners.ClickListener;
import com.jalladex.androidutils.view.listeners.ClickCallback;
import com.jalladex.androidutils.view.listeners.SimpleTextWatcher;
import app.chat.AppController;
import com.jalladex.controller.service.analytics.AnalyticsEvent2;
import com.jalladex.studentlifemobileapi.resource.School;
import com.jalladex.studentlifemobileapi.resource.User;
import com.jalladex.studentlifemobileapi.resource.request.edit.post.callback.PostRequestCallBack;
import com.jalladex.utils.GeneralUtils;
import com.jalladex.view.MainViewController;
import com.jalladex.view.page.BasePage;

class RegistrationNormalPageHandler extends AbstractRegistrationPageHandler {
	private TextView emailEditText;
	private TextView passwordEditText;
	private TextView firstNameEditText;
	private TextView lastNameEditText;
	private View doneButton;

	RegistrationNormalPageHandler(AppController controller, MainViewController mainView, BasePage parentPage, int schoolGroupId, @Nullable School school, boolean showSignInFooter) {
		super(controller, mainView, parentPage, schoolGroupId, school, showSignInFooter);
	}

	/**
	 * The wait view is shown before posting; the callback passes the email and password, captured
	 * as finals for the anonymous class, on to the shared result handler together with the created
	 * user, status code and error message.
	 */
	private void attemptCreateProfile(int schoolId, final String email, final String password, final String firstName, final String lastName) {
		parentPage.setWaitViewVisible(true);
		controller.getWebserviceAPISubController().postCreateProfile(schoolId, email, password, firstName, lastName, new PostRequestCallBack<User>() {
			@Override public void requestResult(User createdUser, int statusCode, String errorMessage) {
				handleAttemptCreateProfileResult(email, password, createdUser, errorMessage, statusCode);
			}
		});
	}

	/**
	 * Rules are checked in order and stop at the first failure: email format, then a password of
	 * at least 6 characters (a 5-character password gives password_too_short), then both names
	 * non-empty. Only when all pass does it return true with no dialog; otherwise it shows one
	 * dialog asynchronously and returns false. Only the email case sets a title.
	 */
	private boolean checkFieldsComplete() {
		DialogBuilder dialogParams;
		int msg;
		if(!GeneralUtils.isEmail(emailEditText.getText().toString())) {
			dialogParams = new DialogBuilder(controller.getMainActivity()).setTitleRes(R.string.invalid_email_address);
			msg          = R.string.please_enter_valid_email;
		}else if(passwordEditText.getText().length() < 6) {
			dialogParams = new DialogBuilder(controller.getMainActivity());
			msg          = R.string.password_too_short;
		}else {
			String firstName = firstNameEditText.getText().toString();
			boolean isNameEmpty = "".equals(firstName);
			String lastName = lastNameEditText.getText().toString();
			boolean isUserNameEmpty = "".equals(lastName);
			if(isNameEmpty || isUserNameEmpty) {
				dialogParams = new DialogBuilder(controller.getMainActivity());
				msg          = R.string.please_complete_all_fields;
			}else {
				return true;
			}
		}
		ViewUtils.showDialogAsync(dialogParams.setMessageRes(msg));
		return false;
	}

	/**
	 * Only emptiness is checked here; format and length rules are left to checkFieldsComplete on
	 * click.
	 */
	private void updateDoneButtonEnabledState() {
		boolean shouldEnable =
				   !GeneralUtils.isEmpty(emailEditText    .getText().toString())
				&& !GeneralUtils.isEmpty(passwordEditText .getText().toString())
				&& !GeneralUtils.isEmpty(firstNameEditText.getText().toString())
				&& !GeneralUtils.isEmpty(lastNameEditText .getText().toString());

		doneButton.setEnabled(shouldEnable);
	}

	@Override public int getLayoutID() { return R.layout.subpage_create_new_profile_generic; }

	@Override
	public boolean hasValidateButton() {
		return true;
	}

	@Override
	public void actionValidateButton(final ClickCallback callback) {
		// Without a school there is no id to post with, so the method returns at once.
		if(school == null) return;
		if(checkFieldsComplete()) {
			String email    = emailEditText.getText().toString();
			String password = passwordEditText.getText().toString();
			String firstName = firstNameEditText.getText().toString();
			String lastName = lastNameEditText.getText().toString();
			attemptCreateProfile(school.id, email, password, firstName, lastName);
		}
		// Reached whether or not validation passed, and before any request result arrives.
		callback.complete();
	}
	
	@Override
	public void initComponentsImpl(View parentView) {
		emailEditText     = (TextView)parentView.findViewById(R.id.subpage_create_new_profile_sign_up_email_input_edittext);
		TextView emailAllowedTextView = (TextView)parentView.findViewById(R.id.subpage_create_new_profile_sign_up_email_allowed_textview);
		// An empty suffix string hides the hint; otherwise the suffixes are formatted into the
		// only_email_domain_allowed message.
		String emailVerifiedSuffix = getAllowedEmailSuffixesString();
		if ("".equals(emailVerifiedSuffix)) emailAllowedTextView.setVisibility(View.GONE);
		else emailAllowedTextView.setText(controller.getMainActivity().getString(R.string.only_email_domain_allowed, emailVerifiedSuffix));
		passwordEditText  = (TextView)parentView.findViewById(R.id.subpage_create_new_profile_sign_up_password_input_edittext);
		firstNameEditText = (TextView)parentView.findViewById(R.id.subpage_create_new_profile_sign_up_first_name_input_edittext);
		lastNameEditText  = (TextView)parentView.findViewById(R.id.subpage_create_new_profile_sign_up_last_name_input_edittext);
		doneButton        = parentView.findViewById(R.id.subpage_create_new_profile_done_button);

		// One watcher is shared by all four fields, so any edit re-evaluates the button.
		SimpleTextWatcher textWatcher = new SimpleTextWatcher() {
			@Override public void afterTextChanged(Editable s) {
				updateDoneButtonEnabledState();
			}
		};
		
		emailEditText    .addTextChangedListener(textWatcher);
		passwordEditText .addTextChangedListener(textWatcher);
		firstNameEditText.addTextChangedListener(textWatcher);
		lastNameEditText .addTextChangedListener(textWatcher);
		
		// Called once directly so the button starts in the right state before any typing, for
		// example disabled on an empty form.
		updateDoneButtonEnabledState();
		
		// The click is tagged with the SAVE_BUTTON analytics event and routed through the same
		// validation path as the validate button.
		doneButton.setOnClickListener(new ClickListener(AnalyticsEvent2.SAVE_BUTTON) {
			@Override
			public void onClickImpl(View v, ClickCallback callback) {
				actionValidateButton(callback);
			}
		});

		initializeSignInFooter(mainView, parentView);
	}
}

/*
 * Shows a prompt with the given message resource and two buttons. Resend asks the controller to
 * send a verification link and closes the page only when the result is TRUE. OK closes it right
 * away. The override of setWaitViewVisible also disables both buttons while waiting, and it posts
 * that change to the UI thread. Because of this, the buttons must be found before
 * setWaitViewVisible is first called from initSubComponents.
 */
package com.jalladex.view.userprofile.edit;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.jalladex.R;
import app.imaging.ViewUtils;
import com.jalladex.androidutils.view.listeners.ClickListener;
import com.jalladex.androidutils.view.listeners.ClickCallback;
import com.jalladex.controller.service.analytics.AnalyticsEvent2;
import com.jalladex.controller.service.analytics.AnalyticsContext;
import com.jalladex.utils.ResultCallback2;
import com.jalladex.view.MainViewController;
import com.jalladex.view.page.generic.AbstractTransparentBackgroundSubPage;

public class ShowPageAction extends AbstractTransparentBackgroundSubPage {
	
	private final int messageResId;
	
	public ShowPageAction(MainViewController mainView, int messageResId) {
		super(mainView);
		
		this.messageResId = messageResId;
	}
	
	@Override
	@NonNull
	public AnalyticsContext getAnalyticsCurrentContext() {
		return AnalyticsContext.VERIFY_EMAIL_PROMPT;
	}
	
	@Override
	protected int getSubLayoutID() {
		return R.layout.subpage_verify_email;
	}
	
	private View resendButton;
	private View okButton;
	
	@Override
	protected void initSubComponents(@NonNull View rootView) {
		TextView messageTV = (TextView)rootView.findViewById(R.id.subpage_verify_email_message);
		messageTV.setText(messageResId);
		
		resendButton = rootView.findViewById(R.id.subpage_verify_email_resend_button);
		resendButton.setOnClickListener(new ClickListener(AnalyticsEvent2.EMAIL_VERIFY_RESEND_BUTTON) {
			
			@Override
			public void onClickImpl(final View clickedView, final ClickCallback actionListenerCallback) {
				setWaitViewVisible(true);
				// The result may be false or null. In both cases the page stays open after the
				// wait view is hidden, so the user can resend.
				controller.sendVerificationLink(new ResultCallback2<Boolean>() {

					@Override
					public void result(@Nullable Boolean success) {
						setWaitViewVisible(false);
						if (Boolean.TRUE.equals(success)) {
							closeSubPage(); //closing self after success
						}
					}
					
				});
				// The click is completed as soon as the request starts, without waiting for its
				// result. The disabled buttons block repeated taps in the meantime.
				actionListenerCallback.complete();
			}
			
		});
		
		okButton = rootView.findViewById(R.id.subpage_verify_email_ok_button);
		okButton.setOnClickListener(new ClickListener(AnalyticsEvent2.DIALOG_OK_YES) {
			
			@Override
			public void onClickImpl(final View view, final ClickCallback actionListenerCallback) {
				closeSubPage();
				actionListenerCallback.complete();
			}
			
		});

		// This call comes last because the override below touches both buttons, which are only
		// found above.
		setWaitViewVisible(false);
	}
	
	@Override
	public void setWaitViewVisible(final boolean _visible) {
		super.setWaitViewVisible(_visible);
		
		// Button states are changed through runOnUiThread, so this method can also be called from
		// a network callback thread.
		controller.getMainActivity().runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				resendButton.setEnabled(!_visible);
				okButton.setEnabled(!_visible);
			}
			
		});
	}
	
	@Override
	public void viewAdded() {
		super.viewAdded();
		
		// Hides a keyboard that may still be open, for example from an editing page shown before
		// this prompt.
		ViewUtils.hideKeyboard(controller.getMainActivity(), getView());
	}

}

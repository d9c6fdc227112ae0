/*
 * Holds the shared logic for composing a message from a text field and a PicturesUploadsView found
 * in a given parent view: the length limit, enabling of controls, validation and sending. The
 * constructor reads the post character limit from the school's app configuration and caps the text
 * field with it. It recomputes the controls' state whenever the text or pictures change and
 * reports it through controlsEnabledChanged. actionSendButton validates, runs the subclass's
 * blocking request inside a progress task, and hands its status code back on the UI thread to
 * shareActionResultRun.
 */
package com.jalladex.view.page.wall.createmessage;

import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.InputFilter;
import android.view.View;
import android.widget.EditText;

import com.jalladex.R;
import app.imaging.ViewUtils;
import com.jalladex.androidutils.view.listeners.ClickCallback;
import com.jalladex.androidutils.view.listeners.SimpleTextWatcher;
import app.chat.AppController;
import com.jalladex.studentlifemobileapi.resource.AppConfiguration;
import com.jalladex.utils.GeneralUtils;
import com.jalladex.view.page.BasePage;
import com.jalladex.view.uicomponents.PicturesUploadsView;

import java.util.List;

public abstract class AbstractCreateMessageUIHandler {
	
	@NonNull
	private final PicturesUploadsView picturesContainer;
	
	private final AppController controller;
	
	public final @NonNull EditText messageEditText;
	
	private final BasePage parentPage;
	
	/**
	 * Stays 0 when the app configuration is missing, because the constructor returns before
	 * reading it.
	 */
	private int charPostLimit = 0;
	
	/**
	 * Set while a send is in flight so that a second click cannot start another one; it is cleared
	 * after any result.
	 */
	private boolean validateDone = false;
	
	protected AbstractCreateMessageUIHandler(AppController controller, BasePage parentPage, View parentView, @NonNull CreateMessageUIHandlerUIParams params) {
		this.controller = controller;
		this.parentPage = parentPage;
		
		picturesContainer = (PicturesUploadsView) parentView.findViewById(params.picturesUploadViewId);
		picturesContainer.updateOptions(this.controller, parentPage, params.picturesUploadsViewParams);
		messageEditText = (EditText) parentView.findViewById(params.messageTextFieldId);
		
		AppConfiguration appConfig = this.controller.getModel().getSchoolInfo().getAppConfiguration();
		// Without a configuration the parent page is closed, and no filter or listeners are
		// attached, so the controls' state is never reported.
		if (appConfig == null) {
			//if we don't have this info, we shouldn't allow to send any post
			this.parentPage.closeSubPage();
			return;
		}
		charPostLimit = appConfig.post_char_limit;
		
		// The LengthFilter stops typing past the limit; for example, with a limit of 300, a 301st
		// character is not accepted.
		messageEditText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(charPostLimit) });
		
		picturesContainer.setOnStateChangedRunnable(new Runnable() {
			@Override
			public void run() { 
				updateControlsEnabledState();
			}
		});
		
		messageEditText.addTextChangedListener(new SimpleTextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
				updateControlsEnabledState();
			}
		});
		
		// Reports the state once before any edit, so the send control starts disabled when the
		// field is empty and there are no images.
		updateControlsEnabledState();
	}
	
	//will set the enabled state of share button
	private void updateControlsEnabledState() {
		// Sending is enabled if there is any text or at least one image URL; for example, empty
		// text with one image gives true. Text of only spaces also enables it, but
		// actionSendButton then rejects it as blank when there are no images.
		controlsEnabledChanged(picturesContainer.canAddImage(), messageEditText.getText().length() > 0 || !picturesContainer.getImagesUrls().isEmpty());
	}
	
	/**
	 * used to notify when the enabled state of add image and share text buttons changed.
	 * @param addImageEnabled
	 * @param sendingEnabled
	 */
	protected abstract void controlsEnabledChanged(boolean addImageEnabled, boolean sendingEnabled);
	
	final public void actionSendButton(ClickCallback callback) {
		String messageText = getMessageText();
		// The checks run in order: blank text with no images, then text over the limit, then an
		// upload still running. Each shows a toast and stops before the double-send guard is
		// touched.
		if (GeneralUtils.isBlank(messageText) && picturesContainer.getImagesUrls().isEmpty()) {
			ViewUtils.showShortToastResAsync(controller.getMainActivity(), R.string.message_text_cannot_be_empty);
			return;
		}
		
		if (messageText.length() > charPostLimit) {
			ViewUtils.showShortToastResAsync(controller.getMainActivity(), R.string.message_text_is_too_long);
			return;
		}
		
		if (picturesContainer.isUploading()) {
			ViewUtils.showShortToastResAsync(controller.getMainActivity(), R.string.waiting_for_image_upload);
			return;
		}

		if (validateDone) return;
		
		validateDone = true;
		
		// The click callback is completed only after every check has passed, just before the task
		// is posted.
		callback.complete();
		
		controller.postProgressTask(new AppController.Builder()
		.setTitleRes(R.string.please_wait)
		.setMessageRes(R.string.sending_message)
		.setTask(new Runnable() {
			@Override
			public void run() {
				// The blocking request runs inside the task, and its result is posted back with
				// runOnUiThread because shareActionResultRun changes views.
				final int httpErrorCode = shareButtonActionBlocking();
				controller.getMainActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						shareActionResultRun(httpErrorCode);
					}
				});
			}
		}));
	}

	private void shareActionResultRun(int httpErrorCode) {
		// 200 and 201 count as success and reset the text and image slots before the subclass
		// hook. 403 shows a toast, -1 shows nothing, and any other code, such as 500, shows the
		// generic failure dialog.
		if (httpErrorCode == 200 || httpErrorCode == 201) {
			messageEditText.setText("");
			picturesContainer.clearSlots();
			sendingSuccessfull();
		} else if (httpErrorCode == 403) {
			ViewUtils.showShortToastResAsync(controller.getMainActivity(), R.string.error_posting_not_allowed);
		} else if (httpErrorCode != -1) { //no error dialog for -1
			ViewUtils.showDialogAsync(
					new ViewUtils.DialogBuilder(controller.getMainActivity())
						.setTitleRes(R.string.generic_api_failure_title)
						.setMessageRes(R.string.generic_api_failure_message));
		}
		// Cleared for every code, so the user can try again after a failure.
		validateDone = false;
	}
	
	protected abstract int shareButtonActionBlocking();

	protected abstract void sendingSuccessfull();

	public String getMessageText() {
		return messageEditText.getText().toString();
	}
	
	public List<String> getMessageImagesURLs() {
		return picturesContainer.getImagesUrls();
	}
	
	public void setMessageImagesURLs(@NonNull List<String> imagesUrls) {
		picturesContainer.setImages(controller, imagesUrls);
	}
	
	public void addImageClicked() {
		picturesContainer.startImageSelection(controller.getMainActivity());
	}
	
	/**
	 * Both ids are looked up in the parentView given to the handler constructor, so they must
	 * exist in that view.
	 */
	public static final class CreateMessageUIHandlerUIParams {
		
		final int picturesUploadViewId;
		final int messageTextFieldId;
		final PicturesUploadsView.ViewOptions picturesUploadsViewParams;
		
		public CreateMessageUIHandlerUIParams(int picturesUploadViewId, int messageTextFieldId, PicturesUploadsView.ViewOptions picturesUploadsViewParams) {
			this.picturesUploadViewId = picturesUploadViewId;
			this.messageTextFieldId = messageTextFieldId;
			this.picturesUploadsViewParams = picturesUploadsViewParams;
		} 
	}

	/**
	 * Shows the keyboard on the text field when the page appears, and viewRemoved hides it again
	 * using the parent page's view.
	 */
	public void viewAdded() {
		ViewUtils.showKeyboard(controller.getMainActivity(), messageEditText);
	}

	void viewRemoved() {
		ViewUtils.hideKeyboard(controller.getMainActivity(), parentPage.getView());
	}
}

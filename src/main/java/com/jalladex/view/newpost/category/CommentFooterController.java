package com.jalladex.view.newpost.category;

import android.text.Editable;
import android.text.InputFilter;
import android.view.View;
import android.widget.EditText;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.chat.AppController;
import app.school.cache.AppContext;
import app.imaging.ViewUtils;

import com.dub.app.ou.R;
import com.jalladex.androidutils.view.listeners.ClickCallback;
import com.jalladex.androidutils.view.listeners.SimpleTextWatcher;
import com.jalladex.studentlifemobileapi.resource.CampusWallComment;
import com.jalladex.studentlifemobileapi.resource.SocialGroupComment;
import com.jalladex.studentlifemobileapi.resource.request.callback.AbstractRequestCallBack;
import com.jalladex.studentlifemobileapi.SLMAPIWebServiceCaller;
import com.jalladex.utils.GeneralUtils;
import com.jalladex.view.page.BasePage;
import com.jalladex.view.uicomponents.PicturesUploadsView;

import java.util.List;

/**
 * The text field and pictures of a comment being written under a post: keeps the add-picture and
 * send buttons enabled as the content allows, checks the comment before sending, sends it in the
 * background and clears the field once the backend took it.
 */
public abstract class CommentFooterController {

	/** The ids of the pictures strip and of the text field, and how the pictures show. */
	public static final class UploadConfig {
		@IdRes final int picturesUploadViewId;
		@IdRes final int textFieldId;
		@NonNull final PicturesUploadsView.ViewOptions options;

		public UploadConfig(@IdRes int picturesUploadViewId, @IdRes int textFieldId, @NonNull PicturesUploadsView.ViewOptions options) {
			this.picturesUploadViewId = picturesUploadViewId;
			this.textFieldId = textFieldId;
			this.options = options;
		}
	}

	@NonNull private final AppController controller;
	@NonNull private final PicturesUploadsView pictures;
	@NonNull private final EditText textField;
	/** Set while a comment is being sent, so a second tap sends nothing. */
	private boolean sending = false;

	protected CommentFooterController(@NonNull AppController controller, @NonNull BasePage page, @NonNull View rootView, @NonNull UploadConfig config) {
		this.controller = controller;
		this.pictures = (PicturesUploadsView) rootView.findViewById(config.picturesUploadViewId);
		this.textField = (EditText) rootView.findViewById(config.textFieldId);
		// Options are applied before the listeners are set, so they do not trigger updateButtons
		// early.
		pictures.updateOptions(controller, page, config.options);
		pictures.setOnStateChangedRunnable(new Runnable() {
			@Override
			public void run() {
				updateButtons();
				onContentSizeChanged();
			}
		});
		textField.addTextChangedListener(new SimpleTextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
				updateButtons();
			}
		});
		// The filter cuts input past the limit; send() still checks the length before sending.
		final Integer maxLength = getMaxTextLength();
		if (maxLength != null) {
			textField.setFilters(new InputFilter[] { new InputFilter.LengthFilter(maxLength) });
		}
		// Sets the initial button states before any text or picture changes.
		updateButtons();
	}

	/** The longest comment allowed, or null for no limit. */
	@Nullable
	protected abstract Integer getMaxTextLength();

	/** Sends the comment (getText / getImageUrls) and returns the request's callback. */
	@NonNull
	protected abstract AbstractRequestCallBack<?> createPostRequest();

	protected abstract void updateButtonStates(boolean enableImgBtn, boolean enableSendBtn);

	/** The pictures strip changed size. */
	protected abstract void onContentSizeChanged();

	/** The backend took the comment; runs on the UI thread. */
	protected void onCommentPosted() {
	}

	@NonNull
	protected final String getText() {
		return textField.getText().toString();
	}

	@NonNull
	protected final List<String> getImageUrls() {
		return pictures.getImagesUrls();
	}

	private void updateButtons() {
		// Whitespace-only text enables send here, but send() then rejects it when there are no
		// pictures.
		updateButtonStates(pictures.canAddImage(), !sending && (textField.getText().length() > 0 || !pictures.getImagesUrls().isEmpty()));
	}

	public final void addImage() {
		pictures.startImageSelection(controller.getMainActivity());
	}

	/** Checks the comment, then sends it in the background; the click completes at once. */
	public final void send(@NonNull ClickCallback callback) {
		// The click completes before any check, so a rejected send still ends the click.
		callback.complete();
		final String text = getText();
		// Blank text is allowed when at least one picture is attached.
		if (GeneralUtils.isBlank(text) && getImageUrls().isEmpty()) {
			ViewUtils.showShortToastResAsync(controller.getMainActivity(), R.string.message_text_cannot_be_empty);
			return;
		}
		final Integer maxLength = getMaxTextLength();
		if (maxLength != null && text.length() > maxLength) {
			ViewUtils.showShortToastResAsync(controller.getMainActivity(), R.string.message_text_is_too_long);
			return;
		}
		// Waits for uploads so the sent image URL list is complete.
		if (pictures.isUploading()) {
			ViewUtils.showShortToastResAsync(controller.getMainActivity(), R.string.waiting_for_image_upload);
			return;
		}
		if (sending) return;
		// Set before the background task starts, so another send() returns at the check above
		// until the reply is handled.
		sending = true;
		updateButtons();
		controller.runOnTaskExecutor(new Runnable() {
			@Override
			public void run() {
				// Both the request and the wait for its result run on the task executor, not the
				// UI thread.
				final AbstractRequestCallBack<?> request = createPostRequest();
				final SLMAPIWebServiceCaller.SLMAPIRequestResult<?> result = request.waitAndGetResult();
				final int httpStatus = result.getHttpResponseCode();
				// the lists showing the post hear of the new comment through the model
				if (result.resource instanceof CampusWallComment) ((AppContext) controller.getModel()).notifyCampusWallCommentPosted((CampusWallComment) result.resource);
				if (result.resource instanceof SocialGroupComment) ((AppContext) controller.getModel()).notifySocialGroupThreadCommentPosted((SocialGroupComment) result.resource);
				controller.getMainActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Cleared for every status, so a failed send enables the send button
						// again.
						sending = false;
						// Only on 200 or 201 are the field and pictures cleared; on failure the
						// comment stays for another try.
						if (httpStatus == 200 || httpStatus == 201) {
							textField.setText("");
							pictures.clearSlots();
							onCommentPosted();
						} else if (httpStatus == 403) {
							ViewUtils.showShortToastResAsync(controller.getMainActivity(), R.string.error_posting_not_allowed);
						} else {
							ViewUtils.showShortToastResAsync(controller.getMainActivity(), R.string.generic_api_failure_message);
						}
						// Refreshes after sending is cleared and the content possibly emptied.
						updateButtons();
					}
				});
			}
		});
	}
}

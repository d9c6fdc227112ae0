/*
 * Shows a footer for writing a comment, with a text field, a pictures upload area, an add-image
 * button and a send button, all tied to an AbstractCreateMessageUIHandler. onFinishInflate
 * inflates the layout and finds the two buttons. init must come after that, because the handler's
 * constructor at once reports the enabled state onto those buttons, and init then sets their click
 * listeners. The actual posting is delegated to the AbstractCommentWriter passed to init, which
 * receives the typed text and the image URLs.
 */
package com.jalladex.view.page.wall.comments;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.jalladex.R;
import com.jalladex.androidutils.AndroidUtils;
import com.jalladex.androidutils.view.listeners.REAOnClickListener;
import com.jalladex.androidutils.view.listeners.REAUIActionListenerCallback;
import com.jalladex.controller.REController;
import com.jalladex.controller.service.analytics.AppAction;
import com.jalladex.view.page.AbstractPage;
import com.jalladex.view.page.wall.createmessage.AbstractCreateMessageUIHandler;
import com.jalladex.view.uicomponents.PicturesUploadsView;

import java.util.List;

public class WriteNewCommentFooterView extends LinearLayout {
	
	private AbstractCreateMessageUIHandler createMessageUIHandler;
	private View imageButton;
	private View sendTextButton;

	public WriteNewCommentFooterView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public WriteNewCommentFooterView(Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
	}

	public WriteNewCommentFooterView(Context context) {
		super(context);
	}
	
	/**
	 * Precondition: both view ids named below must exist inside fullParentView, and the buttons
	 * must already be found, because the handler constructor calls controlsEnabledChanged before
	 * returning.
	 */
	public void init(REController controller, AbstractPage parentPage, View fullParentView, AbstractCommentWriter commentWriter) {
		createMessageUIHandler = new AbstractCreateMessageUIHandler(controller, parentPage, fullParentView, new AbstractCreateMessageUIHandler.CreateMessageUIHandlerUIParams(
				R.id.component_write_new_comment_footer_pictures_upload_view, 
				R.id.component_write_new_comment_footer_textview, 
				new PicturesUploadsView.PicturesUploadsViewParams()
					.setEmptyImagesVisible(false)
					.setUsesTopRightXButton(true))) {
			@Override
			protected int shareButtonActionBlocking() {
				// Runs inside the handler's progress task, and the returned status code decides
				// what shareActionResultRun shows.
				String messageText = getMessageText();
				List<String> messageImagesURLs = getMessageImagesURLs();
				return commentWriter.shareButtonActionBlocking(messageText, messageImagesURLs);
			}
			@Override
			protected void controlsEnabledChanged(boolean addImageEnabled, boolean sendingEnabled) {
				imageButton.setEnabled(addImageEnabled);
				sendTextButton.setEnabled(sendingEnabled);
			}
			// Nothing extra is needed here, since the handler already empties the text field and
			// image slots before calling this.
			@Override
			protected void sendingSuccessfull() {}
		};
		
		imageButton.setOnClickListener(new REAOnClickListener(AppAction.ADD_COMMENT_IMAGE) {
			@Override
			public void onClickImpl(View v, REAUIActionListenerCallback callback) {
				createMessageUIHandler.addImageClicked();
				// addImageClicked only starts the image selection, so the UI action is reported
				// complete right away.
				callback.onUIActionCompleted();
			}
		});
		
		sendTextButton.setOnClickListener(new REAOnClickListener(AppAction.POST_COMMENT) {
			@Override
			public void onClickImpl(View v, REAUIActionListenerCallback callback) {
				// The callback is handed on, and actionSendButton completes it only when
				// validation passes and a send starts; otherwise it returns early without
				// completing it.
				createMessageUIHandler.actionSendButton(callback);
			}
		});
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		AndroidUtils.getLayoutInflaterFromContext(getContext()).inflate(R.layout.component_write_new_comment_footer, this);
		
		imageButton = findViewById(R.id.component_write_new_comment_footer_image_button);
		sendTextButton = findViewById(R.id.component_write_new_comment_footer_send_text_button);
	}
	
	/**
	 * Supplies the send request for a comment. The returned int is read as an HTTP status: 200 or
	 * 201 means success, 403 means not allowed, and -1 fails without a dialog.
	 */
	public static abstract class AbstractCommentWriter {
		
		protected abstract int shareButtonActionBlocking(String messageText, List<String> imagesURLs);
	}

}

/*
 * Provides the footer row for writing a comment with optional pictures and a send button.
 * onFinishInflate inflates the row's own layout and finds the two buttons. setup must come after
 * that, because it attaches click handlers to those buttons. setup builds a
 * CommentFooterController subclass that takes its text limit, its request and its reaction to
 * success from the page's CommentSubmitter. The controller also switches the two buttons between
 * enabled and disabled.
 */
package com.jalladex.view.page.community.wall.comments;

import app.chat.AppController;
import app.imaging.ViewUtils;
import com.jalladex.controller.service.analytics.AnalyticsEvent2;
import com.jalladex.androidutils.view.listeners.ClickCallback;
import com.jalladex.androidutils.view.listeners.ClickListener;
import com.jalladex.view.newpost.category.CommentFooterController;
import com.jalladex.view.page.BasePage;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dub.app.ou.R;
import com.jalladex.studentlifemobileapi.resource.request.callback.AbstractRequestCallBack;
import com.jalladex.view.uicomponents.PicturesUploadsView;

import java.util.List;

public class WriteNewCommentFooterView extends LinearLayout {
	private View imageButton;
	private View sendButton;
	
	private CommentFooterController commentController;
	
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
	 * Each comments page implements this to supply the text limit, build the request for the
	 * entered text and image URLs, and react once a comment is accepted.
	 */
	public abstract static class CommentSubmitter {
		@Nullable
		protected abstract Integer getCharLimit();
		
		@NonNull
		protected abstract AbstractRequestCallBack<?> createRequestCallBack(String text, List<String> imageUrls);

		/** The backend took the comment. */
		protected void onCommentPosted() {
		}
	}
	
	/**
	 * Every call builds a new commentController and replaces both buttons' click listeners.
	 */
	public void setup(AppController controller, BasePage page, View rootView, CommentSubmitter submitter) {
		PicturesUploadsView.ViewOptions optns = new PicturesUploadsView.ViewOptions();
		// Picture previews show no empty placeholder frame and have rounded corners.
		optns.setShowEmptyFrame(false);
		optns.setRounded(true);
		
		// Tells the controller which views in the layout hold the picture previews and the comment
		// text.
		CommentFooterController.UploadConfig uploadConfig = new CommentFooterController.UploadConfig(R.id.component_write_new_comment_footer_pictures_upload_view,
				R.id.component_write_new_comment_footer_textview, optns);
		
		commentController = new CommentFooterController(controller, page, rootView, uploadConfig) {
			@Override
			@Nullable
			protected Integer getMaxTextLength() {
				return submitter.getCharLimit();
			}
			
			@Override
			protected @NonNull AbstractRequestCallBack<?> createPostRequest() {
				// Text and image URLs are read when the request is made, not when setup runs.
				String text = getText();
				List<String> imageUrls = getImageUrls();
				return submitter.createRequestCallBack(text, imageUrls);
			}
			
			@Override
			protected void updateButtonStates(boolean enableImgBtn, boolean enableSendBtn) {
				imageButton.setEnabled(enableImgBtn);
				sendButton.setEnabled(enableSendBtn);
			}
			
			@Override
			protected void onContentSizeChanged() {
			}

			@Override
			protected void onCommentPosted() {
				submitter.onCommentPosted();
			}
		};
		
		imageButton.setOnClickListener(new ClickListener(AnalyticsEvent2.ADD_COMMENT_IMAGE) {
			@Override
			public void onClickImpl(View v, @NonNull ClickCallback cb) {
				// Adding an image completes the click callback right away.
				commentController.addImage();
				cb.complete();
			}
		});
		
		sendButton.setOnClickListener(new ClickListener(AnalyticsEvent2.POST_COMMENT) {
			@Override
			public void onClickImpl(View v, @NonNull ClickCallback cb) {
				// Sending hands cb to the controller, which decides when the click completes.
				commentController.send(cb);
			}
		});
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		
		// Inflated into this view itself, so the two buttons below are found among its own
		// children.
		ViewUtils.getLayoutInflater(getContext()).inflate(R.layout.component_write_new_comment_footer, this);
		
		imageButton = findViewById(R.id.component_write_new_comment_footer_image_button);
		sendButton = findViewById(R.id.component_write_new_comment_footer_send_text_button);
	}
}

package com.jalladex.view.page.community.wall.comment;

import android.view.View;

import androidx.annotation.NonNull;

import app.imaging.ViewUtils;

import com.dub.app.ou.R;
import com.jalladex.controller.service.analytics.AnalyticsContext;
import com.jalladex.studentlifemobileapi.resource.ChannelComment;
import com.jalladex.studentlifemobileapi.resource.request.edit.put.callback.PutRequestCallBack;
import com.jalladex.studentlifemobileapi.resource.subresource.WallImage;
import com.jalladex.view.MainViewController;
import com.jalladex.view.page.wall.createmessage.AbstractCreateMessageSubPage;

/**
 * Edits the text and pictures of one's own comment on a channel post.
 */
public final class ChannelCommentPage extends AbstractCreateMessageSubPage {

	@NonNull private final ChannelComment comment;

	public ChannelCommentPage(MainViewController mainView, @NonNull ChannelComment comment) {
		super(mainView);
		this.comment = comment;
	}

	@Override
	public void initComponents(View parentView) {
		super.initComponents(parentView);
		setTitleComponentText(R.string.edit_comment_action);
		getCreateMessageUIHandler().setMessageImagesURLs(WallImage.getImagesUrl(comment.image_list));
		ViewUtils.setTextSafe(getCreateMessageUIHandler().messageEditText, comment.message_json.plain_text);
	}

	/** Blocks until the backend answered; returns its response code. */
	@Override
	protected int shareButtonActionBlocking() {
		final int[] responseCode = new int[] { -2 };
		final PutRequestCallBack<ChannelComment> callBack = new PutRequestCallBack<ChannelComment>() {
			@Override
			protected void requestResult(ChannelComment result, int httpStatus, String responseBody) {
				responseCode[0] = httpStatus;
			}
		};
		controller.getWebserviceAPISubController().putChannelComment(comment.id, getCreateMessageUIHandler().getMessageText(), getCreateMessageUIHandler().getMessageImagesURLs(), callBack);
		callBack.waitForRequestCompletion();
		return responseCode[0];
	}

	@Override
	public @NonNull AnalyticsContext getAnalyticsCurrentContext() {
		return AnalyticsContext.CHANNEL_POST_COMMENTS;
	}
}

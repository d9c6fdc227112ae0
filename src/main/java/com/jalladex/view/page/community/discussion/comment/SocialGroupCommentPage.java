package com.jalladex.view.page.community.discussion.comment;

import android.text.InputFilter;
import android.view.View;

import androidx.annotation.NonNull;

import app.imaging.ViewUtils;

import com.dub.app.ou.R;
import com.jalladex.controller.service.analytics.AnalyticsContext;
import com.jalladex.studentlifemobileapi.resource.SocialGroupComment;
import com.jalladex.studentlifemobileapi.resource.request.edit.put.callback.PutRequestCallBack;
import com.jalladex.studentlifemobileapi.resource.subresource.WallImage;
import com.jalladex.view.MainViewController;
import com.jalladex.view.social.SocialPageBase;
import com.jalladex.view.page.wall.createmessage.AbstractCreateMessageSubPage;

/**
 * Edits the text and pictures of one's own comment in a group thread.
 */
public final class SocialGroupCommentPage extends AbstractCreateMessageSubPage {

	@NonNull private final SocialGroupComment comment;
	/** The group of the thread, whose message length limit applies. */
	private final int groupId;

	public SocialGroupCommentPage(MainViewController mainView, int groupId, @NonNull SocialGroupComment comment) {
		super(mainView);
		this.groupId = groupId;
		this.comment = comment;
	}

	@Override
	public void initComponents(View parentView) {
		super.initComponents(parentView);
		setTitleComponentText(R.string.edit_comment_action);
		getCreateMessageUIHandler().setMessageImagesURLs(WallImage.getImagesUrl(comment.image_list));
		final Integer charLimit = SocialPageBase.getPostCharLimit(controller, groupId);
		if (charLimit != null) {
			getCreateMessageUIHandler().messageEditText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(charLimit) });
		}
		ViewUtils.setTextSafe(getCreateMessageUIHandler().messageEditText, comment.comment.plain_text);
	}

	/** Blocks until the backend answered; returns its response code. */
	@Override
	protected int shareButtonActionBlocking() {
		final int[] responseCode = new int[] { -2 };
		final PutRequestCallBack<SocialGroupComment> callBack = new PutRequestCallBack<SocialGroupComment>() {
			@Override
			protected void requestResult(SocialGroupComment result, int httpStatus, String responseBody) {
				responseCode[0] = httpStatus;
			}
		};
		controller.getWebserviceAPISubController().putSocialGroupComment(comment.id, getCreateMessageUIHandler().getMessageText(), getCreateMessageUIHandler().getMessageImagesURLs(), callBack);
		callBack.waitForRequestCompletion();
		return responseCode[0];
	}

	@Override
	public @NonNull AnalyticsContext getAnalyticsCurrentContext() {
		return AnalyticsContext.CLASS_WALL_COMMENTS;
	}
}

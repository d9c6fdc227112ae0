package com.jalladex.view.page.community.wall.comment;

import android.view.View;

import androidx.annotation.NonNull;

import app.imaging.ViewUtils;

import com.dub.app.ou.R;
import com.jalladex.controller.service.analytics.AnalyticsContext;
import com.jalladex.studentlifemobileapi.resource.CampusWallComment;
import com.jalladex.studentlifemobileapi.resource.request.edit.put.callback.PutRequestCallBack;
import com.jalladex.studentlifemobileapi.resource.subresource.WallImage;
import com.jalladex.view.MainViewController;
import com.jalladex.view.page.wall.createmessage.AbstractCreateMessageSubPage;

/**
 * Edits the text and pictures of one's own comment on a campus wall thread.
 */
public final class CampusWallCommentPage extends AbstractCreateMessageSubPage {

	@NonNull private final CampusWallComment comment;

	public CampusWallCommentPage(MainViewController mainView, @NonNull CampusWallComment comment) {
		super(mainView);
		this.comment = comment;
	}

	@Override
	public void initComponents(View parentView) {
		super.initComponents(parentView);
		setTitleComponentText(R.string.edit_comment_action);
		getCreateMessageUIHandler().setMessageImagesURLs(WallImage.getImagesUrl(comment.image_list));
		ViewUtils.setTextSafe(getCreateMessageUIHandler().messageEditText, comment.comment.plain_text);
	}

	/** Blocks until the backend answered; returns its response code. */
	@Override
	protected int shareButtonActionBlocking() {
		final int[] responseCode = new int[] { -2 };
		final PutRequestCallBack<CampusWallComment> callBack = new PutRequestCallBack<CampusWallComment>() {
			@Override
			protected void requestResult(CampusWallComment result, int httpStatus, String responseBody) {
				responseCode[0] = httpStatus;
			}
		};
		controller.getWebserviceAPISubController().putCampusWallComment(comment.id, getCreateMessageUIHandler().getMessageText(), getCreateMessageUIHandler().getMessageImagesURLs(), callBack);
		callBack.waitForRequestCompletion();
		return responseCode[0];
	}

	@Override
	public @NonNull AnalyticsContext getAnalyticsCurrentContext() {
		return AnalyticsContext.CAMPUS_FEED_COMMENT;
	}
}

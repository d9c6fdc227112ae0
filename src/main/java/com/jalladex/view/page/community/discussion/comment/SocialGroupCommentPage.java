/*
 * Edit page for a comment in a group thread. It hands the comment and its image list to the shared
 * edit page and caps the message at the group's post length limit. The edited text and image URLs
 * go to the group-comment PUT call of the web service controller, keyed by the comment id. The
 * group id is kept only for the limit lookup.
 */
package com.jalladex.view.page.community.discussion.comment;

import androidx.annotation.NonNull;

import java.util.List;

import com.jalladex.controller.service.analytics.AnalyticsContext;
import com.jalladex.studentlifemobileapi.resource.SocialGroupComment;
import com.jalladex.studentlifemobileapi.resource.request.edit.put.callback.PutRequestCallBack;
import com.jalladex.view.MainViewController;
import com.jalladex.view.page.community.wall.comment.CommentEditPage;
import com.jalladex.view.social.SocialPageBase;

/**
 * Edits the text and pictures of one's own comment in a group thread.
 */
public final class SocialGroupCommentPage extends CommentEditPage<SocialGroupComment> {

	/** The group of the thread, whose message length limit applies. */
	private final int groupId;

	public SocialGroupCommentPage(MainViewController mainView, int groupId, @NonNull SocialGroupComment comment) {
		// The comment's own image list seeds the picture strip, and the analytics context is fixed
		// to the class-wall comments one.
		super(mainView, comment, comment.image_list, AnalyticsContext.CLASS_WALL_COMMENTS);
		this.groupId = groupId;
	}

	@Override
	protected Integer getCharLimit() {
		return SocialPageBase.getPostCharLimit(controller, groupId);
	}

	@Override
	protected void putComment(String text, List<String> imageUrls, PutRequestCallBack<SocialGroupComment> callBack) {
		controller.getWebserviceAPISubController().putSocialGroupComment(comment.id, text, imageUrls, callBack);
	}
}

/*
 * Like control for a group-thread comment. The base footer model reads the current state through
 * isLiked and sends a change through setLike, which calls the group-comment like endpoint with the
 * comment id.
 */
package com.jalladex.view.page.community.discussion.wall.model;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.chat.AppController;

import com.jalladex.studentlifemobileapi.resource.SocialGroupComment;
import com.jalladex.studentlifemobileapi.resource.request.edit.put.callback.PutRequestCallBack;
import com.jalladex.view.screens.community.wall.details.models.ThreadFooterModel;

/** Likes a comment, or takes the like back. */
public final class CommentFooterModel extends ThreadFooterModel<SocialGroupComment> {

	public CommentFooterModel(@NonNull AppController session, @NonNull SocialGroupComment comment) {
		super(session, comment);
	}

	@Override
	protected boolean isLiked() {
		// Only the value 1 counts as liked; 0 or any other value reads as not liked.
		return post.user_like == 1;
	}

	@Override
	protected void setLike(boolean liked, @NonNull PutRequestCallBack<SocialGroupComment> callback) {
		session.getWebserviceAPISubController().setSocialGroupCommentLiked(post.id, liked, callback);
	}
}

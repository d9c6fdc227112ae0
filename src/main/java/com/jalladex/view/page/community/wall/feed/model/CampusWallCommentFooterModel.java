/*
 * Like control for a campus wall comment. The base footer model reads the state through isLiked
 * and sends a change through setLike, which uses the controller's setLiked call with the comment
 * id.
 */
package com.jalladex.view.page.community.wall.feed.model;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.chat.AppController;

import com.jalladex.studentlifemobileapi.resource.CampusWallComment;
import com.jalladex.studentlifemobileapi.resource.request.edit.put.callback.PutRequestCallBack;
import com.jalladex.view.screens.community.wall.details.models.ThreadFooterModel;

/** Likes a comment, or takes the like back. */
public final class CampusWallCommentFooterModel extends ThreadFooterModel<CampusWallComment> {

	public CampusWallCommentFooterModel(@NonNull AppController session, @NonNull CampusWallComment comment) {
		super(session, comment);
	}

	@Override
	protected boolean isLiked() {
		// Only the value 1 counts as liked; 0 or any other value reads as not liked.
		return post.user_like == 1;
	}

	@Override
	protected void setLike(boolean liked, @NonNull PutRequestCallBack<CampusWallComment> callback) {
		session.getWebserviceAPISubController().setLiked(post.id, liked, callback);
	}
}

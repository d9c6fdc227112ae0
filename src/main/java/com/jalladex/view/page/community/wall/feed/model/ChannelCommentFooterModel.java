/*
 * Like control for a channel comment. The base footer model reads the state through isLiked and
 * sends a change through setLike, which calls the channel comment like endpoint with the comment
 * id.
 */
package com.jalladex.view.page.community.wall.feed.model;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.chat.AppController;

import com.jalladex.studentlifemobileapi.resource.ChannelComment;
import com.jalladex.studentlifemobileapi.resource.request.edit.put.callback.PutRequestCallBack;
import com.jalladex.view.screens.community.wall.details.models.ThreadFooterModel;

/** Likes a comment, or takes the like back. */
public final class ChannelCommentFooterModel extends ThreadFooterModel<ChannelComment> {

	public ChannelCommentFooterModel(@NonNull AppController session, @NonNull ChannelComment comment) {
		super(session, comment);
	}

	@Override
	protected boolean isLiked() {
		// Only the value 1 counts as liked; 0 or any other value reads as not liked.
		return post.user_like == 1;
	}

	@Override
	protected void setLike(boolean liked, @NonNull PutRequestCallBack<ChannelComment> callback) {
		session.getWebserviceAPISubController().setChannelCommentLike(post.id, liked, callback);
	}
}

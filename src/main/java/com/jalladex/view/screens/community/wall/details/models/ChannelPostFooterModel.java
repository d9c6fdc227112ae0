/*
 * Binds the shared like toggle in ThreadFooterModel to channel posts: the current like state comes
 * from the post, and changes go through the channel post like request.
 */
package com.jalladex.view.screens.community.wall.details.models;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.chat.AppController;

import com.jalladex.studentlifemobileapi.resource.ChannelPost;
import com.jalladex.studentlifemobileapi.resource.request.edit.put.callback.PutRequestCallBack;

/** Likes a channel post, or takes the like back. */
public final class ChannelPostFooterModel extends ThreadFooterModel<ChannelPost> {

	public ChannelPostFooterModel(@NonNull AppController session, @NonNull ChannelPost item) {
		super(session, item);
	}

	@Override
	protected boolean isLiked() {
		// Only a user_like of exactly 1 counts as liked; any other value makes apply send a like.
		return post.user_like == 1;
	}

	@Override
	protected void setLike(boolean liked, @NonNull PutRequestCallBack<ChannelPost> callback) {
		// Sends the change for this post's id; apply's callback passes the returned post to the
		// list adapter.
		session.getWebserviceAPISubController().setChannelPostLike(post.id, liked, callback);
	}
}

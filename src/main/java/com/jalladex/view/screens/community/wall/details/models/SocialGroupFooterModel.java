/*
 * Binds the shared like toggle in ThreadFooterModel to social group threads: the current like
 * state comes from the thread, and changes go through the social group like request.
 */
package com.jalladex.view.screens.community.wall.details.models;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.chat.AppController;

import com.jalladex.studentlifemobileapi.resource.SocialGroupThread;
import com.jalladex.studentlifemobileapi.resource.request.edit.put.callback.PutRequestCallBack;

/** Likes a social group thread, or takes the like back. */
public final class SocialGroupFooterModel extends ThreadFooterModel<SocialGroupThread> {

	public SocialGroupFooterModel(@NonNull AppController session, @NonNull SocialGroupThread item) {
		super(session, item);
	}

	@Override
	protected boolean isLiked() {
		// Only a user_like of exactly 1 counts as liked, so any other value makes apply send a
		// like.
		return post.user_like == 1;
	}

	@Override
	protected void setLike(boolean liked, @NonNull PutRequestCallBack<SocialGroupThread> callback) {
		// Sends the change for this thread's id; apply's callback passes the returned thread to
		// the list adapter.
		session.getWebserviceAPISubController().setSocialGroupThreadLike(post.id, liked, callback);
	}
}

/*
 * Binds the shared like toggle in ThreadFooterModel to campus wall threads: the current like state
 * comes from the thread, and changes go through the campus wall like request.
 */
package com.jalladex.view.screens.community.wall.details.models;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.chat.AppController;

import com.jalladex.studentlifemobileapi.resource.CampusWallThread;
import com.jalladex.studentlifemobileapi.resource.request.edit.put.callback.PutRequestCallBack;

/** Likes a campus wall thread, or takes the like back. */
public final class CampusWallFooterModel extends ThreadFooterModel<CampusWallThread> {

	public CampusWallFooterModel(@NonNull AppController session, @NonNull CampusWallThread item) {
		super(session, item);
	}

	@Override
	protected boolean isLiked() {
		// Only a user_like of exactly 1 counts as liked, so any other value makes apply send a
		// like.
		return post.user_like == 1;
	}

	@Override
	protected void setLike(boolean liked, @NonNull PutRequestCallBack<CampusWallThread> callback) {
		// Sends the change for this thread's id; apply's callback passes the returned thread to
		// the list adapter.
		session.getWebserviceAPISubController().setCampusWallThreadLike(post.id, liked, callback);
	}
}

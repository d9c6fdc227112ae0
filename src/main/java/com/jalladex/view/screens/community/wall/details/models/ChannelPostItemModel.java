/*
 * Adapts a channel post to the shared delete flow in ThreadItemModel, keeping only the post's id.
 */
package com.jalladex.view.screens.community.wall.details.models;

import androidx.annotation.NonNull;

import app.chat.AppController;

import com.jalladex.studentlifemobileapi.resource.ChannelPost;
import com.jalladex.studentlifemobileapi.resource.request.edit.delete.callback.DeleteRequestCallBack;

/** Deletes a channel post. */
public final class ChannelPostItemModel extends ThreadItemModel {

	/**
	 * Copied from the post at construction; the post object itself is not kept.
	 */
	private final int id;

	public ChannelPostItemModel(@NonNull AppController session, @NonNull ChannelPost item) {
		super(session);
		this.id = item.id;
	}

	@Override
	protected int getId() {
		return id;
	}

	@Override
	@SuppressWarnings({"unchecked", "rawtypes"})
	protected void delete(@NonNull DeleteRequestCallBack<?> callback) {
		// The raw cast lets a callback of any type argument be passed to the post delete request;
		// the suppressed warnings cover that unchecked conversion.
		session.getWebserviceAPISubController().deleteChannelPost(id, (DeleteRequestCallBack) callback);
	}
}

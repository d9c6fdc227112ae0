/*
 * Delete action for a channel comment. The constructor copies only the comment id and its parent's
 * id, so the comment object is not kept. delete passes both ids, parent first, to the channel
 * comment delete call.
 */
package com.jalladex.view.page.community.wall.feed.model;

import androidx.annotation.NonNull;

import app.chat.AppController;

import com.jalladex.studentlifemobileapi.resource.ChannelComment;
import com.jalladex.studentlifemobileapi.resource.request.edit.delete.callback.DeleteRequestCallBack;
import com.jalladex.view.screens.community.wall.details.models.ThreadItemModel;

/** Deletes a comment of the post or thread {@code parentId}. */
public final class ChannelCommentItemModel extends ThreadItemModel {

	private final int id;
	private final int parentId;

	public ChannelCommentItemModel(@NonNull AppController session, @NonNull ChannelComment comment, int parentId) {
		super(session);
		this.id = comment.id;
		this.parentId = parentId;
	}

	@Override
	protected int getId() {
		return id;
	}

	@Override
	@SuppressWarnings({"unchecked", "rawtypes"})
	protected void delete(@NonNull DeleteRequestCallBack<?> callback) {
		// The wildcard callback is cast to the raw type to fit the service method's parameter, and
		// the warnings are suppressed on the method.
		session.getWebserviceAPISubController().deleteChannelComment(parentId, id, (DeleteRequestCallBack) callback);
	}
}

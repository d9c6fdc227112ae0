package com.jalladex.view.screens.community.wall.details.models;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.chat.AppController;

import com.jalladex.studentlifemobileapi.resource.AbstractResource;
import com.jalladex.studentlifemobileapi.resource.WallPost;
import com.jalladex.studentlifemobileapi.resource.request.edit.put.callback.PutRequestCallBack;
import com.jalladex.view.discussion.list.WallPostListAdapter;

/**
 * The like button of one row of a wall list: likes the post or comment, or takes the like back when
 * the user already liked it; the row then shows the backend's updated copy.
 */
public abstract class ThreadFooterModel<T extends AbstractResource & WallPost> {

	@NonNull protected final AppController session;
	@NonNull protected final T post;

	protected ThreadFooterModel(@NonNull AppController session, @NonNull T post) {
		this.session = session;
		this.post = post;
	}

	/**
	 * Read from the post as it is held now; apply sends the opposite state.
	 */
	protected abstract boolean isLiked();

	/** true likes, false takes the like back. */
	protected abstract void setLike(boolean liked, @NonNull PutRequestCallBack<T> callback);

	@SuppressWarnings({"unchecked", "rawtypes"})
	public final void apply(@NonNull final WallPostListAdapter adapter) {
		setLike(!isLiked(), new PutRequestCallBack<T>() {
			@Override
			protected void requestResult(@Nullable T updated) {
				if (updated != null) adapter.updateItem(updated);
			}
		});
	}
}

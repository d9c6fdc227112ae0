package com.jalladex.view.screens.community.wall.details.models;

import androidx.annotation.NonNull;

import app.chat.AppController;
import app.imaging.ViewUtils;

import com.dub.app.ou.R;
import com.jalladex.studentlifemobileapi.resource.request.edit.delete.callback.DeleteRequestCallBack;
import com.jalladex.view.discussion.list.WallPostListAdapter;

/**
 * The delete action of one row of a wall list (a post or a comment): the backend deletes it, then
 * the row leaves the list. A failed delete leaves the row and shows a toast.
 */
public abstract class ThreadItemModel {

	@NonNull protected final AppController session;

	protected ThreadItemModel(@NonNull AppController session) {
		this.session = session;
	}

	/** The id of the row, as the list keys it. */
	protected abstract int getId();

	/** Sends the delete request. */
	protected abstract void delete(@NonNull DeleteRequestCallBack<?> callback);

	/**
	 * The row is removed only after the backend confirms the delete, so a failed request leaves it
	 * in the list.
	 */
	@SuppressWarnings("rawtypes")
	public final void apply(@NonNull final WallPostListAdapter<?> adapter) {
		delete(new DeleteRequestCallBack() {
			@Override
			protected void requestResult(boolean success) {
				if (success) {
					// Removes by getId(), which has to match the key the adapter uses for this
					// row.
					adapter.removeItem(getId());
					// Runs after removeItem, so the change is reported with the row already gone.
					adapter.onDataChanged();
				} else {
					ViewUtils.showShortToastResAsync(session.getMainActivity(), R.string.could_not_delete_post);
				}
			}
		});
	}
}

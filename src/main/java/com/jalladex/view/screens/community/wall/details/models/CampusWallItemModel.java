/*
 * Adapts a campus wall thread to the shared delete flow in ThreadItemModel, keeping only the
 * thread's id.
 */
package com.jalladex.view.screens.community.wall.details.models;

import androidx.annotation.NonNull;

import app.chat.AppController;

import com.jalladex.studentlifemobileapi.resource.CampusWallThread;
import com.jalladex.studentlifemobileapi.resource.request.edit.delete.callback.DeleteRequestCallBack;

/** Deletes a campus wall thread. */
public final class CampusWallItemModel extends ThreadItemModel {

	/**
	 * Copied from the thread at construction; the thread object itself is not kept.
	 */
	private final int id;

	public CampusWallItemModel(@NonNull AppController session, @NonNull CampusWallThread item) {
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
		// The raw cast lets a callback of any type argument be passed to the thread delete
		// request; the suppressed warnings cover that unchecked conversion.
		session.getWebserviceAPISubController().deleteCampusWallThread(id, (DeleteRequestCallBack) callback);
	}
}

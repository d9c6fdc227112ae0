/*
 * Shows a yes/no delete confirmation dialog on the session's main activity, using title, message
 * and button labels from string resources. The No button gets only its label, so answering No
 * closes the dialog and does nothing else.
 */
package com.jalladex.view.discussion.list;

import app.imaging.ViewUtils;
import com.dub.app.ou.R;
import com.jalladex.studentlifemobileapi.resource.WallPost;

class DeleteConfirmRunnable implements Runnable {
	
	final WallPostListAdapter adapter;
	final WallPost post;
	
	DeleteConfirmRunnable(WallPostListAdapter adapter, WallPost post) {
		this.adapter = adapter;
		this.post = post;
	}
	
	@Override
	public void run() {
		Runnable deleteConfirmListener = new Runnable() {
			@Override
			public void run() {
				adapter.getLikeDetails(post).apply(adapter);
			}
		};
		// The dialog is shown asynchronously, so run returns before the user answers; the Yes
		// runnable fires later, if at all.
		ViewUtils.DialogBuilder spec = new ViewUtils.DialogBuilder(adapter.session.getMainActivity());
		spec.setTitleRes(R.string.question_confirm_delete_title);
		spec.setMessageRes(R.string.question_confirm_delete_message);
		spec.setYesText(R.string.yes);
		spec.setNoText(R.string.no);
		spec.setYesRunnable(deleteConfirmListener);
		ViewUtils.showDialogAsync(spec);
	}
	
}

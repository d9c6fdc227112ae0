/*
 * The adapter's post options menu builds this for posts the user cannot delete but may flag.
 * Running it only opens the dialog; flagging happens later, when the user confirms with Yes.
 */
package com.jalladex.view.discussion.list;

import app.imaging.ViewUtils;
import com.dub.app.ou.R;
import com.jalladex.studentlifemobileapi.resource.WallPost;

/**
 * Shows a yes/no flag confirmation. Yes passes the post to the adapter's flagPost.
 */
class FlagConfirmRunnable implements Runnable {
	
	final WallPostListAdapter adapter;
	final WallPost post;
	
	FlagConfirmRunnable(WallPostListAdapter adapter, WallPost post) {
		this.adapter = adapter;
		this.post = post;
	}
	
	@Override
	public void run() {
		Runnable flagConfirmListener = new Runnable() {
			@Override
			public void run() {
				adapter.flagPost(post);
			}
		};
		// showDialogAsync returns without waiting for the answer, so the adapter and post captured
		// here stay referenced until the dialog closes. The No button has no action, so declining
		// changes nothing.
		ViewUtils.DialogBuilder spec = new ViewUtils.DialogBuilder(adapter.session.getMainActivity());
		spec.setTitleRes(R.string.question_confirm_flag_post_title);
		spec.setMessageRes(R.string.question_confirm_flag_post_message);
		spec.setYesText(R.string.yes);
		spec.setNoText(R.string.no);
		spec.setYesRunnable(flagConfirmListener);
		ViewUtils.showDialogAsync(spec);
	}
	
}

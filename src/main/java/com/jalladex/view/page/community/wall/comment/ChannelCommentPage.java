/*
 * Edit page for a comment on a channel post. The shared edit page does the form work, and
 * putComment sends the edited text and image URLs to the channel comment PUT call, keyed by the
 * comment id.
 */
package com.jalladex.view.page.community.wall.comment;

import androidx.annotation.NonNull;

import java.util.List;

import com.jalladex.controller.service.analytics.AnalyticsContext;
import com.jalladex.studentlifemobileapi.resource.ChannelComment;
import com.jalladex.studentlifemobileapi.resource.request.edit.put.callback.PutRequestCallBack;
import com.jalladex.view.MainViewController;

/**
 * Edits the text and pictures of one's own comment on a channel post.
 */
public final class ChannelCommentPage extends CommentEditPage<ChannelComment> {

	public ChannelCommentPage(MainViewController mainView, @NonNull ChannelComment comment) {
		// getCharLimit is not overridden, so it stays null and no length filter is put on the text
		// field.
		super(mainView, comment, comment.image_list, AnalyticsContext.CHANNEL_POST_COMMENTS);
	}

	@Override
	protected void putComment(String text, List<String> imageUrls, PutRequestCallBack<ChannelComment> callBack) {
		controller.getWebserviceAPISubController().putChannelComment(comment.id, text, imageUrls, callBack);
	}
}

/*
 * Edit page for a campus wall comment. The shared edit page does the form work, and putComment
 * sends the edited text and image URLs to the campus wall comment PUT call, keyed by the comment
 * id.
 */
package com.jalladex.view.page.community.wall.comment;

import androidx.annotation.NonNull;

import java.util.List;

import com.jalladex.controller.service.analytics.AnalyticsContext;
import com.jalladex.studentlifemobileapi.resource.CampusWallComment;
import com.jalladex.studentlifemobileapi.resource.request.edit.put.callback.PutRequestCallBack;
import com.jalladex.view.MainViewController;

/**
 * Edits the text and pictures of one's own comment on a campus wall thread.
 */
public final class CampusWallCommentPage extends CommentEditPage<CampusWallComment> {

	public CampusWallCommentPage(MainViewController mainView, @NonNull CampusWallComment comment) {
		// No character limit is given here, so the inherited getCharLimit returns null and the
		// text field gets no length filter.
		super(mainView, comment, comment.image_list, AnalyticsContext.CAMPUS_FEED_COMMENT);
	}

	@Override
	protected void putComment(String text, List<String> imageUrls, PutRequestCallBack<CampusWallComment> callBack) {
		controller.getWebserviceAPISubController().putCampusWallComment(comment.id, text, imageUrls, callBack);
	}
}

package com.jalladex.studentlifemobileapi.resource;

/**
 * A comment under a wall thread. Comment rows read it as a feed comment.
 */
public interface WallComment extends WallPost, FeedPostComment {

	@Override
	default boolean isTopLevelPost() {
		// Comments never count as top-level posts.
		return false;
	}

	/** The comment text as HTML (escaped plain text). */
	@Override
	default String getCommentHtmlText() {
		// Rebuilt from getCommentRawText on every call, so it follows the raw text.
		return AbstractResource.plainTextToHtml(getCommentRawText());
	}

	@Override
	default int getSubCommentsCount() {
		// Comments report no replies of their own.
		return 0;
	}

}

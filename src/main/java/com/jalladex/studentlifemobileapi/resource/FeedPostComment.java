/*
 * Getter-only contract for a feed comment; because it extends FeedPost, a comment can be used
 * wherever a FeedPost is expected.
 */
package com.jalladex.studentlifemobileapi.resource;

public interface FeedPostComment extends FeedPost {
    int      getId();
    String   getDisplayName();
    String   getCommentHtmlText();
    String   getCommentRawText();
    long     getAddedTimeEpochSeconds();
    int      getSubCommentsCount();
}

package com.jalladex.studentlifemobileapi.resource;

/**
 * A comment under a wall thread. Comment rows read it as a feed comment.
 */
public interface WallComment extends WallPost, FeedPostComment {
}

package com.jalladex.studentlifemobileapi.resource;

/**
 * A post of a discussion wall (campus wall, group or channel), top-level thread or comment.
 */
public interface WallPost {

	/** True for threads, false for comments. */
	default boolean isTopLevelPost() {
		// Only posts that are comments should override this; the default counts every post as a
		// thread.
		return true;
	}

}

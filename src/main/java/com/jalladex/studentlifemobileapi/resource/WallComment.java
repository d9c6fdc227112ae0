package com.jalladex.studentlifemobileapi.resource;

/**
 * A comment under a wall thread.
 */
public interface WallComment extends WallPost {
}

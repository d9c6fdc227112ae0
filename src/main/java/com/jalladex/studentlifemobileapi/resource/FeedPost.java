/*
 * Empty marker interface with no members; it only groups feed post types under one type.
 */
package com.jalladex.studentlifemobileapi.resource;

public interface FeedPost {
}

package com.jalladex.view.page.wall;

import android.support.annotation.Nullable;

/**
 * Pages hosting a feed expose the post, if any, that a notification asked to show; null means
 * none.
 */
public interface IFeedPage {
	@Nullable Integer getNotifiedPostId();
}

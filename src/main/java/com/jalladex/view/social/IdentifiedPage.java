/*
 * Pages that can report the id of a post they were opened for, or null.
 */
package com.jalladex.view.social;

import androidx.annotation.Nullable;

public interface IdentifiedPage {
	@Nullable Integer getNotifiedPostId();
}

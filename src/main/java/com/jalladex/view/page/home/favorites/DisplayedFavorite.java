/*
 * Immutable row model pairing a favorite with the flags the adapter reads when binding it: whether
 * reorder mode is on, whether it is starred, and whether the star may be used.
 */
package com.jalladex.view.page.home.favorites;

import android.support.annotation.NonNull;

import com.jalladex.studentlifemobileapi.resource.UserFavorite;

class DisplayedFavorite{
	
	@NonNull
	public final UserFavorite userFavorite;
	public final boolean isReordering;
	public final boolean isFavorited;
	public final boolean isUIEnabled;
	
	DisplayedFavorite(@NonNull UserFavorite userFavorite, boolean isReordering, boolean isFavorited, boolean isUIEnabled) {
		this.userFavorite = userFavorite;
		this.isReordering = isReordering;
		this.isFavorited  = isFavorited;
		this.isUIEnabled  = isUIEnabled;
	}
	
}

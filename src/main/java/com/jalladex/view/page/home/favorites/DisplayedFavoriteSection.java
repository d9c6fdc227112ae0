/*
 * Immutable header row placed among favorites in the list. The adapter shows the hint only when it
 * is non-empty, and shows the action button only when both the action text and the listener are
 * set.
 */
package com.jalladex.view.page.home.favorites;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.jalladex.androidutils.view.listeners.ClickListener;

class DisplayedFavoriteSection {
	
	@NonNull
	public final String name;
	
	@Nullable
	public final String hintText;
	
	@Nullable
	public final String actionText;
	@Nullable
	public final ClickListener actionListener;
	
	/**
	 * Title-only header, with hint, action text and listener all null.
	 */
	public DisplayedFavoriteSection(@NonNull String name) {
		this(name, null, null, null);
	}
	public DisplayedFavoriteSection(@NonNull String name, @NonNull String hintText) {
		this(name, hintText, null, null);
	}
	public DisplayedFavoriteSection(@NonNull String name, @Nullable String hintText, @Nullable String actionText, @Nullable ClickListener actionListener) {
		this.name 			= name;
		this.hintText 		= hintText;
		this.actionText 	= actionText;
		this.actionListener = actionListener;
	}
	
}

package com.jalladex.view.pages.feed;

import android.view.View;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.jalladex.androidutils.view.listeners.ClickCallback;
import com.jalladex.androidutils.view.listeners.ClickListener;
import com.jalladex.controller.service.analytics.AnalyticsEvent2;

/**
 * A side panel of the feed page, opened by its toggle button and closed by the same button, by
 * back or when another action closes it. A locked drawer stays closed.
 */
abstract class CommunityDrawer {

	final FeedPage page;
	final View drawerView;
	private final View toggleButton;
	private boolean locked = false;
	@Nullable private Runnable onDrawerOpenRunnable;
	@Nullable private Runnable onDrawerClosedRunnable;

	CommunityDrawer(@NonNull FeedPage page, @NonNull View topContainer, @IdRes int drawerId, @IdRes int toggleButtonId, @NonNull AnalyticsEvent2 toggleAction) {
		this.page = page;
		this.drawerView = topContainer.findViewById(drawerId);
		this.toggleButton = topContainer.findViewById(toggleButtonId);
		// Visibility is the open state itself; there is no separate flag.
		drawerView.setVisibility(View.GONE);
		toggleButton.setOnClickListener(new ClickListener(toggleAction) {
			@Override
			public void onClickImpl(View v, @NonNull ClickCallback callback) {
				if (isDrawerOpen()) {
					closeDrawer();
				} else {
					openDrawer();
				}
				callback.complete();
			}
		});
	}

	final boolean isDrawerOpen() {
		return drawerView.getVisibility() == View.VISIBLE;
	}

	void openDrawer() {
		// Opening a locked or already open drawer does nothing, so the open runnable never runs
		// twice in a row.
		if (locked || isDrawerOpen()) return;
		drawerView.setVisibility(View.VISIBLE);
		if (onDrawerOpenRunnable != null) onDrawerOpenRunnable.run();
	}

	final void closeDrawer() {
		// Closing ignores the lock. Closing a closed drawer does nothing and does not fire the
		// closed runnable.
		if (!isDrawerOpen()) return;
		drawerView.setVisibility(View.GONE);
		if (onDrawerClosedRunnable != null) onDrawerClosedRunnable.run();
	}

	/** A locked drawer cannot be opened and its button is disabled; an open drawer stays open. */
	final void setDrawerLocked(boolean locked) {
		this.locked = locked;
		// The button is disabled as well, so a locked drawer cannot be toggled closed by it
		// either.
		toggleButton.setEnabled(!locked);
	}

	final void setOnDrawerOpenRunnable(@Nullable Runnable runnable) {
		this.onDrawerOpenRunnable = runnable;
	}

	final void setOnDrawerClosedRunnable(@Nullable Runnable runnable) {
		this.onDrawerClosedRunnable = runnable;
	}

	/** Back closes an open drawer. */
	final boolean interceptBackButtonAction() {
		if (!isDrawerOpen()) return false;
		closeDrawer();
		return true;
	}
}

package com.jalladex.view.bookstore;

import android.webkit.GeolocationPermissions;

import androidx.annotation.NonNull;

import app.chat.AppController;

/**
 * The "yes" of a web page's location request: asks the system for the location permission, then
 * grants the page the location, or runs the deny action when the permission is refused.
 */
final class LocationPermissionGrantRunnable implements Runnable {
	@NonNull private final WebSubPage page;
	@NonNull private final String origin;
	@NonNull private final GeolocationPermissions.Callback callback;
	@NonNull private final Runnable denyRunnable;

	LocationPermissionGrantRunnable(@NonNull WebSubPage page, @NonNull String origin, @NonNull GeolocationPermissions.Callback callback, @NonNull Runnable denyRunnable) {
		this.page = page;
		this.origin = origin;
		this.callback = callback;
		this.denyRunnable = denyRunnable;
	}

	@Override
	public void run() {
		// The controller is looked up from the page's view each time this runs, not kept.
		final AppController controller = AppController.fromContext(page.getView().getContext());
		controller.getMainActivity().getPermissionHelper().requestWithRationale(1, false, controller.shouldShowPrivacyPrompt(), new Runnable() {
			@Override
			public void run() {
				// Runs only through the helper's success callback, so the page is granted the
				// location only after the system permission.
				page.grantLocationPermission(origin, callback);
			}
		}, denyRunnable);
	}
}

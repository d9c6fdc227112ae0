/*
 * Static helpers for the main activity: turning on the map's location feature behind the location
 * permission, picking a width for the current page, and choosing a calendar's display color. Both
 * the map and the color helpers fall back to a default path instead of failing: the map waits for
 * a location-button click to ask for permission, and the color falls back to the branding color.
 */
package com.jalladex;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.android.gms.maps.c;
import com.jalladex.androidutils.AndroidUtils;
import com.jalladex.androidutils.app.AppBranding;
import com.jalladex.controller.REController;
import com.jalladex.controller.mainactivity.MainActivity;
import com.jalladex.studentlifemobileapi.resource.UserCalendar;
import com.jalladex.view.page.AbstractPage;

public class REAndroidUtils {
	
	public static void enableGoogleMapLocation(final MainActivity _mainActivity, final @NonNull c _map) {
		// Calls a(true) on the map and catches any throwable, so a failure only prints a stack
		// trace and never reaches the caller.
		final Runnable attemptEnableMyLocation = new Runnable() {
			@Override
			public void run() {
				try {
					_map.a(true);
				}catch(Throwable t){
					t.printStackTrace();
				}
			}
		};
		
		// 1 = location permission
		boolean hasPermission = _mainActivity.getPermissionsManager().hasPermission(1);
		if (hasPermission) {
			attemptEnableMyLocation.run();
		}else {
			// Runs once the permission is granted: it detaches the click listener before retrying,
			// so later clicks go straight to the map instead of asking for the permission again.
			final Runnable permissionGrantedRunnable = new Runnable() {
				@Override
				public void run() {
					_map.a((c.f)null); //remove "my location button" listener
					attemptEnableMyLocation.run();
				}
			};
			// Without permission nothing is requested yet; the request for permission id 1 is made
			// only when the user clicks the location button.
			_map.a(new c.f() {
				@Override
				public boolean onMyLocationButtonClick() {
					_mainActivity.getPermissionsManager().runActionWithPermission(1, true, permissionGrantedRunnable);
					return false;
				}
			});
		}
	}
	
	public static float getCurrentPageWidth(@NonNull MainActivity _mainActivity) {
		REController controller = _mainActivity.getController();
		float pageWidth;
		if (controller != null) {
			AbstractPage topPage = controller.getMainView().getPagesContainer().getTopPage();
			if (topPage != null) {
				// This is the view's last measured size, so a top page that has not been laid out
				// yet gives 0 rather than the screen width.
				pageWidth = topPage.getView().getMeasuredWidth();
			}else {
				pageWidth = AndroidUtils.getScreenWidth(_mainActivity);
			}
		}else {
			pageWidth = AndroidUtils.getScreenWidth(_mainActivity);
		}
		return pageWidth;
	}
	
	/**
	 * A null calendar and a calendar whose color string does not parse (parseColor returns null)
	 * both give the branding control color.
	 */
	public static int getUserCalendarColor(@NonNull Context _context, @Nullable UserCalendar userCalendar) {
		if (userCalendar == null) {
			return AppBranding.getBrandingColorForUIControl(_context);
		}else {
			Integer color = AndroidUtils.parseColor(userCalendar.color);
			if (color == null) {
				return AppBranding.getBrandingColorForUIControl(_context);
			}else {
				return color;
			}
		}
	}
	
}

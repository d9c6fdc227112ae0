/*
 * Static helpers that turn app state into layout values: widths, colors, gravity, accessibility
 * text and layout params. They fall back to a default when the input or state is missing. One
 * helper enables the map's my-location layer, or defers the permission request until the
 * my-location button is clicked.
 */
package app.ui;

import app.accessibility.AccessibilityHelper;
import app.branding.BrandingStore;
import app.chat.AppController;
import app.imaging.ViewUtils;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dub.app.ou.R;
import com.google.android.gms.maps.GoogleMap;
import com.jalladex.controller.mainactivity.MainActivity;
import com.jalladex.studentlifemobileapi.resource.UserCalendar;
import com.jalladex.studentlifemobileapi.resource.subresource.RRTRow;
import com.jalladex.view.page.BasePage;

public class LayoutUtils {

	public static float getContentWidth (@NonNull MainActivity activity) {
		AppController controller = activity.getController();
		float contentWidth;
		if (controller != null) {
			BasePage topPage = controller.getMainView().getPagesContainer().getTopPage();
			// Falls back to the display width when there is no controller or no top page. A top
			// page that has not been measured yet gives 0.
			contentWidth = topPage != null ? topPage.getView().getMeasuredWidth() : ViewUtils.getDisplayWidth(activity);
		} else {
			contentWidth = ViewUtils.getDisplayWidth(activity);
		}
		
		return contentWidth;
	}

	public static int getCalendarColor(@NonNull Context context, @Nullable UserCalendar calendar) {
		if (calendar == null)
			return BrandingStore.getBrandingColor(context);

		// A calendar whose color parseColorOrNull cannot read uses the branding color, the same as
		// a null calendar.
		Integer calendarColor = ViewUtils.parseColorOrNull(calendar.color);
		if (calendarColor == null)
			return BrandingStore.getBrandingColor(context);
		return calendarColor;
	}
	
	public static int getRowGravity (@Nullable RRTRow row) {
		if (row == null) {
			return Gravity.CENTER;
		}
		
		// Any align value other than left or right, including null, centers the row. Left and
		// right alignments are also centered vertically.
		if (RRTRow.RRTRowAlign.ALIGN_LEFT.equals(row.align)) {
			return Gravity.LEFT | Gravity.CENTER_VERTICAL;
		} else if (RRTRow.RRTRowAlign.ALIGN_RIGHT.equals(row.align)) {
			return Gravity.RIGHT | Gravity.CENTER_VERTICAL;
		}
		
		return Gravity.CENTER;
	}

	public static String getNewItemsSuffix (@NonNull Context context, int newCount) {
		if (AccessibilityHelper.isAccessibilityEnabled() && newCount > 0) {
			// The leading space lets the result be appended straight onto a label. With
			// accessibility off, or a count of 0 or less, the suffix is empty.
			return " "+context.getResources().getQuantityString(R.plurals.accessibility_x_new_item, newCount, newCount);
		}
		
		return "";
	}
	
	/**
	 * Sets the width and/or the height of the view's layout params (null leaves that size as it
	 * is). A view without layout params gets list-item params first when createIfMissing is set,
	 * otherwise it is left alone.
	 */
	public static void setLayoutSize (@NonNull View view, boolean createIfMissing, @Nullable Integer width, @Nullable Integer height) {
		ViewGroup.LayoutParams params = view.getLayoutParams();
		if (params == null) {
			if (!createIfMissing)
				return;
			// AbsListView params fit a view used as a list row. They fill the parent's width and
			// wrap the height unless a width or height is passed.
			params = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		if (width != null)
			params.width = width;
		if (height != null)
			params.height = height;
		view.setLayoutParams(params);
	}

	public static void enableMyLocation(final MainActivity activity, @NonNull final GoogleMap map) {
		final Runnable onEnabled = new Runnable () {
			@Override
			public void run() {
				try {
					// Any failure here, such as the SecurityException thrown while location
					// permission is missing, is printed and ignored.
					map.setMyLocationEnabled(true);
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}
		};
		if (activity.getPermissionHelper().isGranted(1)) {
			onEnabled.run();
			
		} else {
			// Ask for the permission the first time the my-location button is clicked
    		final Runnable afterPermission = new Runnable () {
    			@Override
    			public void run() {
    				// Removing the listener stops later clicks from asking again.
    				map.setOnMyLocationButtonClickListener((GoogleMap.OnMyLocationButtonClickListener)null);
    				onEnabled.run();
    			}
    		};
    		map.setOnMyLocationButtonClickListener(new GoogleMap.OnMyLocationButtonClickListener() {
				@Override
				public boolean onMyLocationButtonClick () {
					final AppController controller = activity.getController();
					if (controller == null) {
						return false;
					}
					// Returning false keeps the map's default click behavior of moving the camera
					// to the user's location. When there is no controller, nothing is requested.
					activity.getPermissionHelper().request(1, true, controller.shouldShowPrivacyPrompt(), afterPermission);
					return false;
				}
			});
		}
	}
}

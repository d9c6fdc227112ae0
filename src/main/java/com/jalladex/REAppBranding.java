/*
 * Derives app colors from branding data. Category colors cycle through a color array resource, and
 * the branding color is taken from the school when there is one, otherwise from the client, then
 * handed to AppBranding.
 */
package com.jalladex;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.jalladex.androidutils.AndroidUtils;
import com.jalladex.androidutils.app.AppBranding;
import com.jalladex.studentlifemobileapi.resource.Client;
import com.jalladex.studentlifemobileapi.resource.School;

public class REAppBranding {
	
	@NonNull
	private static int[] getCategoriesColors(Context context) {
		return context.getResources().getIntArray(R.array.categories_colors);
	}
	
	public static int getCategoryColorForIndex(Context context, int index) {
		int[] allCategoriesColors = getCategoriesColors(context);
		if (allCategoriesColors.length < 1) {
			return Color.BLACK;
		}else {
			// The index wraps around the array, e.g. with 5 colors index 7 gives 7 % 5 = 2; an
			// empty array returns black before any modulo by zero.
			return allCategoriesColors[index % allCategoriesColors.length];
		}
	}
	
	public static void updateBrandingColor(Context _context, @Nullable Client _client, @Nullable School _school, boolean _brandingColorDifferentFromSystem) {
		if (_client == null && _school == null) return;
		
		// The school's color takes precedence over the client's; white is passed as parseColor's
		// default, and the same color goes to both AppBranding arguments.
		int brandingColor = AndroidUtils.parseColor(_school == null? Client.getBrandingColor(_client, _brandingColorDifferentFromSystem) : _school.branding_color, Color.WHITE);
		AppBranding.updateBrandingColor(_context, brandingColor, brandingColor);
	}
	
}

/*
 * Maps a category number to a color from the categories_colors integer array resource. It also
 * stores one branding color through BrandingStore, taken from a school or else from a client.
 */
package app.ui;

import app.branding.BrandingStore;
import app.imaging.ViewUtils;

import android.content.Context;
import android.graphics.Color;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dub.app.ou.R;
import com.jalladex.studentlifemobileapi.resource.Client;
import com.jalladex.studentlifemobileapi.resource.School;

public class CategoryColors {
	
	public static int getCategoryColor(Context context, int category) {
		int[] colors = getCategoryColors(context);

		if (colors.length < 1)
			return Color.BLACK;
		
		// Wraps the category around the array: with 5 colors, category 7 picks index 2.
		return colors[category % colors.length];
	}

	public static void applyBranding(Context context, @Nullable Client client, @Nullable School school, boolean clientBrandingIsSchoolBranding) {
		if (client == null && school == null)
			return;

		// A given school's color wins over the client's.
		Integer colorLight = school == null ? Client.getBrandingColor(client, clientBrandingIsSchoolBranding) : school.branding_color;

		// A null color falls back to white, and the same value is stored as both branding colors.
		int colorD = colorLight != null ? colorLight : Color.WHITE;
		BrandingStore.setBrandingColor(context, colorD, colorD);
	}

	@NonNull
	private static int[] getCategoryColors(Context context) {
		return context.getResources().getIntArray(R.array.categories_colors);
	}
	
}

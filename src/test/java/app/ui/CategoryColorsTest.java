/*
 * Checks CategoryColors: category colours cycle through a palette resource, and applyBranding
 * stores a branding colour, read back through BrandingStore, from the school, the client or
 * neither.
 */
package app.ui;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.graphics.Color;

import app.branding.BrandingStore;

import com.jalladex.studentlifemobileapi.resource.Client;
import com.jalladex.studentlifemobileapi.resource.School;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CategoryColorsTest {

	@Test
	public void categoryColorsWrapAroundThePalette() {
		Context context = RuntimeEnvironment.getApplication();
		// Reading the palette size from resources keeps the test independent of its length.
		int paletteSize = context.getResources().getIntArray(com.dub.app.ou.R.array.categories_colors).length;

		// Ids wrap around the palette: with size n, ids 1 and n + 1 get the same colour.
		assertEquals(CategoryColors.getCategoryColor(context, 1), CategoryColors.getCategoryColor(context, paletteSize + 1));
	}

	@Test
	public void schoolColorBecomesTheBrandingColorElseTheClientsAndNoColorGivesWhite() throws Exception {
		Context context = RuntimeEnvironment.getApplication();

		// "#336699" is stored with full alpha added, as 0xFF336699.
		School school = new School("{\"id\": 3, \"branding_color\": \"#336699\"}");
		CategoryColors.applyBranding(context, null, school, false);
		assertEquals(0xFF336699, BrandingStore.getBrandingColor(context));
		// as the school is cached and read back
		CategoryColors.applyBranding(context, null, new School(school.toJSONString()), false);
		assertEquals(0xFF336699, BrandingStore.getBrandingColor(context));

		// With no school, the client's colour is used.
		CategoryColors.applyBranding(context, new Client("{\"id\": 7, \"branding_color\": \"#1B4F8A\"}"), null, false);
		assertEquals(0xFF1B4F8A, BrandingStore.getBrandingColor(context));

		// A school without branding_color and no client leaves white.
		CategoryColors.applyBranding(context, null, new School("{\"id\": 3}"), false);
		assertEquals(Color.WHITE, BrandingStore.getBrandingColor(context));
	}
}

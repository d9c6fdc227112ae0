package app.ui;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.graphics.Color;

import app.branding.BrandingStore;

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
		int paletteSize = context.getResources().getIntArray(com.dub.app.ou.R.array.categories_colors).length;

		assertEquals(CategoryColors.getCategoryColor(context, 1), CategoryColors.getCategoryColor(context, paletteSize + 1));
	}

	@Test
	public void schoolColorBecomesTheBrandingColorAndNoColorGivesWhite() throws Exception {
		Context context = RuntimeEnvironment.getApplication();

		CategoryColors.applyBranding(context, null, new School("{\"id\": 3, \"branding_color\": " + 0xFF336699 + "}"), false);
		assertEquals(0xFF336699, BrandingStore.getBrandingColor(context));

		CategoryColors.applyBranding(context, null, new School("{\"id\": 3}"), false);
		assertEquals(Color.WHITE, BrandingStore.getBrandingColor(context));
	}
}

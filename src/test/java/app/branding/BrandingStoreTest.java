package app.branding;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BrandingStoreTest {

	@Test
	public void brandingColorStartsGreyAndThenIsTheSavedUiColorKeptInPreferences() {
		Context context = RuntimeEnvironment.getApplication();
		assertEquals(0xFF777777, BrandingStore.getBrandingColor(context));

		BrandingStore.setBrandingColor(context, 0xFF112233, 0xFF445566);

		assertEquals(0xFF445566, BrandingStore.getBrandingColor(context));
		assertEquals(0xFF445566, context.getSharedPreferences("UIState", Context.MODE_PRIVATE).getInt("ui_branding_color", 0));
		assertEquals(0xFF112233, context.getSharedPreferences("UIState", Context.MODE_PRIVATE).getInt("branding_color", 0));
	}
}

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
	public void controlsAreDrawnInTheSavedUiBrandingColor() {
		Context context = RuntimeEnvironment.getApplication();

		BrandingStore.setBrandingColor(context, 0xFF112233, 0xFF445566);
		assertEquals(0xFF445566, BrandingStore.getBrandingColor(context));

		BrandingStore.setBrandingColor(context, 0xFF112233, 0xFF778899);
		assertEquals(0xFF778899, BrandingStore.getBrandingColor(context));
	}
}

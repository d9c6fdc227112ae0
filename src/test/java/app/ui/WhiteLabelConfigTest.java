/*
 * Writes a developer override with a different API URL and key, then checks that the test package
 * is not a white-label package and that the URL and key still come from the raw wl_config
 * resource.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;

import com.dub.app.ou.R;

import java.util.Scanner;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WhiteLabelConfigTest {

	@Test
	public void apiEnvironmentComesFromTheRawConfigAndDevOverridesAreIgnoredOutsideWhiteLabelPackages() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// The dev files directory has to exist before writeOverrides stores the override there.
		WhiteLabelConfig.ensureDevFilesDir(context);
		WhiteLabelConfig.writeOverrides(context, new WhiteLabelConfig.WhiteLabelOverride(new JSONObject(
				"{\"name\": \"other\", \"api_env_url\": \"http://127.0.0.1:9/other/\", \"api_key\": \"other-key\"}")), 42);

		// The \A delimiter matches only at the input's start, so next() returns the whole resource
		// as one string.
		JSONObject raw = new JSONObject(new Scanner(context.getResources().openRawResource(R.raw.wl_config), "UTF-8").useDelimiter("\\A").next());

		// Because this package is not white-label, the override is ignored and the raw config's
		// values win.
		assertFalse(WhiteLabelConfig.isWhiteLabelPackage(context));
		assertEquals(raw.getString("com.jalladex.ws.url"), WhiteLabelConfig.getApiUrl(context));
		assertEquals(raw.getString("com.jalladex.ws.apikey"), WhiteLabelConfig.getApiKey(context));
	}
}

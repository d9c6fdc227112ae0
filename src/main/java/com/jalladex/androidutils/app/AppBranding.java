/*
 * Keeps the app's branding colour and UI branding colour as integer preferences and pushes changes
 * to the current main activity. updateBrandingColor writes both values through
 * getBrandingColorPref and getUIBrandingColorPref, which rest on the two create…Preference
 * factories here. It then calls applyBrandingColorToActivity on the current activity unless both
 * colours equal the pair last applied, which is tracked in static fields shared by the whole
 * process. The title bar colour comes from a colour resource, not from the stored preference.
 */
package com.jalladex.androidutils.app;

import android.content.Context;
import android.support.annotation.Nullable;

import com.jalladex.androidutils.AndroidUtils;
import com.jalladex.androidutils.R;
import com.jalladex.androidutils.app.controller.AbstractMainActivity;
import com.jalladex.androidutils.app.controller.AbstractMainService;
import com.jalladex.androidutils.pref.IntegerPrefFileProperty;
import com.jalladex.utils.app.AbstractAppBranding;
import com.jalladex.utils.app.model.AppSerializedPreference;

public class AppBranding extends AbstractAppBranding<AppContext> {

	/**
	 * Last colour pair that reached an activity; both start at 0 until the first successful
	 * broadcast.
	 */
	private static int lastActivityAppliedBrandingColor;
	private static int lastActivityAppliedUIBrandingColor;
	private static void broadcastBrandingColorToActivity(final Context context, final int brandingColor, final int uiBrandingColor) {
		// Skips repeated pairs: after (5, 7) has been applied, a second update with (5, 7) does
		// nothing, while (5, 8) goes through. A first update of (0, 0) is also skipped, because
		// the fields start at 0.
		if (brandingColor != lastActivityAppliedBrandingColor || uiBrandingColor != lastActivityAppliedUIBrandingColor) {

			AbstractMainActivity currentAbstractMainActivity = null;
			if (context instanceof AbstractMainActivity) {
				currentAbstractMainActivity = (AbstractMainActivity) context;
			} else if (context instanceof AbstractMainService) {
				currentAbstractMainActivity = ((AbstractMainService) context).getCurrentActivity();
			}

			// The pair is recorded only once an activity was found, so a call from a service with
			// no current activity leaves the old pair and a later identical call will try again.
			if (currentAbstractMainActivity != null) {
				lastActivityAppliedBrandingColor = brandingColor;
				lastActivityAppliedUIBrandingColor = uiBrandingColor;
				currentAbstractMainActivity.applyBrandingColorToActivity();
			}
		}
	}
	
	public static int getBrandingColorForTitleBar(Context context) {
		// Reads a fixed resource and ignores any colour stored by updateBrandingColor.
		return AndroidUtils.getColor(context, R.color.app_title_bar_background_color);
	}

	public static int getBrandingColorForUIControl(Context context) {
		return getBrandingColorForUIControl(AppContext.getInstance(context));
	}

	public static void updateBrandingColor(Context context, int brandingColor, int uiBrandingColor) {
		AppContext appContext = AppContext.getInstance(context);

		getBrandingColorPref(appContext).setValue(brandingColor);
		getUIBrandingColorPref(appContext).setValue(uiBrandingColor);

		// Runs after both writes; applyBrandingColorToActivity takes no colour arguments.
		broadcastBrandingColorToActivity(context, brandingColor, uiBrandingColor);
	}

	@Override
	protected AppSerializedPreference<Integer> createBrandingColorPreference(AppContext appContext, int brandingColorDefault) {
		// Both preferences live in the same "UIState" file under separate keys; reads and writes
		// pass straight through, and a missing value falls back to the literal given here.
		final IntegerPrefFileProperty prefFileProperty = new IntegerPrefFileProperty(appContext.platformContext, "UIState", "branding_color", -8947849);

		return new AppSerializedPreference<Integer>() {
			@Override
			public @Nullable Integer getValue() {
				return prefFileProperty.getValue();
			}

			@Override
			public void setValue(@Nullable Integer value) {
				prefFileProperty.setValue(value);
			}
		};
	}

	@Override
	protected AppSerializedPreference<Integer> createUIBrandingColorPreference(AppContext appContext, int uiBrandingColorDefault) {
		final IntegerPrefFileProperty prefFileProperty = new IntegerPrefFileProperty(appContext.platformContext, "UIState", "ui_branding_color", -8947849);

		return new AppSerializedPreference<Integer>() {
			@Override
			public @Nullable Integer getValue() {
				return prefFileProperty.getValue();
			}

			@Override
			public void setValue(@Nullable Integer value) {
				prefFileProperty.setValue(value);
			}
		};
	}
	
}

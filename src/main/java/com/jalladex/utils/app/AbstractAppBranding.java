package com.jalladex.utils.app;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.jalladex.utils.app.model.AppSerializedPreference;

/**
 * Branding related methods that needs to be defined specifically for each App.<br/>
 * Each App subclass provides the preferences that hold its branding colors.
 */
public abstract class AbstractAppBranding<T extends AbstractAppContext<?>> {
	
	/**
	 * Both color preferences are created once per process and shared by every later call, whatever
	 * appRef is passed afterwards.
	 */
	private static AppSerializedPreference<Integer>   uiBrandingColor;
	private static AppSerializedPreference<Integer>   brandingColor;
	@Nullable
	private static AbstractAppBranding                currentInstance;
	
	/**
	 * Opaque mid grey, used as the default for both preferences and as the fallback when the
	 * stored UI color is null.
	 */
	private static final int
		BRANDING_COLOR_DEFAULT_VALUE              = 0xff777777;
	
	public static <T> int getBrandingColorForUIControl(AbstractAppContext<T> appRef) {
		return getUIBrandingColor(appRef);
	}
	
	@NonNull
	public static <T> AppSerializedPreference<Integer> getBrandingColorPref(AbstractAppContext<T> appRef) {
		// Double-checked lazy creation; the field is not volatile, so the outer check relies on
		// the lock for the first safe publication.
		if (brandingColor == null) {
			synchronized (AbstractAppBranding.class) {
				if (brandingColor == null)
					brandingColor = getInstance(appRef).createBrandingColorPreference(appRef, BRANDING_COLOR_DEFAULT_VALUE);
			}
		}
		return brandingColor;
	}
	
	/**
	 * Must return the preference holding the branding color of the context supplied in parameter, defaulting to defaultVal
	 */
	protected abstract AppSerializedPreference<Integer> createBrandingColorPreference(T appRef, int defaultVal);
	
	/**
	 * Must return the preference holding the UI branding color of the context supplied in parameter, defaulting to defaultVal
	 */
	protected abstract AppSerializedPreference<Integer> createUIBrandingColorPreference(T appRef, int defaultVal);
	
	/**
	 * The first caller's context decides which subclass is cached; later contexts never replace
	 * it.
	 */
	@NonNull
	private static <T> AbstractAppBranding<AbstractAppContext<T>> getInstance(AbstractAppContext<T> appRef) {
		if (currentInstance == null) {
			synchronized (AbstractAppBranding.class) {
				if (currentInstance == null) {
					currentInstance = appRef.createAppBranding();
				}
			}
		}
		return currentInstance;
	}
	
	private static <T> int getUIBrandingColor(AbstractAppContext<T> appRef) {
		Integer val = getUIBrandingColorPref(appRef).getValue();
		// A preference may hold null, so the default color is returned instead of unboxing null.
		return val == null ? BRANDING_COLOR_DEFAULT_VALUE : val.intValue();
	}
	
	/** returns the preference holding the UI branding color of the App.<br/>
	 *  This color is meant as a highlight indication, like selection or the outline color of an avatar, not as a general drawing color. */
	@NonNull
	public static <T> AppSerializedPreference<Integer> getUIBrandingColorPref(AbstractAppContext<T> appRef) {
		if (uiBrandingColor == null) {
			synchronized (AbstractAppBranding.class) {
				if (uiBrandingColor == null) {
					uiBrandingColor = getInstance(appRef).createUIBrandingColorPreference(appRef, BRANDING_COLOR_DEFAULT_VALUE);
				}
			}
		}
		return uiBrandingColor;
	}
	
}

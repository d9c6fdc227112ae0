package com.jalladex.utils.store;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.jalladex.utils.store.value.StoreValue;

/**
 * Branding related methods that needs to be defined specifically for each App.<br/>
 * Each App subclass provides the preferences that hold its branding colors.
 */
public abstract class AbstractStore<T extends AbstractStoreHolder<?>> {
	
	/**
	 * Both color preferences are created once per process and shared by every later call, whatever
	 * appRef is passed afterwards.
	 */
	private static StoreValue<Integer>   uiBrandingColor;
	/**
	 * Each is set at most once, under the class lock.
	 */
	private static StoreValue<Integer>   brandingColor;
	@Nullable
	private static AbstractStore                currentInstance;
	
	/**
	 * Opaque mid grey, used as the default for both preferences and as the fallback when the
	 * stored UI color is null.
	 */
	private static final int
		BRANDING_COLOR_DEFAULT_VALUE              = 0xff777777;
	
	public static <T> int getPrimaryValue(AbstractStoreHolder<T> appRef) {
		// The primary value is read from the UI (secondary) preference, not from primaryValueOf.
		return getUIBrandingColor(appRef);
	}
	
	@NonNull
	public static <T> StoreValue<Integer> primaryValueOf(AbstractStoreHolder<T> appRef) {
		// Double-checked lazy creation; the field is not volatile, so the outer check relies on
		// the lock for the first safe publication.
		if (brandingColor == null) {
			synchronized (AbstractStore.class) {
				if (brandingColor == null)
					brandingColor = getInstance(appRef).createPrimaryValue(appRef, BRANDING_COLOR_DEFAULT_VALUE);
			}
		}
		return brandingColor;
	}
	
	/**
	 * Must return the preference holding the branding color of the context supplied in parameter, defaulting to defaultVal
	 */
	protected abstract StoreValue<Integer> createPrimaryValue(T appRef, int defaultVal);
	
	/**
	 * Must return the preference holding the UI branding color of the context supplied in parameter, defaulting to defaultVal
	 */
	protected abstract StoreValue<Integer> createSecondaryValue(T appRef, int defaultVal);
	
	/**
	 * The first caller's context decides which subclass is cached; later contexts never replace
	 * it.
	 */
	@NonNull
	private static <T> AbstractStore<AbstractStoreHolder<T>> getInstance(AbstractStoreHolder<T> appRef) {
		if (currentInstance == null) {
			synchronized (AbstractStore.class) {
				if (currentInstance == null) {
					// createStore runs at most once per process once it returns a store. That
					// store serves every later appRef.
					currentInstance = appRef.createStore();
				}
			}
		}
		return currentInstance;
	}
	
	private static <T> int getUIBrandingColor(AbstractStoreHolder<T> appRef) {
		Integer val = secondaryValueOf(appRef).getValue();
		// A preference may hold null, so the default color is returned instead of unboxing null.
		return val == null ? BRANDING_COLOR_DEFAULT_VALUE : val.intValue();
	}
	
	/** returns the preference holding the UI branding color of the App.<br/>
	 *  This color is meant as a highlight indication, like selection or the outline color of an avatar, not as a general drawing color. */
	@NonNull
	public static <T> StoreValue<Integer> secondaryValueOf(AbstractStoreHolder<T> appRef) {
		if (uiBrandingColor == null) {
			synchronized (AbstractStore.class) {
				if (uiBrandingColor == null) {
					// As in primaryValueOf, the nested getInstance call re-enters the lock already
					// held.
					uiBrandingColor = getInstance(appRef).createSecondaryValue(appRef, BRANDING_COLOR_DEFAULT_VALUE);
				}
			}
		}
		return uiBrandingColor;
	}
	
}

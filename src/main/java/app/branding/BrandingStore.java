/*
 * Keeps two branding colours in the "UIState" preference file under branding_color and
 * ui_branding_color, exposed as the store's primary and secondary values through PrefValue
 * wrappers. setBrandingColor writes both values and then calls applyBrandingColor.
 * applyBrandingColor compares them with static cached copies and asks the main activity to refresh
 * its views only when a value changed and a main activity can be reached from the given context.
 * getBrandingColor reads the primary value back through the BrandingManager singleton.
 */
package app.branding;

import com.dub.app.ou.R;
import app.imaging.ViewUtils;

import android.content.Context;

import androidx.annotation.Nullable;

import app.prefs.PrefValue;

import com.jalladex.androidutils.app.controller.AbstractMainActivity;
import com.jalladex.androidutils.app.controller.AbstractMainService;
import com.jalladex.utils.store.AbstractStore;
import com.jalladex.utils.store.value.StoreValue;

public class BrandingStore extends AbstractStore<BrandingManager> {
    /**
     * Both caches start at 0, so the first call with any non-zero colour triggers a refresh.
     */
    private static       int cachedBrandingColor   = 0;
    private static       int cachedUiBrandingColor = 0;
    
    public static int getTitleBarBackgroundColor(Context context) {
        return ViewUtils.getColor(context, R.color.app_title_bar_background_color);
    }
    
    private static void applyBrandingColor(Context context, int brandingColor, int uiBrandingColor) {
        // The caches are updated only when a main activity is found. A change made from another
        // kind of context stays pending until a later call from an activity or service that
        // reaches one.
        if (brandingColor != cachedBrandingColor || uiBrandingColor != cachedUiBrandingColor) {
            AbstractMainActivity mainActivity = null;
            if (context instanceof AbstractMainActivity) {
                mainActivity = (AbstractMainActivity) context;
            } else if (context instanceof AbstractMainService) {
                mainActivity = ((AbstractMainService) context).getMainActivity();
            }
            if (mainActivity != null) {
                cachedBrandingColor = brandingColor;
                cachedUiBrandingColor = uiBrandingColor;
                mainActivity.updateAllViews();
            }
        }
    }
    
    public static int getBrandingColor(Context context) {
        return AbstractStore.getPrimaryValue(BrandingManager.getInstance(context));
    }
    
    public static void setBrandingColor(Context context, int brandingColor, int uiBrandingColor) {
        BrandingManager brandingManager = BrandingManager.getInstance(context);
        AbstractStore.primaryValueOf(brandingManager).setValue(brandingColor);
        AbstractStore.secondaryValueOf(brandingManager).setValue(uiBrandingColor);
        applyBrandingColor(context, brandingColor, uiBrandingColor);
    }
    
    @Override
    protected StoreValue<Integer> createPrimaryValue(BrandingManager brandingManager, int defaultValue) {
        final PrefValue prefValue = new PrefValue(brandingManager.context, "UIState", "branding_color", 0xFF777777);
        
        return new StoreValue<Integer>() {
            @Override
            public void setValue(@Nullable Integer valueToSave) {
                prefValue.set(valueToSave);
            }
            
            @Nullable
            @Override
            public Integer getValue() {
                // The cast assumes PrefValue returns an Integer or null; any other stored type
                // throws ClassCastException.
                return (Integer) prefValue.get();
            }
        };
    }
    
    @Override
    protected StoreValue<Integer> createSecondaryValue(BrandingManager brandingManager, int defaultValue) {
        // The same wrapper as the primary value, with its own key in the same preference file.
        final PrefValue prefValue = new PrefValue(brandingManager.context, "UIState", "ui_branding_color", 0xFF777777);
        
        return new StoreValue<Integer>() {
            @Override
            public void setValue(@Nullable Integer valueToSave) {
                prefValue.set(valueToSave);
            }
            
            @Nullable
            @Override
            public Integer getValue() {
                return (Integer) prefValue.get();
            }
        };
    }
    
}

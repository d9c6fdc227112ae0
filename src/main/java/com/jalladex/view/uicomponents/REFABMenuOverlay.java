/*
 * Supplies the values AbstractFABMenuOverlay asks for: the add icon for the open button, and the
 * add and close strings as content descriptions. It also names the analytics actions reported when
 * the menu opens, closes from its button, or closes from a click outside. The constructors only
 * forward to the base class.
 */
package com.jalladex.view.uicomponents;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;

import com.dub.app.ou.R;
import com.jalladex.androidutils.view.uicomponents.fabmenuoverlay.AbstractFABMenuOverlay;
import com.jalladex.controller.service.analytics.AnalyticsEvent2;
import com.jalladex.utils.analytics.client.api.model.AnalyticsAction;

public class REFABMenuOverlay extends AbstractFABMenuOverlay {


    public REFABMenuOverlay(Context context) {
        super(context);
    }
    public REFABMenuOverlay(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    public REFABMenuOverlay(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
    /**
     * The four-argument View constructor exists only from API 21, hence the target annotation.
     */
    @TargetApi(21)
    public REFABMenuOverlay(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }



    @Override protected int getOpenButtonDrawableResId() {
        return R.drawable.ic_add_simple;
    }

    @Override protected int getContentDescriptionOpenTextResId() {
        return R.string.add;
    }
    @Override protected int getContentDescriptionCloseTextResId() {
        return R.string.close;
    }

    @Override protected AnalyticsAction getAnalyticsAppActionOpenButton() {
        return AnalyticsEvent2.ADD_BUTTON;
    }
    @Override protected AnalyticsAction getAnalyticsAppActionCloseButton() {
        return AnalyticsEvent2.BACK_CLOSE_BUTTON;
    }
    @Override protected AnalyticsAction getAnalyticsAppActionCloseClickOutside() {
        return AnalyticsEvent2.CLICK_OUTSIDE_TO_CLOSE;
    }

}

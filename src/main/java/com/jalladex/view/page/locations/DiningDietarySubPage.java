/*
 * Shows one block of dietary text in a sub page. The constructor keeps the given string, and once
 * the layout is inflated, initComponents writes it into that layout's text view.
 */
package com.jalladex.view.page.locations;

import android.support.annotation.NonNull;
import android.view.View;
import android.widget.TextView;

import com.jalladex.R;
import com.jalladex.controller.service.analytics.AnalyticsContext;
import com.jalladex.view.MainViewController;
import com.jalladex.view.page.SubPage;

class DiningDietarySubPage extends SubPage {

    private final String mContent;

    DiningDietarySubPage(MainViewController mainView, @NonNull String content) {
        super(mainView);
        mContent = content;
    }

    @NonNull
    @Override
    public AnalyticsContext getAnalyticsCurrentContext() {
        return AnalyticsContext.DINING_DIETARY;
    }

    @Override
    public int getLayoutID() {
        return R.layout.subpage_dining_dietary;
    }

    @Override
    protected int getTitleStringResId() {
        return R.string.location_dietary;
    }

    /**
     * Runs on the inflated subpage_dining_dietary layout, so the text view id must exist in that
     * layout.
     */
    @Override
    public void initComponents(View rootView) {
        ((TextView) rootView.findViewById(R.id.subpage_dining_dietary_text)).setText(mContent);
    }

}

/*
 * Shows the campus locations sub-page filtered by a PoiFilter. Once its first data load completes,
 * it shows the POI the filter names.
 */
package com.jalladex.view.campusmap;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.jalladex.R;
import com.jalladex.controller.service.analytics.AnalyticsContext;
import com.jalladex.view.MainViewController;

public class PoiListPage extends AbstractLocationsSubPage {

    @Nullable
    private final Integer mInitiallySelectedPOIId;

    public PoiListPage(MainViewController _mainView) {
        this(_mainView, new PoiFilter());
    }

    public PoiListPage(MainViewController _mainView, @NonNull PoiFilter filter) {
        super(_mainView, filter);
        // The POI id is read once here, so a later change to the filter's POI does not affect
        // which POI is shown.
        mInitiallySelectedPOIId = filter.getPoiId();
    }

    @NonNull
    @Override
    public AnalyticsContext getAnalyticsCurrentContext() {
        return AnalyticsContext.LOCATIONS_HOME;
    }

    @Override
    protected int getTitleStringResId() {
        return R.string.map;
    }

    @Override
    protected void onFirstRefreshComplete() {
        // The base class's handling runs first; the filter's POI id is then passed on, and it may
        // be null.
        super.onFirstRefreshComplete();
        //If a POI is specified in parameters, simulate a selection of this POI
        mUIStateManager.showPoiFromSearch(mInitiallySelectedPOIId);
    }
}

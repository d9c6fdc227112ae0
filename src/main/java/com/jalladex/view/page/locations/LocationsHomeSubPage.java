package com.jalladex.view.page.locations;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.jalladex.R;
import com.jalladex.controller.service.analytics.AnalyticsContext;
import com.jalladex.view.MainView;

public class LocationsHomeSubPage extends AbstractLocationsSubPage {

    @Nullable
    private final Integer mInitiallySelectedPOIId;

    /**
     * No POI is preselected; the null id is passed on to the selection call after the first
     * refresh.
     */
    public LocationsHomeSubPage(MainView _mainView) {
        this(_mainView, null);
    }

    public LocationsHomeSubPage(MainView _mainView, @NonNull Integer initiallySelectedPOIId) {
        super(_mainView);
        mInitiallySelectedPOIId = initiallySelectedPOIId;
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

    /**
     * Selection waits for the first refresh so the POI data exists when the preselected id is
     * looked up.
     */
    @Override
    protected void onFirstRefreshComplete() {
        super.onFirstRefreshComplete();
        //If a POI is specified in parameters, simulate a selection of this POI
        mUIStateManager.performSelectPOIWithSearchStarted(mInitiallySelectedPOIId);
    }
}

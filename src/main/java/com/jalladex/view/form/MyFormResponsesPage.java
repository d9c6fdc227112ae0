/*
 * Adapts FormResponsesListPage purely through overrides: it supplies the title and all-tab text,
 * returns status filter 1 with a null owner filter, and reports its own analytics context.
 */
package com.jalladex.view.form;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import com.dub.app.ou.R;
import com.jalladex.controller.service.analytics.AnalyticsContext;
import com.jalladex.view.MainViewController;

public class MyFormResponsesPage extends FormResponsesListPage {

    public MyFormResponsesPage(@NonNull MainViewController controller) {
        super(controller);
    }

    @Override
    protected @StringRes int getTitleRes() {
        return R.string.my_form_responses;
    }

    @Override
    protected @StringRes int getAllTabTextRes() {
        return R.string.all_responses;
    }

    @Override
    protected @Nullable Integer getStatusFilter() {
        // A constant, returned on every call; what status 1 selects is left to the list page that
        // reads it.
        return 1;
    }

    @Override
    protected @Nullable Integer getOwnerFilter() {
        return null;
    }

    @NonNull
    @Override
    public AnalyticsContext getAnalyticsCurrentContext() {
        return AnalyticsContext.MY_FORM_RESPONSES;
    }
}

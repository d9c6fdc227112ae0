/*
 * Dining list page: keeps only the categories of the dining type and the POIs that belong to them,
 * and opens on the POI list instead of the category grid. Its filtering replaces the inherited
 * PoiFilter check.
 */
package com.jalladex.view.campusmap;

import android.support.annotation.NonNull;

import com.jalladex.R;
import com.jalladex.controller.service.analytics.AnalyticsContext;
import com.jalladex.studentlifemobileapi.resource.CampusPOI;
import com.jalladex.studentlifemobileapi.resource.CampusPOICategory;
import com.jalladex.utils.tuple.Pair;
import com.jalladex.view.MainViewController;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

public class DiningPoiListPage extends AbstractLocationsSubPage {

    public DiningPoiListPage(MainViewController _mainView) {
        super(_mainView);
    }

    @NonNull
    @Override
    public AnalyticsContext getAnalyticsCurrentContext() {
        return AnalyticsContext.DINING_HOME;
    }

    @Override
    @NonNull
    Pair<List<CampusPOICategory>, List<CampusPOI>> getFilteredLocationsData(@NonNull Pair<List<CampusPOICategory>, List<CampusPOI>> locationsData) {
        List<CampusPOICategory> newCategoryList = new ArrayList<>();
        List<CampusPOI>         newPOIList      = new ArrayList<>();

        // Collects the ids of the kept categories, so each POI is then matched with one set
        // lookup.
        Set<Integer> categoryIds = new TreeSet<>();
        for (CampusPOICategory category : locationsData.getFirst()) {
            if (category.category_type_id == CampusPOICategory.CategoryType.DINING.categoryType) {
                newCategoryList.add(category);
                categoryIds.add(category.id);
            }
        }
        for (CampusPOI location : locationsData.getSecond()) {
            // A POI is kept only if its category passed the dining check: with dining categories 2
            // and 7, a POI with category_id 7 stays and one with category_id 4 is dropped.
            if (categoryIds.contains(location.category_id)) {
                newPOIList.add(location);
            }
        }
        return new Pair<>(newCategoryList, newPOIList);
    }

    @Override
    protected boolean isDisplayCategories() {
        // Starts on the list of all dining POIs.
        return false;
    }

    @Override
    protected int getTitleStringResId() {
        return R.string.dining;
    }
}

/*
 * Ties one campus POI and its category to the map marker drawn for it, together with a text key
 * used for search.
 */
package com.jalladex.view.campusmap;

import android.support.annotation.NonNull;

import com.google.android.gms.maps.model.Marker;
import com.jalladex.studentlifemobileapi.resource.CampusPOI;
import com.jalladex.studentlifemobileapi.resource.CampusPOICategory;

class PoiMarker {

    @NonNull
    final CampusPOICategory category;

    @NonNull
    final CampusPOI poi;

    @NonNull
    final Marker marker;

    @NonNull
    final String searchKey;

    /**
     * The search key joins the category name, POI name and short name with spaces, e.g. "Food Cafe
     * CF"; a null name appears as "null".
     */
    PoiMarker(@NonNull CampusPOICategory campusPOICategory,
                        @NonNull CampusPOI campusPOI,
                        @NonNull Marker marker) {
        this.category = campusPOICategory;
        this.poi = campusPOI;
        this.marker = marker;

        //init searchable string
        this.searchKey = this.category.name + " " + this.poi.name + " " + this.poi.short_name;
    }

}

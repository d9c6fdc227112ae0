package com.jalladex.view.page.locations;

import android.support.annotation.NonNull;

import com.google.android.gms.maps.model.Marker;
import com.jalladex.studentlifemobileapi.resource.CampusPOI;
import com.jalladex.studentlifemobileapi.resource.CampusPOICategory;

/**
 * Links a map marker to its POI and category, with text used for search matching.
 */
class LocationsMarkerInfo {

    @NonNull
    final CampusPOICategory campusPOICategory;

    @NonNull
    final CampusPOI campusPOI;

    @NonNull
    final Marker marker;

    @NonNull
    final String searchableText;

    LocationsMarkerInfo(@NonNull CampusPOICategory campusPOICategory,
                        @NonNull CampusPOI campusPOI,
                        @NonNull Marker marker) {
        this.campusPOICategory = campusPOICategory;
        this.campusPOI = campusPOI;
        this.marker = marker;

        //init searchable string
        this.searchableText = this.campusPOICategory.name + " " + this.campusPOI.name + " " + this.campusPOI.short_name;
    }

}

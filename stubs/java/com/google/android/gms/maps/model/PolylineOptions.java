/*
 * Stand-in for the Google Maps SDK's PolylineOptions.
 */
package com.google.android.gms.maps.model;

public final class PolylineOptions {
}

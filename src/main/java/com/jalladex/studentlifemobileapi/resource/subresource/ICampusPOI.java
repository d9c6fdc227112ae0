package com.jalladex.studentlifemobileapi.resource.subresource;

/**
 * A point on the campus map: a building (CampusPOI) or a point inside one (CampusPOISubPOI).
 */
public interface ICampusPOI {
	int getId();

	String getName();

	/**
	 * AbstractCampusPOI returns null here and from getTourData unless a subclass overrides them.
	 */
	String getShortName();

	double getLatitude();

	double getLongitude();

	CampusTourData getTourData();
}

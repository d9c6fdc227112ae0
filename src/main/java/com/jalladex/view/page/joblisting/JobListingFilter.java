/*
 * Holds a set of job-listing search criteria, seven category flags and a free-text search string,
 * and converts them into the request parameters for a job-listing query. Each flag that is set is
 * sent as 1, and each flag that is clear is left unset rather than sent as 0. An empty search
 * string is also left unset. Equality compares all eight fields, so two filters with the same
 * choices count as unchanged.
 */
package com.jalladex.view.page.joblisting;

import com.jalladex.studentlifemobileapi.resource.request.get.JobListingGetRequestParamSet;

public class JobListingFilter {
	
	public boolean fullTime = false;
	public boolean partTime = false;
	public boolean summer = false;
	public boolean internship = false;
	public boolean credited = false;
	public boolean volunteer = false;
	public boolean onCampus = false;
	
	public String searchStr = "";
	
	/**
	 * Maps true to 1 and both false and null to null. The boolean fields are autoboxed, so null
	 * never arrives from this class.
	 */
	private Integer booleanObjectToInteger(Boolean b){
		return b == null ? null : (b ? 1 : null);
	}
	
	public JobListingGetRequestParamSet toGetRequestParamSet() {
		JobListingGetRequestParamSet paramSet = new JobListingGetRequestParamSet();
		paramSet.is_full_time.setValue(booleanObjectToInteger(fullTime));
		paramSet.is_part_time.setValue(booleanObjectToInteger(partTime));
		paramSet.is_summer.setValue(booleanObjectToInteger(summer));
		paramSet.is_internship.setValue(booleanObjectToInteger(internship));
		paramSet.is_credited.setValue(booleanObjectToInteger(credited));
		paramSet.is_volunteer.setValue(booleanObjectToInteger(volunteer));
		paramSet.is_oncampus.setValue(booleanObjectToInteger(onCampus));
		// An empty search string becomes null, so no text criterion is sent.
		paramSet.search_str.setValue("".equals(searchStr) ? null : searchStr);
		return paramSet;
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof JobListingFilter)) {return false;}
		JobListingFilter otherFilter = (JobListingFilter) obj;
		return 	fullTime == otherFilter.fullTime && partTime == otherFilter.partTime &&
				summer == otherFilter.summer && internship == otherFilter.internship &&
				credited == otherFilter.credited && volunteer == otherFilter.volunteer &&
				onCampus == otherFilter.onCampus && searchStr.equals(otherFilter.searchStr);
	}

}

/*
 * Holds the optional filters of a job listings request and turns the ones with a value into query
 * parameters. Callers set values on the RequestParam fields and then read toQueryParams.
 */
package com.jalladex.studentlifemobileapi.resource.request.get;

import androidx.annotation.NonNull;

import com.jalladex.studentlifemobileapi.resource.request.RequestParam;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Filters of the job listings list; the unset ones are not sent.
 */
public class JobListingGetRequestParamSet {

	public final RequestParam<Integer> is_full_time  = new RequestParam<>("is_full_time");
	public final RequestParam<Integer> is_part_time  = new RequestParam<>("is_part_time");
	public final RequestParam<Integer> is_summer     = new RequestParam<>("is_summer");
	public final RequestParam<Integer> is_internship = new RequestParam<>("is_internship");
	public final RequestParam<Integer> is_credited   = new RequestParam<>("is_credited");
	public final RequestParam<Integer> is_volunteer  = new RequestParam<>("is_volunteer");
	public final RequestParam<Integer> is_oncampus   = new RequestParam<>("is_oncampus");
	public final RequestParam<String>  search_str    = new RequestParam<>("search_str");

	/** The set parameters as query parameters. */
	@NonNull
	public Map<String, Object> toQueryParams() {
		// Each call builds a new map, filled in the order of these calls, with unset filters left
		// out. Setting is_internship to 1 and search_str to "nurse" gives {is_internship=1,
		// search_str=nurse}; setting none gives an empty map.
		final Map<String, Object> params = new LinkedHashMap<>();
		is_full_time.putInto(params);
		is_part_time.putInto(params);
		is_summer.putInto(params);
		is_internship.putInto(params);
		is_credited.putInto(params);
		is_volunteer.putInto(params);
		is_oncampus.putInto(params);
		search_str.putInto(params);
		return params;
	}
}

/*
 * Holds one weekly repetition as a day code plus a start and end time, either read from JSON or
 * set directly by the second constructor.
 */
package com.jalladex.studentlifemobileapi.resource.subresource;

import com.jalladex.studentlifemobileapi.resource.AbstractResource;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A weekly repetition of an event: day code and times.
 */
public class RecurringTimeInformation extends AbstractResource.AbstractSubResource {

	public int recurring_day_of_week;
	public long recurring_start_time;
	public long recurring_end_time;

	public RecurringTimeInformation(JSONObject obj) throws JSONException {
		super(obj);
		// All three values default to 0 when absent, so a stored 0 cannot be told apart from a
		// missing key.
		recurring_day_of_week = optInt(obj, "recurring_day_of_week", 0);
		recurring_start_time = optLong(obj, "recurring_start_time", 0);
		recurring_end_time = optLong(obj, "recurring_end_time", 0);
	}

	public RecurringTimeInformation(int recurringDayOfWeek, long recurringStartTime, long recurringEndTime) {
		super();
		this.recurring_day_of_week = recurringDayOfWeek;
		this.recurring_start_time = recurringStartTime;
		this.recurring_end_time = recurringEndTime;
	}

}

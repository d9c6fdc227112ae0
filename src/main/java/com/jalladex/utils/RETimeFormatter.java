/*
 * Turns epoch-millisecond times into display strings for dates, times of day, time ranges and
 * weekday lists. It picks relative words or hides the year by how the time relates to a reference
 * time, which is the current clock unless the caller passes one. Most public methods come in long
 * and Timestamp overloads that funnel into one long-based method. That method classifies the time
 * with getDateRelativity, builds text from dateToString, longDateToString and timeOfDayToString,
 * and joins the pieces through Android string resources. Day boundaries and years follow the
 * default time zone, and the 12- or 24-hour choice follows the device setting on each call.
 */
package com.jalladex.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.text.format.DateFormat;
import android.text.format.DateUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dub.app.ou.R;
import com.jalladex.controller.service.schedule.model.dates.RecurringPattern;
import com.jalladex.utils.tuple.Pair;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

public class RETimeFormatter {
	
	/**
	 * Shared 12-hour format whose am/pm markers are replaced with lower-case am and pm, so 14:05
	 * prints as 2:05pm.
	 */
	@SuppressLint("SimpleDateFormat")
	private static final SimpleDateFormat TIME_FORMAT_12H = create12HoursTimeFormat();
	/**
	 * Shared 24-hour format with an unpadded hour, so 9:05 stays 9:05 and 14:05 prints as 14:05.
	 */
	@SuppressLint("SimpleDateFormat")
	private static final SimpleDateFormat TIME_FORMAT_24H = new SimpleDateFormat("H:mm"); 
	
	/**
	 * Formats a day header as weekday plus full date. The year is added only when time lies in a
	 * different calendar year from currentTime: with currentTime in 2024, a time in December 2023
	 * gets the year and one in March 2024 does not.
	 */
	public static String calendarDayHeaderToString(final @NonNull Context activity, final long currentTime, final long time) {
		final DateRelativity dateRelativity = getDateRelativity(currentTime, time, DateRelativity.BEFORE_YEAR, DateRelativity.AFTER_YEAR);
		
		switch (dateRelativity) {
		case BEFORE_YEAR:
		case AFTER_YEAR:
			return longDateToString(activity, time, true);
		default:
			return longDateToString(activity, time, false);
		}
	}
	
	/**
	 * Uses the device clock as the reference time.
	 */
	public static String calendarDayHeaderToString(final @NonNull Context activity, final @NonNull Timestamp timestamp) {
		return calendarDayHeaderToString(activity, System.currentTimeMillis(), timestamp.millis);
	}
	
	/**
	 * Picks yesterday, today or tomorrow by calendar day, else a short date with the year only
	 * outside currentTime's year. SAME_YEAR is checked last, so a date that is also tomorrow reads
	 * as tomorrow.
	 */
	public static String courseAssignmentDateToString(final @NonNull Context activity, final long currentTime, final long time) {
		final DateRelativity dateRelativity = getDateRelativity(currentTime, time, DateRelativity.YESTERDAY, DateRelativity.TODAY, DateRelativity.TOMORROW, DateRelativity.SAME_YEAR);
		
		String result = null;
		
		switch (dateRelativity) {
		case YESTERDAY:
			result = activity.getString(R.string.yesterday);
			break;
		case TODAY:
			result = activity.getString(R.string.today);
			break;
		case TOMORROW:
			result = activity.getString(R.string.tomorrow);
			break;
		case SAME_YEAR:
			result = dateToString(activity, time, false);
			break;
		default:
		}

		// Any other outcome is the PAST or FUTURE fallback, which here means a different year, so
		// the date is printed with its year.
		if (result == null) {
			result = dateToString(activity, time, true);
		}
		return result;
	}
	
	public static String courseAssignmentDateToString(final @NonNull Context activity, final @NonNull Timestamp timestamp) {
		return courseAssignmentDateToString(activity, System.currentTimeMillis(), timestamp.millis);
	}
	
	/**
	 * Builds the pattern h:mma (hour 1–12, two-digit minutes, marker) with the default locale's
	 * symbols, except that the marker strings are forced to am and pm.
	 */
	@SuppressLint("SimpleDateFormat")
	private static SimpleDateFormat create12HoursTimeFormat() {
		final SimpleDateFormat format = new SimpleDateFormat("h:mma");
		final DateFormatSymbols dfs = new DateFormatSymbols(Locale.getDefault());
		dfs.setAmPmStrings(new String[] {"am", "pm"});
		format.setDateFormatSymbols(dfs);
		return format;
	}
	
	public static String dateTimeToString(final @NonNull Context activity, final long time) {
		return dateTimeToString(activity, time, false);
	}
	
	public static String dateTimeToString(final @NonNull Context activity, final long currentTime, final long time) {
		return dateTimeToString(activity, currentTime, time, false);
	}
	
	/**
	 * Prints the date, followed by the time of day unless isDateOnly, through the x_date_at_y_time
	 * resource. The year is included only when time falls in another calendar year than
	 * currentTime.
	 */
	public static String dateTimeToString(final @NonNull Context activity, final long currentTime, final long time, final boolean isDateOnly) {
		final DateRelativity dateRelativity = getDateRelativity(currentTime, time, DateRelativity.BEFORE_YEAR, DateRelativity.AFTER_YEAR);
		
		String result = null;
		
		switch (dateRelativity) {
		case BEFORE_YEAR:
		case AFTER_YEAR:
			if (isDateOnly) {
				result = dateToString(activity, time, true);
			} else {
				result = activity.getString(R.string.x_date_at_y_time, dateToString(activity, time, true), timeOfDayToString(activity, time));
			}
			break;
		default:
		}
		
		// A null result means the time is in the same year, so the year is left out.
		if (result == null) {
			if (isDateOnly) {
				result = dateToString(activity, time, false);
			} else {
				result = activity.getString(R.string.x_date_at_y_time, dateToString(activity, time, false), timeOfDayToString(activity, time));
			}
		}
		return result;
	}
	
	public static String dateTimeToString(final @NonNull Context activity, final long time, final boolean isDateOnly) {
		return dateTimeToString(activity, System.currentTimeMillis(), time, isDateOnly);
	}
	
	public static String dateTimeToString(final @NonNull Context activity, final @NonNull Timestamp timestamp) {
		return dateTimeToString(activity, timestamp, false);
	}
	
	public static String dateTimeToString(final @NonNull Context activity, final @NonNull Timestamp timestamp, final boolean isDateOnly) {
		return dateTimeToString(activity, timestamp.millis, isDateOnly);
	}
	
	/**
	 * Builds a start–end description. startTimeRelativity compares the end against the start, so
	 * TODAY means both fall on the same calendar day and AFTER_YEAR means the end is in a later
	 * year. The year then appears on both dates whenever the start or the end lies outside
	 * currentTime's year.
	 */
	public static String dateTimeWithDurationToString(final @NonNull Context activity, final long currentTime, final long startTime, final long endTime, final boolean isAllDay) {
		final DateRelativity startTimeRelativity = getDateRelativity(startTime, endTime, DateRelativity.AFTER_YEAR, DateRelativity.TODAY);
		final DateRelativity currentTimeRelativity = getDateRelativity(currentTime, startTime, DateRelativity.BEFORE_YEAR, DateRelativity.AFTER_YEAR);

		boolean showYear = false;
		if (currentTimeRelativity == DateRelativity.BEFORE_YEAR || currentTimeRelativity == DateRelativity.AFTER_YEAR) {
			showYear = true;
		} else {
			final DateRelativity endTimeRelativity = getDateRelativity(currentTime, endTime, DateRelativity.BEFORE_YEAR, DateRelativity.AFTER_YEAR);
			if (endTimeRelativity == DateRelativity.BEFORE_YEAR || endTimeRelativity == DateRelativity.AFTER_YEAR || startTimeRelativity == DateRelativity.AFTER_YEAR) {
				showYear = true;
			}
		}
		
		final String startingDateStr = dateToString(activity, startTime, showYear);
		// Same-day range: one date, then either the bracketed all-day label or the time range,
		// e.g. 10:00-11:30 in 24-hour mode.
		if (startTimeRelativity == DateRelativity.TODAY) {
			if (isAllDay) {
				return startingDateStr + " (" + activity.getString(R.string.all_day) + ")";
			} else {
				return activity.getString(R.string.x_date_at_y_time, startingDateStr, timeWithDurationToString(activity, startTime, endTime));	
			}
		} else {
			
			// Multi-day range: both dates appear, and timed ranges repeat the date-at-time pattern
			// for each end, joined by a spaced dash.
			final String dueDateStr = dateToString(activity, endTime, showYear);
			if (isAllDay) {
				return startingDateStr + " - " + dueDateStr + " (" +activity.getString(R.string.all_day) + ")";
			} else {
				return activity.getString(R.string.x_date_at_y_time, startingDateStr, timeOfDayToString(activity, startTime)) + " - "  + activity.getString(R.string.x_date_at_y_time, dueDateStr, timeOfDayToString(activity, endTime));
			}
		}
	}
	
	public static String dateTimeWithDurationToString(final @NonNull Context activity, final long startTime, final long endTime, final boolean isAllDay) {
		return dateTimeWithDurationToString(activity, System.currentTimeMillis(), startTime, endTime, isAllDay);
	}
	
	public static String dateTimeWithDurationToString(final @NonNull Context activity, final @NonNull Timestamp startTimestamp, final @NonNull Timestamp endTimestamp) {
		return dateTimeWithDurationToString(activity, startTimestamp, endTimestamp, false);
	}
	
	public static String dateTimeWithDurationToString(final @NonNull Context activity, final @NonNull Timestamp startTimestamp, final @NonNull Timestamp endTimestamp, final boolean isAllDay) {
		return dateTimeWithDurationToString(activity, startTimestamp.millis, endTimestamp.millis, isAllDay);
	}
	
	/**
	 * Splits the same information into two strings, always with the year. The first holds the date
	 * or date range, the second the time range or all-day label. For a timed range spanning days,
	 * both times go into the first string and the second is empty.
	 */
	public static Pair<String, String>dateTimeWithDurationToTwoString(final @NonNull Context activity, final long startTime, final long endTime, final boolean isAllDay) {
		// Only checks whether endTime falls on the same calendar day as startTime; anything else
		// falls back to PAST or FUTURE and takes the multi-day branch.
		final DateRelativity startTimeRelativity = getDateRelativity(startTime, endTime, DateRelativity.TODAY);
		
		final String startingDateStr = dateToString(activity, startTime, true);
		if (startTimeRelativity == DateRelativity.TODAY) {
			if (isAllDay) {
				return new Pair<>(startingDateStr, activity.getString(R.string.all_day));
			} else {
				return new Pair<>(startingDateStr, timeWithDurationToString(activity, startTime, endTime));
			}
		} else {
			final String dueDateStr = dateToString(activity, endTime, true);
			
			if (isAllDay) {
				return new Pair<>(startingDateStr + " - " + dueDateStr, activity.getString(R.string.all_day));
			} else {
				String firstStr = activity.getString(R.string.x_date_at_y_time, startingDateStr, timeOfDayToString(activity, startTime));
				String secondStr = activity.getString(R.string.x_date_at_y_time, dueDateStr, timeOfDayToString(activity, endTime));
				return new Pair<>(firstStr + " - " + secondStr, "");
			}
		}
	}
	
	/**
	 * Recurring variant. The first string is the start date with either the all-day label or the
	 * start-to-end time range. The second names the repeating weekdays and uses endTimestamp's
	 * date, with year, as the last day. endTimestamp thus serves both as the until-date and as the
	 * source of the end time of day.
	 */
	@NonNull
	public static Pair<String, String>dateTimeWithDurationToTwoString(final @NonNull Context activity, final @NonNull Timestamp startTimestamp, final @NonNull Timestamp endTimestamp, final boolean isAllDay, final @NonNull RecurringPattern recurringPattern) {
		final String recurringStr = activity.getString( R.string.repeats_every_x_until_y, getDaysListToString(activity.getResources(),recurringPattern.days),dateToString(activity, endTimestamp, true) );
		final String startingDateStr = dateToString(activity, startTimestamp, true);
		if (isAllDay) {
			return new Pair<>(startingDateStr + " (" + activity.getString(R.string.all_day) + ")", recurringStr);
		} else {
			return new Pair<>(activity.getString(R.string.x_date_at_y_time, startingDateStr, timeWithDurationToString(activity, startTimestamp.millis, endTimestamp.millis)) , recurringStr);	
		}
	}
	
	/**
	 * With forceYear null, it decides the year itself by recursing once: true when time lies in
	 * another calendar year than currentTime, false otherwise. The recursion therefore ends in the
	 * non-null branch. With a value, it formats the date with an abbreviated month through
	 * DateUtils, and currentTime is unused.
	 */
	public static String dateToString(final @NonNull Context activity, final long currentTime, final long time, final @Nullable Boolean forceYear) {
		if (forceYear == null) {
			final DateRelativity dateRelativity = getDateRelativity(currentTime, time, DateRelativity.BEFORE_YEAR, DateRelativity.AFTER_YEAR);
			switch (dateRelativity) {
			case BEFORE_YEAR:
			case AFTER_YEAR:
				return dateToString(activity, currentTime, time, true);
			default:
				return dateToString(activity, currentTime, time, false);
			}
		} else {
			// FORMAT_NO_YEAR is a deprecated constant, hence the suppression on this local.
			@SuppressWarnings("deprecation")
			final int flags = forceYear ? DateUtils.FORMAT_SHOW_YEAR : DateUtils.FORMAT_NO_YEAR;
			return DateUtils.formatDateTime(activity, time, DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_MONTH | flags);
		}
	}
	
	/**
	 * A null forceYear lets the current calendar year decide whether the year is printed.
	 */
	public static String dateToString(final @NonNull Context activity, final long time) {
		return dateToString(activity, time, (Boolean)null);
	}
	
	public static String dateToString(final @NonNull Context activity, final long currentTime, final long time) {
		return dateToString(activity, currentTime, time, null);
	}
	
	public static String dateToString(final @NonNull Context activity, final long time, final @Nullable Boolean forceYear) {
		return dateToString(activity, System.currentTimeMillis(), time, forceYear);
	}
	
	public static String dateToString(final @NonNull Context activity, final @NonNull Timestamp timestamp) {
		return dateToString(activity, timestamp.millis);
	}
	
	public static String dateToString(final @NonNull Context activity, final @NonNull Timestamp timestamp, final @Nullable Boolean forceYear) {
		return dateToString(activity, timestamp.millis, forceYear);
	}
	
	/**
	 * Always prints the year, whatever the current date.
	 */
	public static String editingDateToString(final @NonNull Context activity, final @NonNull Timestamp timestamp) {
		return dateToString(activity, timestamp, true );
	}
	
	/**
	 * Tests only the kinds passed in, in argument order, and returns the first that holds, so
	 * callers rank overlapping kinds by their order. If none holds, it falls back to PAST when
	 * time is before currentTimeMillis and FUTURE otherwise. That is why callers' switches can
	 * meet PAST or FUTURE without asking for them. All kinds except PAST and FUTURE compare
	 * calendar fields in the default time zone, not elapsed millis.
	 */
	@NonNull
	private static DateRelativity getDateRelativity(final long currentTimeMillis, final long timeMillis, final @NonNull DateRelativity... dateRelativityTypeToCheck) {
		GregorianCalendar currentCal = new GregorianCalendar();
		currentCal.setTimeInMillis(currentTimeMillis);
		final int currentYear = currentCal.get(GregorianCalendar.YEAR);
		final int currentMonth = currentCal.get(GregorianCalendar.MONTH);
		final int currentDayOfMonth = currentCal.get(GregorianCalendar.DAY_OF_MONTH);
		
		currentCal.clear();
		currentCal.set(GregorianCalendar.YEAR, currentYear);
		currentCal.set(GregorianCalendar.MONTH, currentMonth);
		currentCal.set(GregorianCalendar.DAY_OF_MONTH, currentDayOfMonth);
		
		final GregorianCalendar cal = new GregorianCalendar();
		cal.setTimeInMillis(timeMillis);
		final int year = cal.get(GregorianCalendar.YEAR);
		final int month = cal.get(GregorianCalendar.MONTH);
		final int dayOfMonth = cal.get(GregorianCalendar.DAY_OF_MONTH);
		
		// Example: with a reference of 10 Mar 2024, a time on 11 Mar 2024 checked with (YESTERDAY,
		// TODAY, TOMORROW, SAME_YEAR) stops at TOMORROW before SAME_YEAR is tried.
		for (final DateRelativity type : dateRelativityTypeToCheck) {
			switch (type) {
			case AFTER_YEAR:
				if (year > currentYear) {
					return DateRelativity.AFTER_YEAR;
				}
				break;
			case BEFORE_YEAR:
				if (year < currentYear) {
					return DateRelativity.BEFORE_YEAR;
				}
				break;
			case PAST:
				if (timeMillis < currentTimeMillis) {
					return DateRelativity.PAST;
				}
				break;
			case YESTERDAY:
				// Rebuilds the reference day at midnight and steps back one day, so month and year
				// rollovers come out right: a reference of 1 Jan 2024 gives 31 Dec 2023.
				final GregorianCalendar yesterday = new GregorianCalendar(currentYear, currentMonth, currentDayOfMonth);
				yesterday.add(GregorianCalendar.DAY_OF_MONTH, -1);
				final int yesterdayYear = yesterday.get(GregorianCalendar.YEAR);
				final int yesterdayMonth = yesterday.get(GregorianCalendar.MONTH);
				final int yesterdayDay = yesterday.get(GregorianCalendar.DAY_OF_MONTH);
				if (year == yesterdayYear && month == yesterdayMonth && dayOfMonth == yesterdayDay) {
					return DateRelativity.YESTERDAY;
				}
				break;
			case TODAY:
				if (year == currentYear && month == currentMonth && dayOfMonth == currentDayOfMonth) {
					return DateRelativity.TODAY;
				}
				break;
			case TOMORROW:
				// Steps forward the same way: 31 Dec 2024 gives 1 Jan 2025.
				final GregorianCalendar tomorrow = new GregorianCalendar(currentYear, currentMonth, currentDayOfMonth);
				tomorrow.add(GregorianCalendar.DAY_OF_MONTH, 1);
				final int tomorrowYear = tomorrow.get(GregorianCalendar.YEAR);
				final int tomorrowMonth = tomorrow.get(GregorianCalendar.MONTH);
				final int tomorrowDay = tomorrow.get(GregorianCalendar.DAY_OF_MONTH);
				if (year == tomorrowYear && month == tomorrowMonth && dayOfMonth == tomorrowDay) {
					return DateRelativity.TOMORROW;
				}
				break;
			case SAME_YEAR:
				if (currentYear == year) {
					return DateRelativity.SAME_YEAR;
				}
				break;
			case FUTURE:
				if (timeMillis >= currentTimeMillis) {
					return DateRelativity.FUTURE;
				}
				break;
			}
		}
		
		// Fallback when no requested kind matched; a time equal to currentTimeMillis counts as
		// FUTURE.
		if (timeMillis < currentTimeMillis) {
			return DateRelativity.PAST;
		}
		return DateRelativity.FUTURE;
	}
	
	/**
	 * Returns the localized weekday name with its first character run through
	 * GeneralUtils.toUpperCase. An empty name is returned unchanged, which keeps substring(0, 1)
	 * from failing.
	 */
	@NonNull
	public static String getDayFullName(final @NonNull Context activity, final @NonNull Timestamp timestamp) {
		
		final String str = DateUtils.formatDateTime(activity, timestamp.millis, DateUtils.FORMAT_SHOW_WEEKDAY);
		if (GeneralUtils.isEmpty(str)) {
			return str;
		} else {
			return GeneralUtils.toUpperCase(str.substring(0, 1)) + str.substring(1);
		}
	}
	
	/**
	 * Maps Calendar weekday constants (SUNDAY = 1 through SATURDAY = 7) to short-name resources;
	 * any other number yields an empty string.
	 */
	public static String getDayShortName(final @NonNull Resources resources, final int weekday) {
		final int stringResId;
		switch (weekday) {
		case Calendar.SUNDAY:
			stringResId = R.string.sunday_short;
			break;
		case Calendar.MONDAY:
			stringResId = R.string.monday_short;
			break;
		case Calendar.TUESDAY:
			stringResId = R.string.tuesday_short;
			break;
		case Calendar.WEDNESDAY:
			stringResId = R.string.wednesday_short;
			break;
		case Calendar.THURSDAY:
			stringResId = R.string.thursday_short;
			break;
		case Calendar.FRIDAY:
			stringResId = R.string.friday_short;
			break;
		case Calendar.SATURDAY:
			stringResId = R.string.saturday_short;
			break;
		default:
			return "";
		}
		return (String)resources.getText(stringResId);
	}
	
	/**
	 * Joins the short names in the collection's iteration order with a comma and space, e.g.
	 * MONDAY and WEDNESDAY give two short names separated by ", ". A null or empty collection
	 * gives an empty string, and values outside the weekday range add empty entries between
	 * separators.
	 */
	@NonNull
	public static String getDaysListToString(Resources resources, @Nullable Collection<Integer> days) {
		StringBuilder daysStringBuilder = new StringBuilder();
		if (null != days) {
			boolean firstItem = true;
			for (Integer day : days) {
				if (firstItem) {
					firstItem = false;
				} else {
					daysStringBuilder.append(", ");
				}
				daysStringBuilder.append(getDayShortName(resources, day));
			}
		}
		return daysStringBuilder.toString();
	}
	
	public static boolean is24HourFormat(final @NonNull Context activity) {
		return DateFormat.is24HourFormat(activity);
	}
	
	/**
	 * Uses the hour of day in the default time zone: 0–11 count as am, 12–23 as pm.
	 */
	private static boolean isTimeMeridiemAM(final long timeInMillis) {
		GregorianCalendar calendar = new GregorianCalendar();
		calendar.setTimeInMillis(timeInMillis);
		int hour = calendar.get(GregorianCalendar.HOUR_OF_DAY);
		return hour < 12;
	}
	
	/**
	 * Like dateToString, but adds the weekday and keeps the month unabbreviated.
	 */
	private static String longDateToString(final @NonNull Context activity, final long time, final boolean showYear) {
		@SuppressWarnings("deprecation")
		final int flags = showYear ? DateUtils.FORMAT_SHOW_YEAR : DateUtils.FORMAT_NO_YEAR;
		return DateUtils.formatDateTime(activity, time, DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_WEEKDAY | flags);
	}
	
	public static String longDateToString(final @NonNull Context activity, final @NonNull Timestamp timestamp, final boolean showYear) {
		return longDateToString(activity, timestamp.millis, showYear);
	}
	
	/**
	 * Describes a send time relative to currentTime, checking YESTERDAY, then BEFORE_YEAR, then
	 * TODAY. PAST is never requested, so it arrives only through the fallback: an earlier time in
	 * the current year that is neither yesterday nor today. That case leaves the year out.
	 */
	public static String pastMessageTimeToString(final @NonNull Context activity, final long currentTime, final long messageSentTime) {
		final DateRelativity dateRelativity = getDateRelativity(currentTime, messageSentTime, DateRelativity.YESTERDAY, DateRelativity.BEFORE_YEAR, DateRelativity.TODAY);
		
		String result = null;
		
		switch (dateRelativity) {
		case PAST:
			result = activity.getString(R.string.x_date_at_y_time, dateToString(activity, messageSentTime, false), timeOfDayToString(activity, messageSentTime));
			break;
		case YESTERDAY:
			result = activity.getString(R.string.yesterday_at_x, RETimeFormatter.timeOfDayToString(activity, messageSentTime));
			break;
		case TODAY:
			result = activity.getString(R.string.today_at_x, RETimeFormatter.timeOfDayToString(activity, messageSentTime));
			break;
		default:
		}
		
		// BEFORE_YEAR and FUTURE land here and print the date with its year; any time later than
		// now that is not today counts as FUTURE, even in the current year.
		if (result == null) {
			result = activity.getString(R.string.x_date_at_y_time, dateToString(activity, messageSentTime, true), timeOfDayToString(activity, messageSentTime));
		}
		return result;
	}
	
	public static String pastMessageTimeToString(final @NonNull Context activity, final @NonNull Timestamp sentTimestamp) {
		return pastMessageTimeToString(activity, System.currentTimeMillis(), sentTimestamp.millis);
	}
	
	/**
	 * Same day classification as courseAssignmentDateToString, but every result carries the time
	 * of day, through the yesterday_at_x, today_at_x, tomorrow_at_x or x_date_at_y_time resources.
	 */
	public static String readyHomeDueDateTimeToString(final @NonNull Context activity, final long currentTime, final long time) {
		final DateRelativity dateRelativity = getDateRelativity(currentTime, time, DateRelativity.YESTERDAY, DateRelativity.TODAY, DateRelativity.TOMORROW, DateRelativity.SAME_YEAR);
		
		String result = null;
		
		switch (dateRelativity) {
		case YESTERDAY:
			result = activity.getString(R.string.yesterday_at_x, timeOfDayToString(activity, time));
			break;
		case TODAY:
			result = activity.getString(R.string.today_at_x, timeOfDayToString(activity, time));
			break;
		case TOMORROW:
			result = activity.getString(R.string.tomorrow_at_x, timeOfDayToString(activity, time));
			break;
		case SAME_YEAR:
			result = activity.getString(R.string.x_date_at_y_time, dateToString(activity, time, false), timeOfDayToString(activity, time));
			break;
		default:
		}
		
		// Only times in another year get here, and they keep the year.
		if (result == null) {
			result = activity.getString(R.string.x_date_at_y_time, dateToString(activity, time, true), timeOfDayToString(activity, time));
		}
		return result;
	}
	
	public static String readyHomeDueDateTimeToString(final @NonNull Context activity, final @NonNull Timestamp recurringDueDateTimestamp) {
		return readyHomeDueDateTimeToString(activity, System.currentTimeMillis(), recurringDueDateTimestamp.millis);
	}
	
	/**
	 * Reads the device 12/24-hour setting on every call, so a settings change shows up on the next
	 * format.
	 */
	public static String timeOfDayToString(final @NonNull Context activity, final long time) {
		return is24HourFormat(activity) ? TIME_FORMAT_24H.format(new Date(time)) : TIME_FORMAT_12H.format(new Date(time));
	}
	
	public static String timeOfDayToString(final @NonNull Context activity, final @NonNull Timestamp timestamp) {
		return timeOfDayToString(activity, timestamp.millis);
	}
	
	/**
	 * Formats two times of day as a range; the date part of endTime is ignored. In 12-hour mode,
	 * 9:00am and 10:30am give 9:00-10:30am, while 11:00am and 1:00pm keep both markers.
	 */
	public static String timeWithDurationToString(final @NonNull Context activity, final long startTime, final long endTime) {
		if (is24HourFormat(activity)) {
			return timeOfDayToString(activity, startTime) + "-" + timeOfDayToString(activity, endTime);
		} else {
			if (isTimeMeridiemAM(startTime) == isTimeMeridiemAM(endTime)) { //if 'am' or 'pm' are the same we can hide the first one
				return timeOfDayToString(activity, startTime)
						.replace("am", "").replace("AM", "").replace("pm", "").replace("PM", "")
						+ "-" + timeOfDayToString(activity, endTime);
			} else {
				return timeOfDayToString(activity, startTime) + "-" + timeOfDayToString(activity, endTime);
			}
		}
	}
	
	public static String timeWithDurationToString(final @NonNull Context activity, final @NonNull Timestamp startTimestamp, final @NonNull Timestamp endTimestamp) {
		return timeWithDurationToString(activity, startTimestamp.millis, endTimestamp.millis);
	}
	
	/**
	 * Outcomes of getDateRelativity; PAST and FUTURE double as the fallback when no requested kind
	 * matches.
	 */
	private enum DateRelativity {
		PAST,
		BEFORE_YEAR,
		YESTERDAY,
		TODAY,
		TOMORROW,
		SAME_YEAR,
		AFTER_YEAR,
		FUTURE,
	}
	
	/**
	 * Immutable wrapper around epoch milliseconds; the private constructor means instances come
	 * only from the static factories.
	 */
	public static final class Timestamp {
		public final long millis;
		
		private Timestamp(final long withMillis) {
			this.millis = withMillis;
		}
		
		/**
		 * Example: 3600 seconds gives a timestamp whose local time of day is 1:00.
		 */
		public static Timestamp fromSecondsOfDay(final int secondsSinceMidnight) {
			// Counts from a local midnight (month 1 is February in GregorianCalendar), so the
			// result reads as that local time of day; it does not equal fromUnixSeconds.
			GregorianCalendar gc = new GregorianCalendar( 1970, 1, 1 );
			gc.add( GregorianCalendar.SECOND, secondsSinceMidnight );
			return fromCalendar(gc);
		}
		
		/**
		 * month is zero-based as in GregorianCalendar, and the result is local midnight of that
		 * date.
		 */
		public static Timestamp fromDate(final int year, final int month, final int date) {
			return fromCalendar(new GregorianCalendar(year, month, date));
		}
		
		public static Timestamp fromMillis(final long withMillis) {
			return new Timestamp(withMillis);
		}
		
		public static Timestamp fromCalendar(final GregorianCalendar withCalendar) {
			return fromMillis(withCalendar.getTimeInMillis());
		}
		
		/**
		 * Sets DAY_OF_WEEK on a calendar at the current moment, keeping the current time of day
		 * and the calendar's current week.
		 */
		public static Timestamp fromDayOfWeek(final int dayOfWeek) {
			GregorianCalendar thisDay = new GregorianCalendar();
			thisDay.set(GregorianCalendar.DAY_OF_WEEK, dayOfWeek);
			
			return fromCalendar(thisDay);
		}
		
		/**
		 * Multiplies seconds since the Unix epoch by 1000; e.g. 1 gives 1000 millis.
		 */
		public static Timestamp fromUnixSeconds(final long unixSeconds) {
			return new Timestamp(unixSeconds * 1000);
		}
		
		/**
		 * Returns a new calendar in the default time zone on each call, built from millis.
		 */
		@NonNull
		public GregorianCalendar toCalendar() {
			GregorianCalendar calendar = new GregorianCalendar();
			calendar.setTimeInMillis(millis);
			return calendar;
		}
		
	}
	
}

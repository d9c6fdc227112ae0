/*
 * Binds one section of a course: a colour bar, a section name, a line with the type and reference
 * number, and a multi-line list of weekly times. setParams derives each shown value from Params
 * with fallbacks. It uses parseColor for the bar and timesToString for the times; both helpers are
 * static and read no block state. Params only collects values until setParams runs.
 */
package com.jalladex.view.uicomponents.uiblock;

import android.content.Context;
import android.graphics.Color;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dub.app.ou.R;
import com.jalladex.studentlifemobileapi.resource.subresource.SchoolCourseTime;
import com.jalladex.view.page.schedule.subpage.courses.details.info.CourseData;

import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

/**
 * A section of a course in the user's timetable: a bar in the term's calendar colour, the section
 * name, type and reference number, and its weekly times (one per line).
 */
public class UIBCourseTimeListItem extends AbstractUIB<UIBCourseTimeListItem.Params> {

	private View colorBarView;
	private TextView sectionNameTextView;
	private TextView sectionInfoTextView;
	private TextView timesTextView;

	public UIBCourseTimeListItem(@NonNull Context context) {
		super(context);
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.component_ui_block_course_time_list_item;
	}

	@Override
	protected void initView(@NonNull View view) {
		colorBarView = view.findViewById(R.id.component_ui_block_course_time_list_item_color_bar);
		sectionNameTextView = view.findViewById(R.id.component_ui_block_course_time_list_item_section_name);
		sectionInfoTextView = view.findViewById(R.id.component_ui_block_course_time_list_item_section_info);
		timesTextView = view.findViewById(R.id.component_ui_block_course_time_list_item_times);
	}

	@Override
	public void setParams(@NonNull Params params) {
		super.setParams(params);
		// The bar colour comes from the term's colour string, and is grey when that string is
		// missing or unreadable.
		colorBarView.setBackgroundColor(parseColor(params.termColorString));
		// The name falls back to the course code from courseData, and to null when neither exists.
		setTextViewText(sectionNameTextView, null, params.sectionName != null ? params.sectionName
				: params.courseData == null ? null : params.courseData.courseCode);
		// The reference-number text is null when no number is given; otherwise the number is put
		// into a formatted string resource.
		final String crn = params.courseReferenceNumber == null ? null : context.getString(R.string.uib_course_reference_number_x, params.courseReferenceNumber);
		// There are four cases: both set gives type + " · " + the number text, only a type gives
		// the type, only a number gives the number text, and neither gives null.
		setTextViewText(sectionInfoTextView, null, params.sectionType == null ? crn : crn == null ? params.sectionType : params.sectionType + " · " + crn);
		setTextViewText(timesTextView, null, timesToString(context, params.courseTimes));
	}

	/** A colour like "#3F51B5" (grey when missing or unreadable). */
	static int parseColor(@Nullable String colorString) {
		if (colorString != null) {
			try {
				// A missing leading hash is added, so "3F51B5" and "#3F51B5" give the same colour.
				return Color.parseColor(colorString.startsWith("#") ? colorString : "#" + colorString);
			}
			catch (IllegalArgumentException ignored) {
			}
		}
		// Color.parseColor throws IllegalArgumentException on text it cannot read; that case and
		// null both end here.
		return Color.GRAY;
	}

	/** One line per time: weekday, start - end (seconds after midnight) and place. */
	@Nullable
	static String timesToString(@NonNull Context context, @Nullable List<SchoolCourseTime> times) {
		// A null or empty list gives null rather than an empty string.
		if (times == null || times.isEmpty()) return null;
		// Uses the device time format, so 12- or 24-hour output follows the user's setting.
		final java.text.DateFormat timeFormat = DateFormat.getTimeFormat(context);
		// Times are seconds after midnight. Read as millis from the epoch in UTC, they format as
		// that clock time with no zone shift; for example, 32400 s gives 9:00.
		timeFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
		final StringBuilder sb = new StringBuilder();
		for (SchoolCourseTime t : times) {
			// A newline goes only between entries, never after the last one.
			if (sb.length() > 0) sb.append('\n');
			// Calendar.SUNDAY is 1 and SATURDAY is 7. A day outside that range is left out, and
			// the line starts with the time.
			if (t.day_of_week >= Calendar.SUNDAY && t.day_of_week <= Calendar.SATURDAY)
				sb.append(DateUtils.getDayOfWeekString(t.day_of_week, DateUtils.LENGTH_MEDIUM)).append(' ');
			// 1000L makes the product a long, so large second counts do not overflow int.
			sb.append(timeFormat.format(t.start_time * 1000L)).append(" - ").append(timeFormat.format(t.end_time * 1000L));
			// An empty location is skipped as well as a null one.
			if (t.location != null && !t.location.isEmpty()) sb.append(", ").append(t.location);
		}
		return sb.toString();
	}

	public static final class Params extends AbstractUIBParams<UIBCourseTimeListItem> {
		@Nullable CourseData courseData;
		@Nullable String termColorString;
		@Nullable String sectionName;
		@Nullable String sectionType;
		@Nullable List<SchoolCourseTime> courseTimes;
		@Nullable String courseReferenceNumber;

		public Params(@NonNull Context context) {
			super(context);
		}

		public Params setCourseData(@Nullable CourseData courseData) {
			this.courseData = courseData;
			return this;
		}

		/** Colour of the term's calendar, e.g. "#3F51B5". */
		public Params setTermColorString(@Nullable String termColorString) {
			this.termColorString = termColorString;
			return this;
		}

		public Params setSectionName(@Nullable String sectionName) {
			this.sectionName = sectionName;
			return this;
		}

		public Params setSectionType(@Nullable String sectionType) {
			this.sectionType = sectionType;
			return this;
		}

		public Params setCourseTimes(@Nullable List<SchoolCourseTime> courseTimes) {
			this.courseTimes = courseTimes;
			return this;
		}

		public Params setCourseReferenceNumber(@Nullable String courseReferenceNumber) {
			this.courseReferenceNumber = courseReferenceNumber;
			return this;
		}
	}
}

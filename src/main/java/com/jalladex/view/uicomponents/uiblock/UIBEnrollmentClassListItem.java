/*
 * Shows one class section as a list row and holds the static formatters that
 * UIBEnrollmentClassDetails also calls. setParams turns the class's subject, section, meetings,
 * enrollment status and seat counts into display text. It also sets up the optional radio button
 * for each bind. Every call unchecks the radio button and replaces its tag and listener, so a
 * checked state does not survive a rebind. A page that wants a row checked must check it after
 * setParams.
 */
package com.jalladex.view.uicomponents.uiblock;

import android.content.Context;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dub.app.ou.R;
import com.jalladex.androidutils.view.listeners.ClickListener;
import com.jalladex.middlewareapi.resource.EnrollmentClass;
import com.jalladex.middlewareapi.resource.subresource.ClassMeeting;
import com.jalladex.studentlifemobileapi.resource.subresource.DynamicFields;

import java.util.List;

/**
 * Row of a class section in the enrollment lists: subject and section, title, meeting times and
 * seats, with an optional radio button to select the class. The radio button carries the class as
 * its tag (key {@code R.id.enrollment_list_item_radio_button}) so pages can find and uncheck it.
 */
public class UIBEnrollmentClassListItem extends AbstractUIB<UIBEnrollmentClassListItem.Params> {

	private TextView titleTextView;
	private TextView classTitleTextView;
	private TextView meetingsTextView;
	private TextView seatsTextView;
	private RadioButton radioButton;

	public UIBEnrollmentClassListItem(@NonNull Context context) {
		super(context);
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.component_ui_block_enrollment_class_list_item;
	}

	@Override
	protected void initView(@NonNull View view) {
		titleTextView = view.findViewById(R.id.component_ui_block_enrollment_class_list_item_title);
		classTitleTextView = view.findViewById(R.id.component_ui_block_enrollment_class_list_item_class_title);
		meetingsTextView = view.findViewById(R.id.component_ui_block_enrollment_class_list_item_meetings);
		seatsTextView = view.findViewById(R.id.component_ui_block_enrollment_class_list_item_seats);
		radioButton = view.findViewById(R.id.enrollment_list_item_radio_button);
	}

	@Override
	public void setParams(@NonNull Params params) {
		super.setParams(params);
		final EnrollmentClass c = params.enrollment;
		// When no class is set, every text field is given null, not skipped, so no text from an
		// earlier bind is passed on.
		setTextViewText(titleTextView, null, c == null ? null : subjectAndSection(c));
		setTextViewText(classTitleTextView, null, c == null ? null : c.classTitle);
		setTextViewText(meetingsTextView, null, c == null ? null : meetingsToString(c.classMeetings));
		setTextViewText(seatsTextView, null, c == null ? null : seatsToString(context, c));
		// GONE, not INVISIBLE, so a hidden radio button takes no space in the row.
		radioButton.setVisibility(params.radioButtonVisible ? View.VISIBLE : View.GONE);
		// The tag is stored under the button's own id as key, and it is set to null when the row
		// has no class.
		radioButton.setTag(R.id.enrollment_list_item_radio_button, c);
		radioButton.setChecked(false);
		// The radio button's click goes to its own listener from Params, separate from the row
		// click set through setOnClickAction.
		radioButton.setOnClickListener(params.radioButtonOnClickAction);
	}

	/** Subject and section, e.g. "MATH 101 - 002" (class number when both are missing). */
	@Nullable
	static String subjectAndSection(@NonNull EnrollmentClass c) {
		final StringBuilder sb = new StringBuilder();
		if (c.subject != null) sb.append(c.subject);
		// The " - " separator is added only when a subject came first. Subject "MATH 101" with
		// section "002" gives "MATH 101 - 002", and section "002" alone gives "002". With neither,
		// the class number is returned, which may itself be null.
		if (c.classSection != null) sb.append(sb.length() > 0 ? " - " : "").append(c.classSection);
		return sb.length() > 0 ? sb.toString() : c.classNo;
	}

	/** One line per meeting: days, times and place, e.g. "Mon Wed 9:00 AM - 10:15 AM, Hall 12". */
	@Nullable
	static String meetingsToString(@Nullable List<ClassMeeting> meetings) {
		// A null or empty list gives null, so the caller's text view gets null rather than an
		// empty string.
		if (meetings == null || meetings.isEmpty()) return null;
		final StringBuilder sb = new StringBuilder();
		for (ClassMeeting m : meetings) {
			final StringBuilder line = new StringBuilder();
			// Days always come out in Monday-to-Sunday order, whatever order the flags hold.
			appendDay(line, m.monday, "Mon");
			appendDay(line, m.tuesday, "Tue");
			appendDay(line, m.wednesday, "Wed");
			appendDay(line, m.thursday, "Thu");
			appendDay(line, m.friday, "Fri");
			appendDay(line, m.saturday, "Sat");
			appendDay(line, m.sunday, "Sun");
			// The end time is shown only together with a start time; an end time with no start
			// time is dropped.
			if (m.startTime != null) {
				if (line.length() > 0) line.append(' ');
				line.append(m.startTime);
				if (m.endTime != null) line.append(" - ").append(m.endTime);
			}
			// Building "Hall" and room "12" give "Hall 12", either one alone is used as is, and
			// both null gives no place.
			final String place = m.buildingName == null ? m.room : m.room == null ? m.buildingName : m.buildingName + " " + m.room;
			if (place != null) line.append(line.length() > 0 ? ", " : "").append(place);
			// A meeting with no days, times or place adds nothing, so it leaves no blank line in
			// the output.
			if (line.length() == 0) continue;
			if (sb.length() > 0) sb.append('\n');
			sb.append(line);
		}
		// If every meeting was empty, the result is null, not "".
		return sb.length() > 0 ? sb.toString() : null;
	}

	private static void appendDay(@NonNull StringBuilder sb, @Nullable String flag, @NonNull String day) {
		// Only a "Y" flag in any case marks the day. Calling equalsIgnoreCase on the literal means
		// a null flag simply fails the test.
		if (!"Y".equalsIgnoreCase(flag)) return;
		if (sb.length() > 0) sb.append(' ');
		sb.append(day);
	}

	/** Status and open seats, e.g. "Open · 12 of 40 seats available". */
	@Nullable
	static String seatsToString(@NonNull Context context, @NonNull EnrollmentClass c) {
		// The seat text needs both the open seat count and the cap; if either is missing, it is
		// left out.
		final String seats = c.enrollmentAvail != null && c.enrollmentCap != null
				? context.getString(R.string.uib_enrollment_seats_available, c.enrollmentAvail, c.enrollmentCap) : null;
		if (c.enrollmentStatus == null) return seats;
		// Status "Open" and seats "12 of 40" give "Open · 12 of 40", either one alone is returned
		// as is, and neither gives null.
		return seats == null ? c.enrollmentStatus : c.enrollmentStatus + " · " + seats;
	}

	public static final class Params extends AbstractUIBParams<UIBEnrollmentClassListItem> {
		@Nullable EnrollmentClass enrollment;
		@Nullable List<DynamicFields> dynamicFields;
		/**
		 * Defaults to false, so the radio button stays hidden unless a page turns it on.
		 */
		boolean radioButtonVisible;
		@Nullable ClickListener radioButtonOnClickAction;

		public Params(@NonNull Context context) {
			super(context);
		}

		public Params setEnrollment(@Nullable EnrollmentClass enrollment) {
			this.enrollment = enrollment;
			setAssociatedObject(enrollment);
			return this;
		}

		/** The school's configured class fields (kept with the row; the row shows the standard ones). */
		public Params setDynamicFields(@Nullable List<DynamicFields> dynamicFields) {
			this.dynamicFields = dynamicFields;
			return this;
		}

		public Params setRadioButtonVisible(boolean radioButtonVisible) {
			this.radioButtonVisible = radioButtonVisible;
			return this;
		}

		/** Click on the row itself. */
		public Params setOnClickAction(@Nullable ClickListener onClickAction) {
			// The row click goes straight to the base params' click listener, while the radio
			// click is kept here for setParams to attach.
			setOnClickListener(onClickAction);
			return this;
		}

		public Params setRadioButtonOnClickAction(@Nullable ClickListener radioButtonOnClickAction) {
			this.radioButtonOnClickAction = radioButtonOnClickAction;
			return this;
		}
	}
}

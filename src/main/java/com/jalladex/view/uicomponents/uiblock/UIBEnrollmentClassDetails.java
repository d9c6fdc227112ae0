/*
 * Shows the full details of one class section from the EnrollmentClass held in its Params.
 * setParams hides the block when no class is set; otherwise it writes each text field. Subject and
 * section, meetings and seats use the static formatters of UIBEnrollmentClassListItem, so the
 * detail page and the list rows format these the same way. The instructor list is formatted here.
 * Params is filled through chained setters before setParams is called.
 */
package com.jalladex.view.uicomponents.uiblock;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dub.app.ou.R;
import com.jalladex.middlewareapi.resource.EnrollmentClass;
import com.jalladex.middlewareapi.resource.subresource.ClassInstructor;
import com.jalladex.studentlifemobileapi.resource.subresource.DynamicFields;

import java.util.List;

/**
 * Details of a class section on its enrollment page: subject and section, title, dates, meetings,
 * instructors, status with open seats, and the wait list.
 */
public class UIBEnrollmentClassDetails extends AbstractUIB<UIBEnrollmentClassDetails.Params> {

	private TextView titleTextView;
	private TextView classTitleTextView;
	private TextView datesTextView;
	private TextView meetingsTextView;
	private TextView instructorsTextView;
	private TextView seatsTextView;
	private TextView waitListTextView;

	public UIBEnrollmentClassDetails(@NonNull Context context) {
		super(context);
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.component_ui_block_enrollment_class_details;
	}

	@Override
	protected void initView(@NonNull View view) {
		titleTextView = view.findViewById(R.id.component_ui_block_enrollment_class_details_title);
		classTitleTextView = view.findViewById(R.id.component_ui_block_enrollment_class_details_class_title);
		datesTextView = view.findViewById(R.id.component_ui_block_enrollment_class_details_dates);
		meetingsTextView = view.findViewById(R.id.component_ui_block_enrollment_class_details_meetings);
		instructorsTextView = view.findViewById(R.id.component_ui_block_enrollment_class_details_instructors);
		seatsTextView = view.findViewById(R.id.component_ui_block_enrollment_class_details_seats);
		waitListTextView = view.findViewById(R.id.component_ui_block_enrollment_class_details_wait_list);
	}

	@Override
	public void setParams(@NonNull Params params) {
		super.setParams(params);
		final EnrollmentClass c = params.enrollment;
		// Visibility is set before the early return, so a block bound with no class is hidden. Its
		// text views then keep whatever text an earlier call gave them.
		setVisible(c != null);
		if (c == null) return;
		setTextViewText(titleTextView, null, UIBEnrollmentClassListItem.subjectAndSection(c));
		setTextViewText(classTitleTextView, null, c.classTitle);
		// With start "S" and end "E" this gives "S - E", and with no end just "S". Without a start
		// it gives null, even when an end date is present.
		setTextViewText(datesTextView, null, c.classStartDate == null ? null
				: c.classEndDate == null ? c.classStartDate : c.classStartDate + " - " + c.classEndDate);
		setTextViewText(meetingsTextView, null, UIBEnrollmentClassListItem.meetingsToString(c.classMeetings));
		setTextViewText(instructorsTextView, null, instructorsToString(c.classInstructors));
		setTextViewText(seatsTextView, null, UIBEnrollmentClassListItem.seatsToString(context, c));
		// The wait list line appears only when the total is known. A missing cap is shown as "-",
		// so total 5 with no cap fills the string resource with 5 and "-".
		setTextViewText(waitListTextView, null, c.waitListTotal == null ? null
				: context.getString(R.string.uib_enrollment_wait_list, c.waitListTotal, c.waitListCap == null ? "-" : c.waitListCap));
	}

	/** Instructor names, one per line. */
	@Nullable
	static String instructorsToString(@Nullable List<ClassInstructor> instructors) {
		// A null list gives null, and so does a list whose names are all null or empty, never "".
		// For names "A", "" and "B", the empty one is skipped and the result is "A\nB".
		if (instructors == null) return null;
		final StringBuilder sb = new StringBuilder();
		for (ClassInstructor i : instructors) {
			if (i.instructorName == null || i.instructorName.isEmpty()) continue;
			// The line break goes only between names, so the text has no leading or trailing
			// break.
			if (sb.length() > 0) sb.append('\n');
			sb.append(i.instructorName);
		}
		return sb.length() > 0 ? sb.toString() : null;
	}

	public static final class Params extends AbstractUIBParams<UIBEnrollmentClassDetails> {
		@Nullable EnrollmentClass enrollment;
		@Nullable List<DynamicFields> dynamicFields;

		public Params(@NonNull Context context) {
			super(context);
		}

		/** The school's configured detail fields (kept with the block; it shows the standard ones). */
		public Params setDynamicFields(@Nullable List<DynamicFields> dynamicFields) {
			this.dynamicFields = dynamicFields;
			return this;
		}

		public Params setEnrollment(@Nullable EnrollmentClass enrollment) {
			this.enrollment = enrollment;
			// Also hands the class to the base params through setAssociatedObject, besides keeping
			// it for setParams.
			setAssociatedObject(enrollment);
			return this;
		}
	}
}

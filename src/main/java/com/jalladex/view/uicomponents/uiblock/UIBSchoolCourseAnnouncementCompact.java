/*
 * Compact announcement row: it opts out of the message in the summary, sets the message as plain
 * text when asked, and its Params switch on summary view mode when built.
 */
package com.jalladex.view.uicomponents.uiblock;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.jalladex.studentlifemobileapi.resource.SchoolCourseAnnouncement;

/**
 * A course announcement as a short row of the course home page: title and time, no message.
 */
public class UIBSchoolCourseAnnouncementCompact extends AbstractUIBCourseAnnouncement<UIBSchoolCourseAnnouncementCompact.Params> {

	public UIBSchoolCourseAnnouncementCompact(@NonNull Context context) {
		super(context);
	}

	@Override
	protected boolean showsMessageInSummary() {
		return false;
	}

	@Override
	protected void showMessage(@Nullable String message) {
		// Plain text with no resource id and no link handling.
		setTextViewText(messageTextView, null, message);
	}

	public static final class Params extends AbstractUIBCourseAnnouncement.Params<UIBSchoolCourseAnnouncementCompact, Params> {
		public Params(@NonNull Context context, @NonNull SchoolCourseAnnouncement schoolCourseAnnouncement) {
			super(context, schoolCourseAnnouncement);
			setSummaryViewMode(true);
		}
	}
}

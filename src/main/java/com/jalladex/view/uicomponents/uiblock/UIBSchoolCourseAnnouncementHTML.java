/*
 * Announcement block that renders its message from HTML and makes the links in it respond to taps;
 * its Params add nothing to the base parameters.
 */
package com.jalladex.view.uicomponents.uiblock;

import android.content.Context;
import android.text.Html;
import android.text.method.LinkMovementMethod;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.jalladex.studentlifemobileapi.resource.SchoolCourseAnnouncement;

/**
 * A course announcement showing its message rendered from HTML, links clickable.
 */
public class UIBSchoolCourseAnnouncementHTML extends AbstractUIBCourseAnnouncement<UIBSchoolCourseAnnouncementHTML.Params> {

	public UIBSchoolCourseAnnouncementHTML(@NonNull Context context) {
		super(context);
	}

	@Override
	protected void showMessage(@Nullable String message) {
		// A null message stays null instead of being parsed; compact mode puts less space between
		// block elements.
		setTextViewText(messageTextView, null, message == null ? null : Html.fromHtml(message, Html.FROM_HTML_MODE_COMPACT));
		// Without the link movement method the link spans from the HTML would show but not react
		// to taps.
		messageTextView.setMovementMethod(LinkMovementMethod.getInstance());
	}

	public static final class Params extends AbstractUIBCourseAnnouncement.Params<UIBSchoolCourseAnnouncementHTML, Params> {
		public Params(@NonNull Context context, @NonNull SchoolCourseAnnouncement schoolCourseAnnouncement) {
			super(context, schoolCourseAnnouncement);
		}
	}
}

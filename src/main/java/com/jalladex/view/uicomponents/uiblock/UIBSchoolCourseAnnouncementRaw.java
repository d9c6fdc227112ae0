/*
 * Announcement block that shows its message as plain text and lets TextView turn web and e-mail
 * addresses in it into links.
 */
package com.jalladex.view.uicomponents.uiblock;

import android.content.Context;
import android.text.util.Linkify;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.jalladex.studentlifemobileapi.resource.SchoolCourseAnnouncement;

/**
 * A course announcement showing its message as plain text, with web and e-mail links made
 * clickable.
 */
public class UIBSchoolCourseAnnouncementRaw extends AbstractUIBCourseAnnouncement<UIBSchoolCourseAnnouncementRaw.Params> {

	public UIBSchoolCourseAnnouncementRaw(@NonNull Context context) {
		super(context);
	}

	@Override
	protected void showMessage(@Nullable String message) {
		// The mask is set before the text because TextView applies auto-linking when text is set;
		// if it were set after, the current message would stay unlinked.
		messageTextView.setAutoLinkMask(Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES);
		setTextViewText(messageTextView, null, message);
	}

	public static final class Params extends AbstractUIBCourseAnnouncement.Params<UIBSchoolCourseAnnouncementRaw, Params> {
		public Params(@NonNull Context context, @NonNull SchoolCourseAnnouncement schoolCourseAnnouncement) {
			super(context, schoolCourseAnnouncement);
		}
	}
}

package com.jalladex.view.uicomponents.uiblock;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dub.app.ou.R;
import com.jalladex.studentlifemobileapi.resource.SchoolCourseAnnouncement;
import com.jalladex.utils.GeneralUtils;


/**
 * An announcement of a course: course name, title, when it was sent and its message. Unread
 * announcements have a dot and a bold title; in summary mode (lists) the message is cut to a few
 * lines. The text is read from the announcement's JSON ("title", "message", "added_time" in Unix
 * seconds), which the resource class does not expose as fields.
 *
 * @param <P> the block's params class
 */
public abstract class AbstractUIBCourseAnnouncement<P extends AbstractUIBCourseAnnouncement.Params> extends AbstractUIB<P> {

	private static final int SUMMARY_MAX_LINES = 3;

	private View unreadDotView;
	private TextView courseNameTextView;
	private TextView titleTextView;
	private TextView timeTextView;
	protected TextView messageTextView;

	protected AbstractUIBCourseAnnouncement(@NonNull Context context) {
		super(context);
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.component_ui_block_course_announcement;
	}

	@Override
	protected void initView(@NonNull View view) {
		unreadDotView = view.findViewById(R.id.component_ui_block_course_announcement_unread_dot);
		courseNameTextView = view.findViewById(R.id.component_ui_block_course_announcement_course_name);
		titleTextView = view.findViewById(R.id.component_ui_block_course_announcement_title);
		timeTextView = view.findViewById(R.id.component_ui_block_course_announcement_time);
		messageTextView = view.findViewById(R.id.component_ui_block_course_announcement_message);
	}

	@Override
	public void setParams(@NonNull P params) {
		super.setParams(params);
		// INVISIBLE keeps the dot's space so read and unread titles line up.
		unreadDotView.setVisibility(params.read ? View.INVISIBLE : View.VISIBLE);
		setTextViewText(courseNameTextView, null, params.courseName);
		setTextViewText(titleTextView, null, textOrNull(params.schoolCourseAnnouncement.title));
		// Set both ways, as a reused block may have shown an unread announcement.
		titleTextView.setTypeface(Typeface.DEFAULT, params.read ? Typeface.NORMAL : Typeface.BOLD);
		final long sent = params.schoolCourseAnnouncement.added_time;
		setTextViewText(timeTextView, null, sent > 0
				? DateUtils.getRelativeTimeSpanString(sent * 1000L, System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS) : null);
		showMessage(textOrNull(params.schoolCourseAnnouncement.message));
		// Runs after showMessage, which sets the visibility; only summary mode with
		// showsMessageInSummary false forces GONE.
		messageTextView.setVisibility(params.summaryViewMode && !showsMessageInSummary() ? View.GONE : messageTextView.getVisibility());
		// Reset to unlimited outside summary mode, as the block may be reused.
		messageTextView.setMaxLines(params.summaryViewMode ? SUMMARY_MAX_LINES : Integer.MAX_VALUE);
		messageTextView.setEllipsize(params.summaryViewMode ? TextUtils.TruncateAt.END : null);
	}

	/** Whether the message is shown (shortened) in summary mode; the compact row hides it. */
	protected boolean showsMessageInSummary() {
		return true;
	}

	/** Shows the message, raw or rendered from HTML; hides the view when there is none. */
	protected abstract void showMessage(@Nullable String message);

	@Nullable
	private static String textOrNull(@Nullable String s) {
		return GeneralUtils.isEmpty(s) ? null : s;
	}

	/** Params of the announcement's detail view: rendered from HTML when it has markup, else raw. */
	@NonNull
	public static AbstractUIBParams<?> createUIBPFromSchoolCourseAnnouncement(@NonNull Context context, @NonNull SchoolCourseAnnouncement announcement) {
		final String message = textOrNull(announcement.message);
		// Any tag such as <b> or </p> counts as markup, and (?s) lets the match span lines. "a <
		// b" does not match, as a space follows the <.
		if (message != null && message.matches("(?s).*<[a-zA-Z/][^>]*>.*"))
			return new UIBSchoolCourseAnnouncementHTML.Params(context, announcement).setRead(true);
		return new UIBSchoolCourseAnnouncementRaw.Params(context, announcement).setRead(true);
	}

	/**
	 * @param <T> the block
	 * @param <S> the concrete params class, returned by the setters
	 */
	@SuppressWarnings("unchecked")
	public abstract static class Params<T extends AbstractUIBCourseAnnouncement, S extends Params<T, S>> extends AbstractUIBParams<T> {
		@NonNull public final SchoolCourseAnnouncement schoolCourseAnnouncement;
		@Nullable String courseName;
		boolean read;
		boolean summaryViewMode;

		protected Params(@NonNull Context context, @NonNull SchoolCourseAnnouncement schoolCourseAnnouncement) {
			super(context);
			this.schoolCourseAnnouncement = schoolCourseAnnouncement;
			// Kept so a click handler can find the announcement.
			setAssociatedObject(schoolCourseAnnouncement);
		}

		public S setCourseName(@Nullable String courseName) {
			this.courseName = courseName;
			// Unchecked: S must be the concrete params class itself.
			return (S) this;
		}

		public S setRead(boolean read) {
			this.read = read;
			return (S) this;
		}

		/** List mode: the message is cut to a few lines. */
		public S setSummaryViewMode(boolean summaryViewMode) {
			this.summaryViewMode = summaryViewMode;
			return (S) this;
		}
	}
}

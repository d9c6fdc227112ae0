/*
 * Shows the user's own rating and feedback for an Event or UserEvent. showAttendance reads the
 * rating percent, scale, text and custom label from whichever type it gets, and hides the block
 * when there is neither a rating nor text. ratingToString turns the percent into a score on the
 * event's scale.
 */
package com.jalladex.view.uicomponents.uiblock;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dub.app.ou.R;
import com.jalladex.studentlifemobileapi.resource.Event;
import com.jalladex.studentlifemobileapi.resource.UserEvent;
import com.jalladex.utils.GeneralUtils;

/**
 * The rating and feedback the user gave to what they attended. Hidden until they rated it.
 */
public class UIBAttendanceFeedback extends AbstractUIBAttendance<UIBAttendanceFeedback.Params> {

	private TextView titleTextView;
	private TextView ratingTextView;
	private TextView feedbackTextView;

	public UIBAttendanceFeedback(@NonNull Context context) {
		super(context);
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.component_ui_block_attendance_feedback;
	}

	@Override
	protected void initView(@NonNull View view) {
		titleTextView = view.findViewById(R.id.component_ui_block_attendance_feedback_title);
		ratingTextView = view.findViewById(R.id.component_ui_block_attendance_feedback_rating);
		feedbackTextView = view.findViewById(R.id.component_ui_block_attendance_feedback_text);
	}

	@Override
	protected void showAttendance(@NonNull Object entry) {
		// The -1 defaults mean not rated, and they also apply to entries of any other type, which
		// then carry no rating and no text.
		int ratingPercent = -1;
		int scaleMaximum = -1;
		String feedback = null;
		String label = null;
		if (entry instanceof Event) {
			final Event event = (Event) entry;
			ratingPercent = event.user_rating_percent;
			scaleMaximum = event.rating_scale_maximum;
			feedback = event.user_feedback_text;
			label = event.custom_basic_feedback_label;
		}
		else if (entry instanceof UserEvent) {
			final UserEvent userEvent = (UserEvent) entry;
			ratingPercent = userEvent.user_rating_percent;
			scaleMaximum = userEvent.rating_scale_maximum;
			feedback = userEvent.user_feedback_text;
			label = userEvent.custom_basic_feedback_label;
		}
		// Feedback text on its own keeps the block visible; the rating line then gets null text.
		if (ratingPercent < 0 && GeneralUtils.isEmpty(feedback)) {
			setVisible(false);
			return;
		}
		setVisible(true);
		// A custom label replaces the default title. With no label the resource id is passed and
		// the text is null, so only one of the two is ever set.
		setTextViewText(titleTextView, GeneralUtils.isEmpty(label) ? Integer.valueOf(R.string.uib_attendance_your_feedback) : null, label);
		setTextViewText(ratingTextView, null, ratingToString(context, ratingPercent, scaleMaximum));
		setTextViewText(feedbackTextView, null, feedback);
	}

	/** A rating percent on the event's scale, e.g. 80% of 5 gives "4 / 5"; null when not rated. */
	@Nullable
	static String ratingToString(@NonNull Context context, int ratingPercent, int scaleMaximum) {
		if (ratingPercent < 0) return null;
		// A scale of zero or less shows the plain percent instead. A rating of 0% still gets this
		// far, since only negative values mean unrated.
		if (scaleMaximum <= 0) return context.getString(R.string.uib_attendance_rating_percent, ratingPercent);
		// Rounds to the nearest point: 70% on a scale of 5 gives 70 * 5 / 100f = 3.5, which
		// Math.round turns into 4.
		return context.getString(R.string.uib_attendance_rating_on_scale, Math.round(ratingPercent * scaleMaximum / 100f), scaleMaximum);
	}

	public static class Params extends AbstractUIBParams<UIBAttendanceFeedback> {
		public Params(@NonNull Context context) {
			super(context);
		}
	}
}

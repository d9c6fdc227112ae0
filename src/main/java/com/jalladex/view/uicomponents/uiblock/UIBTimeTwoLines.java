package com.jalladex.view.uicomponents.uiblock;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dub.app.ou.R;
import com.jalladex.utils.RETimeFormatter;
import com.jalladex.utils.tuple.Pair;

/**
 * Time row of an event page: the date on the first line, the hours (or "All day") on the second.
 * The caller gives either the two strings or the start (and end) times to format.
 */
public class UIBTimeTwoLines extends AbstractUIB<UIBTimeTwoLines.Params> {

	private TextView firstLineTextView;
	private TextView secondLineTextView;

	public UIBTimeTwoLines(@NonNull Context context) {
		super(context);
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.component_ui_block_time_two_lines;
	}

	@Override
	protected void initView(@NonNull View view) {
		firstLineTextView = view.findViewById(R.id.component_ui_block_time_two_lines_first);
		secondLineTextView = view.findViewById(R.id.component_ui_block_time_two_lines_second);
	}

	@Override
	public void setParams(@NonNull Params params) {
		super.setParams(params);
		// The lines are worked out again on each call from whatever the params hold at that
		// moment.
		final Pair<String, String> lines = params.getTimeStrings();
		setTextViewText(firstLineTextView, null, lines == null ? null : lines.getFirst());
		setTextViewText(secondLineTextView, null, lines == null ? null : lines.getSecond());
		// The row is hidden only when there is no pair: no strings were given and there is no
		// start time. A pair of empty strings still shows the row.
		setVisible(lines != null);
	}

	public static final class Params extends AbstractUIBParams<UIBTimeTwoLines> {
		@Nullable Pair<String, String> timeStrings;
		@Nullable RETimeFormatter.Timestamp startTime;
		@Nullable RETimeFormatter.Timestamp endTime;
		/**
		 * Defaults to false, so the time of day is shown unless all day is set.
		 */
		boolean allDay;

		public Params(@NonNull Context context) {
			super(context);
		}

		/** The two lines as they are, used instead of the times. */
		public Params setTimeStrings(@Nullable Pair<String, String> timeStrings) {
			this.timeStrings = timeStrings;
			return this;
		}

		public Params setStartTime(@Nullable RETimeFormatter.Timestamp startTime) {
			this.startTime = startTime;
			return this;
		}

		public Params setEndTime(@Nullable RETimeFormatter.Timestamp endTime) {
			this.endTime = endTime;
			return this;
		}

		public Params setAllDay(boolean allDay) {
			this.allDay = allDay;
			return this;
		}

		/**
		 * The lines to show: the given strings, else the start-end range, else the start alone
		 * (date, then time of day or "All day"); null when there is nothing.
		 */
		@Nullable
		Pair<String, String> getTimeStrings() {
			// Given strings win even when times are set as well.
			if (timeStrings != null) return timeStrings;
			// An end time without a start time shows nothing.
			if (startTime == null) return null;
			// Both times are formatted together. allDay is passed on so the formatter chooses the
			// second line.
			if (endTime != null)
				return RETimeFormatter.dateTimeWithDurationToTwoString(context, startTime.millis, endTime.millis, allDay);
			// With a start time only, the first line is its date. The second line is "All day" or
			// the time of day.
			return new Pair<>(RETimeFormatter.dateToString(context, startTime),
					allDay ? context.getString(R.string.uib_time_all_day) : RETimeFormatter.timeOfDayToString(context, startTime));
		}
	}
}

package com.jalladex.view.edit.datetime;

import java.util.GregorianCalendar;

/**
 * Couples a start and an end selector so that, when enforcement is on, start stays strictly before
 * end. Whichever side the user changed is kept, and the other side is moved.
 */
public class DateRangeController {
	/** Told after a side changed (and the other was moved if needed). */
	public interface DateRangeListener {
		/** Either side changed. */
		public void onRangeChanged();

		/** The start changed; called before onRangeChanged. */
		public void onStartChanged();
	}

	/**
	 * 1000 * 60 * 60 = 3600000 ms.
	 */
	private static final long DEFAULT_TIME_INTERVAL_WHEN_ADJUSTED = 1000 * 60 * 60; // 1 hour

	private final DateTimePicker startInfo;
	private final EndDateTimePicker endInfo;
	/**
	 * Gap in milliseconds placed between start and end when one side is moved.
	 */
	private final long timeIntervalWhenAdjusted;
	/**
	 * May be null; changes are then still adjusted, just not reported.
	 */
	private DateRangeListener uiDateIntervalInfoListener;

	/**
	 * On by default, so a new pair is kept in order from the first change.
	 */
	private boolean consistencyEnforced = true;

	public DateRangeController(DateTimePicker uiDateStartInfo, EndDateTimePicker uiDateEndInfo) {
		this(uiDateStartInfo, uiDateEndInfo, DEFAULT_TIME_INTERVAL_WHEN_ADJUSTED);
	}

	public DateRangeController(DateTimePicker uiDateStartInfo, EndDateTimePicker uiDateEndInfo, long timeIntervalWhenAdjusted) {
		this.startInfo = uiDateStartInfo;
		this.endInfo = uiDateEndInfo;
		this.timeIntervalWhenAdjusted = timeIntervalWhenAdjusted;

		this.startInfo.setChangeListener(new DateTimeChangeListener() {
			@Override
			public void onDateTimeChanged() {
				// The pair is fixed before the listener runs, so the listener sees the adjusted
				// values.
				ensureConsistency(startInfo);
				if (uiDateIntervalInfoListener != null) {
					uiDateIntervalInfoListener.onStartChanged();
					uiDateIntervalInfoListener.onRangeChanged();
				}
			}
		});

		this.endInfo.setChangeListener(new DateTimeChangeListener() {
			@Override
			public void onDateTimeChanged() {
				// An end change reports only onRangeChanged, never onStartChanged.
				ensureConsistency(endInfo);
				if (uiDateIntervalInfoListener != null) {
					uiDateIntervalInfoListener.onRangeChanged();
				}
			}
		});

	}

	private void ensureConsistency(DateTimePicker uiDateInfoChanged) {
		if (!consistencyEnforced) {
			return;
		}

		// An ongoing side always counts as consistent, so it triggers no adjustment.
		boolean isConsistent = startInfo.isOnGoing() || endInfo.isOnGoing() || (startInfo.getTimeInMillis() < endInfo.getTimeInMillis());

		// Equal start and end fail the strict test and are adjusted too.
		if (isConsistent) {
			return;
		}

		GregorianCalendar gc = new GregorianCalendar();
		// Neither side is ongoing here, so both times are real.
		if (uiDateInfoChanged == startInfo) { // adjust end
			// For example, with the default gap, moving start to 10:00 while end is 9:30 sets end
			// to 11:00.
			gc.setTimeInMillis(startInfo.getTimeInMillis() + timeIntervalWhenAdjusted);
			endInfo.setCalendar(gc);
		} else if (uiDateInfoChanged == endInfo) {
			// For example, moving end to 8:00 while start is 9:00 sets start to 7:00.
			gc.setTimeInMillis(endInfo.getTimeInMillis() - timeIntervalWhenAdjusted);
			startInfo.setCalendar(gc);
		}
	}

	/**
	 * With time enabled, start is kept strictly before end (all-day ranges turn it off). Turning
	 * it back on fixes the pair by keeping end and moving start.
	 */
	public void setTimeEnabled(boolean consistencyEnforced) {
		this.consistencyEnforced = consistencyEnforced;

		if (this.consistencyEnforced) {
			ensureConsistency(endInfo);
		}
	}

	public void setListener(DateRangeListener uiDateIntervalInfoListener) {
		this.uiDateIntervalInfoListener = uiDateIntervalInfoListener;
	}
}

package com.jalladex.view.uidatainfo.time;

import java.util.GregorianCalendar;

/**
 * Couples a start and an end selector so that, when enforcement is on, start stays strictly before
 * end. Whichever side the user changed is kept, and the other side is moved.
 */
public class UIDateIntervalInfo {
	public interface UIDateIntervalInfoListener {
		public void endDateChanged();

		public void startDateChanged();
	}

	/**
	 * 1000 * 60 * 60 = 3600000 ms.
	 */
	private static final long DEFAULT_TIME_INTERVAL_WHEN_ADJUSTED = 1000 * 60 * 60; // 1 hour

	private final UIDateStartTimeInfo startInfo;
	private final UIDateEndTimeInfo endInfo;
	private final long timeIntervalWhenAdjusted;
	private UIDateIntervalInfoListener uiDateIntervalInfoListener;

	private boolean consistencyEnforced = true;

	public UIDateIntervalInfo(UIDateStartTimeInfo uiDateStartInfo, UIDateEndTimeInfo uiDateEndInfo) {
		this(uiDateStartInfo, uiDateEndInfo, DEFAULT_TIME_INTERVAL_WHEN_ADJUSTED);
	}

	public UIDateIntervalInfo(UIDateStartTimeInfo uiDateStartInfo, UIDateEndTimeInfo uiDateEndInfo, long timeIntervalWhenAdjusted) {
		this.startInfo = uiDateStartInfo;
		this.endInfo = uiDateEndInfo;
		this.timeIntervalWhenAdjusted = timeIntervalWhenAdjusted;

		this.startInfo.setSelectedDateChangeListener(new AbstractUIDateTimeInfoChangeListener() {
			@Override
			public void selectedDateChanged() {
				ensureConsistency(startInfo);
				if (uiDateIntervalInfoListener != null) {
					uiDateIntervalInfoListener.startDateChanged();
				}
			}
		});

		this.endInfo.setSelectedDateChangeListener(new AbstractUIDateTimeInfoChangeListener() {
			@Override
			public void selectedDateChanged() {
				ensureConsistency(endInfo);
				if (uiDateIntervalInfoListener != null) {
					uiDateIntervalInfoListener.endDateChanged();
				}
			}
		});

	}

	private void ensureConsistency(AbstractUIDateTimeInfo uiDateInfoChanged) {
		if (!consistencyEnforced) {
			return;
		}

		// An ongoing side always counts as inconsistent, so it triggers an adjustment.
		boolean isConsistent = !startInfo.isOnGoing() && !endInfo.isOnGoing() && (startInfo.getTimeInMillis() < endInfo.getTimeInMillis());

		if (isConsistent) {
			return;
		}

		GregorianCalendar gc = new GregorianCalendar();
		// If start is ongoing, getTimeInMillis is -1 and end is set to -1 + interval ms from the
		// epoch.
		if (uiDateInfoChanged == startInfo) { // adjust end
			gc.setTimeInMillis(startInfo.getTimeInMillis() + timeIntervalWhenAdjusted);
			endInfo.setTime(gc);
		} else if (uiDateInfoChanged == endInfo) {
			gc.setTimeInMillis(endInfo.getTimeInMillis() - timeIntervalWhenAdjusted);
			startInfo.setTime(gc);
		}
	}

	/**
	 * Turning enforcement back on fixes the pair by keeping end and moving start.
	 */
	public void setConsistencyEnforced(boolean consistencyEnforced) {
		this.consistencyEnforced = consistencyEnforced;

		if (this.consistencyEnforced) {
			ensureConsistency(endInfo);
		}
	}

	public void setUiDateIntervalInfoListener(UIDateIntervalInfoListener uiDateIntervalInfoListener) {
		this.uiDateIntervalInfoListener = uiDateIntervalInfoListener;
	}
}

package com.jalladex.view.subpages.checkin;

/**
 * Timing of the service-provider check-in flow: how long after a check-in its rating is asked for
 * (the developer console can change it).
 */
public final class CheckinPage {

	/**
	 * Passed to isNowRatable for service provider check-ins: 60 * 60 = 3600 seconds, one hour.
	 */
	public static long CHECKIN_TIME_TO_RATE_SECONDS = 60 * 60;

	/**
	 * Private so the class is never instantiated; it only holds a setting.
	 */
	private CheckinPage() {
	}
}

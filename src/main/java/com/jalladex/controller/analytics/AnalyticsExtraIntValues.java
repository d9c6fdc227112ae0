package com.jalladex.controller.analytics;

/**
 * Useful to define extra int values sent with analytics, for methods that has integers as destination to to correctly represent the
 * values sent with the analytics event
 */
public final class AnalyticsExtraIntValues {
	
	/**
	 * Values are only meaningful per nested class, so the same number means different things in
	 * RATING_FEEDBACK, QR_SCAN and APP_LAUNCH.
	 */
	public static final class RATING_FEEDBACK {
		public static final int TYPE_EVENT = 0;
		public static final int TYPE_SERVICE_PROVIDER = 1;
		public static final int TYPE_USER_EVENT = 2;
	}
	
	public static final class QR_SCAN {
		public static final int TYPE_EVENT = 0;
		public static final int TYPE_SERVICE_PROVIDER = 1;
		public static final int TYPE_USER_EVENT = 2;
	}
	
	/**
	 * Launch kinds are distinct codes from zero to three; a new kind needs a new number so
	 * existing events keep their meaning.
	 */
	public static final class APP_LAUNCH {
		public static final int FRESH_NORMAL = 0;
		public static final int FRESH_POST_CRASH = 1;
		public static final int FIRST = 2;
		public static final int RESUME = 3;
	}
}

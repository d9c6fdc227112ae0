package com.jalladex.studentlifemobileapi.resource;

/**
 * An entry of the user's attendance (check-in) history.
 */
public interface AttendanceEntryInterface {

	/** How an attendance was recorded; the JSON value is the lower-case name. */
	enum AttendanceMethod {
		QR_USER,
		DEEP_LINK;

		public String getCode() {
			// Locale.ROOT keeps the result the same whatever the device language: QR_USER gives
			// "qr_user".
			return name().toLowerCase(java.util.Locale.ROOT);
		}
	}

}

package com.jalladex.studentlifemobileapi;

import androidx.annotation.Nullable;

/**
 * Raw HTTP outcome of one API request: the status code (-1 when no response arrived) and the
 * response body (the error text on failures).
 */
public class SLMAPIHTTPRequestResponse {

	/** Error body the backend sends when a form response was already completed. */
	public static final String FORM_RESPONSE_ALREADY_COMPLETED = "form_response_already_completed";

	public final int responseCode;
	@Nullable public final String responseBody;

	public SLMAPIHTTPRequestResponse(final int responseCode, @Nullable final String responseBody) {
		this.responseCode = responseCode;
		this.responseBody = responseBody;
	}

	/** A 409 whose body names the completed form response. */
	public static boolean isFormResponseAlreadyCompletedError(final int httpErrorCode, @Nullable final String errorMessage) {
		return httpErrorCode == 409 && errorMessage != null && errorMessage.contains(FORM_RESPONSE_ALREADY_COMPLETED);
	}
}

package com.jalladex.view.uicomponents.uiblock;

import androidx.annotation.Nullable;

import com.jalladex.studentlifemobileapi.resource.FormBlockResponse;

/**
 * Holds what the form page reports when the user presses Next on a form block, as a
 * {@link NextButtonActionResult}.
 */
public class UIBFormBlockContainer {

	/**
	 * Outcome of Next on a form block: the id of the block to show next and the user's answer,
	 * or, when sending the answer failed, the HTTP error code and response body.
	 */
	public static final class NextButtonActionResult {
		@Nullable public final Integer formBlockId;
		@Nullable public final FormBlockResponse userResponse;
		@Nullable public final Integer httpErrorCode;
		@Nullable public final String responseBody;

		/**
		 * No check ties the fields together; any mix, all null included, is accepted, so readers
		 * test each one.
		 */
		public NextButtonActionResult(@Nullable Integer formBlockId, @Nullable FormBlockResponse userResponse,
									  @Nullable Integer httpErrorCode, @Nullable String responseBody) {
			this.formBlockId = formBlockId;
			this.userResponse = userResponse;
			this.httpErrorCode = httpErrorCode;
			this.responseBody = responseBody;
		}
	}
}

package com.jalladex.studentlifemobileapi.resource.request.get;

import androidx.annotation.Nullable;

/**
 * Parameters and answers of the user list requests.
 */
public class UserGetRequestParamSet {

	/** Error body of a member list that only members may read. */
	public static final String NOT_MEMBER = "not_member";

	/** A 403 whose body says the current user is not a member of the group. */
	public static boolean isNotMemberErrorResponse(final int httpCode, @Nullable final String body) {
		// Uses contains rather than equals, so the marker may sit inside a larger error body. Any
		// other 403 is a different failure.
		return httpCode == 403 && body != null && body.contains(NOT_MEMBER);
	}
}

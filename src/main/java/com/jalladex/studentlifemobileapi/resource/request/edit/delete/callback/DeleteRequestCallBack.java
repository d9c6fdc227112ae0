package com.jalladex.studentlifemobileapi.resource.request.edit.delete.callback;

import androidx.annotation.Nullable;

import com.jalladex.studentlifemobileapi.resource.AbstractResource;
import com.jalladex.studentlifemobileapi.resource.request.callback.AbstractRequestCallBack;

/**
 * Callback of a DELETE request. Besides the usual hooks it reports {@link #requestResult(boolean)}:
 * true for a 2xx status.
 */
public class DeleteRequestCallBack<R extends AbstractResource> extends AbstractRequestCallBack<R> {

	@Override
	protected void requestResult(@Nullable final R resource, final int httpStatus, @Nullable final String responseBody) {
		// Only 200-299 count as success; -1 (no response) and 3xx are failures. This override
		// replaces the requestResult(resource) hook.
		requestResult(httpStatus >= 200 && httpStatus < 300);
	}

	protected void requestResult(final boolean success) {
	}
}

package com.jalladex.utils;

import androidx.annotation.Nullable;

public interface ResultCallback<T> {

	/**
	 * Implementations must accept null, since the result is marked nullable.
	 */
	void result(@Nullable T result);

	/** Passes the result to the callback, if there is one. */
	static <T> void result(@Nullable ResultCallback<T> callback, @Nullable T result) {
		// A null callback is ignored, so callers pass one only when they need the result.
		if (callback != null)
			callback.result(result);
	}
}

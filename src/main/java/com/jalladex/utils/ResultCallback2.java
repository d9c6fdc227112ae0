package com.jalladex.utils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public interface ResultCallback2<T> {
	
	/**
	 * Callers must never pass null here; use ResultCallback when a result may be absent.
	 */
	void result(@NonNull T result);

	/** Passes the result to the callback, if there is one. */
	static <T> void result(@Nullable ResultCallback2<T> callback, @NonNull T result) {
		// A null callback is ignored, but the result itself must be non-null.
		if (callback != null)
			callback.result(result);
	}
}

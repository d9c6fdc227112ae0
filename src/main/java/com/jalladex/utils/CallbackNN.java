package com.jalladex.utils;

import android.support.annotation.NonNull;

public interface CallbackNN<T> {
	
	/**
	 * Callers must never pass null here; use Callback when a result may be absent.
	 */
	void result(@NonNull T result);
}

package com.jalladex.utils;

import android.support.annotation.Nullable;

public interface Callback<T> {

	/**
	 * Implementations must accept null, since the result is marked nullable.
	 */
	void result(@Nullable T result);
}

package com.jalladex.utils.app.model;

import android.support.annotation.Nullable;

/**
 * Value store whose getValue() may return null, so readers need their own default.
 */
public interface AppSerializedPreference<T> {
	
	@Nullable
	T getValue();
	
	void setValue(@Nullable T newValue);
	
}

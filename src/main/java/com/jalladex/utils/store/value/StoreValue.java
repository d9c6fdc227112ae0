/*
 * Reads and writes a single nullable value of type T.
 */
package com.jalladex.utils.store.value;

import androidx.annotation.Nullable;

public interface StoreValue<T> {
	
	@Nullable
	T getValue();
	
	void setValue(@Nullable T newValue);
	
}

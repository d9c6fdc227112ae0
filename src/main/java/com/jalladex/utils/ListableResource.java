/*
 * Declares a single method that returns a list of T, annotated as never null.
 */
package com.jalladex.utils;

import android.support.annotation.NonNull;

import java.util.List;

public interface ListableResource<T> {
	
	@NonNull
	List<T> getList();
}

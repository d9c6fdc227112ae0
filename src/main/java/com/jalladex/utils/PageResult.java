package com.jalladex.utils;

import androidx.annotation.Nullable;

import java.util.List;

/**
 * One page of a paged list as loaded (null list: nothing loaded).
 */
public class PageResult<T> {

	@Nullable private final List<T> list;

	/**
	 * A null list means nothing was loaded, while an empty list is a loaded page with no items.
	 */
	public PageResult(@Nullable List<T> list) {
		this.list = list;
	}

	@Nullable
	public List<T> getList() {
		return list;
	}
}

/*
 * Keeps the list in ascending natural order by re-sorting the whole list after each insert through
 * these add methods, so the index given to the positional overloads does not fix where elements
 * end up.
 */
package com.jalladex.utils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

public class SortedArrayList<T extends Comparable> extends ArrayList<T> {

	@Override
	public void add(int index, T element) {

		super.add(index, element);
		Collections.sort(this);
	}

	@Override
	public boolean add(T object) {

		final boolean ans = super.add(object);
		Collections.sort(this);
		return ans;
	}

	@Override
	public boolean addAll(int index, Collection<? extends T> collection) {

		final boolean ans = super.addAll(index, collection);
		Collections.sort(this);
	return ans;
	}

	@Override
	public boolean addAll(Collection<? extends T> collection) {

		final boolean ans = super.addAll(collection);
		Collections.sort(this);
		return ans;
	}
}

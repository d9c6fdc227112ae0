/*
 * Keeps a duplicate-free list of listeners of type T behind synchronized methods, ignoring null on
 * add and remove.
 */
package com.jalladex.utils;

import java.util.ArrayList;
import java.util.List;

public class EventFireer<T> {
	
	private final List<T> listeners = new ArrayList<>();
	
	public synchronized void addListener(T listener) {
		if (listener == null) {
			return;
		}
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}
	
	public synchronized List<T> getListeners() {
		// Returns a copy, so callers can iterate while listeners are added or removed.
		return new ArrayList<>(listeners);
	}
	
	public synchronized void removeListener(T listener) {
		if (listener == null) {
			return;
		}
		
		listeners.remove(listener);
	}
}

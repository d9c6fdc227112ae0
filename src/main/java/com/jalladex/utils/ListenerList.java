package com.jalladex.utils;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

/**
 * Listeners that may add or remove themselves while being called: callers loop over
 * {@link #snapshot()}.
 */
public class ListenerList<T> {

	private final List<T> listeners = new ArrayList<>();

	public synchronized void add(@NonNull T listener) {
		// A listener already present is not added twice, so it is called once per loop.
		if (!listeners.contains(listener)) listeners.add(listener);
	}

	public synchronized void remove(@NonNull T listener) {
		listeners.remove(listener);
	}

	/** A copy of the current listeners, in the order they were added. */
	@NonNull
	public synchronized List<T> snapshot() {
		// Looping over a copy lets a listener add or remove itself during the loop without a
		// ConcurrentModificationException.
		return new ArrayList<>(listeners);
	}
}

/*
 * Stand-in for Play services Tasks' Task: a result or an error, handed to listeners once known.
 */
package com.google.android.gms.tasks;

import java.util.ArrayList;
import java.util.List;

public class Task<T> {
	private boolean complete;
	private T result;
	private Exception exception;
	private final List<OnCompleteListener<T>> listeners = new ArrayList<>();

	public synchronized boolean isSuccessful() {
		return complete && exception == null;
	}

	public synchronized T getResult() {
		if (exception != null) {
			throw new IllegalStateException(exception);
		}
		return result;
	}

	public synchronized Exception getException() {
		return exception;
	}

	public Task<T> addOnCompleteListener(OnCompleteListener<T> listener) {
		synchronized (this) {
			if (!complete) {
				listeners.add(listener);
				return this;
			}
		}
		listener.onComplete(this);
		return this;
	}

	void setResult(T value) {
		finish(value, null);
	}

	void setException(Exception e) {
		finish(null, e);
	}

	private void finish(T value, Exception e) {
		final List<OnCompleteListener<T>> toCall;
		synchronized (this) {
			result = value;
			exception = e;
			complete = true;
			toCall = new ArrayList<>(listeners);
			listeners.clear();
		}
		for (OnCompleteListener<T> l : toCall) {
			l.onComplete(this);
		}
	}
}

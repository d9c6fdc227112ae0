/*
 * Stand-in for Play services Tasks' Tasks: makes finished tasks.
 */
package com.google.android.gms.tasks;

public final class Tasks {
	private Tasks() {}

	public static <T> Task<T> forResult(T result) {
		Task<T> task = new Task<>();
		task.setResult(result);
		return task;
	}

	public static <T> Task<T> forException(Exception e) {
		Task<T> task = new Task<>();
		task.setException(e);
		return task;
	}
}

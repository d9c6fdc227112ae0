/*
 * Stand-in for Play services Tasks' OnCompleteListener (not served by any registry here).
 */
package com.google.android.gms.tasks;

public interface OnCompleteListener<T> {
	void onComplete(Task<T> task);
}

package com.jalladex.view.page.enrollment;

import android.os.AsyncTask;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.jalladex.utils.ResultCallback;

import java.util.concurrent.Future;

/**
 * Background tasks of the enrollment data cache.
 */
final class EnrollmentTasks {

	private EnrollmentTasks() {
	}

	/**
	 * Waits for a middleware request off the UI thread and hands its result (null on failure) to
	 * the callback on the UI thread; a page's {@link IAsyncCallback} is told first that the
	 * request begins.
	 */
	static final class FutureResultTask<T> extends AsyncTask<Void, Void, T> {
		@NonNull private final Future<T> future;
		@Nullable private final ResultCallback<T> callback;

		FutureResultTask(@NonNull Future<T> future, @Nullable ResultCallback<T> callback) {
			this.future = future;
			this.callback = callback;
		}

		@Override
		protected void onPreExecute() {
			// Only callbacks that also implement IAsyncCallback get onBegin, on the UI thread
			// before the wait starts.
			if (callback instanceof IAsyncCallback) {
				((IAsyncCallback<T>) callback).onBegin();
			}
		}

		@Override
		protected T doInBackground(Void... voids) {
			try {
				// Blocks this background thread; any exception, interruption included, turns into
				// a null result.
				return future.get();
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		protected void onPostExecute(T result) {
			// Runs on the UI thread; null here means the request failed.
			ResultCallback.result(callback, result);
		}
	}
}

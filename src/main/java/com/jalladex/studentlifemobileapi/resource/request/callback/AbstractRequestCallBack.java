package com.jalladex.studentlifemobileapi.resource.request.callback;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.jalladex.studentlifemobileapi.SLMAPIHTTPRequestResponse;
import com.jalladex.studentlifemobileapi.SLMAPIWebServiceCaller.SLMAPIRequestResult;
import com.jalladex.studentlifemobileapi.resource.AbstractResource;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Receives the outcome of one request to the Student Life Mobile API. The caller completes it once
 * with {@link #requestCompleted(SLMAPIRequestResult)}; the requestResult hooks then run in turn
 * (result object, then resource/status/body, then resource only) and any thread blocked in one of
 * the wait methods is released. An HTTP status of -1 means no response (no network).
 */
public abstract class AbstractRequestCallBack<R extends AbstractResource> {

	/**
	 * The first latch opens once the result is known, the second once the hooks have run.
	 */
	private final CountDownLatch resultLatch = new CountDownLatch(1);
	private final CountDownLatch doneLatch = new CountDownLatch(1);
	@Nullable private volatile SLMAPIRequestResult<R> result;
	@Nullable private AbstractRequestCallBack<R> asyncCallback;
	private final AtomicBoolean asyncDelivered = new AtomicBoolean(false);

	/** The wrappers pass their inner callback here: it receives every completed result. */
	protected void setAsyncCallback(@Nullable final AbstractRequestCallBack<R> asyncCallback) {
		this.asyncCallback = asyncCallback;
	}

	/** Makes the result available to {@link #waitAndGetResult()} before the hooks run. */
	public void setResult(@NonNull final SLMAPIRequestResult<R> result) {
		// The first result wins; a second call only counts down a latch that is already open.
		if (this.result == null) this.result = result;
		resultLatch.countDown();
	}

	/** Completes the request: stores the result, runs the hooks, then releases the waiters. */
	public void requestCompleted(@NonNull final SLMAPIRequestResult<R> result) {
		// Stored before the hooks run, so a hook calling waitAndGetResult does not block on
		// itself.
		setResult(result);
		try {
			requestResult(result);
			// The inner callback runs after this callback's own hooks.
			deliverToAsyncCallback(result);
		} finally {
			// Released in finally, so waiters are not stuck when a hook throws.
			doneLatch.countDown();
		}
	}

	/** Completes the request with the given resource, status code and response body. */
	public void requestCompleted(@Nullable final R resource, final int httpStatus, @Nullable final String responseBody) {
		requestCompleted(new SLMAPIRequestResult<R>(resource, new SLMAPIHTTPRequestResponse(httpStatus, responseBody), null));
	}

	protected void requestResult(@NonNull final SLMAPIRequestResult<R> result) {
		// A response code of -1 means no response was received.
		requestResult(result.resource, result.getHttpResponseCode(), result.rawHttpResponse.responseBody);
	}

	protected void requestResult(@Nullable final R resource, final int httpStatus, @Nullable final String responseBody) {
		requestResult(resource);
	}

	protected void requestResult(@Nullable final R resource) {
	}

	/** Blocks until the result is known and returns it (null if the thread was interrupted). */
	@Nullable
	public SLMAPIRequestResult<R> waitAndGetResult() {
		try {
			resultLatch.await();
		} catch (final InterruptedException e) {
			// Restores the interrupt flag; the result may still be null here.
			Thread.currentThread().interrupt();
		}
		return result;
	}

	/** Blocks until the hooks of this callback have run. */
	public void waitForRequestCompletion() {
		try {
			doneLatch.await();
		} catch (final InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	/** Hands the result to the async callback set by a wrapper, once; false when it had it already. */
	private boolean deliverToAsyncCallback(@NonNull final SLMAPIRequestResult<R> result) {
		// compareAndSet lets only one of requestCompleted and runAndWaitAsyncResult hand over the
		// result when both race.
		if (asyncCallback == null || !asyncDelivered.compareAndSet(false, true)) return false;
		asyncCallback.requestCompleted(result);
		return true;
	}

	/**
	 * Blocks until the async callback set by a wrapper has received the result: as soon as the
	 * result is known it is handed over on this thread (the callback executor may be this thread,
	 * waiting here), unless the callback executor has handed it over already.
	 */
	public void runAndWaitAsyncResult() {
		final SLMAPIRequestResult<R> known = waitAndGetResult();
		// When this thread delivered, the inner callback has already run synchronously. Otherwise
		// it waits for the other thread's hooks.
		if (known == null || !deliverToAsyncCallback(known)) waitForRequestCompletion();
	}
}

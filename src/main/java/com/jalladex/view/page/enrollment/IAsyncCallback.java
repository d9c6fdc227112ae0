package com.jalladex.view.page.enrollment;

import com.jalladex.utils.ResultCallback;

/**
 * Callback pair for the enrollment data requests: onBegin runs before the request, onComplete
 * receives its result.
 */
interface IAsyncCallback<T> extends ResultCallback<T> {
    void onBegin();

    void onComplete(T result);

    /** The request's result, as the enrollment data cache hands it over. */
    @Override
    default void result(T result) {
        onComplete(result);
    }
}

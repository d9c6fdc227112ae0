package com.jalladex.view.page.enrollment;

/**
 * Callback pair for the enrollment data requests: onBegin runs before the request, onComplete
 * receives its result.
 */
interface IAsyncCallback<T> {
    void onBegin();

    void onComplete(T result);
}

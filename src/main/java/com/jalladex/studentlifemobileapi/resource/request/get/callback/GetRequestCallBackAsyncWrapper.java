package com.jalladex.studentlifemobileapi.resource.request.get.callback;

import com.jalladex.studentlifemobileapi.resource.AbstractResource;

/**
 * Wraps the result of a GET request by setting the provided {@link GetRequestCallBack} of the constructor as its async callback.
 */
public final class GetRequestCallBackAsyncWrapper<R extends AbstractResource> extends GetRequestCallBack<R> {
	
	/**
	 * The given callback is stored as the async callback at construction; this wrapper adds no
	 * other behaviour of its own.
	 */
	public GetRequestCallBackAsyncWrapper(final GetRequestCallBack<R> callback) {
		setAsyncCallback(callback);
	}
}

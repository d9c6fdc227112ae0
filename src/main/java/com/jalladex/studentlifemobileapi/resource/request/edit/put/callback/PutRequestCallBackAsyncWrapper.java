package com.jalladex.studentlifemobileapi.resource.request.edit.put.callback;

import com.jalladex.studentlifemobileapi.resource.AbstractResource;

/**
 * Wraps the result of a PUT request by setting the provided {@link PutRequestCallBack} of the constructor as its async callback.
 */
public final class PutRequestCallBackAsyncWrapper<R extends AbstractResource> extends PutRequestCallBack<R> {
	
	/**
	 * The given callback is stored as the async callback at construction; this wrapper adds no
	 * other behaviour of its own.
	 */
	public PutRequestCallBackAsyncWrapper(final PutRequestCallBack<R> callback) {
		setAsyncCallback(callback);
	}
}

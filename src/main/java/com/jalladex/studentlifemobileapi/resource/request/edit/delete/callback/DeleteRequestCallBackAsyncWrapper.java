package com.jalladex.studentlifemobileapi.resource.request.edit.delete.callback;

import com.jalladex.studentlifemobileapi.resource.AbstractResource;

/**
 * Wraps the result of a DELETE request by setting the provided {@link DeleteRequestCallBack} of the constructor as its async callback.
 */
public final class DeleteRequestCallBackAsyncWrapper<R extends AbstractResource> extends DeleteRequestCallBack<R> {
	
	/**
	 * The given callback is stored as the async callback at construction; this wrapper adds no
	 * other behaviour of its own.
	 */
	public DeleteRequestCallBackAsyncWrapper(final DeleteRequestCallBack<R> callback) {
		setAsyncCallback(callback);
	}
}

package com.jalladex.studentlifemobileapi.resource.request.edit.post.callback;

import com.jalladex.studentlifemobileapi.resource.AbstractResource;

/**
 * Wraps the result of a POST request by setting the provided {@link PostRequestCallBack} of the constructor as its async callback.
 */
public final class PostRequestCallBackAsyncWrapper<R extends AbstractResource> extends PostRequestCallBack<R> {
	
	/**
	 * The given callback is stored as the async callback at construction; this wrapper adds no
	 * other behaviour of its own.
	 */
	public PostRequestCallBackAsyncWrapper(final PostRequestCallBack<R> callback) {
		setAsyncCallback(callback);
	}
}

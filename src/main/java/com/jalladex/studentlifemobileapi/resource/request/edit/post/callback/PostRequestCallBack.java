package com.jalladex.studentlifemobileapi.resource.request.edit.post.callback;

import com.jalladex.studentlifemobileapi.resource.AbstractResource;
import com.jalladex.studentlifemobileapi.resource.request.callback.AbstractRequestCallBack;

/**
 * Callback of a POST request; override one of the requestResult hooks.
 */
public class PostRequestCallBack<R extends AbstractResource> extends AbstractRequestCallBack<R> {
}

package com.jalladex.studentlifemobileapi.resource.request.get.callback;

import com.jalladex.studentlifemobileapi.resource.AbstractResource;
import com.jalladex.studentlifemobileapi.resource.request.callback.AbstractRequestCallBack;

/**
 * Callback of a GET request; override one of the requestResult hooks.
 */
public class GetRequestCallBack<R extends AbstractResource> extends AbstractRequestCallBack<R> {
}

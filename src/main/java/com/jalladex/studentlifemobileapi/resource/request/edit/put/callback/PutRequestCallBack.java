package com.jalladex.studentlifemobileapi.resource.request.edit.put.callback;

import com.jalladex.studentlifemobileapi.resource.AbstractResource;
import com.jalladex.studentlifemobileapi.resource.request.callback.AbstractRequestCallBack;

/**
 * Callback of a PUT request; override one of the requestResult hooks.
 */
public class PutRequestCallBack<R extends AbstractResource> extends AbstractRequestCallBack<R> {
}

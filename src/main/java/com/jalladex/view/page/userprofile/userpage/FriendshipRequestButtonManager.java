/*
 * Answers a friend request that another user sent to the current user. The first method fetches
 * the incoming requests from that user, then sends a PUT with the accept or decline flag for the
 * first request found. It reports true only when the PUT returns status 200, and false when no
 * request exists. The public overload wraps it and just runs a runnable when the attempt ends.
 */
package com.jalladex.view.page.userprofile.userpage;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import app.chat.AppController;
import com.jalladex.studentlifemobileapi.resource.FriendRequest;
import com.jalladex.studentlifemobileapi.resource.PlainTextResource;
import com.jalladex.studentlifemobileapi.resource.ResourcesListResource;
import com.jalladex.studentlifemobileapi.resource.request.edit.put.callback.PutRequestCallBack;
import com.jalladex.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.jalladex.utils.ResultCallback2;

public class FriendshipRequestButtonManager {
		
	static void putFriendRequestAnswer(@NonNull final AppController _controller, final int _otherUserId, 
			final boolean _accept, final @Nullable ResultCallback2<Boolean> _requestResult) {
		_controller.getWebserviceAPISubController().getFriendRequestIncoming(_otherUserId, new GetRequestCallBack<ResourcesListResource<FriendRequest>>() {

			@Override
			protected void requestResult(ResourcesListResource<FriendRequest> _friendRequestsList) {
				// A null response or an empty list reports false, and no PUT is sent.
				if (_friendRequestsList == null || _friendRequestsList.resourcesList.isEmpty()) {
					if (_requestResult != null)
						_requestResult.result(Boolean.FALSE);
					return;
				}
				// Only the first incoming request is answered, even if the list holds more than
				// one.
				int friendRequestId = _friendRequestsList.resourcesList.get(0).id;
				_controller.getWebserviceAPISubController().putFriendRequest(friendRequestId, _accept, new PutRequestCallBack<PlainTextResource>() {
					@Override
					public void requestResult(PlainTextResource _resource, int _requestResultStatusCode, String _requestResultMessage) {
						if (_requestResult != null)
							_requestResult.result(_requestResultStatusCode == 200);
					}
				});
			}
		});
		
	}
		
	static public void putFriendRequestAnswer(AppController _controller, int _otherUserId, final boolean _accept, final @Nullable Runnable _requestFinishedRunnable) {
		
		// The Boolean outcome is ignored here, so the runnable runs after both successful and
		// failed attempts.
		putFriendRequestAnswer(_controller, _otherUserId, _accept, new ResultCallback2<Boolean>() {
			@Override
			public void result(@NonNull Boolean accepted) {
				if (_requestFinishedRunnable != null)
					_requestFinishedRunnable.run();
			}
		});
	}
}

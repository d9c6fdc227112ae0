/*
 * Sync step that deletes a user event on the web service: no local event is loaded, the
 * web-service id is taken from the local id, and after success the event's local sync record is
 * removed and the cache invalidated.
 */
package com.jalladex.controller.service.schedule.sync;

import com.jalladex.controller.service.schedule.ScheduleDatabase;
import com.jalladex.studentlifemobileapi.SLMAPIBridge;
import com.jalladex.studentlifemobileapi.resource.UserEvent;
import com.jalladex.studentlifemobileapi.resource.request.edit.delete.callback.DeleteRequestCallBack;
import com.jalladex.utils.ResultCallback;

public class SyncProcedureUserEventDelete extends SyncProcedure<UserEvent, Boolean> {
	
	public SyncProcedureUserEventDelete(SLMAPIBridge wsApiBridge, ScheduleDatabase dataBase, int resourceLocalId) {
		super(wsApiBridge, dataBase, 1, resourceLocalId);
	}
	
	@Override
	protected UserEvent getResourceFromDBRun(int resourceLid) {
		return null;
	}
	
	@Override
	protected int getResourceWSID(UserEvent resource) {
		return localResourceId;
	}
	
	@Override
	protected void performCheckWSForExistingResource(UserEvent resource, ResultCallback<Boolean> resultCallback) {
		// Decides existence from a nonzero id alone, without querying the service.
		resultCallback.result(wsResourceId != 0);
	}
	
	@Override
	protected void performSyncOnWS(UserEvent mainResource, boolean existsOnWS, final ResultCallback<Boolean> resultCallback) {
		// An event absent from the service needs no delete, so success is reported at once.
		if (existsOnWS) {
			wsApiBridge.deleteUserEvent(wsResourceId, new DeleteRequestCallBack<UserEvent>(){
				
				@Override
				public void requestResult(boolean success) {
					// Failure is reported as null rather than false.
					resultCallback.result(success ? true : null);
				}
			});
		} else
			resultCallback.result(true);
	}
	
	@Override
	protected void syncFailedRun() {
	}
	
	@Override
	protected void syncSuccessRun(Boolean result, boolean existingOnWS) {
		// The sync record goes first, then the cache is cleared so later reads miss the deleted
		// event.
		dataBase.removeUserEventSyncStatusRun(localResourceId);
		dataBase.invalidateCache();
	}
	
}

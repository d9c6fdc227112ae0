package com.jalladex.controller.service.schedule.sync;

import android.support.annotation.Nullable;

import com.jalladex.controller.service.schedule.ScheduleDatabase;
import app.core.logging.Logger;
import com.jalladex.studentlifemobileapi.SLMAPIBridge;
import com.jalladex.utils.ResultCallback;
import com.jalladex.utils.GeneralUtils;

/**
 * T is the local resource type and R is the server result type. One instance runs one sync of one
 * local resource.
 */
abstract class SyncProcedure<T, R> {

	final SLMAPIBridge wsApiBridge;
	final ScheduleDatabase dataBase;
	private final int resourceType;

	final int localResourceId;

	T initialResource = null;
	int wsResourceId;

	SyncProcedure(final SLMAPIBridge wsApiBridge, final ScheduleDatabase dataBase, final int resourceType, final int localResourceId) {
		this.wsApiBridge = wsApiBridge;
		this.dataBase = dataBase;
		this.resourceType = resourceType;
		this.localResourceId = localResourceId;
	}

	private void logPrintln(final String s) {
		Logger.log(Logger.LogCategory.SCHEDULE_MANAGER, s + " " + getClass().getName());
	}

	/**
	 * Blocks the calling thread until the server round trip ends, so it must not run on the
	 * database operation queue itself or it would deadlock. Returns true only on server success.
	 */
	public boolean execAndWait() {

		final Object waitMutex = new Object();

		final boolean[] requestSuccessful = new boolean[]{false};

		logPrintln("Sync task - START - for local res id : " + localResourceId);

		// The mutex is held while the work is queued and released only inside waitOnObject, so a
		// notify cannot fire before the wait begins.
		synchronized (waitMutex) {

			dataBase.runOnDatabaseOperationQueue(new Runnable() {

				@Override
				public void run() {

					logPrintln("Sync task - getting initial res");
					initialResource = getResourceFromDBRun(localResourceId);

					wsResourceId = getResourceWSID(initialResource);
					logPrintln("Sync task - initial WS res id : " + wsResourceId);

					// The status is saved so it can be restored if either server step fails.
					final int initialSyncStatus = dataBase.getSyncStatusRun(resourceType, localResourceId);
					logPrintln("Sync task - initial sync status : " + initialSyncStatus);

					// 4: syncing
					dataBase.setSyncStatusRun(resourceType, localResourceId, 4);

					logPrintln("Sync task - checking for existing WS resource");
					performCheckWSForExistingResource(initialResource, new ResultCallback<Boolean>() {
						@Override
						public void result(@Nullable final Boolean _result) {

							dataBase.runOnDatabaseOperationQueue(new Runnable() {
								@Override
								public void run() {

									if (_result == null) {

										// Restoring the earlier status lets a later sync retry
										// this resource.
										dataBase.setSyncStatusRun(resourceType, localResourceId, initialSyncStatus);

										logPrintln("Sync task - existing WS resource query failed, aborting task");

										synchronized (waitMutex) {
											waitMutex.notifyAll();   //Wakes up the thread waiting in execAndWait
										}

										syncFailedRun();
									}
									else {

										logPrintln("Sync task - existing WS resource query result : " + _result);
										logPrintln("Sync task - starting actual sync task on WS");

										performSyncOnWS(initialResource, _result, new ResultCallback<R>() {
											@Override
											public void result(@Nullable final R syncResult) {

												dataBase.runOnDatabaseOperationQueue(new Runnable() {
													@Override
													public void run() {

														if (syncResult == null) {

															dataBase.setSyncStatusRun(resourceType, localResourceId, initialSyncStatus);

															logPrintln("Sync task - END - sync task on WS failed, aborting task");
															syncFailedRun();

															synchronized (waitMutex) {
																waitMutex.notifyAll();  //Wakes up the thread waiting in execAndWait
																return;
															}
														}

														final boolean syncStatusChanged;

														final int currentSyncStatus = dataBase.getSyncStatusRun(resourceType, localResourceId);
														// Status 4 means no local edit reset the status
														// during the request. Any other value means a newer
														// change arrived and must not be marked up to date.
														if (currentSyncStatus == 4) {
															//If the server handled our call without a schedule change happening just before the database update in our callback, we can indicate that every thing is up to date.

															logPrintln("Sync task - sync status did not change meanwhile, setting as up to date");

															// 0: up to date
															dataBase.setSyncStatusRun(resourceType, localResourceId, 0);
															syncStatusChanged = false;
														}
														else {

															logPrintln("Sync task - sync status changed meanwhile, leaving it to the changed value, will be considered in next sync task");

															syncStatusChanged = true;
														}

														logPrintln("Sync task - END - sync task successfull");

														// Set before the notify so the waiting thread reads
														// true when it wakes.
														requestSuccessful[0] = true;
														syncSuccessRun(syncResult, syncStatusChanged);

														synchronized (waitMutex) {
															waitMutex.notifyAll();   //Wakes up the thread waiting in execAndWait
														}
													}
												});
											}
										});
									}
								}
							});
						}
					});
				}
			});

			GeneralUtils.waitQuietly(waitMutex);
		}

		return requestSuccessful[0];
	}

	/**
	 * This method will be executed on db operation thread.
	 */
	protected abstract T getResourceFromDBRun(int localResourceId);

	protected abstract int getResourceWSID(T initialResource);

	/**
	 * ResultCallback result: null on query failure, otherwise whether the resource appears to exist on
	 * the server.
	 */
	protected abstract void performCheckWSForExistingResource(final T initialResource, final ResultCallback<Boolean> callback);

	/*
	 * Must call callback with a null result if sync failed on WS.
	 */
	protected abstract void performSyncOnWS(final T initialResource, boolean wsResourceSeemsToExist, final ResultCallback<R> callback);

	/**
	 * This method will be executed on db operation thread.
	 */
	protected abstract void syncSuccessRun(final R responseResource, final boolean syncStatusChangedWhileExecutingRequest);

	/**
	 * This method will be executed on db operation thread.
	 */
	protected abstract void syncFailedRun();


}

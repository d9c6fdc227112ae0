/*
 * Callback interface for connection and current-user session events: service errors with a code
 * and value, network failures, session changes and account conditions.
 */
package com.jalladex.controller.service.session.listeners;

public interface SessionManagerListener {
	
	//Connection state
	public void onServiceError(int errorCode, Object returnedValue);
	public void onConnectionStateChanged();
	public void onNetworkError();
	//Current user events
	public void onSessionChanged();
	public void onSessionStateChanged(boolean isOnGoing);
	public void onUnverifiedUser();
	public void onRestricted();
	public void onProfileEditRequired();
}

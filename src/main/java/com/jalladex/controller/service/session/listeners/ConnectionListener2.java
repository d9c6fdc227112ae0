/*
 * Gives empty bodies for its eight SessionManagerListener overrides, so a subclass overrides only
 * the session events it handles.
 */
package com.jalladex.controller.service.session.listeners;

public class ConnectionListener2 implements SessionManagerListener {
	
	@Override
	public void onServiceError(int errorCode, Object returnedValue) {
	}
	
	@Override
	public void onConnectionStateChanged() {
	}
	
	@Override
	public void onSessionChanged() {
	}
	
	@Override
	public void onSessionStateChanged(boolean isOnGoing) {
	}
	
	@Override
	public void onNetworkError() {
	}
	
	@Override
	public void onUnverifiedUser() {
	}
	
	@Override
	public void onRestricted() {
	}
	
	@Override
	public void onProfileEditRequired() {
	}
}

/*
 * Works as a broadcaster that is itself a SessionManagerListener. Each of its eight callbacks
 * loops over getListeners and forwards the call, with the same arguments, to each listener in that
 * order. An exception thrown by one listener stops the loop, so later listeners miss that event.
 */
package com.jalladex.controller.service.session.listeners;

import com.jalladex.utils.EventFireer;

public class SessionManagerFireer extends EventFireer<SessionManagerListener> implements SessionManagerListener {
	
	/**
	 * Holds no state of its own; the listeners come from getListeners.
	 */
	public SessionManagerFireer() {
	}
	
	@Override
	public void onServiceError(int errorCode, Object returnedValue) {
		// Every listener receives the same errorCode and the same returnedValue object.
		for (SessionManagerListener listener : getListeners())
			listener.onServiceError(errorCode, returnedValue);
	}
	
	@Override
	public void onConnectionStateChanged() {
		for (SessionManagerListener listener : getListeners())
			listener.onConnectionStateChanged();
	}
	
	@Override
	public void onSessionChanged() {
		for (SessionManagerListener listener : getListeners())
			listener.onSessionChanged();
	}
	
	@Override
	public void onSessionStateChanged(boolean isOnGoing) {
		// The isOnGoing flag is forwarded unchanged to each listener.
		for (SessionManagerListener listener : getListeners())
			listener.onSessionStateChanged(isOnGoing);
	}
	
	@Override
	public void onNetworkError() {
		for (SessionManagerListener listener : getListeners())
			listener.onNetworkError();
	}
	
	@Override
	public void onUnverifiedUser() {
		for (SessionManagerListener listener : getListeners())
			listener.onUnverifiedUser();
	}
	
	@Override
	public void onRestricted() {
		for (SessionManagerListener listener : getListeners())
			listener.onRestricted();
	}
	
	@Override
	public void onProfileEditRequired() {
		// Forwarded with no arguments, like the other argument-free callbacks.
		for (SessionManagerListener listener : getListeners())
			listener.onProfileEditRequired();
	}
}

package com.jalladex.controller.service.session.listener;

/**
 * Empty implementation of every callback, so a listener can override only the events it needs.
 */
public class RESessionManagerAdapter implements RESessionManagerListener {
	
	@Override
	public void connectionErrorOccurred(int errorCode, Object returnedValue) {
	}
	
	@Override
	public void connectionStateChanged() {
	}
	
	@Override
	public void currentUserChanged() {
	}
	
	@Override
	public void currentUserModificationOnGoing(boolean isOnGoing) {
	}
	
	@Override
	public void networkErrorOccurred() {
	}
	
	@Override
	public void userVerifyErrorOccurred() {
	}
}

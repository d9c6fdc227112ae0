package com.jalladex.controller.service.session.listener;

/**
 * Session callbacks, grouped into connection state events and current user events.
 */
public interface RESessionManagerListener {
	
	//Connection state
	public void connectionErrorOccurred(int errorCode, Object returnedValue);
	public void connectionStateChanged();
	public void networkErrorOccurred();
	//Current user events
	public void currentUserChanged();
	/**
	 * Called with true when a change to the current user starts and with false when it ends.
	 */
	public void currentUserModificationOnGoing(boolean isOnGoing);
	public void userVerifyErrorOccurred();
}

package com.jalladex.controller.service.session.listener;

import com.jalladex.utils.EventFireer;

/**
 * Forwards each session event to every registered listener, in the order getListeners returns
 * them.
 */
public class RESessionManagerFireer extends EventFireer<RESessionManagerListener> implements RESessionManagerListener {
	
	public RESessionManagerFireer() {
	}
	
	@Override
	public void connectionErrorOccurred(int errorCode, Object returnedValue) {
		// All the methods below loop the same way; one listener that throws stops delivery to the
		// listeners after it.
		for (RESessionManagerListener listener : getListeners())
			listener.connectionErrorOccurred(errorCode, returnedValue);
	}
	
	@Override
	public void connectionStateChanged() {
		for (RESessionManagerListener listener : getListeners())
			listener.connectionStateChanged();
	}
	
	@Override
	public void currentUserChanged() {
		for (RESessionManagerListener listener : getListeners())
			listener.currentUserChanged();
	}
	
	@Override
	public void currentUserModificationOnGoing(boolean isOnGoing) {
		for (RESessionManagerListener listener : getListeners())
			listener.currentUserModificationOnGoing(isOnGoing);
	}
	
	@Override
	public void networkErrorOccurred() {
		for (RESessionManagerListener listener : getListeners())
			listener.networkErrorOccurred();
	}
	
	@Override
	public void userVerifyErrorOccurred() {
		for (RESessionManagerListener listener : getListeners())
			listener.userVerifyErrorOccurred();
	}
}

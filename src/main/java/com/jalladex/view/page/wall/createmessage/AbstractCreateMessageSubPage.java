/*
 * Gives full screen sub pages a composer whose AbstractCreateMessageUIHandler is built in
 * initComponents over the sub page layout. The handler drives the validate button's enabled state,
 * and the validate button triggers the handler's send action. A successful send closes the sub
 * page and then calls the onPostPublished hook. Subclasses supply the blocking request through
 * shareButtonActionBlocking.
 */
package com.jalladex.view.page.wall.createmessage;

import android.view.View;

import com.jalladex.R;
import com.jalladex.androidutils.view.listeners.ClickCallback;
import com.jalladex.view.MainViewController;
import com.jalladex.view.page.SubPage;
import com.jalladex.view.uicomponents.PicturesUploadsView;

/**
 * Base full screen sub page for writing a new wall message or editing an existing one.
 */
public abstract class AbstractCreateMessageSubPage extends SubPage {
	
	private AbstractCreateMessageUIHandler createMessageUIHandler;
	
	protected AbstractCreateMessageSubPage(MainViewController mainView) {
		super(mainView);
	}

	@Override
	public boolean isFullScreen() {
		return true;
	}
	
	@Override
	public int getLayoutID() {
		return R.layout.subpage_new_message_with_back;
	}
	
	@Override
	protected void initComponents(View parentView) {
		// The handler constructor already calls controlsEnabledChanged before this assignment
		// finishes, so the validate button is set from inside the constructor. If the app
		// configuration is missing, the constructor closes this sub page instead.
		createMessageUIHandler = new AbstractCreateMessageUIHandler(controller, this, parentView, new AbstractCreateMessageUIHandler.CreateMessageUIHandlerUIParams(
				R.id.new_message_pictures_upload_view, 
				R.id.new_message_textfield, 
				new PicturesUploadsView.ViewOptions())) {
			@Override
			protected int shareButtonActionBlocking() {
				return AbstractCreateMessageSubPage.this.shareButtonActionBlocking();
			}
			@Override
			protected void controlsEnabledChanged(boolean addImageEnabled, boolean sendingEnabled) {
				setValidateButtonEnabled(sendingEnabled);
			}
			@Override
			protected void sendingSuccessfull() {
				closeSubPage();
				AbstractCreateMessageSubPage.this.onPostPublished();
			}
		};
	}
	
	/**
	 * Empty hook for subclasses, called after a successful send and after the sub page has been
	 * closed.
	 */
	protected void onPostPublished() {}
	
	/**
	 * Runs the action to send a message to the server (blocking mode)
	 * @return the response code of the request
	 */
	protected abstract int shareButtonActionBlocking();

	@Override
	protected final void actionValidateButton(ClickCallback callback) {
		// The handler field is null until initComponents has run. These null checks make clicks
		// and lifecycle calls before then do nothing.
		if (createMessageUIHandler == null) return;
		createMessageUIHandler.actionSendButton(callback);
	}
	
	protected AbstractCreateMessageUIHandler getCreateMessageUIHandler() { return createMessageUIHandler; }
	
	@Override
	public void viewAdded() {
		super.viewAdded();
		if (createMessageUIHandler == null) return;
		createMessageUIHandler.viewAdded();
	}
	
	@Override
	public void viewRemoved() {
		super.viewRemoved();
		if (createMessageUIHandler == null) return;
		createMessageUIHandler.viewRemoved();
	}
}

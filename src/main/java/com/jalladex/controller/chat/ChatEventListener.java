package com.jalladex.controller.chat;

import com.jalladex.controller.chat.message.MessageBlocked;
import com.jalladex.controller.chat.message.MessageDeliveryReceipt;
import com.jalladex.controller.chat.message.MessageReadReceipt;
import com.jalladex.controller.chat.message.RegularChatMessage;
import com.jalladex.controller.chat.message.UserComposing;
import com.jalladex.controller.chat.message.UserStoppedComposing;

/**
 * Callbacks for incoming chat traffic; each message type read by
 * SmackProviderManagerBridge.readMessage has its own method here.
 */
public interface ChatEventListener {
	/**
	 * Reports the new connection state as a boolean rather than an event object.
	 */
	public void connectionStateChanged(boolean newState);
	public void regularChatMessageReceived(RegularChatMessage msg);
	
	public void messageDeliveryReceiptReceived(MessageDeliveryReceipt msg);
	public void messageReadReceiptReceived(MessageReadReceipt msg);
	
	public void messageBlockedMessageReceived(MessageBlocked msg);
	
	public void userComposingMessageReceived(UserComposing msg);
	public void userStoppedComposingMessageReceived(UserStoppedComposing msg);
}

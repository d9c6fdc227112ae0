package com.jalladex.controller.chat;

import com.jalladex.controller.chat.message.MessageBlocked;
import com.jalladex.controller.chat.message.MessageDeliveryReceipt;
import com.jalladex.controller.chat.message.MessageReadReceipt;
import com.jalladex.controller.chat.message.RegularChatMessage;
import com.jalladex.controller.chat.message.UserComposing;
import com.jalladex.controller.chat.message.UserStoppedComposing;

/**
 * Empty implementation of every callback, so a listener can extend this and override only the
 * events it cares about.
 */
public class ChatEventAdapter implements ChatEventListener {

	/**
	 * Each method here does nothing on purpose; adding behaviour would change every subclass that
	 * does not override it.
	 */
	@Override public void connectionStateChanged(boolean newState){}
	@Override public void regularChatMessageReceived(RegularChatMessage message){}
	@Override public void messageDeliveryReceiptReceived(MessageDeliveryReceipt msg){}
	@Override public void messageReadReceiptReceived(MessageReadReceipt msg){}
	@Override public void userComposingMessageReceived(UserComposing msg){}
	@Override public void userStoppedComposingMessageReceived(UserStoppedComposing msg) {}
	@Override public void messageBlockedMessageReceived(MessageBlocked msg){}
}

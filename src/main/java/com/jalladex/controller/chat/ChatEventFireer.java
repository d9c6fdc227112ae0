package com.jalladex.controller.chat;

import com.jalladex.controller.chat.message.MessageBlocked;
import com.jalladex.controller.chat.message.MessageDeliveryReceipt;
import com.jalladex.controller.chat.message.MessageReadReceipt;
import com.jalladex.controller.chat.message.RegularChatMessage;
import com.jalladex.controller.chat.message.UserComposing;
import com.jalladex.controller.chat.message.UserStoppedComposing;
import com.jalladex.utils.EventFireer;

/**
 * Acts as a single listener that forwards each event, unchanged, to all registered listeners in
 * the order getListeners returns them.
 */
public class ChatEventFireer extends EventFireer<ChatEventListener> implements ChatEventListener {

	/**
	 * Every method follows the same loop; a listener that throws stops delivery to the listeners
	 * after it.
	 */
	@Override
	public void connectionStateChanged(boolean newState) {
		for (ChatEventListener l : getListeners()) {
			l.connectionStateChanged(newState);
		}
	}

	@Override
	public void regularChatMessageReceived(RegularChatMessage message) {
		for (ChatEventListener l : getListeners()) {
			l.regularChatMessageReceived(message);
		}
	}

	@Override
	public void messageDeliveryReceiptReceived(MessageDeliveryReceipt msg) {
		for (ChatEventListener l : getListeners()) {
			l.messageDeliveryReceiptReceived(msg);
		}
	}

	@Override
	public void messageReadReceiptReceived(MessageReadReceipt msg) {
		for (ChatEventListener l : getListeners()) {
			l.messageReadReceiptReceived(msg);
		}
	}

	@Override
	public void messageBlockedMessageReceived(MessageBlocked msg) {
		for (ChatEventListener l : getListeners()) {
			l.messageBlockedMessageReceived(msg);
		}
	}

	@Override
	public void userComposingMessageReceived(UserComposing msg) {
		for (ChatEventListener l : getListeners()) {
			l.userComposingMessageReceived(msg);
		}
	}
	
	@Override
	public void userStoppedComposingMessageReceived(UserStoppedComposing msg) {
		for (ChatEventListener l : getListeners()) {
			l.userStoppedComposingMessageReceived(msg);
		}
	}

}

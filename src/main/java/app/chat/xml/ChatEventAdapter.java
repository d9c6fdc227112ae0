/*
 * Gives every ChatEventListener callback an empty body, so a subclass can override only the events
 * it needs while all other events are dropped.
 */
package app.chat.xml;

import app.chat.xml.messages.BlockedMessage;
import app.chat.xml.messages.ReceivedMessage;
import app.chat.xml.messages.ReadMessage;
import app.chat.xml.messages.BodyMessage;
import app.chat.xml.messages.ComposingMessage;
import app.chat.xml.messages.PausedMessage;

public class ChatEventAdapter implements ChatEventListener {

	/**
	 * Each method ignores its argument, null included, and neither stores nor forwards anything.
	 */
	@Override public void connectionStateChanged(boolean newState){}
	@Override public void regularChatMessageReceived(BodyMessage message){}
	@Override public void messageDeliveryReceiptReceived(ReceivedMessage msg){}
	@Override public void messageReadReceiptReceived(ReadMessage msg){}
	@Override public void userComposingMessageReceived(ComposingMessage msg){}
	@Override public void userStoppedComposingMessageReceived(PausedMessage msg) {}
	@Override public void messageBlockedMessageReceived(BlockedMessage msg){}
}

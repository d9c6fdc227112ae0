/*
 * Declares the receiver of chat events: one callback for a change in connection state, plus one
 * callback for each parsed message kind, covering regular messages, receipts, blocking and
 * composing or paused notices.
 */
package app.chat.xml;

import app.chat.xml.messages.BlockedMessage;
import app.chat.xml.messages.ReceivedMessage;
import app.chat.xml.messages.ReadMessage;
import app.chat.xml.messages.BodyMessage;
import app.chat.xml.messages.ComposingMessage;
import app.chat.xml.messages.PausedMessage;

/**
 * Callbacks for incoming chat traffic; each message type read by
 * MessageParser.parseMessage has its own method here.
 */
public interface ChatEventListener {
	public void connectionStateChanged(boolean newState);
	public void regularChatMessageReceived(BodyMessage msg);
	
	/**
	 * Delivery and read receipts arrive as separate types, so an implementation that handles both
	 * must implement both methods.
	 */
	public void messageDeliveryReceiptReceived(ReceivedMessage msg);
	public void messageReadReceiptReceived(ReadMessage msg);
	
	public void messageBlockedMessageReceived(BlockedMessage msg);
	
	public void userComposingMessageReceived(ComposingMessage msg);
	public void userStoppedComposingMessageReceived(PausedMessage msg);
}

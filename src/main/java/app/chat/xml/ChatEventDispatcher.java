/*
 * Fans chat events out to ChatEventListener objects. setConnected reports the connection state,
 * and each dispatch overload maps one message class to one listener callback, chosen by the
 * argument's declared type at compile time. Listeners run in turn on the caller's thread, and one
 * that throws stops the rest. Message objects are passed to every listener by reference, as given.
 */
package app.chat.xml;

import app.chat.xml.messages.BlockedMessage;
import app.chat.xml.messages.ReceivedMessage;
import app.chat.xml.messages.ReadMessage;
import app.chat.xml.messages.BodyMessage;
import app.chat.xml.messages.ComposingMessage;
import app.chat.xml.messages.PausedMessage;
import com.jalladex.utils.EventFireer;

public class ChatEventDispatcher extends EventFireer<ChatEventListener> {

	public void setConnected(boolean newState) {
		for (ChatEventListener l : getListeners()) {
			l.connectionStateChanged(newState);
		}
	}

	public void dispatch(BodyMessage message) {
		for (ChatEventListener l : getListeners()) {
			l.regularChatMessageReceived(message);
		}
	}

	public void dispatch(ReceivedMessage msg) {
		for (ChatEventListener l : getListeners()) {
			l.messageDeliveryReceiptReceived(msg);
		}
	}

	public void dispatch(ReadMessage msg) {
		for (ChatEventListener l : getListeners()) {
			l.messageReadReceiptReceived(msg);
		}
	}

	public void dispatch(BlockedMessage msg) {
		for (ChatEventListener l : getListeners()) {
			l.messageBlockedMessageReceived(msg);
		}
	}

	public void dispatch(ComposingMessage msg) {
		for (ChatEventListener l : getListeners()) {
			l.userComposingMessageReceived(msg);
		}
	}
	
	/**
	 * Paused pairs with Composing above: starting and stopping typing arrive as two separate
	 * events.
	 */
	public void dispatch(PausedMessage msg) {
		for (ChatEventListener l : getListeners()) {
			l.userStoppedComposingMessageReceived(msg);
		}
	}

}

/*
 * Adds nothing to ChatMessage; its type alone selects the stopped-composing dispatch.
 */
package app.chat.xml.messages;

public class PausedMessage extends ChatMessage {

	public PausedMessage(String to, String from, String id) {
		super(to, from, id);
	}

}

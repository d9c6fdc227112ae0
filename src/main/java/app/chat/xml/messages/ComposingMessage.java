/*
 * Adds nothing to ChatMessage; its type alone selects the composing dispatch.
 */
package app.chat.xml.messages;

public class ComposingMessage extends ChatMessage {

	public ComposingMessage(String to, String from, String id) {
		super(to, from, id);
	}

}

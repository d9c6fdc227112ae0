/*
 * Chat message that adds a final long received value and a uniqueId; the inherited toString prints
 * only these two fields.
 */
package app.chat.xml.messages;

public class ReceivedMessage extends ChatMessage {

	public final long received;
	public final String uniqueId;

	public ReceivedMessage(String to, String from, String id, long received, String uniqueId) {
		super(to, from, id);
		this.received = received;
		this.uniqueId = uniqueId;
	}

}

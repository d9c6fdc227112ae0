/*
 * Chat message that adds a final long read value and a uniqueId; the inherited toString prints
 * only these two fields.
 */
package app.chat.xml.messages;

public class ReadMessage extends ChatMessage {

	public final long read;
	public final String uniqueId;

	public ReadMessage(String to, String from, String id, long read, String uniqueId) {
		super(to, from, id);
		this.read = read;
		this.uniqueId = uniqueId;
	}

}

/*
 * Chat message that adds a final long blocked value and a uniqueId; the inherited toString prints
 * only these two fields.
 */
package app.chat.xml.messages;

public class BlockedMessage extends ChatMessage {

	public final long blocked;
	public final String uniqueId;

	public BlockedMessage(String to, String from, String id, long blocked, String uniqueId) {
		super(to, from, id);
		this.blocked = blocked;
		this.uniqueId = uniqueId;
	}

}

/*
 * Chat message that adds final body and image strings; the inherited toString prints only these
 * two fields.
 */
package app.chat.xml.messages;

public class BodyMessage extends ChatMessage {
	
	public final String body;
	public final String image;

	public BodyMessage(String to, String from, String id, String body, String image) {
		super(to, from, id);
		this.body = body;
		this.image = image;
	}

}

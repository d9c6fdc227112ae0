package com.jalladex.controller.chat.message;

/**
 * Read receipt; read is a long time value paired with its own uniqueId.
 */
public class MessageReadReceipt extends AbstractChatMessage {

	public final long read;
	public final String uniqueId;

	public MessageReadReceipt(String to, String from, String id, long read, String uniqueId) {
		super(to, from, id);
		this.read = read;
		this.uniqueId = uniqueId;
	}

}

package com.jalladex.controller.chat.message;

/**
 * Chat event carrying a block timestamp plus its own uniqueId besides the base id.
 */
public class MessageBlocked extends AbstractChatMessage {

	public final long blocked;
	public final String uniqueId;

	public MessageBlocked(String to, String from, String id, long blocked, String uniqueId) {
		super(to, from, id);
		this.blocked = blocked;
		this.uniqueId = uniqueId;
	}

}

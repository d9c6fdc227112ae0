package com.jalladex.controller.chat.message;

/**
 * Chat message carrying text body and image; either field may be passed null.
 */
public class RegularChatMessage extends AbstractChatMessage {
	
	public final String body;
	public final String image;

	public RegularChatMessage(String to, String from, String id, String body, String image) {
		super(to, from, id);
		this.body = body;
		this.image = image;
	}

}

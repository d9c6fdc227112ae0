package com.jalladex.controller.chat.message;

/**
 * Typing indicator with no payload beyond to, from and id.
 */
public class UserComposing extends AbstractChatMessage {

	public UserComposing(String to, String from, String id) {
		super(to, from, id);
	}

}

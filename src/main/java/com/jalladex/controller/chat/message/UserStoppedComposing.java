package com.jalladex.controller.chat.message;

/**
 * Stop-typing indicator with no payload beyond to, from and id.
 */
public class UserStoppedComposing extends AbstractChatMessage {

	public UserStoppedComposing(String to, String from, String id) {
		super(to, from, id);
	}

}

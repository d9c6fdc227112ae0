package com.jalladex.controller.chat.message;

/**
 * Delivery receipt; received is a long time value and uniqueId is kept apart from id.
 */
public class MessageDeliveryReceipt extends AbstractChatMessage {

	public final long received;
	public final String uniqueId;

	public MessageDeliveryReceipt(String to, String from, String id, long received, String uniqueId) {
		super(to, from, id);
		this.received = received;
		this.uniqueId = uniqueId;
	}

}

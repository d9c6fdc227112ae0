/*
 * Reads one store announcement from a JSON object, copying id, send time, title and message by key
 * after the parent constructor has seen the object.
 */
package com.jalladex.studentlifemobileapi.resource;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An announcement (news article) of a store.
 */
public class StoreAnnouncement extends AbstractResource {

	public int id;
	public long sent_time;
	public String title;
	public String message;

	public StoreAnnouncement(JSONObject obj) throws JSONException {
		super(obj);
		id = optInt(obj, "id", 0);
		sent_time = optLong(obj, "sent_time", 0);
		title = optString(obj, "title");
		message = optString(obj, "message");
	}

}

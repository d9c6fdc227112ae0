/*
 * Reads a channel's id, name and description from JSON. It also reads a nested membership object,
 * built by ChannelMembershipData's own reader, that holds the user's membership state.
 */
package com.jalladex.studentlifemobileapi.resource;

import androidx.annotation.Nullable;

import com.jalladex.studentlifemobileapi.resource.subresource.ChannelMembershipData;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A community channel, with the user's membership state.
 */
public class Channel extends AbstractResource {

	public int id;
	@Nullable
	public String name;
	@Nullable
	public String description;
	@Nullable
	public ChannelMembershipData membership_data;

	public Channel(JSONObject obj) throws JSONException {
		super(obj);
		id = optInt(obj, "id", 0);
		name = optString(obj, "name");
		description = optString(obj, "description");
		membership_data = optResource(ChannelMembershipData.class, obj, "membership_data");
	}

}

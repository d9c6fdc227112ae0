/*
 * Reads the current user's standing in one channel from JSON.
 */
package com.jalladex.studentlifemobileapi.resource.subresource;

import com.jalladex.studentlifemobileapi.resource.AbstractResource;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The user's role and pending request in a channel (-1 when none).
 */
public class ChannelMembershipData extends AbstractResource.AbstractSubResource {

	public int role_type; // -1 when absent
	public boolean can_join_without_approval;
	public int pending_membership_request_id; // -1 when absent
	public int pending_membership_request_type; // -1 when absent

	public ChannelMembershipData(JSONObject obj) throws JSONException {
		super(obj);
		// Missing ints fall back to -1 and a missing can_join_without_approval to false, so code
		// that checks for a role or a pending request must test against -1.
		role_type = optInt(obj, "role_type", -1);
		can_join_without_approval = optBool(obj, "can_join_without_approval", false);
		pending_membership_request_id = optInt(obj, "pending_membership_request_id", -1);
		pending_membership_request_type = optInt(obj, "pending_membership_request_type", -1);
	}

}

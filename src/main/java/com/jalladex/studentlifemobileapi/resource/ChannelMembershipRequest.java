/*
 * Reads a membership request's id, passing 0 as its default, along with the nested info of the
 * member who created the request, built by CommunityMemberInfo's reader.
 */
package com.jalladex.studentlifemobileapi.resource;

import androidx.annotation.Nullable;

import com.jalladex.studentlifemobileapi.resource.subresource.CommunityMemberInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An invitation to (or request for) channel membership.
 */
public class ChannelMembershipRequest extends AbstractResource {

	public int id;
	@Nullable
	public CommunityMemberInfo creator_info;

	public ChannelMembershipRequest(JSONObject obj) throws JSONException {
		super(obj);
		id = optInt(obj, "id", 0);
		creator_info = optResource(CommunityMemberInfo.class, obj, "creator_info");
	}

}

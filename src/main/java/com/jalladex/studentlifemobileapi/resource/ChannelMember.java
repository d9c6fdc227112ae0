/*
 * Wraps one channel member; the only data kept is the nested member info, built from the
 * "member_info" object by CommunityMemberInfo's reader.
 */
package com.jalladex.studentlifemobileapi.resource;

import androidx.annotation.Nullable;

import com.jalladex.studentlifemobileapi.resource.subresource.CommunityMemberInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A member of a channel.
 */
public class ChannelMember extends AbstractResource {

	@Nullable
	public CommunityMemberInfo member_info;

	public ChannelMember(JSONObject obj) throws JSONException {
		super(obj);
		member_info = optResource(CommunityMemberInfo.class, obj, "member_info");
	}

}

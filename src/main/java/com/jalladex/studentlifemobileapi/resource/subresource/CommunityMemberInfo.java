/*
 * Reads the id, name and picture URLs of a community member from JSON and exposes the id through
 * CommunityMemberInterface.
 */
package com.jalladex.studentlifemobileapi.resource.subresource;

import androidx.annotation.Nullable;

import com.jalladex.studentlifemobileapi.resource.AbstractResource;
import com.jalladex.studentlifemobileapi.resource.CommunityMemberInterface;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Name and picture of a community member (user or organisation).
 */
public class CommunityMemberInfo extends AbstractResource.AbstractSubResource implements CommunityMemberInterface {

	public int id;
	@Nullable
	public String name;
	@Nullable
	public String image_url;
	@Nullable
	public String image_thumb_url;

	public CommunityMemberInfo(JSONObject obj) throws JSONException {
		super(obj);
		// A missing id reads as 0, which getId then returns; the name and both image URLs are
		// nullable.
		id = optInt(obj, "id", 0);
		name = optString(obj, "name");
		image_url = optString(obj, "image_url");
		image_thumb_url = optString(obj, "image_thumb_url");
	}

	@Override
	public int getId() {
		return id;
	}

}

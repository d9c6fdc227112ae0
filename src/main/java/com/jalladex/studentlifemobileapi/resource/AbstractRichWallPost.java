package com.jalladex.studentlifemobileapi.resource;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.jalladex.studentlifemobileapi.resource.subresource.MetadataInformation;
import com.jalladex.studentlifemobileapi.resource.subresource.WallImage;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Images, likes, metadata and moderation state shared by wall threads and comments (not replies).
 */
public abstract class AbstractRichWallPost extends AbstractWallUserPost {

	public boolean has_image;
	@NonNull
	public List<WallImage> image_list;
	public boolean is_hidden;
	public int likes;
	public int user_like; // -1 when absent
	@NonNull
	public List<MetadataInformation> metadata;
	@Nullable
	public JSONObject related_cc_admin_data;

	protected AbstractRichWallPost(JSONObject obj) throws JSONException {
		super(obj);
		// Read as sent; it is not derived from image_list.
		has_image = optBool(obj, "has_image", false);
		image_list = optResourceList(WallImage.class, obj, "image_list");
		is_hidden = optBool(obj, "is_hidden", false);
		likes = optInt(obj, "likes", 0);
		user_like = optInt(obj, "user_like", -1);
		metadata = optResourceList(MetadataInformation.class, obj, "metadata");
		related_cc_admin_data = optJSONObject(obj, "related_cc_admin_data");
	}

	/** A local placeholder for a post being sent (no images, not liked). */
	protected AbstractRichWallPost(int userId, @Nullable String displayName) {
		super(userId, displayName);
		// Set here so the @NonNull lists are non-null; the JSON constructor gets the same from
		// optResourceList().
		this.image_list = new ArrayList<WallImage>();
		this.metadata = new ArrayList<MetadataInformation>();
		// -1 matches the value used when user_like is absent from the JSON, so the placeholder
		// reads as not liked.
		this.user_like = -1;
	}

	/** The author is linked to a community admin account. */
	public boolean hasAuthorCCUserBadge() {
		return related_cc_admin_data != null;
	}

}

/*
 * Extends the shared event fields with thumbnails, the hosting store and metadata. Each image
 * getter prefers its own URL and falls back to the other one when its own is null or empty.
 */
package com.jalladex.studentlifemobileapi.resource;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.jalladex.studentlifemobileapi.resource.subresource.MetadataInformation;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A campus event (times in epoch seconds).
 */
public class Event extends AbstractEvent {

	@Nullable
	public String image_thumb_url;
	@Nullable
	public String host_image_thumb_url;
	public int store_id;
	@Nullable
	public String store_name;
	@NonNull
	public List<MetadataInformation> metadata;
	@Nullable
	public MetadataInformation virtual_location_metadata;

	public Event(JSONObject obj) throws JSONException {
		super(obj);
		image_thumb_url = optString(obj, "image_thumb_url");
		host_image_thumb_url = optString(obj, "host_image_thumb_url");
		store_id = optInt(obj, "store_id", 0);
		store_name = optString(obj, "store_name");
		metadata = optResourceList(MetadataInformation.class, obj, "metadata");
		virtual_location_metadata = optResource(MetadataInformation.class, obj, "virtual_location_metadata");
	}

	/** The full image, else the thumbnail. */
	@Nullable
	public String getImageUrl() {
		// For example, image_url "" with image_thumb_url "t.png" gives "t.png". When both are null
		// the result is null.
		return image_url != null && !image_url.isEmpty() ? image_url : image_thumb_url;
	}

	@Nullable
	public String getHostThumbImageUrl() {
		return host_image_thumb_url;
	}

	@Override
	public String getThumbImageUrl() {
		// This mirrors getImageUrl, so lists using EventInterface get the thumbnail first and the
		// full image only when no thumbnail is set.
		return image_thumb_url != null && !image_thumb_url.isEmpty() ? image_thumb_url : image_url;
	}

}

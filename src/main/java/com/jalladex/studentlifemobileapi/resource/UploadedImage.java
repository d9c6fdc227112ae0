/*
 * Holds the full and thumbnail URLs of an uploaded image, read from a JSON object or set directly
 * by the second constructor.
 */
package com.jalladex.studentlifemobileapi.resource;

import androidx.annotation.Nullable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An image uploaded by the user.
 */
public class UploadedImage extends AbstractResource {

	@Nullable
	public String image_url;
	@Nullable
	public String image_thumb_url;

	public UploadedImage(JSONObject obj) throws JSONException {
		super(obj);
		image_url = optString(obj, "image_url");
		image_thumb_url = optString(obj, "image_thumb_url");
	}

	/**
	 * Builds an image without any JSON, through the no-argument parent constructor, storing both
	 * URLs as given.
	 */
	public UploadedImage(@Nullable String imageUrl, @Nullable String imageThumbUrl) {
		super();
		this.image_url = imageUrl;
		this.image_thumb_url = imageThumbUrl;
	}

}

/*
 * Reads one wall post image as a full URL and a thumbnail URL, and offers static helpers that pick
 * URLs from a list of images. The thumbnail helpers share getThumbOrFullUrl, which falls back to
 * the full URL when the thumbnail is null or empty.
 */
package com.jalladex.studentlifemobileapi.resource.subresource;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.jalladex.studentlifemobileapi.resource.AbstractResource;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An image of a wall post.
 */
public class WallImage extends AbstractResource.AbstractSubResource {

	@Nullable
	public String image_url;
	@Nullable
	public String image_thumb_url;

	public WallImage(JSONObject obj) throws JSONException {
		super(obj);
		image_url = optString(obj, "image_url");
		image_thumb_url = optString(obj, "image_thumb_url");
	}

	/** True when the list holds more than one image. */
	public static boolean hasMultiImages(@Nullable List<WallImage> images) {
		return images != null && images.size() > 1;
	}

	/** Thumbnail of the first image (its full URL when it has no thumbnail), or null. */
	@Nullable
	public static String getImageThumbUrl(@Nullable List<WallImage> images) {
		// Only the first entry is looked at, so a null first image gives null even when later
		// images exist.
		if (images == null || images.isEmpty() || images.get(0) == null) return null;
		return images.get(0).getThumbOrFullUrl();
	}

	/** Full URL of the first image, or null. */
	@Nullable
	public static String getImageUrl(@Nullable List<WallImage> images) {
		if (images == null || images.isEmpty() || images.get(0) == null) return null;
		return images.get(0).image_url;
	}

	@NonNull
	public static List<String> getImagesThumbUrl(@Nullable List<WallImage> images) {
		// Null entries are skipped, so the result can be shorter than the input; for images (thumb
		// empty, url a), null, (thumb t, url b) it is [a, t].
		List<String> result = new ArrayList<String>();
		if (images != null) {
			for (WallImage image : images) {
				if (image != null) result.add(image.getThumbOrFullUrl());
			}
		}
		return result;
	}

	@NonNull
	public static List<String> getImagesUrl(@Nullable List<WallImage> images) {
		// Also skips null entries, so indices need not match the input list; an image whose
		// image_url is null still adds a null.
		List<String> result = new ArrayList<String>();
		if (images != null) {
			for (WallImage image : images) {
				if (image != null) result.add(image.image_url);
			}
		}
		return result;
	}

	@Nullable
	private String getThumbOrFullUrl() {
		return image_thumb_url == null || image_thumb_url.isEmpty() ? image_url : image_thumb_url;
	}

}

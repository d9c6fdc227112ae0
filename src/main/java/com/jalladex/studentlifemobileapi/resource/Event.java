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
public class Event extends AbstractResourceWithLocation implements EventInterface {

	public int id;
	@Nullable
	public String title;
	@Nullable
	public String description;
	public long start;
	public long end;
	public boolean is_all_day;
	@Nullable
	public String image_url;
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
	public long check_out_time_epoch; // -1 when absent
	public int rating_scale_maximum; // -1 when absent
	public int user_rating_percent; // -1 when absent
	@Nullable
	public String user_feedback_text;
	@Nullable
	public String custom_basic_feedback_label;

	public Event(JSONObject obj) throws JSONException {
		super(obj);
		id = optInt(obj, "id", 0);
		title = optString(obj, "title");
		description = optString(obj, "description");
		start = optLong(obj, "start", 0);
		end = optLong(obj, "end", 0);
		is_all_day = optBool(obj, "is_all_day", false);
		image_url = optString(obj, "image_url");
		image_thumb_url = optString(obj, "image_thumb_url");
		host_image_thumb_url = optString(obj, "host_image_thumb_url");
		store_id = optInt(obj, "store_id", 0);
		store_name = optString(obj, "store_name");
		metadata = optResourceList(MetadataInformation.class, obj, "metadata");
		virtual_location_metadata = optResource(MetadataInformation.class, obj, "virtual_location_metadata");
		check_out_time_epoch = optLong(obj, "check_out_time_epoch", -1L);
		rating_scale_maximum = optInt(obj, "rating_scale_maximum", -1);
		user_rating_percent = optInt(obj, "user_rating_percent", -1);
		user_feedback_text = optString(obj, "user_feedback_text");
		custom_basic_feedback_label = optString(obj, "custom_basic_feedback_label");
	}

	/** The full image, else the thumbnail. */
	@Nullable
	public String getImageUrl() {
		return image_url != null && !image_url.isEmpty() ? image_url : image_thumb_url;
	}

	@Nullable
	public String getHostThumbImageUrl() {
		return host_image_thumb_url;
	}

	@Override
	public int getId() {
		return id;
	}

	@Override
	public String getTitle() {
		return title;
	}

	@Override
	public String getDescription() {
		return description;
	}

	@Override
	public long getStart() {
		return start;
	}

	@Override
	public String getThumbImageUrl() {
		return image_thumb_url != null && !image_thumb_url.isEmpty() ? image_thumb_url : image_url;
	}

	@Override
	public boolean isAllDay() {
		return is_all_day;
	}

}

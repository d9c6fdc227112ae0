package com.jalladex.studentlifemobileapi.resource;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.jalladex.studentlifemobileapi.resource.subresource.MetadataInformation;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A store, club, team or (built in the app) campus service page.
 */
public class Store extends AbstractOrganization {

	/**
	 * Transient, so Java serialization leaves it out; only the app-built constructor can set it
	 * true.
	 */
	public transient boolean isService;
	public int category_id;
	public int group_id;
	@NonNull
	public List<MetadataInformation> metadata;
	@Nullable
	public TwitterInfo twitter_info;

	public Store(JSONObject obj) throws JSONException {
		super(obj);
		// Stores read from JSON are never services.
		isService = false;
		category_id = optInt(obj, "category_id", 0);
		group_id = optInt(obj, "group_id", 0);
		metadata = optResourceList(MetadataInformation.class, obj, "metadata");
		twitter_info = optResource(TwitterInfo.class, obj, "twitter_info");
	}

	/** Twitter account of the organisation. */
	public static class TwitterInfo extends AbstractResource.AbstractSubResource {
		@Nullable
		public String twitter_handle;

		public TwitterInfo(JSONObject obj) throws JSONException {
			super(obj);
			twitter_handle = optString(obj, "twitter_handle");
		}
	}

	/** A store page for a campus service (built in the app from the service). */
	public Store(int id, boolean isService, @Nullable String name, @Nullable String description, @Nullable String logoUrl, boolean hasEventAttendanceLog,
			double latitude, double longitude, @Nullable String location, @Nullable String roomInfo, @Nullable String address,
			@Nullable String phone, @Nullable String website, @Nullable String email) {
		// category_id and group_id stay 0 and twitter_info null here; for a service, isDealsStore
		// returns false through isService before it checks the category.
		super(location, address, latitude, longitude);
		this.id = id;
		this.isService = isService;
		this.name = name;
		this.description = description;
		this.logo_url = logoUrl;
		this.has_event_attendance_log = hasEventAttendanceLog;
		this.room_info = roomInfo;
		this.phone = phone;
		this.website = website;
		this.email = email;
		// Keeps metadata non-null, as its annotation promises, with an empty list.
		this.metadata = new ArrayList<MetadataInformation>();
	}

	/** Stores that list deals: neither a service, a club (category 0) nor a team (category 16). */
	public static boolean isDealsStore(@Nullable Store store) {
		// Null or a service gives false whatever the category; a non-service in category 3 gives
		// true.
		return store != null && !store.isService && store.category_id != 0 && store.category_id != 16;
	}

}

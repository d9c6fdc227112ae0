package com.jalladex.studentlifemobileapi.resource;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.jalladex.studentlifemobileapi.resource.subresource.CampusGuideCategory;
import com.jalladex.studentlifemobileapi.resource.subresource.CampusGuideTile;
import com.jalladex.studentlifemobileapi.resource.subresource.HealthAndWellnessConfig;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app configuration of the current school: feature switches, campus guide tiles, limits, chat host.
 */
public class AppConfiguration extends AbstractResource {

	public int chat_char_limit;
	public int post_char_limit;
	@Nullable
	public FeatureInfo feature_info;
	@Nullable
	public Boolean is_home_default_tab;
	public int max_num_user_favorites;
	@Nullable
	public List<CampusGuideCategory> personalized_guide;
	@Nullable
	public ServiceStatus service_status;
	@Nullable
	public String school_name_logo_url;
	@Nullable
	public String tos_str;
	@Nullable
	public String xmpp_host;

	public AppConfiguration(JSONObject obj) throws JSONException {
		super(obj);
		chat_char_limit = optInt(obj, "chat_char_limit", 0);
		post_char_limit = optInt(obj, "post_char_limit", 0);
		feature_info = optResource(FeatureInfo.class, obj, "feature_info");
		// A Boolean object, so a missing key stays null rather than false.
		is_home_default_tab = optBooleanObj(obj, "is_home_default_tab");
		max_num_user_favorites = optInt(obj, "max_num_user_favorites", 0);
		// Null when the key is missing, unlike an empty guide; getTilesList() treats both as
		// having no tiles.
		personalized_guide = optResourceListOrNull(CampusGuideCategory.class, obj, "personalized_guide");
		service_status = optResource(ServiceStatus.class, obj, "service_status");
		school_name_logo_url = optString(obj, "school_name_logo_url");
		tos_str = optString(obj, "tos_str");
		xmpp_host = optString(obj, "xmpp_host");
	}

	/** Feature switches of the app for this school. */
	public static class FeatureInfo extends AbstractResource.AbstractSubResource {
		@Nullable
		public HealthAndWellnessConfig health_and_wellness;
		public boolean campus_wall_enabled;
		public boolean group_wall_enabled;
		public boolean community_enabled;
		public boolean campus_events_enabled;
		public boolean attendance_verification_enabled;
		public boolean profile_my_form_responses_enabled;

		public FeatureInfo(JSONObject obj) throws JSONException {
			super(obj);
			health_and_wellness = optResource(HealthAndWellnessConfig.class, obj, "health_and_wellness");
			campus_wall_enabled = optBool(obj, "campus_wall_enabled", false);
			group_wall_enabled = optBool(obj, "group_wall_enabled", false);
			community_enabled = optBool(obj, "community_enabled", false);
			campus_events_enabled = optBool(obj, "campus_events_enabled", false);
			attendance_verification_enabled = optBool(obj, "attendance_verification_enabled", false);
			profile_my_form_responses_enabled = optBool(obj, "profile_my_form_responses_enabled", false);
		}
	}

	/** Content counts of the school's services. */
	public static class ServiceStatus extends AbstractResource.AbstractSubResource {
		public int num_campus_events;
		public int num_campus_pois;

		public ServiceStatus(JSONObject obj) throws JSONException {
			super(obj);
			num_campus_events = optInt(obj, "num_campus_events", 0);
			num_campus_pois = optInt(obj, "num_campus_pois", 0);
		}
	}

	/** Every tile of the personalized guide, category by category. */
	@NonNull
	public List<CampusGuideTile> getTilesList() {
		List<CampusGuideTile> result = new ArrayList<CampusGuideTile>();
		if (personalized_guide != null) {
			for (CampusGuideCategory category : personalized_guide) {
				result.addAll(category.tiles);
			}
		}
		return result;
	}

	/**
	 * Featured tiles (featured_rank not -1) that are not the campus security link, by featured
	 * rank.
	 */
	@NonNull
	public List<CampusGuideTile> getFeaturedTiles() {
		List<CampusGuideTile> result = new ArrayList<CampusGuideTile>();
		for (CampusGuideTile tile : getTilesList()) {
			// featured_rank -1 marks a tile as not featured. Security tiles are left out here and
			// reported by hasFeaturedSecurityTile() instead.
			if (tile.featured_rank != -1 && getSecurityServiceLink(tile) == null) {
				result.add(tile);
			}
		}
		// Collections.sort is stable, so tiles of equal rank keep their guide order.
		Collections.sort(result, CampusGuideTile.BY_FEATURED_RANK_COMPARATOR);
		return result;
	}

	/** The tile's single link when it opens the campus security service, else null. */
	@Nullable
	public static CampusLink getSecurityServiceLink(@NonNull CampusGuideTile tile) {
		CampusLink link = tile.getSingleCampusLinkFromExtraInfo();
		// Only an app-internal link with the campus_security_service path counts; campus_security
		// does not.
		return link != null && CampusLink.CampusLinkAppInternalURLS.CAMPUS_SECURITY_SERVICE.matches(link) ? link : null;
	}

	/** The first campus security link among the guide tiles, or null. */
	@Nullable
	public CampusLink getSecurityServiceLink() {
		// Returns the first match in category order, whether featured or not.
		for (CampusGuideTile tile : getTilesList()) {
			CampusLink link = getSecurityServiceLink(tile);
			if (link != null) return link;
		}
		return null;
	}

	/** True when a featured tile opens the campus security service. */
	public boolean hasFeaturedSecurityTile() {
		for (CampusGuideTile tile : getTilesList()) {
			if (tile.featured_rank != -1 && getSecurityServiceLink(tile) != null) return true;
		}
		return false;
	}

	/** The terms of service as HTML: plain-text line breaks become <br>. */
	@Nullable
	public String getTosHTMLText() {
		// "\r\n" is replaced first so it gives one <br>; replacing only "\n" would leave a "\r"
		// before it. A lone "\r" is kept.
		return tos_str == null ? null : tos_str.replace("\r\n", "\n").replace("\n", "<br>");
	}

	/** A AppConfiguration read back from its cached JSON text. */
	public AppConfiguration(@NonNull String json) throws JSONException {
		// Malformed text throws JSONException from the JSONObject constructor.
		this(new JSONObject(json));
	}

}

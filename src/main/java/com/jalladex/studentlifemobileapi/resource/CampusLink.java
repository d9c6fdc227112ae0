package com.jalladex.studentlifemobileapi.resource;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.jalladex.utils.tuple.Pair;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A link of the campus guide: a web page, an app screen, another app or an embedded web app.
 */
public class CampusLink extends AbstractResource {

	public int id;
	@Nullable
	public String name;
	@Nullable
	public String description;
	@Nullable
	public String img_url;
	@Nullable
	public String link_type;
	@Nullable
	public String link_url;
	public boolean open_in_browser;

	public CampusLink(JSONObject obj) throws JSONException {
		super(obj);
		id = optInt(obj, "id", 0);
		name = optString(obj, "name");
		description = optString(obj, "description");
		img_url = optString(obj, "img_url");
		link_type = optString(obj, "link_type");
		link_url = optString(obj, "link_url");
		open_in_browser = optBool(obj, "open_in_browser", false);
	}

	/**
	 * How a link opens; link_type holds the code. An app-internal link names an app screen in
	 * link_url as {@code path?key=value&key=value}.
	 */
	public enum CampusLinkType {
		TYPE_HTTP("http"),
		TYPE_APP_INTERNAL("app_internal"),
		TYPE_APP_EXTERNAL("app_external"),
		TYPE_AND_APP("and_app"),
		TYPE_IOS_APP("ios_app"),
		TYPE_EXTERNAL_WEB_APP("external_web_app");

		@NonNull
		public final String code;

		CampusLinkType(@NonNull String code) {
			this.code = code;
		}

		public boolean isType(@Nullable String linkType) {
			// Trimmed and case-insensitive, so " HTTP " matches TYPE_HTTP; null never matches.
			return linkType != null && code.equalsIgnoreCase(linkType.trim());
		}

		/** True when linkType is any of the given types. */
		public static boolean isType(@Nullable String linkType, @NonNull CampusLinkType... types) {
			// With no types given, the result is false.
			for (CampusLinkType type : types) {
				if (type.isType(linkType)) return true;
			}
			return false;
		}
	}

	/** App screens an app-internal link can open; path is the link_url part before '?'. */
	public enum CampusLinkAppInternalURLS {
		ACADEMIC_CALENDARS_LIST("academic_calendars"),
		USER_ORIENTATION_CALENDAR_LIST("user_orientation_calendars"),
		CAMPUS_SECURITY("campus_security"),
		CAMPUS_SECURITY_SERVICE("campus_security_service"),
		TIMETABLE("timetable"),
		COURSE_MATERIAL_LIST("course_materials"),
		CAMPUS_LINK_LIST("campus_links"),
		CAMPUS_SERVICE("campus_service"),
		CAMPUS_SERVICE_LIST("campus_services"),
		STORE("store"),
		STORE_LIST("stores"),
		CAMPUS_POI_LIST("campus_pois"),
		CAMPUS_POI_LIST_DINING("campus_pois_dining"),
		CAMPUS_TOUR_LIST("campus_tours"),
		SCHOOL_CAMPAIGN("school_campaign"),
		ADVISORS_LIST("advisors"),
		CAMERA_QR("camera_qr"),
		ORIENTATION("orientation"),
		EVENTS("events"),
		LINKS("links"),
		DEALS("deals"),
		JOBS("jobs"),
		CAMPAIGNS("campaigns"),
		ACTIVITIES("activities"),
		COURSES("courses"),
		FINANCES("finances"),
		FRIENDS("friends"),
		GRADES("grades"),
		GROUPS("groups"),
		POSTS("posts"),
		UPCOMING_EVENTS("upcoming_events"),
		SEARCH_COURSES("search_courses"),
		SEARCH_EXAMS("search_exams"),
		SUBSCRIBABLE_CALENDAR("subscribable_calendar"),
		INT_WEB_DIRECTORY("int_web_directory"),
		INT_NATIVE_ENROLLMENT("int_native_enrollment"),
		INT_FOLLET_BOOKSTORE("int_follett_bookstore"),
		INTEGRATION("integration"),
		INTEGRATION_CONFIG("integration_config"),
		START_FORM_RESPONSE("start_form_response"),
		OPEN_HEALTH_PASS("open_health_pass"),
		PROVIDE_FEEDBACK("provide_feedback"),
		CHECK_IN_CAMPUS_EVENT("check_in_campus_event"),
		CHECK_IN_USER_EVENT("check_in_user_event"),
		CHECK_IN_SERVICE_PROVIDER("check_in_service_provider"),
		VIEW_COMMUNITY_CHANNEL("view_community_channel"),
		VIEW_RESOURCE("view_resource");

		@NonNull
		public final String path;

		CampusLinkAppInternalURLS(@NonNull String path) {
			this.path = path;
		}

		/** True for an app-internal link whose path is this screen's. */
		public boolean matches(@Nullable CampusLink link) {
			// Needs the app_internal type as well. The path compares without case, so
			// "/Stores?ids=1" matches STORE_LIST.
			return link != null && CampusLinkType.TYPE_APP_INTERNAL.isType(link.link_type) && path.equalsIgnoreCase(link.getInternalPath());
		}
	}

	/** link_url as given. */
	@Nullable
	public String getRawLinkURL() {
		return link_url;
	}

	/** link_url for a browser: a bare host gets "http://" in front. */
	@Nullable
	public String getWebLinkUrl() {
		// A null or blank link_url is returned unchanged, not trimmed.
		if (link_url == null || link_url.trim().isEmpty()) return link_url;
		String url = link_url.trim();
		return url.contains("://") || url.startsWith("mailto:") || url.startsWith("tel:") ? url : "http://" + url;
	}

	/** The part of link_url before '?' (no leading slash). */
	@NonNull
	String getInternalPath() {
		// "/stores?ids=1,2" gives "stores"; a null link_url gives "".
		String url = link_url == null ? "" : link_url.trim();
		int q = url.indexOf('?');
		String path = q < 0 ? url : url.substring(0, q);
		while (path.startsWith("/")) path = path.substring(1);
		return path;
	}

	/** The query parameter of link_url (URL-decoded), or null. */
	@Nullable
	public String getLinkParam(@NonNull String key) {
		// Only the first pair with the key counts. Keys are compared as written, with case and
		// without decoding.
		String url = link_url == null ? "" : link_url;
		int q = url.indexOf('?');
		if (q < 0) return null;
		for (String pair : url.substring(q + 1).split("&")) {
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq);
			if (k.equals(key)) {
				// A key without '=' gives "".
				String v = eq < 0 ? "" : pair.substring(eq + 1);
				try {
					// Decoding also turns '+' into a space: "A%20B+C" gives "A B C".
					return java.net.URLDecoder.decode(v, "UTF-8");
				} catch (java.io.UnsupportedEncodingException | IllegalArgumentException e) {
					// A malformed % escape returns the raw text instead of failing.
					return v;
				}
			}
		}
		return null;
	}

	/** Comma-separated integers of a parameter; entries that are not numbers are skipped. */
	@NonNull
	private List<Integer> getIntListParam(@NonNull String key) {
		List<Integer> result = new ArrayList<Integer>();
		String value = getLinkParam(key);
		if (value == null) return result;
		for (String part : value.split(",")) {
			try {
				// "1, x,3" gives [1, 3]; a missing parameter gives an empty list.
				result.add(Integer.parseInt(part.trim()));
			} catch (NumberFormatException ignored) {
				// not an id
			}
		}
		return result;
	}

	/** The "id" parameter as a number, or null. */
	@Nullable
	public Integer getIdFromLinkParams() {
		String value = getLinkParam("id");
		try {
			// A non-numeric id gives null rather than throwing.
			return value == null ? null : Integer.valueOf(value.trim());
		} catch (NumberFormatException e) {
			return null;
		}
	}

	/** The "id" parameter as text (form ids are not numbers), or null. */
	@Nullable
	public String getStringIdFromLinkParams() {
		String value = getLinkParam("id");
		// Not trimmed; "id=" gives null.
		return value == null || value.isEmpty() ? null : value;
	}

	/** "ids": the campus links or stores named by the link (empty when none). */
	@NonNull
	public List<Integer> getIdListFromLinkParams() {
		return getIntListParam("ids");
	}

	/** "category_ids" (empty when none). */
	@NonNull
	public List<Integer> getCategoryIdListFromLinkParams() {
		return getIntListParam("category_ids");
	}

	/** "x_category_ids": categories to hide (empty when none). */
	@NonNull
	public List<Integer> getXCategoryIdListFromLinkParams() {
		return getIntListParam("x_category_ids");
	}

	/** "service_ids" of a security link, or null when the link names none. */
	@Nullable
	public List<Integer> getServiceIdsFromLinkParams() {
		List<Integer> ids = getIntListParam("service_ids");
		// An empty or wholly non-numeric list gives null, never an empty list.
		return ids.isEmpty() ? null : ids;
	}

	/** "extra_data_id" of an integration link, or null. */
	@Nullable
	public Integer getIntegrationExtraDataId() {
		String value = getLinkParam("extra_data_id");
		try {
			return value == null ? null : Integer.valueOf(value.trim());
		} catch (NumberFormatException e) {
			return null;
		}
	}

	/** "data": the verification code a check-in link carries, or null. */
	@Nullable
	public String getAttendVerificationData() {
		return getLinkParam("data");
	}

	/** Android package and fallback URL of an external-app link ("package", "fallback_url"). */
	@Nullable
	public Pair<String, String> getExternalAppData() {
		String packageName = getLinkParam("package");
		String fallback = getLinkParam("fallback_url");
		// Null only when both parameters are missing; either part alone may be null.
		if (packageName == null && fallback == null) return null;
		return new Pair<String, String>(packageName, fallback);
	}

	/** A scanned text that is a campus link in JSON form, else null. */
	@Nullable
	public static CampusLink parseCampusLink(@Nullable String text) {
		if (text == null) return null;
		String trimmed = text.trim();
		// Only text that looks like a JSON object is tried; plain URLs return null here.
		if (!trimmed.startsWith("{")) return null;
		try {
			JSONObject obj = new JSONObject(trimmed);
			// A JSON object without link_type is not taken as a link.
			if (!obj.has("link_type")) return null;
			return new CampusLink(obj);
		} catch (JSONException e) {
			// Malformed JSON gives null, so callers never see the exception.
			return null;
		}
	}

	/** A web link made in the app (name and URL). */
	public CampusLink(@Nullable String name, @Nullable String url) {
		super();
		this.name = name;
		// Typed as a web link; id stays 0 and open_in_browser stays false.
		this.link_type = CampusLinkType.TYPE_HTTP.code;
		this.link_url = url;
	}

}

/*
 * Reads the nested request object of a JSON payload into its url, request method, environment and
 * cookie map, and reports whether any cookie value is the special user-session marker.
 */
package com.jalladex.studentlifemobileapi.resource.subresource;

import androidx.annotation.NonNull;

import com.jalladex.studentlifemobileapi.resource.AbstractResource;
import com.jalladex.utils.GeneralUtils;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestCycleI extends AbstractResource.AbstractSubResource {

	public static final String SPECIAL_COOKIE_VALUE_PREFIX     = "$";
	public static final String SPECIAL_COOKIE_VALUE_MW_KEY     = SPECIAL_COOKIE_VALUE_PREFIX + "mw_user_session_key";
	public static final String SPECIAL_COOKIE_VALUE_SCHOOL_ID_KEY = SPECIAL_COOKIE_VALUE_PREFIX + "ready_school_id"; 
	
	public static final String REQUEST_TYPE_EMBEDDED_WEB = "embedded_web";
	
	
	public final JSONObject       request;
	public final String           url;
	public final String           request_method;
	public final String           request_env;
	@NonNull
	public final Map<String, String>  cookies;




	/**
	 * getJSONObject and getString throw JSONException when a key is absent, so the request object,
	 * url, method and environment are all required.
	 */
	public RequestCycleI(JSONObject obj) throws JSONException {
		request = obj.getJSONObject("request");
		url = request.getString("url");
		request_method = request.getString("request_method");
		request_env = request.getString("request_env");
		cookies = GeneralUtils.getStringMap(request, "cookies");
	}
	
	/**
	 * Compares cookie values, not names, against the full marker including its $ prefix; an empty
	 * cookie map gives false.
	 */
	public boolean hasUserSessionCookieRequirement() {
		return cookies.values().contains(SPECIAL_COOKIE_VALUE_MW_KEY);
	}
	
}

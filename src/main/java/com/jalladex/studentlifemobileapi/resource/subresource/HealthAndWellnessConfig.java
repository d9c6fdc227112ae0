/*
 * Reads the school's health and wellness settings from JSON. These are switches for the feature
 * and its contact tracing parts, plus a privacy FAQ URL, a service id and a testing center link.
 */
package com.jalladex.studentlifemobileapi.resource.subresource;

import androidx.annotation.Nullable;

import com.jalladex.studentlifemobileapi.resource.AbstractResource;
import com.jalladex.studentlifemobileapi.resource.CampusLink;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Health pass and contact tracing switches of the school.
 */
public class HealthAndWellnessConfig extends AbstractResource.AbstractSubResource {

	public boolean is_enabled;
	public boolean ct_contact_log_enabled;
	public boolean ct_health_history_enabled;
	public boolean ct_health_pass_enabled;
	public boolean ct_onboarding_enabled;
	@Nullable
	public String ct_privacy_faq_url;
	@Nullable
	public Integer ct_service_id;
	@Nullable
	public CampusLink ct_testing_center_link;

	public HealthAndWellnessConfig(JSONObject obj) throws JSONException {
		super(obj);
		// Every switch defaults to false, so a key missing from the response turns that part off.
		is_enabled = optBool(obj, "is_enabled", false);
		ct_contact_log_enabled = optBool(obj, "ct_contact_log_enabled", false);
		ct_health_history_enabled = optBool(obj, "ct_health_history_enabled", false);
		ct_health_pass_enabled = optBool(obj, "ct_health_pass_enabled", false);
		ct_onboarding_enabled = optBool(obj, "ct_onboarding_enabled", false);
		ct_privacy_faq_url = optString(obj, "ct_privacy_faq_url");
		// Kept as a nullable Integer so an absent service id stays distinct from any number. The
		// testing center link is read as a nested CampusLink.
		ct_service_id = optInteger(obj, "ct_service_id");
		ct_testing_center_link = optResource(CampusLink.class, obj, "ct_testing_center_link");
	}

}

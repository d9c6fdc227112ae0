/*
 * Describes one school-system integration read from JSON. It covers how the user signs in
 * (auth_method and the two allow flags), the prompt texts used while adding an account,
 * client-side request cycles and extra data as sub-resources, and has_* flags for the kinds of
 * data the integration supplies. The constructor fills every field once, with missing booleans
 * read as false and missing numbers as 0.
 */
package com.jalladex.studentlifemobileapi.resource;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.jalladex.studentlifemobileapi.resource.subresource.IntegrationExtraData;
import com.jalladex.studentlifemobileapi.resource.subresource.RequestCycleA;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A school system integration and what it provides.
 */
public class IntegrationData extends AbstractResource {

	public int id;
	@Nullable
	public String integration_short_name;
	@Nullable
	public String img_url;
	public int auth_method;
	public boolean allow_app_auth;
	public boolean allow_registration;
	@Nullable
	public String app_add_account_prompt_text;
	@Nullable
	public String app_credential_prompt_text;
	@Nullable
	public String app_register_prompt_text;
	@Nullable
	public String app_sync_prompt_text;
	@Nullable
	public String app_username_prompt;
	@NonNull
	public List<RequestCycleA> client_auth;
	@Nullable
	public String client_int;
	@NonNull
	public List<IntegrationExtraData> extra_data;
	public boolean has_announcement_data;
	public boolean has_course_data;
	public boolean has_financial_data;
	public boolean has_grades_data;
	public boolean has_user_data;
	public boolean has_user_event_data;

	public IntegrationData(JSONObject obj) throws JSONException {
		super(obj);
		id = optInt(obj, "id", 0);
		integration_short_name = optString(obj, "integration_short_name");
		img_url = optString(obj, "img_url");
		auth_method = optInt(obj, "auth_method", 0);
		// Sign-in and registration permissions read false when the keys are absent.
		allow_app_auth = optBool(obj, "allow_app_auth", false);
		allow_registration = optBool(obj, "allow_registration", false);
		app_add_account_prompt_text = optString(obj, "app_add_account_prompt_text");
		app_credential_prompt_text = optString(obj, "app_credential_prompt_text");
		app_register_prompt_text = optString(obj, "app_register_prompt_text");
		app_sync_prompt_text = optString(obj, "app_sync_prompt_text");
		app_username_prompt = optString(obj, "app_username_prompt");
		// Each element is parsed as a RequestCycleA sub-resource, and the field is annotated
		// non-null.
		client_auth = optResourceList(RequestCycleA.class, obj, "client_auth");
		client_int = optString(obj, "client_int");
		extra_data = optResourceList(IntegrationExtraData.class, obj, "extra_data");
		// Each has_* flag defaults to false, so an integration that omits one is treated as not
		// supplying that kind of data.
		has_announcement_data = optBool(obj, "has_announcement_data", false);
		has_course_data = optBool(obj, "has_course_data", false);
		has_financial_data = optBool(obj, "has_financial_data", false);
		has_grades_data = optBool(obj, "has_grades_data", false);
		has_user_data = optBool(obj, "has_user_data", false);
		has_user_event_data = optBool(obj, "has_user_event_data", false);
	}

	/** auth_method 0: the integration needs no sign-in (1 is no-username, 2 server-side). */
	public boolean isNoAuth() {
		// A missing auth_method is read as 0, so an integration whose JSON omits the field also
		// counts as needing no sign-in here.
		return auth_method == 0;
	}

}

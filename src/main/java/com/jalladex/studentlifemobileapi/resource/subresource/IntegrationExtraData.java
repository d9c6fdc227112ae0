package com.jalladex.studentlifemobileapi.resource.subresource;

import androidx.annotation.Nullable;

import com.jalladex.studentlifemobileapi.resource.AbstractResource;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An extra entry point of an integration (web app, profile link).
 */
public class IntegrationExtraData extends AbstractResource.AbstractSubResource {

	public int id;
	public int school_id;
	@Nullable
	public String short_name;
	@Nullable
	public String img_url;
	public int extra_data_type;
	@Nullable
	public IntegrationConfigData config_data;
	public boolean show_on_profile;

	public IntegrationExtraData(JSONObject obj) throws JSONException {
		super(obj);
		id = optInt(obj, "id", 0);
		school_id = optInt(obj, "school_id", 0);
		short_name = optString(obj, "short_name");
		img_url = optString(obj, "img_url");
		// 0 when absent. That value is outside both the listed types 1 to 5 and
		// EXTRA_DATA_HTML5_APP_TYPES.
		extra_data_type = optInt(obj, "extra_data_type", 0);
		config_data = optResource(IntegrationConfigData.class, obj, "config_data");
		// Hidden from the profile unless the server sets it to true.
		show_on_profile = optBool(obj, "show_on_profile", false);
	}

	/** extra_data_type values of embedded web (HTML5) apps; 1 enrollment, 2 web directory and 3 bookstore open their own screens. */
	public static final List<Integer> EXTRA_DATA_HTML5_APP_TYPES = Collections.unmodifiableList(Arrays.asList(4, 5));

}

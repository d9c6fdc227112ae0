/*
 * Reads the connection settings of an integration from JSON: a URL, lists of request cycle,
 * scoping and field-layout sub-resources, and a shopping cart switch.
 */
package com.jalladex.studentlifemobileapi.resource.subresource;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.jalladex.studentlifemobileapi.resource.AbstractResource;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Connection settings of an integration.
 */
public class IntegrationConfigData extends AbstractResource.AbstractSubResource {

	@Nullable
	public String url;
	@NonNull
	public List<RequestCycleI> client_int;
	@NonNull
	public List<ScopingFields> scopingFields;
	@NonNull
	public List<DynamicFields> DefaultList;
	@NonNull
	public List<DynamicFields> DetailsView;
	public boolean shoppingCart;

	public IntegrationConfigData(JSONObject obj) throws JSONException {
		super(obj);
		url = optString(obj, "url");
		// Keys are read exactly as the fields are named, case included, and each list holds one
		// sub-resource per array entry. DefaultList and DetailsView share the DynamicFields type.
		client_int = optResourceList(RequestCycleI.class, obj, "client_int");
		scopingFields = optResourceList(ScopingFields.class, obj, "scopingFields");
		DefaultList = optResourceList(DynamicFields.class, obj, "DefaultList");
		DetailsView = optResourceList(DynamicFields.class, obj, "DetailsView");
		shoppingCart = optBool(obj, "shoppingCart", false);
	}

}

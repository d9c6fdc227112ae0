/*
 * Reads a link preview from a JSON object. It keeps the link type and URL as strings, and two
 * lists of MetadataInformationDataListEntry: one of title candidates and one of favicon URL
 * candidates, each parsed through the base class list helper.
 */
package com.jalladex.studentlifemobileapi.resource.subresource;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.jalladex.studentlifemobileapi.resource.AbstractResource;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A link preview (title and icon candidates of a linked page).
 */
public class MetadataInformation extends AbstractResource.AbstractSubResource {

	@Nullable
	public String link_type;
	@Nullable
	public String link_url;
	@NonNull
	public List<MetadataInformationDataListEntry> title_data_list;
	@NonNull
	public List<MetadataInformationDataListEntry> favicon_url_data_list;

	public MetadataInformation(JSONObject obj) throws JSONException {
		super(obj);
		link_type = optString(obj, "link_type");
		link_url = optString(obj, "link_url");
		// Both lists hold the same entry type, and no candidate is chosen here; picking which one
		// to show is left to the caller.
		title_data_list = optResourceList(MetadataInformationDataListEntry.class, obj, "title_data_list");
		favicon_url_data_list = optResourceList(MetadataInformationDataListEntry.class, obj, "favicon_url_data_list");
	}

}

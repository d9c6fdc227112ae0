/*
 * Holds one candidate for a link preview field as two strings read from the JSON keys type and
 * source; MetadataInformation builds its title and favicon lists from these entries.
 */
package com.jalladex.studentlifemobileapi.resource.subresource;

import androidx.annotation.Nullable;

import com.jalladex.studentlifemobileapi.resource.AbstractResource;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One candidate value of a link preview field.
 */
public class MetadataInformationDataListEntry extends AbstractResource.AbstractSubResource {

	@Nullable
	public String type;
	@Nullable
	public String source;

	public MetadataInformationDataListEntry(JSONObject obj) throws JSONException {
		super(obj);
		type = optString(obj, "type");
		source = optString(obj, "source");
	}

}

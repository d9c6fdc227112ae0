/*
 * Reads a map category from JSON into public fields, passing 0 as the default for both numeric
 * ids, and defines the known category type codes.
 */
package com.jalladex.studentlifemobileapi.resource;

import androidx.annotation.Nullable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A category of map points.
 */
public class CampusPOICategory extends AbstractResource {

	public int id;
	@Nullable
	public String name;
	@Nullable
	public String color;
	@Nullable
	public String img_url;
	public int category_type_id;

	public CampusPOICategory(JSONObject obj) throws JSONException {
		super(obj);
		id = optInt(obj, "id", 0);
		name = optString(obj, "name");
		color = optString(obj, "color");
		img_url = optString(obj, "img_url");
		category_type_id = optInt(obj, "category_type_id", 0);
	}

	/** Kinds of map category; categoryType is the category_type_id value. */
	public enum CategoryType {
		GENERAL(0),
		DINING(1);

		/**
		 * This is the code to compare against category_type_id, for example 1 for DINING. Nothing
		 * in this class maps between the two, so callers match them by this value.
		 */
		public final int categoryType;

		CategoryType(int categoryType) {
			this.categoryType = categoryType;
		}
	}

}

package com.jalladex.view.campusmap;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

/**
 * Which campus POIs a POI list shows: those of the given categories (all when none are given),
 * and the one POI to select when the list opens (none when null).
 */
public class PoiFilter {
	@NonNull private final List<Integer> categoryIds = new ArrayList<>();
	@Nullable private Integer poiId;

	public void setCategoryIds(@Nullable List<Integer> ids) {
		categoryIds.clear();
		if (ids != null) {
			// Ids are copied, so later changes to the caller's list do not reach the filter. Null
			// or empty clears it to accept all.
			categoryIds.addAll(ids);
		}
	}

	@NonNull
	public List<Integer> getCategoryIds() {
		// This is the live list, so changes made through it change the filter.
		return categoryIds;
	}

	public void setPoiId(@Nullable Integer id) {
		poiId = id;
	}

	@Nullable
	public Integer getPoiId() {
		return poiId;
	}

	/** True when the POI's category passes the filter. */
	public boolean accepts(int categoryId) {
		return categoryIds.isEmpty() || categoryIds.contains(categoryId);
	}
}

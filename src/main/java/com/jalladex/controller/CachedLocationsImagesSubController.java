package com.jalladex.controller;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.jalladex.model.REModel;
import com.jalladex.studentlifemobileapi.resource.CampusPOICategory;

import java.util.List;
import java.util.Set;
import java.util.TreeSet;

public class CachedLocationsImagesSubController extends AbstractCachedImagesSubController {
	private final Set<String> mHttpUrls = new TreeSet<>();
	
	CachedLocationsImagesSubController(final REController controller, REModel model) {
		super(controller, model);
	}
	
	@NonNull
	private Set<String> getImageHttpUrls(@NonNull List<CampusPOICategory> locations) {
		// A category with a null img_url adds a null entry, which sanitizeURLSet later discards.
		Set<String> httpsUrls = new TreeSet<>();
		for (CampusPOICategory category : locations) {
			httpsUrls.add(category.img_url);
		}
		return httpsUrls;
	}
	
	@Override
	protected String getCacheFolderName() {
		return "LocationCategoriesImages";
	}
	
	@Override
	void notifyCacheUpdated() {
		model.notifyCachedLocationsImagesUpdated();
	}
	
	void performCacheUpdate(@Nullable List<CampusPOICategory> locations) {
		if (locations == null) {
			return;
		}
		
		// mHttpUrls is replaced under its own lock, because startCacheUpdate() may copy it from
		// the background thread during a restart.
		synchronized (mHttpUrls) {
			mHttpUrls.clear();
			mHttpUrls.addAll(getImageHttpUrls(locations));
		}
		
		// A null list returns earlier and keeps the previous URL set without starting a run.
		startCacheUpdate();
	}
	
	@Override
	protected void startCacheUpdate() {
		Set<String> iconHttpUrlsCopy;
		synchronized (mHttpUrls) {
			// Hands over a copy so that the background run never iterates mHttpUrls while it is
			// being replaced.
			iconHttpUrlsCopy = new TreeSet<>(mHttpUrls);
		}
		startCacheUpdate(iconHttpUrlsCopy);
	}
}

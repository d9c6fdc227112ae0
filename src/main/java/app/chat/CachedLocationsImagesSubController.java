/*
 * Keeps a lock-guarded set of location-category image URLs and passes it to prefetch for caching
 * in the LocationCategoriesImages subfolder. performCacheUpdate replaces the set and then calls
 * startSync, which can also run alone and reuses the last set. onUpdated tells the model that the
 * cached location images changed.
 */
package app.chat;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import app.school.cache.AppContext;
import com.jalladex.studentlifemobileapi.resource.CampusPOICategory;

import java.util.List;
import java.util.Set;
import java.util.TreeSet;

public class CachedLocationsImagesSubController extends ResourceCache {
	private final Set<String> mHttpUrls = new TreeSet<>();
	
	CachedLocationsImagesSubController(final AppController controller, AppContext model) {
		super(controller, model);
	}
	
	@NonNull
	private Set<String> getImageHttpUrls(@NonNull List<CampusPOICategory> locations) {
		// A category with a null img_url adds nothing (the sorted set takes no null).
		Set<String> httpsUrls = new TreeSet<>();
		for (CampusPOICategory category : locations) {
			if (category.img_url != null) httpsUrls.add(category.img_url);
		}
		return httpsUrls;
	}
	
	@Override
	protected String getCacheSubdir() {
		return "LocationCategoriesImages";
	}
	
	@Override
	void onUpdated() {
		model.notifyCachedLocationsImagesUpdated();
	}
	
	void performCacheUpdate(@Nullable List<CampusPOICategory> locations) {
		// A null list keeps the previous URL set and starts no sync.
		if (locations == null) {
			return;
		}
		
		synchronized (mHttpUrls) {
			mHttpUrls.clear();
			mHttpUrls.addAll(getImageHttpUrls(locations));
		}
		
		startSync();
	}
	
	@Override
	protected void startSync() {
		Set<String> iconHttpUrlsCopy;
		synchronized (mHttpUrls) {
			// Prefetch gets a snapshot, so it runs outside the lock and a concurrent replacement
			// cannot change it.
			iconHttpUrlsCopy = new TreeSet<>(mHttpUrls);
		}
		prefetch(iconHttpUrlsCopy);
	}
}

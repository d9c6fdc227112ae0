/*
 * Gathers the image URLs the app may show and hands the set to prefetch for the CustomTilesImages
 * subfolder: the client logo, each available school's logo, the school-name logo and each campus
 * guide tile image. The set is rebuilt from current model data on every sync. A sync runs at
 * construction, on each model or school-info change, and whenever the main activity returns to the
 * foreground. unbind detaches both the model listener and the activity listener.
 */
package app.chat;

import com.jalladex.controller.mainactivity.listeners.ActivityListener;
import com.jalladex.controller.mainactivity.listeners.PendingAction;
import app.school.cache.AppContext;
import app.core.model.listener.ModelListener;
import com.jalladex.studentlifemobileapi.resource.AppConfiguration;
import com.jalladex.studentlifemobileapi.resource.Client;
import com.jalladex.studentlifemobileapi.resource.SimpleSchool;
import com.jalladex.studentlifemobileapi.resource.subresource.CampusGuideTile;
import com.jalladex.utils.GeneralUtils;

import java.util.Set;
import java.util.HashSet;
import java.util.TreeSet;

public class CachedTileImagesSubController extends ResourceCache {
	private final PendingAction mActivityListener;
	private final ModelListener mModelListener = new ModelListener() {
		@Override public void onSchoolInfoChanged()     { startSync(); }
		@Override public void onModelChanged()           { startSync(); }
	};
	
	CachedTileImagesSubController(final AppController controller, AppContext model) {
		super(controller, model);
		
		this.model.addListener(mModelListener);
		
		//refresh the cache whenever the app comes back to the foreground
		mActivityListener = new ActivityListener() {
			@Override
			public void onResumeStateChanged(boolean hasGoneInForeground) {
				if (hasGoneInForeground) {
					startSync();
				}
			}
		};
		// Kept in a field so unbind can remove the same instance.
		this.appController.getMainActivity().addPendingAction(mActivityListener);
		
		startSync();
	}
	
	@Override
	void unbind(boolean isKillForUserLogout) {
		super.unbind(isKillForUserLogout);
		
		model.removeListener(mModelListener);
		appController.getMainActivity().removePendingAction(mActivityListener);
	}
	
	@Override
	protected String getCacheSubdir() {
		return "CustomTilesImages";
	}
	
	@Override
	void onUpdated() {
		model.notifyCachedTileImagesUpdated();
	}
	
	@Override
	protected void startSync() {
		Client client = model.getSchoolInfo().getClient();
		AppConfiguration appConfig = model.getSchoolInfo().getAppConfiguration();
		
		Set<String> logoURLSet = new HashSet<String>();
		
		// The client logo is added only when present and non-empty. The HashSet collapses
		// duplicates, so a school logo equal to the client logo is prefetched once.
		if (client != null && !GeneralUtils.isEmpty(client.getRawLogoURL())) {
			logoURLSet.add(client.getRawLogoURL());
		}
		
		for (SimpleSchool school : appController.getAvailableSchools()) {
			logoURLSet.add(school.logo_url);
		}
		
		if (appConfig != null) {
			logoURLSet.add(appConfig.school_name_logo_url);
			
			for (CampusGuideTile tile : appConfig.getTilesList()) {
				logoURLSet.add(tile.img_url);
			}
		}
		
		prefetch(logoURLSet);
	}
}

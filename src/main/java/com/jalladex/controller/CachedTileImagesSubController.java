package com.jalladex.controller;

import com.jalladex.controller.mainactivity.listeners.ActivityListener;
import com.jalladex.controller.mainactivity.listeners.PendingAction;
import com.jalladex.model.REModel;
import com.jalladex.model.SchoolInfoSubModel;
import app.core.model.listener.ModelListener;
import com.jalladex.studentlifemobileapi.resource.AppConfiguration;
import com.jalladex.studentlifemobileapi.resource.Client;
import com.jalladex.studentlifemobileapi.resource.SimpleSchool;
import com.jalladex.studentlifemobileapi.resource.subresource.CampusGuideTile;
import com.jalladex.utils.GeneralUtils;

import java.util.Set;
import java.util.TreeSet;

public class CachedTileImagesSubController extends AbstractCachedImagesSubController {
	private final PendingAction mActivityListener;
	private final ModelListener mModelListener = new ModelListener() {
		// Any change to the client, configuration or school can change the set of logo URLs, so
		// the cache is rebuilt.
		@Override public void clientChanged()           { startCacheUpdate(); }
		@Override public void appConfigurationChanged() { startCacheUpdate(); }
		@Override public void onModelChanged()           { startCacheUpdate(); }
	};
	
	CachedTileImagesSubController(final REController controller, REModel model) {
		super(controller, model);
		
		this.model.addREModelListener(mModelListener);
		
		//refresh the cache whenever the app comes back to the foreground
		mActivityListener = new ActivityListener() {
			@Override
			public void onResumeStateChanged(boolean hasGoneInForeground) {
				if (hasGoneInForeground) {
					startCacheUpdate();
				}
			}
		};
		this.controller.getMainActivity().addPendingAction(mActivityListener);
		
		// Fills the cache once at construction, without waiting for a model or foreground event.
		startCacheUpdate();
	}
	
	@Override
	void kill(boolean isKillForUserLogout) {
		super.kill(isKillForUserLogout);
		
		// Listeners are removed so that a killed controller no longer starts runs. mKilled already
		// makes those runs return early.
		model.removeREModelListener(mModelListener);
		controller.getMainActivity().removePendingAction(mActivityListener);
	}
	
	@Override
	protected String getCacheFolderName() {
		return "CustomTilesImages";
	}
	
	@Override
	void notifyCacheUpdated() {
		model.notifyCachedTileImagesUpdated();
	}
	
	@Override
	protected void startCacheUpdate() {
		// The URL set is rebuilt from current model state on every call, including the restart
		// after a run that was interrupted.
		SchoolInfoSubModel schoolInfo = model.getSchoolInfo();
		Client client = schoolInfo.getClient();
		AppConfiguration appConfig = schoolInfo.getAppConfiguration();
		
		Set<String> logoURLSet = new TreeSet<String>();
		
		// The client logo is checked for null or empty here, while school, name-logo and tile URLs
		// are left for sanitizeURLSet to filter.
		if (client != null && !GeneralUtils.isEmpty(client.getRawLogoURL())) {
			logoURLSet.add(client.getRawLogoURL());
		}
		
		for (SimpleSchool school : controller.getCurrentSchools()) {
			logoURLSet.add(school.logo_url);
		}
		
		if (appConfig != null) {
			logoURLSet.add(appConfig.school_name_logo_url);
			
			for (CampusGuideTile tile : appConfig.getTilesList()) {
				logoURLSet.add(tile.img_url);
			}
		}
		
		startCacheUpdate(logoURLSet);
	}
}

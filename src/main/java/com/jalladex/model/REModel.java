package com.jalladex.model;

import android.support.annotation.NonNull;

import app.imaging.ViewUtils;
import com.jalladex.controller.service.REService;
import com.jalladex.controller.service.pushnotification.PushNotification;
import app.core.model.listener.ModelFireer;
import app.core.model.listener.ModelListener2;
import com.jalladex.studentlifemobileapi.resource.CampusWallComment;
import com.jalladex.studentlifemobileapi.resource.CampusWallThread;
import com.jalladex.studentlifemobileapi.resource.SocialGroupComment;
import com.jalladex.studentlifemobileapi.resource.SocialGroupSubComment;
import com.jalladex.studentlifemobileapi.resource.SocialGroupThread;
import com.jalladex.view.page.AbstractPage;

/**
 * Holds the sub models and sends model events to listeners through one fireer.
 */
public class REModel implements REModelInterface {
	
	private final REService 	ollService;
	final ModelFireer				fireer;
	
	@NonNull
	public final SchoolInfoSubModel schoolInfo;
	public final UserContentSubModel userContent;
	private final UserRatingChoiceSubModel userRatingChoice;
	
	public REModel(REService ollService) {
		this.ollService = ollService;
		
		// The fireer is created before the sub models, because they are handed this model in their
		// constructors and may use it.
		fireer =  new ModelFireer();
		
		schoolInfo = new SchoolInfoSubModel(this.ollService, this);
		userContent = new UserContentSubModel(this.ollService, this);
		userRatingChoice = new UserRatingChoiceSubModel(this.ollService, this);
	}
	
	@Override
	public void addREModelListener(ModelListener2 listener) {
		fireer.addListener(listener);
	}
	
	@Override
	@NonNull
	public SchoolInfoSubModel getSchoolInfo() {
		return schoolInfo;
	}
	
    boolean getSharedPreferenceBoolean(String key, boolean defaultValue) {
        // All model preferences are read from and written to the "Model" preference file.
        return ViewUtils.getPrefBoolean(ollService, "Model", key, defaultValue);
    }
    
    public int getSharedPreferenceInteger(String key, int defaultValue) {
    	return ViewUtils.getPrefInt(ollService, "Model", key, defaultValue);
    }
    
    String getSharedPreferenceString(String key, String defaultValue) {
    	return ViewUtils.getPrefString(ollService, "Model", key, defaultValue);
    }
	
	@Override
	public UserContentSubModel getUserContent() {
		return userContent;
	}
	
	@Override
	public UserRatingChoiceSubModel getUserRatingChoice() {
		return userRatingChoice;
	}
	
	public void notifyAcademicAccountChanged() {
		fireer.onModelChanged();
	}
	
	public void notifyCachedLocationsImagesUpdated() {
		fireer.cachedLocationsImagesUpdated();
	}
	
	public void notifyCachedTileImagesUpdated() {
		fireer.onModelChanged();
	}
	
	public void notifyCampusWallCommentPosted(CampusWallComment comment) {
		fireer.onCampusWallCommentAdded(comment);
	}
	
	public void notifyCampusWallCommentsFetched(int campusWallThreadId) {
		fireer.onCampusWallThreadChanged(campusWallThreadId);
	}
	
	public void notifyCampusWallThreadCommentDeleted(int campusWallThreadId, int threadCommentId) {
		fireer.onCampusWallCommentRemoved(campusWallThreadId, threadCommentId);
	}
	
	public void notifyCampusWallThreadDeleted(int threadId) {
		fireer.onCampusWallThreadRemoved(threadId);
	}
	
	public void notifyCampusWallThreadEdited(@NonNull CampusWallThread mod_campusWallThread) {
		fireer.onCampusWallThreadUpdated(mod_campusWallThread);
	}
	
	public void notifyCampusWallThreadPosted(CampusWallThread campusWallComment) {
		fireer.onCampusWallThreadAdded(campusWallComment);
	}
	
	public void notifyNotificationCenterContentChanged() {
		fireer.onBadgesChanged();
	}
	
	public void notifyPageClosed(AbstractPage pageInstance) {
		fireer.pageClosed(pageInstance);
	}
	
	/**
	 * Notifies all listeners that a Push Notification was received
	 * @param pushNotification the push notification that we received
	 * @return true if the push notification was intercepted by some listener, false otherwise
	 */
	public boolean notifyPushNotificationReceived(PushNotification pushNotification) {
		// Interception is tried first; a notification taken by an interceptor is not also
		// delivered as received.
		boolean notificationIntercepted = fireer.onPushNotificationIntercepted(pushNotification);
		if (!notificationIntercepted)
			fireer.onPushNotificationReceived(pushNotification);
	    return notificationIntercepted;
	}
	
	public void notifySocialGroupThreadCommentDeleted(int mod_socialGroupThreadId, int mod_socialGroupThreadCommentId) {
		fireer.socialGroupThreadCommentDeleted(mod_socialGroupThreadId, mod_socialGroupThreadCommentId);
	}
	
	public void notifySocialGroupThreadCommentPosted(SocialGroupComment socialGroupComment) {
		fireer.onSocialGroupCommentAdded(socialGroupComment);
	}
	
	public void notifySocialGroupThreadCommentsFetched(int mod_socialGroupThreadId) {
		fireer.onSocialGroupThreadChanged(mod_socialGroupThreadId);
	}
	
	public void notifySocialGroupThreadDeleted(int mod_socialGroupThreadId) {
		fireer.onSocialGroupThreadRemoved(mod_socialGroupThreadId);
	}
	
	public void notifySocialGroupThreadEdited(@NonNull SocialGroupThread mod_socialGroupThread) {
		fireer.onSocialGroupThreadUpdated(mod_socialGroupThread);
	}
	
	public void notifySocialGroupThreadPosted(SocialGroupThread socialGroupComment) {
		fireer.onSocialGroupThreadAdded(socialGroupComment);
	}
	
	public void notifySocialGroupThreadSubCommentPosted(SocialGroupSubComment mod_socialGroupSubComment) {
		fireer.socialGroupThreadSubCommentPosted(mod_socialGroupSubComment);
	}
	
	/**
	 * The rating choice sub model is not reset on logout; only school info and user content are.
	 */
	public void onUserLogout() {
		schoolInfo.onUserLogout();
		userContent.onUserLogout();
	}
	
	@Override
	public void removeREModelListener(ModelListener2 listener) {
		fireer.removeListener(listener);
	}
	
    /* helpers */
    
    void writeBooleanSharedPreference(String key, boolean value) {
        ViewUtils.putPrefBoolean(ollService, "Model", key, value);
    }
    
    void writeIntegerSharedPreference(String key, int value) {
    	ViewUtils.putPrefInt(ollService, "Model", key, value);
    }
    
    void writeStringSharedPreference(String key, String value) {
    	ViewUtils.putPrefString(ollService, "Model", key, value);
    }
	
}

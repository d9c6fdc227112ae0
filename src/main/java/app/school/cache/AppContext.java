/*
 * Builds and holds the app's model parts around one REService: a single ModelFireer shared with a
 * ChangeNotifier, plus the school-info cache, the unread-content state and the rating manager,
 * each given this context. Its notify methods turn specific content changes into the matching
 * listener callbacks, and listeners register and unregister through it. Small values are read from
 * and written to the "Model" preference file through ViewUtils, and AppRatingManager uses that
 * file too through getInt, getBoolean, getString and the setters.
 */
package app.school.cache;

import androidx.annotation.NonNull;

import app.imaging.ViewUtils;
import com.jalladex.controller.service.REService;
import com.jalladex.controller.service.data.schedule.UserEventsManager;
import com.jalladex.controller.service.notification.NotificationMeta;
import app.core.model.listener.ModelFireer;
import app.core.model.listener.ModelListener2;
import com.jalladex.studentlifemobileapi.resource.CampusWallComment;
import com.jalladex.studentlifemobileapi.resource.ChannelPost;
import com.jalladex.studentlifemobileapi.resource.CampusWallThread;
import com.jalladex.studentlifemobileapi.resource.SocialGroupComment;
import com.jalladex.studentlifemobileapi.resource.SocialGroupSubComment;
import com.jalladex.studentlifemobileapi.resource.SocialGroupThread;
import com.jalladex.view.page.BasePage;

public class AppContext implements ServiceHub {
	
	private final REService 	ollService;
	/**
	 * Package-private, so other classes in app.school.cache can fire events through it directly.
	 */
	final ModelFireer				fireer;
	final ChangeNotifier			changeNotifier;
	
	@NonNull
	public final SchoolInfoCache schoolInfo;
	public final UnreadContentState userContent;
	private final AppRatingManager appRatingManager;
	
	@Override
	public UserEventsManager getUserEventsManager() {
		// Resolved through the schedule manager on every call instead of being stored.
		return ollService.getScheduleManager().getUserEventsManager();
	}

	public AppContext(REService ollService) {
		this.ollService = ollService;
		
		// fireer has to be assigned before ChangeNotifier is built, because ChangeNotifier
		// receives it; the three parts below receive this while the constructor is still running.
		fireer =  new ModelFireer();
		changeNotifier = new ChangeNotifier(fireer);
		
		schoolInfo = new SchoolInfoCache(this.ollService, this);
		userContent = new UnreadContentState(this.ollService, this);
		appRatingManager = new AppRatingManager(this);
	}
	
	@Override
	public void addListener(ModelListener2 listener) {
		fireer.addListener(listener);
	}
	
	@Override
	@NonNull
	public SchoolInfoCache getSchoolInfo() {
		return schoolInfo;
	}
	
    /**
     * The getters and setters here all use the "Model" file, so keys must be unique across every
     * class that calls them.
     */
    boolean getBoolean(String key, boolean defaultValue) {
        return ViewUtils.getPrefBoolean(ollService, "Model", key, defaultValue);
    }
    
    public int getInt(String key, int defaultValue) {
    	return ViewUtils.getPrefInt(ollService, "Model", key, defaultValue);
    }
    
    String getString(String key, String defaultValue) {
    	return ViewUtils.getPrefString(ollService, "Model", key, defaultValue);
    }
	
	@Override
	public UnreadContentState getUserContent() {
		return userContent;
	}
	
	@Override
	public AppRatingManager getAppRatingManager() {
		return appRatingManager;
	}
	
	public void notifyIntegrationChanged() {
		// told once the integration changes queued before it are stored, so listeners read them
		ollService.getAcademicAccountManager().runAfterQueue(new Runnable() {
			@Override
			public void run() {
				fireer.onModelChanged();
			}
		});
	}
	
	public void notifyCachedLocationsImagesUpdated() {
		// Image cache updates have no specific callback, so they fire the general onModelChanged.
		fireer.onModelChanged();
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
	
	public void notifyChannelPostPosted(@NonNull ChannelPost channelPost) {
		fireer.onChannelPostAdded(channelPost);
	}
	
	public void notifyChannelPostEdited(@NonNull ChannelPost channelPost) {
		fireer.onChannelPostUpdated(channelPost);
	}
	
	/**
	 * A change in the notification center is reported to listeners as a badge change.
	 */
	public void notifyNotificationCenterContentChanged() {
		fireer.onBadgesChanged();
	}
	
	public void setCurrentPage(BasePage pageInstance) {
		fireer.onPageEvent(pageInstance);
	}
	
	/**
	 * Notifies all listeners that a Push Notification was received
	 * @param pushNotification the push notification that we received
	 * @return true if the push notification was intercepted by some listener, false otherwise
	 */
	public boolean handleMeta(NotificationMeta pushNotification) {
		// If onNotification returns true, onModelEvent is skipped and true is returned; if it
		// returns false, onModelEvent fires and false is returned.
		boolean notificationIntercepted = fireer.onNotification(pushNotification);
		if (!notificationIntercepted)
			fireer.onModelEvent(pushNotification);
	    return notificationIntercepted;
	}
	
	public void notifySocialGroupThreadCommentDeleted(int mod_socialGroupThreadId, int mod_socialGroupThreadCommentId) {
		// The deleted comment's id is not passed on, so listeners only learn that the thread
		// changed.
		fireer.onSocialGroupThreadChanged(mod_socialGroupThreadId);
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
		// Only the sub-comment's comment_id field reaches listeners.
		fireer.onSocialGroupCommentChanged(mod_socialGroupSubComment.comment_id);
	}
	
	public void onUserLogout() {
		// Resets both caches; no listener callback is fired here, and the "Model" preferences stay
		// as they are.
		schoolInfo.resetAll();
		userContent.reset();
	}
	
	@Override
	public void removeListener(ModelListener2 listener) {
		fireer.removeListener(listener);
	}
	
	/** When the user content was last read from the web service (-1: never). */
	public static class SyncState {
		public final long lastSyncTime;

		/**
		 * Package-private, so only classes in app.school.cache can create one.
		 */
		SyncState(long lastSyncTime) {
			this.lastSyncTime = lastSyncTime;
		}
	}

	public SyncState getSyncState() {
		// lastSyncTime is kept as a string and parsed as a long: with nothing stored, "-1" gives
		// -1, and a stored string that isn't a number makes Long.parseLong throw
		// NumberFormatException.
		return new SyncState(Long.parseLong(getString("lastSyncTime", "-1")));
	}

    /* helpers */
    
    void setBoolean(String key, boolean value) {
        ViewUtils.putPrefBoolean(ollService, "Model", key, value);
    }
    
    void setInt(String key, int value) {
    	ViewUtils.putPrefInt(ollService, "Model", key, value);
    }
    
    /**
     * Longs such as lastSyncTime are stored as strings through this method, because AppContext has
     * no long setter.
     */
    void setString(String key, String value) {
    	ViewUtils.putPrefString(ollService, "Model", key, value);
    }
	
}

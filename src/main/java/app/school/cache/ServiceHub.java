/*
 * Gives access to the model's listener registration and to its sub models: school info, user
 * content, app rating and user events.
 */
package app.school.cache;

import app.core.model.listener.ModelListener2;
import com.jalladex.controller.service.data.schedule.UserEventsManager;

public interface ServiceHub {
	public void addListener(ModelListener2 listener);
	public void removeListener(ModelListener2 listener);
	
	public SchoolInfoCache getSchoolInfo();	//sub models
	public UnreadContentState getUserContent();
	public AppRatingManager getAppRatingManager();
	public UserEventsManager getUserEventsManager();
	
}

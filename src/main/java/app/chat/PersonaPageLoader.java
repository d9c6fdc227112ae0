/*
 * Persona list page that, whenever it loads a page for a school id, passes the switch action's
 * handler, campus, personas and path to CampusSwitchHandler.fetchCampusResources together with the
 * page's callback.
 */
package app.chat;

import androidx.annotation.NonNull;

import com.jalladex.studentlifemobileapi.resource.SchoolPersona;
import com.jalladex.studentlifemobileapi.resource.User;
import com.jalladex.utils.ResultCallback;
import com.jalladex.view.MainViewController;
import com.jalladex.view.userprofile.edit.PersonaListPage;

import java.util.List;

/**
 * {@link PersonaListPage} whose page loading goes through
 * {@link CampusSwitchHandler} for the campus being switched to
 */
class PersonaPageLoader extends PersonaListPage {
	/**
	 * Read on every load for its handler, school, resources and path.
	 */
	final SwitchCampusAction outer;

	PersonaPageLoader(SwitchCampusAction outer, MainViewController pageManager, SchoolPersona selectedResource, List personas) {
		super(pageManager, selectedResource, personas);
		this.outer = outer;
	}

	@Override
	protected void loadPage(int schoolId, @NonNull ResultCallback<User> callback) {
		outer.handler.fetchCampusResources(outer.school, outer.resources, schoolId, outer.path, callback);
	}
}

/*
 * A failure is detected only by a null user, not by httpStatus. In that case the status is shown
 * as an error and the callback gets null, with no session, school or persona changed and no link
 * opened.
 */
package app.chat;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.jalladex.studentlifemobileapi.resource.School;
import com.jalladex.studentlifemobileapi.resource.SchoolPersona;
import com.jalladex.studentlifemobileapi.resource.User;
import com.jalladex.studentlifemobileapi.resource.request.edit.put.callback.PutRequestCallBack;
import com.jalladex.utils.ResultCallback;

import java.util.List;

/**
 * Answer to moving the user to another campus and persona: on success the user, school and
 * persona are taken over, and the link that asked for the switch is opened again.
 */
class CampusFetchCallback extends PutRequestCallBack<User> {

	private final CampusSwitchHandler handler;
	private final ResultCallback<User> callback;
	private final School school;
	private final int personaId;
	private final List<SchoolPersona> personas;
	private final String path;

	CampusFetchCallback(@NonNull CampusSwitchHandler handler, @NonNull ResultCallback<User> callback, @NonNull School school, int personaId,
			@NonNull List<SchoolPersona> personas, @NonNull String path) {
		this.handler = handler;
		this.callback = callback;
		this.school = school;
		this.personaId = personaId;
		this.personas = personas;
		this.path = path;
	}

	@Override
	public void requestResult(@Nullable User user, int httpStatus, @Nullable String responseBody) {
		if (user == null) {
			handler.appController.showError(httpStatus);
			callback.result(null);
			return;
		}
		// State is updated first, so by the time callback.result and openDeepLink run, the new
		// user, school and personas are already stored.
		handler.appController.getSessionManager().setCurrentUser(user);
		handler.appController.getModel().getSchoolInfo().setSchoolAndPersonas(school, personas);
		// The loop does not stop at a match: if several personas share personaId the last one is
		// selected, and if none matches, the earlier selected persona stays as it was.
		for (SchoolPersona persona : personas) {
			if (persona.id == personaId) {
				handler.appController.getSettingsManager().setSelectedSchoolPersona(persona);
			}
		}
		callback.result(user);
		handler.openDeepLink(path);
	}
}

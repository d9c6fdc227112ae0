package com.jalladex.controller.service;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.core.logging.Logger;
import app.imaging.ViewUtils;

import com.jalladex.controller.service.session.listeners.SessionManagerFireer;
import com.jalladex.controller.service.session.listeners.SessionManagerListener;
import com.jalladex.studentlifemobileapi.resource.PlainTextResource;
import com.jalladex.studentlifemobileapi.resource.School;
import com.jalladex.studentlifemobileapi.resource.Session;
import com.jalladex.studentlifemobileapi.resource.User;
import com.jalladex.studentlifemobileapi.resource.request.edit.delete.callback.DeleteRequestCallBack;
import com.jalladex.studentlifemobileapi.resource.request.edit.post.callback.PostRequestCallBack;
import com.jalladex.utils.GeneralUtils;

import org.json.JSONObject;

/**
 * The session: signs in and out against the web service, keeps the session and the signed-in user
 * across restarts (preference file "Session") and tells its listeners. Connection states: 0 no
 * session, 1 signing in or out, 2 session open.
 */
public class UserService extends ServiceComponent {

	private final SessionManagerFireer fireer = new SessionManagerFireer();

	/**
	 * Written on the main thread and by web service callbacks; volatile so getters on other
	 * threads see the latest value.
	 */
	private volatile int connectionState = 0;
	@Nullable private volatile Session session = null;
	@Nullable private volatile User currentUser = null;
	private volatile boolean modificationOnGoing = false;

	UserService(@NonNull REService service) {
		super(service);

		// Runs inside REService.onCreate, after apiClient exists and before any listener is added.
		String sessionId = ViewUtils.getPrefString(appContext, "Session", "id", null);
		String userJson = ViewUtils.getPrefString(appContext, "Session", "user", null);
		// Both keys must be non-empty; if either is missing the service starts signed out, in
		// state 0.
		if (!GeneralUtils.isEmpty(sessionId) && !GeneralUtils.isEmpty(userJson)) {
			try {
				session = new Session(new JSONObject().put("id", sessionId));
				currentUser = new User(new JSONObject(userJson));
				service.apiClient.setSessionId(sessionId);
				// Set directly rather than through setConnectionState, since there are no
				// listeners yet to tell.
				connectionState = 2;
			} catch (Throwable t) {
				t.printStackTrace();
			}
		}
	}

	public void addListener(SessionManagerListener listener) {
		fireer.addListener(listener);
	}

	public void removeListener(SessionManagerListener listener) {
		fireer.removeListener(listener);
	}

	/**
	 * Opens a session with e-mail and password. Listeners see state 1 at once, then state 2 with
	 * the new user, or state 0 and an error: reason 1 for bad credentials, 4 for an unverified
	 * account whose trial has ended, a network error when the service cannot be reached.
	 */
	public void logIn(@NonNull final String email, @NonNull final String password) {
		// Listeners see state 1 before the request goes out.
		setConnectionState(1);
		service.apiClient.logIn(email, password, new PostRequestCallBack<Session>() {
			@Override
			public void requestResult(@Nullable Session resource, int httpStatus, @Nullable String responseBody) {
				User user = null;
				try {
					// The user comes from the "user" object in the response body; a session
					// without one counts as a failed sign-in.
					if (resource != null && responseBody != null)
						user = new User(new JSONObject(responseBody).getJSONObject("user"));
				} catch (Throwable t) {
					t.printStackTrace();
				}

				if (user == null) {
					Logger.log(Logger.LogCategory.WS_API_SESSION_CALLS, "Sign-in failed with HTTP status " + httpStatus);
					// Clears any session id the client holds, so later requests go out without
					// one.
					service.apiClient.setSessionId(null);
					setConnectionState(0);
					// -1 means no HTTP answer came back.
					if (httpStatus == -1)
						fireer.onNetworkError();
					else if (httpStatus == 403)
						fireer.onServiceError(4, responseBody);
					else
						fireer.onServiceError(1, responseBody);
					return;
				}

				// The session starts before onUnverifiedUser, so listeners already see state 2 and
				// the user when they get it.
				startSession(resource, user);
				if (!user.primary_email_verified)
					fireer.onUnverifiedUser();
			}
		});
	}

	/** Ends the session on the web service (when there is one) and forgets it and its user here. */
	public void logOut() {
		// Already signed out: no request is sent and no listener is called.
		if (session == null && currentUser == null)
			return;
		setConnectionState(1);
		// The request goes out before the local state is cleared and its answer is only logged;
		// the user is signed out here whatever it returns.
		service.apiClient.logOut(new DeleteRequestCallBack<PlainTextResource>() {
			@Override
			public void requestResult(@Nullable PlainTextResource resource, int httpStatus, @Nullable String responseBody) {
				Logger.log(Logger.LogCategory.WS_API_SESSION_CALLS, "Signed out, HTTP status " + httpStatus);
			}
		});
		session = null;
		currentUser = null;
		save();
		fireer.onSessionChanged();
		setConnectionState(0);
	}

	/** Takes a session opened by another sign-in (e.g. through an integration) with its user. */
	public void startSession(@NonNull Session session, @NonNull User user) {
		// The client gets the id before the listeners run, so requests they make carry it.
		service.apiClient.setSessionId(session.id);
		this.session = session;
		currentUser = user;
		save();
		// onSessionChanged fires before the state becomes 2.
		fireer.onSessionChanged();
		setConnectionState(2);
	}

	/** Replaces the signed-in user with a newer copy from the web service. */
	public void setCurrentUser(@NonNull User user) {
		currentUser = user;
		save();
		fireer.onSessionChanged();
	}

	/** Marks the start (true) and end (false) of a change of the current user. */
	public void setCurrentUserModificationOnGoing(boolean onGoing) {
		modificationOnGoing = onGoing;
		fireer.onSessionStateChanged(onGoing);
	}

	public boolean isCurrentUserModificationOnGoing() {
		return modificationOnGoing;
	}

	@Nullable
	public User getCurrentUser() {
		return currentUser;
	}

	@Nullable
	public Session getCurrentSession() {
		return session;
	}

	/** The signed-in user's restriction: a negative access level from the web service, else null. */
	@Nullable
	public Integer getCurrentRestriction() {
		User user = currentUser;
		// A level of zero or above gives null.
		return user != null && user.access_level < 0 ? Integer.valueOf(user.access_level) : null;
	}

	public int getConnectionState() {
		return connectionState;
	}

	/** The signed-in user's id, -1 without one. */
	public int getUserId() {
		User user = currentUser;
		return user == null ? -1 : user.id;
	}

	/** 1 while a user is signed in, else 0. */
	public int getUserCount() {
		return currentUser == null ? 0 : 1;
	}

	/** The signed-in user's school, or null. */
	@Nullable
	public Integer getSchoolId() {
		User user = currentUser;
		return user == null ? null : Integer.valueOf(user.school_id);
	}

	/** The school chosen without signing in (school selection), or null. */
	@Nullable
	public Integer getOverrideSchoolId() {
		School school = service.getModel().getSchoolInfo().getSchool();
		return school == null ? null : Integer.valueOf(school.id);
	}

	private void setConnectionState(int state) {
		connectionState = state;
		fireer.onConnectionStateChanged();
	}

	/**
	 * Writes both keys together; the constructor restores only when both are present.
	 */
	private void save() {
		Session session = this.session;
		User user = currentUser;
		ViewUtils.putPrefString(appContext, "Session", "id", session == null ? null : session.id);
		ViewUtils.putPrefString(appContext, "Session", "user", user == null ? null : user.toJSONString());
	}
}

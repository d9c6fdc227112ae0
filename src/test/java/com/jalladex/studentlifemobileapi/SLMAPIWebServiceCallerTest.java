/*
 * Runs SLMAPIWebServiceCaller against a BackendServer started in-process on a free port for each
 * test and stopped after it. Every call is handed a callback whose wait method blocks until the
 * answer is in. The callback executor is Runnable::run, so callbacks run where the result is
 * delivered. The session lives in the caller: logIn stores the session id, and later calls in the
 * same test answer as that user.
 */
package com.jalladex.studentlifemobileapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.jalladex.studentlifemobileapi.SLMAPIWebServiceCaller.SLMAPIRequestResult;
import com.jalladex.studentlifemobileapi.resource.CampusWallThread;
import com.jalladex.studentlifemobileapi.resource.Event;
import com.jalladex.studentlifemobileapi.resource.ResourcesListResource;
import com.jalladex.studentlifemobileapi.resource.Session;
import com.jalladex.studentlifemobileapi.resource.User;
import com.jalladex.studentlifemobileapi.resource.UserCalendar;
import com.jalladex.studentlifemobileapi.resource.request.edit.delete.callback.DeleteRequestCallBack;
import com.jalladex.studentlifemobileapi.resource.request.edit.post.callback.PostRequestCallBack;
import com.jalladex.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.BackendServer;

/**
 * The app's REST client against the backend stand-in started in-process on a free port.
 */
@RunWith(RobolectricTestRunner.class)
public class SLMAPIWebServiceCallerTest {

	private BackendServer backend;
	private SLMAPIWebServiceCaller caller;

	@Before
	public void setUp() throws Exception {
		backend = BackendServer.start(0);
		// The base URL uses the port the backend actually bound, since port 0 asks for any free
		// one.
		caller = new SLMAPIWebServiceCaller("http://127.0.0.1:" + backend.getPort() + "/api/", "dev-api-key-7", 7);
		caller.setCallbackExecutor(Runnable::run);
	}

	@After
	public void tearDown() {
		backend.stop();
	}

	private SLMAPIRequestResult<Session> logIn(String email, String password) {
		final PostRequestCallBack<Session> callback = new PostRequestCallBack<>();
		caller.logIn(email, password, callback);
		// Blocks until the login finishes and returns its result, whether it succeeded or not.
		return callback.waitAndGetResult();
	}

	@Test
	public void signInWithTheRightPasswordOpensASession() {
		final SLMAPIRequestResult<Session> result = logIn("alex@oakridge.edu", "correct-horse");

		assertNotNull(result.resource);
		// A successful login leaves the session id on the caller. getCurrentUser then answers with
		// the signed-in user.
		assertNotNull(caller.getSessionId());
		final GetRequestCallBack<User> me = new GetRequestCallBack<>();
		caller.getCurrentUser(me);
		assertEquals("alex@oakridge.edu", me.waitAndGetResult().resource.email);
	}

	@Test
	public void signInWithAWrongPasswordIsRefused() {
		final SLMAPIRequestResult<Session> result = logIn("alex@oakridge.edu", "wrong");

		// A refused login gives no resource and HTTP 401, and it stores no session id.
		assertNull(result.resource);
		assertEquals(401, result.getHttpResponseCode());
		assertNull(caller.getSessionId());
	}

	@Test
	public void listReadGivesTheUsersCalendars() {
		logIn("alex@oakridge.edu", "correct-horse");
		final GetRequestCallBack<ResourcesListResource<UserCalendar>> calendars = new GetRequestCallBack<>();
		// SLMAPIBridge wraps the same caller and so shares its session. Page 1, with up to 100
		// items, holds all three of the user's calendars.
		new SLMAPIBridge(caller).getCurrentUserCalendars(1, 100, calendars);

		assertEquals(3, calendars.waitAndGetResult().resource.resourcesList.size());
	}

	@Test
	public void postedThreadIsReadBackThenDeleted() throws Exception {
		logIn("alex@oakridge.edu", "correct-horse");
		final PostRequestCallBack<CampusWallThread> posted = new PostRequestCallBack<>();
		caller.postCampusWallThread(new JSONObject().put("message", new JSONObject().put("plain_text", "Lost keys near Hall B")), posted);
		final int id = posted.waitAndGetResult().resource.id;

		final GetRequestCallBack<ResourcesListResource<CampusWallThread>> threads = new GetRequestCallBack<>();
		// The search term is lower case while the posted text starts with a capital, so the match
		// is expected to ignore case. Only this thread matches.
		caller.getCampusWallThreads(1, 50, "lost keys", threads);
		final ResourcesListResource<CampusWallThread> found = threads.waitAndGetResult().resource;
		assertEquals(1, found.resourcesList.size());
		assertEquals("Lost keys near Hall B", found.resourcesList.get(0).message.plain_text);

		final boolean[] deleted = {false};
		// requestResult receives the delete's success flag, and the one-element array carries it
		// out of the anonymous class.
		final DeleteRequestCallBack<CampusWallThread> delete = new DeleteRequestCallBack<CampusWallThread>() {
			@Override
			protected void requestResult(boolean success) {
				deleted[0] = success;
			}
		};
		caller.deleteCampusWallThread(id, delete);
		delete.waitForRequestCompletion();
		assertTrue(deleted[0]);
		final GetRequestCallBack<CampusWallThread> gone = new GetRequestCallBack<>();
		caller.getCampusWallThread(id, gone);
		// Once the delete is done, reading the same id answers 404.
		assertEquals(404, gone.waitAndGetResult().getHttpResponseCode());
	}

	@Test
	public void unknownIdGives404() {
		final GetRequestCallBack<Event> event = new GetRequestCallBack<>();
		// No login is made here. An unknown event id gives a null resource and HTTP 404.
		caller.getEvent(999, event);

		final SLMAPIRequestResult<Event> result = event.waitAndGetResult();
		assertNull(result.resource);
		assertEquals(404, result.getHttpResponseCode());
	}
}

/*
 * Tests AccountService, taken from a started AppHost's controller, against the test backend. One
 * test reads a page of campus events after signing in. The other follows an integration sign-in
 * from a missing account through profile creation, a wrong password and a correct one. Each test
 * starts its own host, and tearDown closes it.
 */
package app.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.jalladex.studentlifemobileapi.SLMAPIWebServiceCaller.SLMAPIRequestResult;
import com.jalladex.studentlifemobileapi.resource.AcademicAccount;
import com.jalladex.studentlifemobileapi.resource.Event;
import com.jalladex.studentlifemobileapi.resource.ResourcesListResource;
import com.jalladex.studentlifemobileapi.resource.User;
import com.jalladex.studentlifemobileapi.resource.request.edit.post.callback.PostRequestCallBack;
import com.jalladex.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.jalladex.testing.AppHost;
import com.jalladex.utils.tuple.Pair;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicReference;

/**
 * The rules of the REST facade the pages rest on: 1-based inclusive list ranges, and the sign-in
 * through an integration telling a missing account (404) from wrong credentials (403).
 */
@RunWith(RobolectricTestRunner.class)
public class AccountServiceTest {

	private AppHost host;

	@After
	public void tearDown() {
		if (host != null) host.close();
	}

	private AccountService api() {
		return host.activity().getController().getWebserviceAPISubController();
	}

	@Test
	public void aRangeIsOneBasedAndInclusive() throws Exception {
		host = AppHost.start();
		host.signIn("alex@oakridge.edu", "correct-horse");

		GetRequestCallBack<ResourcesListResource<Event>> second = new GetRequestCallBack<>();
		// Start 2 and end 2 select only the second event. An inclusive, 1-based range therefore
		// gives exactly one item.
		api().getCampusEvents(2, 2, null, second);
		ResourcesListResource<Event> events = second.waitAndGetResult().resource;

		assertEquals(1, events.resourcesList.size());
		assertEquals("Career Night", events.resourcesList.get(0).title);
	}

	@Test
	public void integrationSignInTellsAMissingAccountFromWrongCredentials() throws Exception {
		host = AppHost.start();

		// Before the profile exists, the sign-in answers 404 as its second value.
		assertEquals(Integer.valueOf(404), integrationSignIn("jdoe", "pw1").getSecond());

		PostRequestCallBack<User> created = new PostRequestCallBack<>();
		// Creates the profile the next sign-ins use. The 201 code confirms it was created.
		api().postCreateProfile(1, 1, "jdoe", "pw1", created);
		assertEquals(201, created.waitAndGetResult().getHttpResponseCode());

		Pair<AcademicAccount, Integer> wrong = integrationSignIn("jdoe", "nope");
		// Wrong credentials give no account but a 403 code, which is different from the 404 above.
		assertNull(wrong.getFirst());
		assertEquals(Integer.valueOf(403), wrong.getSecond());

		assertNotNull(integrationSignIn("jdoe", "pw1").getFirst());
		// After the correct sign-in, the session manager's connection state is checked as well as
		// the returned account.
		assertEquals(2, host.activity().getController().getSessionManager().getConnectionState());
	}

	private Pair<AcademicAccount, Integer> integrationSignIn(String username, String password) {
		final AtomicReference<Pair<AcademicAccount, Integer>> answer = new AtomicReference<>();
		api().actionLoginWithIntegrationToken(1, username, password, answer::set);
		// Polls up to 100 times at 50 ms, about 5 seconds. If no answer arrives, null is returned
		// and the caller's assertion fails.
		for (int i = 0; i < 100 && answer.get() == null; i++) host.waitMs(50);
		return answer.get();
	}
}

/*
 * Checks paging of a thread's likers. Two users like campus wall thread 1 by signing in one after
 * the other on the same caller. likers(start, end) then asks for a row range and collects the
 * member ids returned. The callback executor is Runnable::run, so callbacks run on whichever
 * thread delivers the result rather than being passed on to another one.
 */
package com.jalladex.studentlifemobileapi;

import static org.junit.Assert.assertEquals;

import com.jalladex.studentlifemobileapi.resource.CommunityMemberInterface;
import com.jalladex.studentlifemobileapi.resource.Session;
import com.jalladex.studentlifemobileapi.resource.request.edit.post.callback.PostRequestCallBack;
import com.jalladex.studentlifemobileapi.resource.request.edit.put.callback.PutRequestCallBack;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import backend.BackendServer;

/**
 * The who-liked lists page like the recycler lists: each call asks for a 1-based inclusive row
 * range, so consecutive ranges give every liker once.
 */
@RunWith(RobolectricTestRunner.class)
public class LikersPagingTest {

	private BackendServer backend;
	private SLMAPIWebServiceCaller caller;

	@Before
	public void setUp() throws Exception {
		backend = BackendServer.start(0);
		caller = new SLMAPIWebServiceCaller("http://127.0.0.1:" + backend.getPort() + "/api/", "dev-api-key-7", 7);
		caller.setCallbackExecutor(Runnable::run);
	}

	@After
	public void tearDown() {
		backend.stop();
	}

	private void likeThreadOneAs(String email, String password) {
		PostRequestCallBack<Session> session = new PostRequestCallBack<>();
		caller.logIn(email, password, session);
		// The like waits for the login first, so that it counts for the user just signed in.
		session.waitAndGetResult();
		PutRequestCallBack<com.jalladex.studentlifemobileapi.resource.CampusWallThread> like = new PutRequestCallBack<>();
		caller.setCampusWallThreadLike(1, true, like);
		like.waitAndGetResult();
	}

	private List<Integer> likers(int start, int end) throws InterruptedException {
		final List<Integer> ids = new ArrayList<>();
		final Object done = new Object();
		// A one-element array lets the lambda set the flag. Both the flag and ids are changed only
		// while holding done.
		final boolean[] finished = {false};
		caller.getCampusWallThreadLikers(1, start, end, result -> {
			synchronized (done) {
				for (CommunityMemberInterface member : result) ids.add(member.getId());
				finished[0] = true;
				done.notifyAll();
			}
		});
		// The loop re-checks the flag after every wake-up or 5 s timeout, so it returns only once
		// the callback has run.
		synchronized (done) {
			while (!finished[0]) done.wait(5000);
		}
		return ids;
	}

	@Test
	public void consecutiveRangesGiveEachLikerOnce() throws Exception {
		likeThreadOneAs("sam@oakridge.edu", "blue-river");
		likeThreadOneAs("alex@oakridge.edu", "correct-horse");

		// Row 1 alone and row 2 alone each give one of the two ids. Rows 1 to 20 give both, in the
		// same order and once each, although only two rows exist.
		assertEquals(List.of(2), likers(1, 1));
		assertEquals(List.of(1), likers(2, 2));
		assertEquals(List.of(2, 1), likers(1, 20));
	}
}

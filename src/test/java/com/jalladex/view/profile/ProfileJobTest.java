/*
 * Checks the profile tab and the social features from launch: the friends list, another user's
 * profile, search, friend requests, unfriending, reporting, blocking, and the rows for finances,
 * health and upcoming events. Tests reach a profile through helpers. openFriendsProfile and
 * openProfileBySearch choose the school and persona before signing in, while openProfileRow and
 * the events test sign in directly. Each path assigns the shared host, which tearDown closes.
 * Several tests then read the backend's users or friend_requests records to confirm what the UI
 * did.
 */
package com.jalladex.view.profile;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.jalladex.testing.AppHost;

import backend.StandInData;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The profile tab, the friends list, another user's profile, block and unblock, report, the
 * student search, a friend request sent, accepted or declined, unfriending.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileJobTest {

	private AppHost host;

	@After
	public void tearDown() {
		if (host != null) host.close();
	}

	/**
	 * Opens the seeded friend's profile from the friends list; the waits make sure the list and
	 * then the friend's row have loaded before they are tapped.
	 */
	private void openFriendsProfile() {
		host = startSignedIn();
		host.tap("main_view_tab_profile");
		assertTrue(host.visibleTexts().toString(), host.waitForText("My friends", 3000));
		host.tap("My friends");
		assertTrue(host.visibleTexts().toString(), host.waitForText("sam", 3000));
		host.tap("sam");
	}

	/**
	 * Turns the IOException from the sign-in flow into an AssertionError, so the helpers that call
	 * this need not declare checked exceptions.
	 */
	private static AppHost startSignedIn() {
		try {
			return AppHost.start().chooseSchoolAndSignIn("Oakridge University", "Student", "alex@oakridge.edu", "correct-horse");
		} catch (java.io.IOException e) {
			throw new AssertionError(e);
		}
	}

	@Test
	public void theProfileTabListsFriendsAndOpensAFriendsProfile() throws Exception {
		openFriendsProfile();

		assertTrue(host.visibleTexts().toString(), host.waitForText("Message", 3000));
		assertTrue(host.visibleTexts().toString(), host.visibleTexts().contains("sam"));
	}

	/** A student found with the search of the friends list by the start of the user name. */
	private void openProfileBySearch(String username) {
		host = startSignedIn();
		host.tap("main_view_tab_profile");
		host.tap("My friends");
		host.tap("header_search_button");
		// Only the first three characters are typed, so the match is by prefix: "newbie" is
		// searched as "new", and the full name must then appear in the results before it is
		// tapped.
		host.type("component_ui_block_search_header_edittext", username.substring(0, 3)).waitMs(800);
		assertTrue(host.visibleTexts().toString(), host.waitForText(username, 5000));
		host.tap(username);
	}

	/** Taylor has sent the user a friend request. */
	private void openTaylorsProfileBySearch() {
		openProfileBySearch("taylor");
	}

	@Test
	public void aStudentIsFoundByNameAndTheirProfileOpens() throws Exception {
		openTaylorsProfileBySearch();

		// The top page must be another user's profile page, not the user's own profile.
		assertTrue(String.valueOf(host.activity().getController().getMainView().getPagesContainer().getTopPage()),
				host.activity().getController().getMainView().getPagesContainer().getTopPage() instanceof com.jalladex.view.page.user.profile.OtherProfilePage);
		assertTrue(host.visibleTexts().toString(), host.waitForText("Chess partners", 3000));
	}

	/** The rows the school's configuration and integration turn on: finances (J34g), health pass, upcoming events (J34c). */
	private void openProfileRow(String row) throws Exception {
		// Signs in directly, without the school and persona steps, because these rows depend on
		// the school's configuration already loaded for this account.
		host = AppHost.start().signIn("alex@oakridge.edu", "correct-horse");
		host.tap("main_view_tab_profile");
		assertTrue(host.visibleTexts().toString(), host.waitForText(row, 3000));
		host.tap(row);
	}

	@Test
	public void financesShowTheBalanceAndTheSecondaryBalance() throws Exception {
		openProfileRow("Finances");

		assertTrue(host.visibleTexts().toString(), host.waitForText("USD 120.5", 3000));
		// Both the main balance and the secondary "Meal plan" balance must be listed on the
		// finances page.
		assertTrue(host.visibleTexts().toString(), host.visibleTexts().containsAll(java.util.Arrays.asList("USD 45.25", "Meal plan")));
	}

	@Test
	public void theHealthPassOpensFromHealthAndWellness() throws Exception {
		openProfileRow("Health and wellness");
		host.tap("Health pass");

		assertTrue(host.visibleTexts().toString(), host.waitForText("Your health pass is active", 3000));
	}

	@Test
	public void myUpcomingEventsListTheCampusEventOnMySchedule() throws Exception {
		host = AppHost.start();
		// Sets the event to start one day (86400 s) after now, in Unix seconds, and end an hour
		// (3600 s) later, before signing in, so it counts as upcoming when the list loads. For
		// example, a clock at 1,000,000 s gives a start of 1,086,400 and an end of 1,090,000.
		long tomorrow = System.currentTimeMillis() / 1000 + 86400;
		StandInData.find(host.backend(), "user_events", 3).put("start", tomorrow).put("end", tomorrow + 3600);
		host.signIn("alex@oakridge.edu", "correct-horse");
		host.tap("main_view_tab_profile").tap("My upcoming events");

		assertTrue(host.visibleTexts().toString(), host.waitForText("Spring Concert", 3000));
	}

	@Test
	public void aReportedUserGetsAConfirmation() throws Exception {
		openFriendsProfile();
		host.tap("header_more_button");
		host.tap("Report this user");
		host.tap("REPORT");

		assertTrue(host.visibleTexts().toString(), host.waitForText("sam has been reported", 3000));
	}

	@Test
	public void aFriendRequestIsAcceptedOnTheSendersProfile() throws Exception {
		openTaylorsProfileBySearch();
		assertTrue(host.visibleTexts().toString(), host.waitForText("Accept", 3000));
		host.tap("Accept");
		// YES confirms the accept; the 500 ms wait lets it complete before the page and the
		// backend are checked.
		host.tap("YES");
		host.waitMs(500);

		assertTrue(host.visibleTexts().toString(), host.visibleTexts().contains("Friends"));
		// Checks that user record 1's friend_ids, read as text, now includes 4.
		assertTrue(StandInData.find(host.backend(), "users", 1).getJSONArray("friend_ids").toString().contains("4"));
	}

	@Test
	public void aFriendRequestIsDeclinedOnTheSendersProfile() throws Exception {
		openTaylorsProfileBySearch();
		assertTrue(host.visibleTexts().toString(), host.waitForText("Accept", 3000));
		host.tap("Decline");
		host.tap("YES");
		host.waitMs(500);

		assertTrue(host.visibleTexts().toString(), host.visibleTexts().contains("Add friend"));
		assertFalse(host.visibleTexts().toString(), host.visibleTexts().contains("Accept"));
		// Declining removes the pending request, so the backend's friend_requests collection is
		// left empty.
		assertTrue(StandInData.all(host.backend(), "friend_requests").isEmpty());
	}

	@Test
	public void aFriendRequestIsSentToAStudentFound() throws Exception {
		openProfileBySearch("newbie");
		host.tap("Add friend");

		assertTrue(host.visibleTexts().toString(), host.waitForText("Friend request sent", 3000));
		// The stored request must target user id 3, the student who was found; the whole
		// collection is searched as JSON text.
		assertTrue(String.valueOf(StandInData.all(host.backend(), "friend_requests")), StandInData.all(host.backend(), "friend_requests").toString().contains("\"to_user_id\":3"));
	}

	@Test
	public void aFriendIsUnfriended() throws Exception {
		openFriendsProfile();
		assertTrue(host.visibleTexts().toString(), host.waitForText("Friends", 3000));
		host.tap("Friends");
		host.tap("UNFRIEND");
		host.waitMs(500);

		assertTrue(host.visibleTexts().toString(), host.visibleTexts().contains("Add friend"));
		// Unfriending removes 2 from user record 1's friend_ids.
		assertFalse(StandInData.find(host.backend(), "users", 1).getJSONArray("friend_ids").toString().contains("2"));
	}

	@Test
	public void aBlockedUserIsListedUnderBlockedUsersAndCanBeUnblocked() throws Exception {
		openFriendsProfile();
		host.tap("header_more_button");
		host.tap("Block this user");
		host.tap("BLOCK");
		assertTrue(host.visibleTexts().toString(), host.waitForText("Added to blocklist", 3000));

		// Two back steps leave the friend's profile and the friends list, returning to the profile
		// tab, whose header holds the settings button.
		host.back();
		host.back();
		host.tap("header_settings_button");
		host.tap("Privacy");
		host.tap("Blocked users");
		assertTrue(host.visibleTexts().toString(), host.waitForText("sam", 3000));
		host.tap("sam");
		// YES confirms unblocking; after the wait the blocked users list should no longer show the
		// friend.
		host.tap("YES");
		host.waitMs(500);
		assertFalse(host.visibleTexts().toString(), host.visibleTexts().contains("sam"));
	}
}

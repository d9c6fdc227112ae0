/*
 * Drives the app from launch through sign-in and checks the home dashboard, the favourites edit
 * page, a campus guide tile, the global search and the optional update prompt. Each test starts
 * its own AppHost and stores it in the shared host field, so tearDown can close it even when an
 * assertion fails partway through. pages() reads the page stack from that same host, so it works
 * only after a test has assigned it. Backend records are read or changed through StandInData
 * before or after the UI steps.
 */
package com.jalladex.view.pages.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.jalladex.testing.AppHost;
import com.jalladex.view.MainViewPagesContainer;
import com.jalladex.view.events.EventsPage;
import com.jalladex.view.page.campusguide.CampusGuidePage;
import com.jalladex.view.page.campusguide.SearchResultsPage;
import com.jalladex.view.page.home.favorites.UserFavoritesEditSubPage;
import com.jalladex.view.pages.jobs.JobListingPage;

import backend.StandInData;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Home dashboard, favourites, campus guide tiles, global search and the update prompt, from the
 * program's start with the stand-in data.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeAndCampusGuideTest {

	private AppHost host;

	@After
	public void tearDown() {
		// If AppHost.start() throws, host stays null, and this guard keeps a NullPointerException
		// from hiding the real failure.
		if (host != null) host.close();
	}

	/**
	 * Goes from the activity's controller to the main view's page stack; the tests compare its top
	 * page against the page class they expect.
	 */
	private MainViewPagesContainer pages() {
		return host.activity().getController().getMainView().getPagesContainer();
	}

	@Test
	public void homeShowsTheDashboardSections() throws Exception {
		host = AppHost.start().signIn("alex@oakridge.edu", "correct-horse");

		assertTrue(pages().getTopPage() instanceof HomePage);
		// The failure message adds the school, its app configuration and the selected persona id,
		// so a missing Favorites section can be traced to the school data that was loaded.
		assertTrue(host.visibleTexts() + " school " + host.activity().getController().getModel().getSchoolInfo().getSchool()
				+ " config " + host.activity().getController().getModel().getSchoolInfo().getAppConfiguration()
				+ " persona " + host.activity().getController().getSettingsManager().getSelectedSchoolPersonaId(), host.waitForText("Favorites", 5000));
	}

	@Test
	public void favouritesAddedAndRemovedOnTheEditPageShowOnHome() throws Exception {
		host = AppHost.start().signIn("alex@oakridge.edu", "correct-horse");
		host.tap("Edit");
		// The first visit greets with the favourites welcome message; it is closed first.
		host.tap("subpage_user_favorite_message_close_button");
		// Checked after the welcome message is closed; the message names the top page, so a wrong
		// page shows up in the failure.
		assertTrue(pages().getTopPage() + " " + host.visibleTexts(), pages().getTopPage() instanceof UserFavoritesEditSubPage);
		assertTrue(host.visibleTexts().toString(), host.waitForText("Events", 5000));

		// Library is not a favourite yet and Events is, so toggling both leaves only Library: home
		// then shows Library, hides Events, and the backend holds exactly one user_favorites
		// record.
		toggleFavorite("Library");
		toggleFavorite("Events");
		host.tap("Close");

		assertTrue(pages().getTopPage() instanceof HomePage);
		assertTrue(host.visibleTexts().toString(), host.waitForText("Library", 3000));
		assertFalse(host.visibleTexts().toString(), host.visibleTexts().contains("Events"));
		assertEquals(1, count("user_favorites"));
	}

	/** Finds the link with the edit page's search and taps its star. */
	private void toggleFavorite(String title) {
		// Filters the edit page's list by the title and waits 800 ms for the results; the
		// "Favorite" tap hits the first star found, so the search must narrow the list to the
		// wanted link. Closing the search bar lets the next call open it again.
		host.tap("header_search_button").type("component_search_bar_search_edittext", title).waitMs(800);
		host.tap("Favorite").waitMs(500);
		host.tap("component_search_bar_close_search_button");
	}

	@Test
	public void aCampusGuideTileOpensItsLink() throws Exception {
		host = AppHost.start().signIn("alex@oakridge.edu", "correct-horse");
		host.tap("main_view_tab_campus");
		assertTrue(pages().getTopPage() instanceof CampusGuidePage);

		// The Events tile of the campus guide should open EventsPage itself, and that page should
		// list the seeded event.
		host.tap("Events");

		assertTrue(pages().getTopPage() instanceof EventsPage);
		assertTrue(host.visibleTexts().toString(), host.waitForText("Welcome Week Fair", 5000));
	}

	@Test
	public void globalSearchFindsAJobAndOpensIt() throws Exception {
		host = AppHost.start().signIn("alex@oakridge.edu", "correct-horse");
		host.tap("main_view_tab_campus").tap("header_search_button");
		assertTrue(pages().getTopPage() instanceof SearchResultsPage);

		// "Bari" is only a prefix of the job title; the 800 ms wait lets the typed query reach the
		// results before the title is polled for.
		host.type("component_ui_block_search_header_edittext", "Bari").waitMs(800);
		assertTrue(host.visibleTexts().toString(), host.waitForText("Barista", 5000));
		host.tap("Barista");

		assertTrue(String.valueOf(pages().getTopPage()), pages().getTopPage() instanceof JobListingPage);
	}

	@Test
	public void anOptionalUpdateIsOfferedAndOpensTheStore() throws Exception {
		host = AppHost.start();
		// Changed before signing in, so a latest version code of 999 is already in place when the
		// app reaches home and offers the UPDATE button.
		client().put("latest_version_code", 999);

		host.signIn("alex@oakridge.edu", "correct-horse");
		host.tap("UPDATE");

		// Robolectric records the started intent instead of opening a store; the link is checked
		// by whether its data contains the app's package name.
		Intent started = shadowOf(host.activity()).getNextStartedActivity();
		assertNotNull(started);
		assertTrue(String.valueOf(started.getData()), String.valueOf(started.getData()).contains(host.activity().getPackageName()));
	}

	/**
	 * Fetches client record 7 from the backend's clients collection; the update test puts a field
	 * on the returned object.
	 */
	private org.json.JSONObject client() {
		return StandInData.find(host.backend(), "clients", 7);
	}

	/**
	 * Number of records in the named backend collection.
	 */
	private int count(String collection) {
		return StandInData.all(host.backend(), collection).size();
	}
}

/*
 * Walks sub pages of the campus and profile tabs through an app host, checking after each tap or
 * back which page sits on top of the main view's pages container. Back is given both as the key,
 * through host.back(), and as a tap on the text "Back", and each must return to the page that
 * opened the sub page.
 */
package com.jalladex.view.page;

import static org.junit.Assert.assertTrue;

import com.jalladex.testing.AppHost;
import com.jalladex.view.MainViewPagesContainer;
import com.jalladex.view.bookstore.CampusLinksPage;
import com.jalladex.view.events.EventsPage;
import com.jalladex.view.page.campusguide.CampusGuidePage;
import com.jalladex.view.pages.academics.TimetablePage;
import com.jalladex.view.pages.profile.ProfilePage;
import com.jalladex.view.schoolcourse.examtimes.CourseMaterialDetailPage;
import com.jalladex.view.schoolcourse.search.CoursesPage;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Sub pages opened by taps show their Back, and back (the key or the button) returns to the page below. */
@RunWith(RobolectricTestRunner.class)
public class SubPageBackTest {

	private AppHost host;

	@After
	public void tearDown() {
		// The host stays null when AppHost.start throws, so tearDown closes only a host that was
		// started.
		if (host != null) host.close();
	}

	private void assertTop(Class<?> expected) {
		MainViewPagesContainer pages = host.activity().getController().getMainView().getPagesContainer();
		// The type is checked with isInstance, so a subclass of the expected page passes; on
		// failure the message lists the top page and the visible texts.
		assertTrue(pages.getTopPage() + " " + host.visibleTexts(), expected.isInstance(pages.getTopPage()));
	}

	@Test
	public void backReturnsToThePageBelow() throws Exception {
		host = AppHost.start().signIn("alex@oakridge.edu", "correct-horse");

		host.tap("main_view_tab_campus").tap("Campus links");
		assertTop(CampusLinksPage.class);
		// "Events" is tapped only after it shows, waiting up to 5000 ms for it.
		assertTrue(host.visibleTexts().toString(), host.waitForText("Events", 5000));
		host.tap("Events");
		assertTop(EventsPage.class);
		host.back();
		assertTop(CampusLinksPage.class);
		host.back();
		assertTop(CampusGuidePage.class);

		host.tap("main_view_tab_profile").tap("My courses");
		assertTop(CoursesPage.class);
		host.tap("Introduction to Programming");
		assertTop(CourseMaterialDetailPage.class);
		host.back();
		assertTop(CoursesPage.class);
		host.tap("Back");
		assertTop(ProfilePage.class);

		host.tap("My calendar");
		assertTop(TimetablePage.class);
		host.tap("Back");
		assertTop(ProfilePage.class);

		// on the root page nothing is left to close, so back asks whether to leave the app
		host.back();
		assertTrue(host.visibleTexts().toString(), host.visibleTexts().contains("Do you want to leave the app?"));
	}
}

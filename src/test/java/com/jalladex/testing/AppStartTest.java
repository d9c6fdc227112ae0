/*
 * Starts the app on the Robolectric host through AppHost and checks the page stack held by
 * MainViewPagesContainer: which page is on top, which sits at the root, and how many pages are
 * stacked. Each test builds its own host and tearDown closes it, so no app state carries from one
 * test to the next. The tab and back tests sign in first, because they work from the signed-in
 * main view.
 */
package com.jalladex.testing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.jalladex.view.MainViewPagesContainer;
import com.jalladex.view.inbox.InboxPage;
import com.jalladex.view.page.BasePage;
import com.jalladex.view.page.SubPage;
import com.jalladex.view.page.TabPage;
import com.jalladex.view.page.campusguide.CampusGuidePage;
import com.jalladex.view.pages.feed.FeedPage;
import com.jalladex.view.pages.home.HomePage;
import com.jalladex.view.pages.notifications.NotificationsPage;
import com.jalladex.view.pages.onboarding.school.SchoolSelectionPage;
import com.jalladex.view.pages.profile.ProfilePage;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The program's start on the test host: first screen, sign-in, tabs, back.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

	/**
	 * Stays null until a test calls AppHost.start, which is why tearDown checks it before closing.
	 */
	private AppHost host;

	@After
	public void tearDown() {
		if (host != null) host.close();
	}

	/**
	 * Looked up again on every call, so each assertion sees the container as it stands after the
	 * latest tap or back press.
	 */
	private MainViewPagesContainer pages() {
		return host.activity().getController().getMainView().getPagesContainer();
	}

	@Test
	public void withNobodySignedInTheSchoolChoiceShowsOverTheCampusGuide() throws Exception {
		host = AppHost.start();

		// With nobody signed in, the school selection is pushed on top while the campus guide
		// stays at index 0, the root of the stack.
		assertTrue(pages().getTopPage() instanceof SchoolSelectionPage);
		assertTrue(pages().getPagesList().get(0) instanceof CampusGuidePage);
		assertTrue(host.visibleTexts().toString(), !host.visibleTexts().isEmpty());
	}

	@Test
	public void aUserWhoSignsInLandsOnTheHomeTab() throws Exception {
		host = AppHost.start();

		host.signIn("alex@oakridge.edu", "correct-horse");

		// The failure message carries the page list and the visible texts, so a wrong landing page
		// can be diagnosed from the report alone.
		assertTrue(pages().getPagesList() + " " + host.visibleTexts(), pages().getPagesList().get(0) instanceof HomePage);
	}

	@Test
	public void eachTabOpensItsPage() throws Exception {
		host = AppHost.start();
		host.signIn("alex@oakridge.edu", "correct-horse");

		// Each row pairs a tab's view id with the page class expected on top after tapping it;
		// home comes last and closes the loop.
		Object[][] tabs = {{"main_view_tab_campus", CampusGuidePage.class}, {"main_view_tab_notifications", NotificationsPage.class}, {"main_view_tab_profile", ProfilePage.class},
				{"main_view_tab_feed", FeedPage.class}, {"main_view_tab_home", HomePage.class}};
		for (Object[] tab : tabs) {
			host.tap((String) tab[0]);
			BasePage top = pages().getTopPage();
			// The feed tab may show an InboxPage rather than a FeedPage, and either one passes.
			assertTrue(tab[0] + " -> " + top, ((Class<?>) tab[1]).isInstance(top) || (tab[1] == FeedPage.class && top instanceof InboxPage));
			// Switching tabs replaces the stack instead of pushing onto it, so exactly one page
			// must remain after each tap.
			assertEquals(1, pages().getPagesList().size());
		}
	}

	@Test
	public void backFromASubPageReturnsToTheTab() throws Exception {
		host = AppHost.start();
		host.signIn("alex@oakridge.edu", "correct-horse");
		host.tap("main_view_tab_profile");
		// Recorded before the sub page opens, so the page shown after back can be compared against
		// it.
		TabPage tab = (TabPage) pages().getTopPage();

		host.tap("header_settings_button");
		assertTrue(pages().getTopPage() instanceof SubPage);

		host.back();

		assertEquals(tab, pages().getTopPage());
		assertTrue(pages().isOnRootPage());
	}
}

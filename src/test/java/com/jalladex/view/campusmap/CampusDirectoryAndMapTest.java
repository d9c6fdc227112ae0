package com.jalladex.view.campusmap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.jalladex.studentlifemobileapi.resource.CampusLink;
import com.jalladex.testing.AppHost;
import com.jalladex.utils.RETimeFormatter;
import com.jalladex.view.MainViewController;
import com.jalladex.view.bookstore.CampusLinksPage;
import com.jalladex.view.form.FormResponsePage;
import com.jalladex.view.page.BasePage;
import com.jalladex.view.page.map.CampusPOISubPage;
import com.jalladex.view.page.web.FollettBookstoreSubPage;
import com.jalladex.view.pages.campusservices.CampusServiceListPage;
import com.jalladex.view.pages.campusservices.CampusServicePage;

import backend.StandInData;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Campus directory (services, deals, forms) and the campus map, opened from campus links as the campus
 * guide opens them.
 */
@RunWith(RobolectricTestRunner.class)
public class CampusDirectoryAndMapTest {

	private AppHost host;

	@After
	public void tearDown() {
		if (host != null) host.close();
	}

	private MainViewController main() {
		return host.activity().getController().getMainView();
	}

	/**
	 * Opens an app-internal link on the UI thread and returns the page left on top.
	 */
	private BasePage open(String linkUrl) throws Exception {
		final CampusLink link = new CampusLink(new JSONObject().put("id", 99).put("name", "Test link").put("link_type", "app_internal").put("link_url", linkUrl));
		host.activity().runOnUiThread(() -> CampusLinksPage.openLink(main(), link));
		host.idle();
		return main().getPagesContainer().getTopPage();
	}

	@Test
	public void aDealShowsTheDateItEnds() throws Exception {
		host = AppHost.start().signIn("alex@oakridge.edu", "correct-horse");
		host.tap("main_view_tab_campus").tap("Deals").tap("10% off coffee");

		long end = StandInData.find(host.backend(), "deals", 1).getLong("expiration");
		String until = "Until " + RETimeFormatter.dateTimeToString(host.activity(), RETimeFormatter.Timestamp.fromUnixSeconds(end));
		assertTrue(host.visibleTexts().toString(), host.waitForText(until, 3000));
	}

	@Test
	public void theServicesListOpensAService() throws Exception {
		host = AppHost.start().signIn("alex@oakridge.edu", "correct-horse");
		assertTrue(open("campus_services") instanceof CampusServiceListPage);
		assertTrue(host.visibleTexts().toString(), host.waitForText("Advising Centre", 5000));

		host.tap("Advising Centre");

		assertTrue(main().getPagesContainer().getTopPage() instanceof CampusServicePage);
		// the service's own page: its name and room, not the store of another office
		assertTrue(host.visibleTexts().toString(), host.waitForText("Admin 12", 5000));
		assertTrue(host.visibleTexts().toString(), host.visibleTexts().contains("Advising Centre"));
		assertFalse(host.visibleTexts().toString(), host.visibleTexts().contains("Student Union"));
	}

	/** J34f: the advisors are listed under the term they advise in. */
	@Test
	public void theAdvisorsAreListedByTerm() throws Exception {
		host = AppHost.start().signIn("alex@oakridge.edu", "correct-horse");
		open("advisors");
		assertTrue(host.visibleTexts().toString(), host.waitForText("Dr. Grace Hopper", 5000));
		assertTrue(host.visibleTexts().toString(), host.visibleTexts().contains("Fall 2026 classes"));
	}

	/** J34d: the job filter page narrows the list to the checked job types. */
	@Test
	public void theJobFilterNarrowsTheList() throws Exception {
		host = AppHost.start().signIn("alex@oakridge.edu", "correct-horse");
		open("jobs");
		assertTrue(host.visibleTexts().toString(), host.waitForText("Barista", 5000));

		// Only Internship is checked, which drops Barista; waitForText cannot wait for text to go
		// away, so a fixed wait lets the list reload first.
		host.tap("Search").tap("Internship").tap("Done").waitMs(1500);

		assertFalse(host.visibleTexts().toString(), host.visibleTexts().contains("Barista"));
		// Tapping Internship again unchecks it, and checking Part time brings Barista back.
		host.tap("Search").tap("Internship").tap("Part time").tap("Done");
		assertTrue(host.visibleTexts().toString(), host.waitForText("Barista", 5000));
	}

	/** J34a: a link to the stores of category 0 lists every store of the school. */
	@Test
	public void theStoresLinkListsEveryStore() throws Exception {
		host = AppHost.start().signIn("alex@oakridge.edu", "correct-horse");
		open("stores");

		assertTrue(host.visibleTexts().toString(), host.waitForText("Student Union", 5000));
	}

	/** J34a: a store's club is joined from the store page, which then shows the club's wall, and My groups lists it. */
	@Test
	@Config(qualifiers = "w411dp-h891dp") // a phone's height: the wall sits below the store's header
	public void aStoresClubIsJoinedFromItsPageAndListedInMyGroups() throws Exception {
		host = AppHost.start().signIn("alex@oakridge.edu", "correct-horse");
		open("stores");
		assertTrue(host.visibleTexts().toString(), host.waitForText("Student Union", 5000));
		host.tap("Student Union");
		assertTrue(host.visibleTexts().toString(), host.waitForText("Join", 5000));

		host.tap("Join");
		assertTrue(host.visibleTexts().toString(), host.waitForText("Club meeting on Tuesday at the Union.", 5000));
		// Once the club is joined, its Join button no longer shows.
		assertFalse(host.visibleTexts().toString(), host.visibleTexts().contains("Join"));
		host.tap("main_view_tab_profile").tap("My groups");
		assertTrue(host.visibleTexts().toString(), host.waitForText("Student Union Club", 5000));
	}

	/** J34h: the bookstore link offers the current term, whose bookstore page stays open with its form data. */
	@Test
	public void theBookstoreOpensForTheChosenTerm() throws Exception {
		host = AppHost.start().signIn("alex@oakridge.edu", "correct-horse");
		// The bookstore is reached through the app's own link scheme rather than from a tile.
		host.open("oakridge://open/links/bookstore");
		assertTrue(host.visibleTexts().toString(), host.waitForText("Fall 2026 classes", 5000));

		// This waits briefly so the bookstore page can open before the top page is checked.
		host.tap("Fall 2026 classes").waitMs(500);

		assertTrue(main().getPagesContainer().getTopPage() instanceof FollettBookstoreSubPage);
	}

	/** The dining page shows the places of the dining categories only. */
	@Test
	public void theDiningPageListsTheDiningPlaces() throws Exception {
		host = AppHost.start().signIn("alex@oakridge.edu", "correct-horse");
		open("campus_pois_dining");

		assertTrue(host.visibleTexts().toString(), host.waitForText("Oak Dining Hall", 5000));
		// Hall B is a place outside the dining categories, so it must not be listed.
		assertFalse(host.visibleTexts().toString(), host.visibleTexts().contains("Hall B"));
	}

	/** J34i: a filled form is sent with its answers, and My form responses opens that response with its own answer. */
	@Test
	public void aFilledFormIsSentAndItsResponseOpensWithItsAnswer() throws Exception {
		host = AppHost.start().signIn("alex@oakridge.edu", "correct-horse");
		assertTrue(open("start_form_response?id=survey-2026") instanceof FormResponsePage);
		assertTrue(host.visibleTexts().toString(), host.waitForText("A short survey about your way to campus.", 5000));
		host.tap("Next");
		assertTrue(host.visibleTexts().toString(), host.waitForText("How do you get to campus?", 5000));

		host.tap("Bus").tap("Next");
		assertTrue(host.visibleTexts().toString(), host.waitForText("Thank you for answering!", 5000));

		java.util.List<JSONObject> responses = StandInData.all(host.backend(), "form_responses");
		JSONObject response = responses.get(responses.size() - 1);
		// The second block's first answer must be content id 1, the Bus option tapped above.
		assertEquals(1, response.getJSONArray("form_block_response_list").getJSONObject(1).getJSONArray("response_form_block_content_ids").getInt(0));

		// the seed's response was answered Bike; the second row is this one
		host.tap("main_view_tab_profile").tap("My form responses");
		// A response row is labelled with its completion time, formatted as the app formats it.
		host.tap(RETimeFormatter.dateTimeToString(host.activity(), RETimeFormatter.Timestamp.fromUnixSeconds(response.getLong("response_completed_epoch"))));
		assertTrue(host.visibleTexts().toString(), host.waitForText("Bus", 5000));
		assertFalse(host.visibleTexts().toString(), host.visibleTexts().contains("Bike"));
	}

	@Test
	public void theMapShowsThePoisAndAMarkerTapOpensItsPage() throws Exception {
		host = AppHost.start().signIn("alex@oakridge.edu", "correct-horse");
		BasePage page = open("campus_pois");
		assertTrue(page instanceof PoiListPage);
		final GoogleMap[] map = {null};
		((PoiListPage) page).mapView.postMapOperationUIRunnable((view, googleMap) -> map[0] = googleMap);
		host.idle();

		// The map became ready and holds one marker per POI of the stand-in data.
		assertEquals(3, map[0].getMarkers().size());
		Marker science = null;
		for (Marker marker : map[0].getMarkers()) {
			// Each marker's tag is a PoiMarker, which ties the marker to its place.
			if ("Science Building".equals(((PoiMarker) marker.getTag()).poi.name)) science = marker;
		}
		map[0].tapMarker(science);
		host.idle();

		// Tapping a marker centres the camera on it and shows the place's name.
		assertEquals(science.getPosition(), map[0].getCameraPosition().target);
		assertTrue(host.visibleTexts().toString(), host.visibleTexts().contains("Science Building"));
		host.tap("subpage_locations_detail_open_button");
		assertTrue(main().getPagesContainer().getTopPage() instanceof CampusPOISubPage);
	}
}

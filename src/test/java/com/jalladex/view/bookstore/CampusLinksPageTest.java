/*
 * Runs the app through AppHost against the backend it provides. Each test opens a campus link,
 * either by tapping through the campus tab or by calling CampusLinksPage.openLink on the UI
 * thread, and then reads the top page of the main view's page stack. A link that opens nothing
 * leaves that top page unchanged. The PDF tests check the files kept in the public Downloads
 * directory, the download manager's request count and the viewer intent.
 */
package com.jalladex.view.bookstore;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.os.Environment;

import app.ui.WhiteLabelConfig;

import com.jalladex.studentlifemobileapi.resource.CampusLink;
import com.jalladex.testing.AppHost;
import com.jalladex.utils.GeneralUtils;
import com.jalladex.view.MainViewController;
import com.jalladex.view.events.EventsPage;
import com.jalladex.view.form.FormResponsePage;
import com.jalladex.view.page.BasePage;
import com.jalladex.view.pages.jobs.JobsPage;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Campus links: the list reached from a campus guide tile, the router that turns app-internal
 * links into pages (and refuses what a visitor or a link without its parameters may not open),
 * and the local PDF copy.
 */
@RunWith(RobolectricTestRunner.class)
public class CampusLinksPageTest {

	/**
	 * Each test starts its own host, and tearDown closes it.
	 */
	private AppHost host;

	@After
	public void tearDown() {
		// host is null if the test failed before starting it.
		if (host != null) host.close();
	}

	private MainViewController main() {
		return host.activity().getController().getMainView();
	}

	/**
	 * Builds an app_internal link with the given URL, opens it on the UI thread and waits for
	 * idle. If the link is refused, the returned page is simply the page that was on top before.
	 */
	private BasePage open(String linkUrl) throws Exception {
		final CampusLink link = new CampusLink(new JSONObject().put("id", 99).put("name", "Test link").put("link_type", "app_internal").put("link_url", linkUrl));
		host.activity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				CampusLinksPage.openLink(main(), link);
			}
		});
		// Waiting for idle lets the posted openLink and any page push finish before the stack is
		// read.
		host.idle();
		return main().getPagesContainer().getTopPage();
	}

	@Test
	public void theLinksListOpensALinkPage() throws Exception {
		host = AppHost.start().signIn("alex@oakridge.edu", "correct-horse");
		host.tap("main_view_tab_campus").tap("Campus links");
		assertTrue(main().getPagesContainer().getTopPage() instanceof CampusLinksPage);
		// The list loads asynchronously, so the test waits up to 5 s for the "Jobs" entry. On
		// failure, the message lists the visible texts.
		assertTrue(host.visibleTexts().toString(), host.waitForText("Jobs", 5000));

		host.tap("Jobs");

		assertTrue(main().getPagesContainer().getTopPage() instanceof JobsPage);
	}

	@Test
	public void internalLinksOpenTheirPagesForAUser() throws Exception {
		host = AppHost.start().signIn("alex@oakridge.edu", "correct-horse");

		assertTrue(open("events") instanceof EventsPage);
		// The id query parameter names the form the response page starts.
		assertTrue(open("start_form_response?id=survey-2026") instanceof FormResponsePage);
	}

	@Test
	public void linksMissingTheirParametersOpenNothing() throws Exception {
		host = AppHost.start().signIn("alex@oakridge.edu", "correct-horse");
		BasePage before = main().getPagesContainer().getTopPage();

		// Comparing with the earlier top page shows that nothing was pushed, whether the
		// parameters are missing or the screen name is unknown.
		assertEquals(before, open("campus_links"));
		assertEquals(before, open("store"));
		assertEquals(before, open("no_such_screen"));
	}

	@Test
	public void aVisitorCannotOpenUserOnlyScreens() throws Exception {
		// No sign-in, so the app runs as a visitor.
		host = AppHost.start();

		// "jobs" is refused to a visitor, while "deals" still opens.
		assertTrue(!(open("jobs") instanceof JobsPage));
		assertTrue(open("deals") instanceof com.jalladex.view.store.DealsPage);
	}

	@Test
	public void anAppThatIsNotInstalledIsOfferedFromTheStore() throws Exception {
		host = AppHost.start().signIn("alex@oakridge.edu", "correct-horse");
		// An app_external link carries a package name and a URL-encoded fallback_url.
		final CampusLink link = new CampusLink(new JSONObject().put("id", 17).put("name", "Transit app").put("link_type", "app_external")
				.put("link_url", "app?package=org.oakridge.transit&fallback_url=https%3A%2F%2Fplay.google.com%2Fstore%2Fapps%2Fdetails%3Fid%3Dorg.oakridge.transit"));
		host.activity().runOnUiThread(() -> CampusLinksPage.openLink(main(), link));
		host.idle();
		// The package is not installed on the test device, so a dialog offers the store.
		assertTrue(host.visibleTexts().toString(), host.visibleTexts().contains("Open this page in Play Store?"));

		host.tap("OPEN");

		android.content.Intent started = shadowOf(host.activity()).getNextStartedActivity();
		// The started intent carries the decoded fallback URL.
		assertEquals("https://play.google.com/store/apps/details?id=org.oakridge.transit", String.valueOf(started.getData()));
	}

	@Test
	public void aCachedPdfIsOpenedWithoutDownloadingAgain() throws Exception {
		host = AppHost.start();
		// The URL is only used to derive the cached file's name. No request is expected to reach
		// it.
		String url = "http://127.0.0.1:8765/static/outline.pdf";
		File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
		dir.mkdirs();
		// The name is the app label, a dash, the md5 of the URL, then ".pdf". Creating this file
		// in advance makes the lookup a cache hit.
		File cached = new File(dir, WhiteLabelConfig.getAppLabel(host.activity()) + "-" + GeneralUtils.md5(url) + ".pdf");
		try (FileOutputStream out = new FileOutputStream(cached)) {
			// Only a PDF header is written, since the contents are not checked here.
			out.write("%PDF-1.4".getBytes("US-ASCII"));
		}
		final String[] got = {null};

		// got[0] is asserted right after this call, so on a cache hit the path must be delivered
		// before the call returns.
		host.activity().getController().downloadOrGetCacheFileForUrl(url, ".pdf", path -> got[0] = path);

		assertEquals(cached.getPath(), got[0]);
		DownloadManager dm = (DownloadManager) host.activity().getSystemService(Context.DOWNLOAD_SERVICE);
		// A request count of zero shows that no download was queued.
		assertEquals(0, shadowOf(dm).getRequestCount());
	}

	/** A PDF link's file is fetched by the device's download manager, then its local copy opens in the system's PDF viewer. */
	@Test
	@Config(qualifiers = "w411dp-h891dp") // the launcher's screen: the link is in the list's first screenful
	public void aPdfLinkIsDownloadedAndOpenedInTheViewer() throws Exception {
		host = AppHost.start().signIn("alex@oakridge.edu", "correct-horse");
		host.tap("main_view_tab_campus").tap("Campus links");
		assertTrue(host.visibleTexts().toString(), host.waitForText("Course outline", 5000));

		host.tap("Course outline").tap("Open pdf");

		android.content.Intent viewer = shadowOf(host.activity()).getNextStartedActivity();
		// The viewer is chosen by the PDF MIME type.
		assertEquals("application/pdf", viewer.getType());
		// the file provider's URI names the local copy in Downloads
		File copy = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), viewer.getData().getLastPathSegment());
		// The local copy must match, byte for byte, the file the backend serves from the stubs
		// directory.
		assertArrayEquals(Files.readAllBytes(Paths.get("stubs/backend/data/static/outline.pdf")), Files.readAllBytes(copy.toPath()));
	}
}

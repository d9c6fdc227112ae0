package com.jalladex.view.page.enrollment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Spinner;
import android.widget.TextView;

import backend.MiddlewareHandler;

import com.dub.app.ou.R;
import com.jalladex.controller.mainactivity.MainActivity;
import com.jalladex.middlewareapi.resource.Terms;
import com.jalladex.testing.AppHost;
import com.jalladex.view.MainViewPagesContainer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;

/**
 * The school's enrollment link opens the enrollment home on the middleware; a class search
 * lists the term's classes of a subject; a class's details and co-requisites, the planner, the
 * shopping cart, enroll, drop and swap change the middleware stand-in's lists; its error answers
 * are shown.
 */
@RunWith(RobolectricTestRunner.class)
public class EnrollmentJobTest {

	/**
	 * Set by openEnrollment; tearDown closes it only when a test got that far.
	 */
	private AppHost host;

	@After
	public void tearDown() {
		if (host != null) host.close();
	}

	/**
	 * The main view's page stack; its top page tells which enrollment screen is showing.
	 */
	private MainViewPagesContainer pages() {
		return host.activity().getController().getMainView().getPagesContainer();
	}

	private void openEnrollment() throws Exception {
		host = AppHost.start();
		host.signIn("alex@oakridge.edu", "correct-horse");
		// onNewIntent is looked up on MainActivity and made accessible so a VIEW intent for the
		// enrollment link can be delivered to the running activity, as the system would deliver
		// it.
		Method onNewIntent = MainActivity.class.getDeclaredMethod("onNewIntent", Intent.class);
		onNewIntent.setAccessible(true);
		onNewIntent.invoke(host.activity(), new Intent(Intent.ACTION_VIEW, Uri.parse("oakridge://open/links/enrollment")));
		// The page opens asynchronously, so one second passes before checking that it is on top.
		host.waitMs(1000);
		assertTrue(host.visibleTexts().toString(), pages().getTopPage() instanceof EnrollmentPage);
	}

	@Test
	public void theTermsOfTheMiddlewareAreOffered() throws Exception {
		openEnrollment();

		// Either term label passes; the second wait is shorter because the first already gave the
		// term list three seconds to load.
		assertTrue(host.visibleTexts().toString(), host.waitForText("Spring 2027", 3000) || host.waitForText("Fall 2026", 1000));
	}

	private MiddlewareHandler middleware() {
		return host.backend().middleware();
	}

	/** Chooses the term in the enrollment home's term list (the classes of that term load). */
	private void chooseTerm(String description) {
		Spinner terms = host.activity().findViewById(R.id.enrollment_spinner_id);
		// The spinner fills only once the terms arrive, so this polls every 200 ms for at most 20
		// rounds (4 s); if it is still empty, the loop below selects nothing.
		for (int wait = 0; terms.getCount() == 0 && wait < 20; wait++) {
			host.waitMs(200);
		}
		// Each item is cast to Terms and compared by TermDescr; every match is selected, so with
		// duplicates the last one stays selected, and with no match nothing changes but the 500 ms
		// wait still runs.
		for (int i = 0; i < terms.getCount(); i++) {
			if (description.equals(((Terms) terms.getItemAtPosition(i)).TermDescr)) terms.setSelection(i);
		}
		host.waitMs(500);
	}

	/** Searches the term's classes of a subject from the enrollment home. */
	private void searchClasses(String term, String subject) {
		chooseTerm(term);
		// The search page is opened only after the term is set, so the search covers that term.
		host.tap("enrollment_search_container_id");
		host.waitMs(500);
		searchSubject(subject);
	}

	/** Searches the classes of a subject from the search page now shown. */
	private void searchSubject(String subject) {
		Spinner subjects = host.activity().findViewById(R.id.enrollment_search_subject_spinner);
		// Items are compared with equals; a subject not in the list leaves the spinner's current
		// choice, and the search still runs.
		for (int i = 0; i < subjects.getCount(); i++) {
			if (subject.equals(subjects.getItemAtPosition(i))) subjects.setSelection(i);
		}
		host.tap("enrollment_search_button");
		host.waitMs(1000);
	}

	/** Ticks the radio button of the listed class with this title. */
	private void pick(String classTitle) {
		// The title must appear within 3 s, because find only returns views that are shown.
		assertTrue(host.visibleTexts().toString(), host.waitForText(classTitle, 3000));
		View row = find(host.activity().getWindow().getDecorView(), classTitle);
		// Climbs from the title's text view to the enclosing list row that holds the radio button,
		// so the title must sit inside such a row.
		while (row.findViewById(R.id.enrollment_list_item_radio_button) == null) {
			row = (View) row.getParent();
		}
		row.findViewById(R.id.enrollment_list_item_radio_button).performClick();
		host.waitMs(500);
	}

	private static View find(View view, String text) {
		// Matches only a shown TextView whose whole text equals the title.
		if (view instanceof TextView && view.isShown() && text.equals(((TextView) view).getText().toString())) return view;
		if (view instanceof ViewGroup) {
			// Depth first, children from last to first, so when a title appears in several places
			// the one in the later child wins.
			for (int i = ((ViewGroup) view).getChildCount() - 1; i >= 0; i--) {
				View found = find(((ViewGroup) view).getChildAt(i), text);
				if (found != null) return found;
			}
		}
		return null;
	}

	@Test
	public void aSubjectSearchListsItsClasses() throws Exception {
		openEnrollment();
		searchClasses("Fall 2026", "Mathematics");

		assertTrue(host.visibleTexts().toString(), host.waitForText("MATH 100 01 College Algebra", 3000));
	}

	@Test
	public void aClassWithACoRequisiteIsEnrolledWithIt() throws Exception {
		openEnrollment();
		searchClasses("Spring 2027", "Chemistry");
		// Tapping the title opens the class details; the instructor's name appearing shows they
		// have loaded.
		host.tap("CHEM 101 01 General Chemistry");
		assertTrue(host.visibleTexts().toString(), host.waitForText("Marie Curie", 3000));

		// The first tap brings up the co-requisite lab; the second starts enrolling both,
		// confirmed with Yes.
		host.tap("enrollment_action_container_id");
		assertTrue(host.visibleTexts().toString(), host.waitForText("CHEM 101L L1 General Chemistry Lab", 3000));
		host.tap("enrollment_action_container_id");
		host.tap("Yes");

		assertTrue(host.visibleTexts().toString(), host.waitForText("Enrolled in the class and its co-requisite: CHEM 101 01 General Chemistry", 2000));
		// enrollments maps class number to status; both the class and its lab must read E in the
		// same term.
		assertEquals("E", middleware().enrollments("alex@oakridge.edu", "2271").get("1101"));
		assertEquals("E", middleware().enrollments("alex@oakridge.edu", "2271").get("1102"));
	}

	/** Enrolls in MATH 101 01 of Spring 2027 from the planner. */
	private void enrollPlannedCalculus() {
		chooseTerm("Spring 2027");
		// The planner is opened from the Actions menu and lists planned courses; tapping one lists
		// its classes.
		host.tap("Actions");
		host.tap("Planner");
		assertTrue(host.visibleTexts().toString(), host.waitForText("CHEM - General Chemistry", 3000));
		host.tap("MATH - Calculus I");
		host.waitMs(1000);
		pick("MATH 101 01 Calculus I");
		// With a class ticked, the action bar enrolls it; no confirmation is tapped on this path.
		host.tap("enrollment_action_container_id");
		host.waitMs(1000);
	}

	@Test
	public void aPlannedCourseIsEnrolled() throws Exception {
		openEnrollment();
		enrollPlannedCalculus();

		assertTrue(host.visibleTexts().toString(), host.waitForText("Enrolled in", 3000));
		assertEquals("E", middleware().enrollments("alex@oakridge.edu", "2271").get("1001"));
	}

	@Test
	public void aClassAddedToTheCartIsEnrolledFromIt() throws Exception {
		openEnrollment();
		searchClasses("Spring 2027", "Mathematics");
		pick("MATH 101 01 Calculus I");
		host.tap("classes_add_shoppingcart_container_id");
		assertTrue(host.visibleTexts().toString(), host.waitForText("Added to the shopping cart", 3000));
		// Checked in the middleware before the cart page is used, so a later failure points at the
		// cart page rather than the add.
		assertTrue(middleware().cart("alex@oakridge.edu", "2271").contains("1001"));

		host.tap("view_schedule_container_id");
		host.tap("Actions");
		host.tap("Shopping cart");
		// The cart also lists HIST 201 OL1, so it holds more than the class just added.
		assertTrue(host.visibleTexts().toString(), host.waitForText("HIST 201 OL1 World History", 3000));
		pick("MATH 101 01 Calculus I");
		host.tap("enrollment_action_container_id");
		host.waitMs(1000);

		assertTrue(host.visibleTexts().toString(), host.waitForText("Enrolled in", 3000));
		assertEquals("E", middleware().enrollments("alex@oakridge.edu", "2271").get("1001"));
		// Enrolling from the cart must also take the class out of the cart.
		assertFalse(middleware().cart("alex@oakridge.edu", "2271").contains("1001"));
	}

	@Test
	public void anEnrolledClassIsDropped() throws Exception {
		openEnrollment();
		chooseTerm("Fall 2026");
		assertTrue(host.visibleTexts().toString(), host.waitForText("MATH 100 01 College Algebra", 3000));
		host.tap("Actions");
		host.tap("Drop a class");
		pick("MATH 100 01 College Algebra");
		// The drop is started from the header and confirmed with Yes.
		host.tap("header_drop_button");
		host.tap("Yes");
		host.waitMs(1000);

		assertTrue(host.visibleTexts().toString(), host.waitForText("Dropped", 3000));
		// The term's enrollments must be empty afterwards, so College Algebra is the only enrolled
		// class in that term.
		assertTrue(middleware().enrollments("alex@oakridge.edu", "2269").isEmpty());
	}

	/** From the enrollment home, starts swapping the enrolled class with this title; the button opens the classes to swap to. */
	private void swapFrom(String classTitle, String button) {
		// Swapping starts from Actions on the enrollment home; the button chosen decides whether
		// candidate classes come from a search or from the cart.
		host.tap("Actions");
		host.tap("Swap a class");
		host.tap(classTitle);
		host.tap(button);
	}

	/** Picks the listed class with this title to swap to, and accepts the swap. */
	private void swapTo(String classTitle) {
		pick(classTitle);
		// Two confirmations: the swap panel's yes button, then the dialog's Swap.
		host.tap("swap_yes_button_id");
		host.tap("Swap");
		host.waitMs(1000);
	}

	@Test
	public void anEnrolledClassIsSwappedForASearchedOne() throws Exception {
		openEnrollment();
		chooseTerm("Fall 2026");
		assertTrue(host.visibleTexts().toString(), host.waitForText("MATH 100 01 College Algebra", 3000));
		swapFrom("MATH 100 01 College Algebra", "enrollment_swap_from_search_button");
		host.waitMs(500);
		searchSubject("Mathematics");
		swapTo("MATH 100 02 College Algebra");

		assertTrue(pages().getTopPage() instanceof EnrollmentPage);
		// Only the new class number is left among the term's enrollments, so the old class was
		// dropped in the same step.
		assertEquals("[2002]", middleware().enrollments("alex@oakridge.edu", "2269").keySet().toString());
		assertTrue(host.visibleTexts().toString(), host.waitForText("MATH 100 02 College Algebra", 3000));
	}

	/** A lab whose co-requisite flags are unset is swapped to from a search. */
	@Test
	public void anEnrolledClassIsSwappedForALabWithoutCoRequisiteFlags() throws Exception {
		openEnrollment();
		enrollPlannedCalculus();
		assertTrue(host.visibleTexts().toString(), host.waitForText("Enrolled in", 3000));
		host.tap("view_schedule_container_id");
		swapFrom("MATH 101 01 Calculus I", "enrollment_swap_from_search_button");
		host.waitMs(500);
		searchSubject("Chemistry");
		swapTo("CHEM 101L L1 General Chemistry Lab");

		// Only the lab's class number remains after the swap.
		assertEquals("[1102]", middleware().enrollments("alex@oakridge.edu", "2271").keySet().toString());
	}

	@Test
	public void anEnrolledClassIsSwappedForOneFromTheCart() throws Exception {
		openEnrollment();
		searchClasses("Fall 2026", "Mathematics");
		pick("MATH 100 02 College Algebra");
		host.tap("classes_add_shoppingcart_container_id");
		assertTrue(host.visibleTexts().toString(), host.waitForText("Added to the shopping cart", 3000));
		// The target class must already be in the cart, since this swap lists candidates from the
		// cart and no search runs before swapTo.
		assertTrue(middleware().cart("alex@oakridge.edu", "2269").contains("2002"));
		host.tap("view_schedule_container_id");
		swapFrom("MATH 100 01 College Algebra", "enrollment_swap_from_cart_button");
		swapTo("MATH 100 02 College Algebra");

		assertTrue(pages().getTopPage() instanceof EnrollmentPage);
		assertEquals("[2002]", middleware().enrollments("alex@oakridge.edu", "2269").keySet().toString());
	}

	@Test
	public void theMiddlewaresRefusalOfAFullClassIsShown() throws Exception {
		openEnrollment();
		searchClasses("Spring 2027", "English");
		host.tap("ENGL 110 01 College Composition");
		host.waitMs(500);
		host.tap("enrollment_action_container_id");
		host.waitMs(1000);

		assertTrue(host.visibleTexts().toString(), host.waitForText("Could not enroll in ENGL 110 01 College Composition : Class 1003 is full", 3000));
		assertFalse(middleware().enrollments("alex@oakridge.edu", "2271").containsKey("1003"));
	}

	@Test
	public void theCollegeSchedulerOpensAtTheMiddlewaresAddress() throws Exception {
		openEnrollment();
		chooseTerm("Spring 2027");
		host.tap("Actions");
		host.tap("College Scheduler");
		host.waitMs(500);

		assertTrue(host.visibleTexts().toString(), pages().getTopPage() instanceof CollegeSchedulerSubPage);
		WebView webView = host.activity().findViewById(R.id.enrollment_college_scheduler_webview);
		// The scheduler web view must have loaded exactly this address; the header navigation
		// button then returns to the enrollment home.
		assertEquals("http://127.0.0.1:8765/mw/scheduler/", shadowOf(webView).getLastLoadedUrl());
		host.tap("action_header_navigation_id");
		assertTrue(pages().getTopPage() instanceof EnrollmentPage);
	}

	@Test
	public void aNetworkFailureWhileEnrollingIsShown() throws Exception {
		openEnrollment();
		searchClasses("Spring 2027", "Mathematics");
		host.tap("MATH 101 01 Calculus I");
		host.waitMs(500);
		// Made unreachable only after the details page has loaded, so only the enroll request
		// fails; the app must toast and stay on the details page.
		middleware().setUnreachable(true);
		host.tap("enrollment_action_container_id");
		host.waitMs(1000);

		assertEquals("Network error. Try again.", ShadowToast.getTextOfLatestToast());
		assertTrue(host.visibleTexts().toString(), pages().getTopPage() instanceof EnrollmentDetailSubPage);
		assertFalse(middleware().enrollments("alex@oakridge.edu", "2271").containsKey("1001"));
	}
}

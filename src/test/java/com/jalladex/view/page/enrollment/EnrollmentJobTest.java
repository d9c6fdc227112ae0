package com.jalladex.view.page.enrollment;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.widget.Spinner;

import com.jalladex.controller.mainactivity.MainActivity;
import com.jalladex.testing.AppHost;
import com.jalladex.view.MainViewPagesContainer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Method;

/**
 * J21: the school's enrollment link opens the enrollment home on the middleware; a class search
 * lists the term's classes of a subject.
 */
@RunWith(RobolectricTestRunner.class)
public class EnrollmentJobTest {

	private AppHost host;

	@After
	public void tearDown() {
		if (host != null) host.close();
	}

	private MainViewPagesContainer pages() {
		return host.activity().getController().getMainView().getPagesContainer();
	}

	private void openEnrollment() throws Exception {
		host = AppHost.start();
		host.signIn("alex@oakridge.edu", "correct-horse");
		Method onNewIntent = MainActivity.class.getDeclaredMethod("onNewIntent", Intent.class);
		onNewIntent.setAccessible(true);
		onNewIntent.invoke(host.activity(), new Intent(Intent.ACTION_VIEW, Uri.parse("oakridge://open/links/enrollment")));
		host.waitMs(1000);
		assertTrue(host.visibleTexts().toString(), pages().getTopPage() instanceof EnrollmentPage);
	}

	@Test
	public void theTermsOfTheMiddlewareAreOffered() throws Exception {
		openEnrollment();

		assertTrue(host.visibleTexts().toString(), host.waitForText("Spring 2027", 3000) || host.waitForText("Fall 2026", 1000));
	}

	@Test
	public void aSubjectSearchListsItsClasses() throws Exception {
		openEnrollment();
		host.tap("enrollment_search_container_id");
		host.waitMs(500);
		Spinner subjects = host.activity().findViewById(com.dub.app.ou.R.id.enrollment_search_subject_spinner);
		for (int i = 0; i < subjects.getCount(); i++) {
			if ("Mathematics".equals(subjects.getItemAtPosition(i))) subjects.setSelection(i);
		}
		host.tap("enrollment_search_button");
		host.waitMs(1000);

		assertTrue(host.visibleTexts().toString(), host.waitForText("MATH 100 01 College Algebra", 3000));
	}
}

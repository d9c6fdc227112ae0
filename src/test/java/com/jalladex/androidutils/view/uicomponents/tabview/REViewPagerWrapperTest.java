package com.jalladex.androidutils.view.uicomponents.tabview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.content.Context;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class REViewPagerWrapperTest {

	/**
	 * Pages declared in the layout (dev console tabs, campus guide logo) become the pages, and the
	 * logo page can be added again after a clear; the current index picks a post's full image.
	 */
	@Test
	public void layoutChildrenBecomePagesAndSurviveClear() {
		final Context context = RuntimeEnvironment.getApplication();
		final REViewPagerWrapper pager = new REViewPagerWrapper(context);
		final View logo = new View(context);
		final View second = new View(context);
		pager.addView(logo);
		pager.addView(second);
		// The views were added in code rather than inflated, so onFinishInflate is called by hand;
		// it is what turns the children into pages 0 and 1.
		pager.onFinishInflate();

		assertSame(logo, pager.getPageView(0));
		assertSame(second, pager.getPageView(1));

		pager.clearAllTabViews();
		assertNull(pager.getPageView(0));
		// getInflatedPageView(0) still returns the layout's first child after clearAllTabViews, so
		// adding it again puts the logo back at index 0.
		pager.addTabView(pager.getInflatedPageView(0));
		pager.addPage(new View(context));
		pager.addPage(new View(context));
		assertSame(logo, pager.getPageView(0));

		pager.setCurrentPageByIndex(2);
		assertEquals(2, pager.getCurrentPageByIndex());
		// An index past the last of the three pages leaves the current page at 2.
		pager.setCurrentPageByIndex(9);
		assertEquals(2, pager.getCurrentPageByIndex());
	}
}

package com.jalladex.androidutils.view.uicomponents.listview;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** Paging of the wall and inbox lists: pages follow each other with no gap or repeat. */
@RunWith(RobolectricTestRunner.class)
public class PaginatedListAdapterTest {

	/** A server of rows 1..rowCount, 10 a page; a null page stands for a failed request. */
	private static final class Rows extends PaginatedListAdapter<Integer> {
		final List<Integer> server = new ArrayList<>();
		final List<Integer> pagesAsked = new ArrayList<>();
		boolean failNext = false;
		/** Set: the next page's answer is kept in answerLater instead of arriving. */
		boolean holdNext = false;
		Runnable answerLater;

		Rows(Activity activity, int rowCount) {
			super(activity, new PullToRefreshListViewContainer(activity));
			for (int i = 1; i <= rowCount; i++) server.add(i);
		}

		@Override
		protected int getPageSize() {
			return 10;
		}

		@Override
		protected int getObjectId(Integer item) {
			return item;
		}

		@Override
		protected View getItemView(int position, Integer item, ViewGroup parent, View convertView) {
			return new TextView(parent.getContext());
		}

		@Override
		protected void loadPosts(int page, int pageSize, Runnable onSuccess, Runnable onFailure) {
			pagesAsked.add(page);
			if (failNext) {
				failNext = false;
				onPageLoaded(page, pageSize, onSuccess, onFailure, null);
				return;
			}
			int from = Math.min(server.size(), (page - 1) * pageSize);
			List<Integer> answer = new ArrayList<>(server.subList(from, Math.min(server.size(), from + pageSize)));
			if (holdNext) {
				holdNext = false;
				answerLater = () -> onPageLoaded(page, pageSize, onSuccess, onFailure, answer);
				return;
			}
			onPageLoaded(page, pageSize, onSuccess, onFailure, answer);
		}

		/** Shows the last row, as scrolling to the bottom does. */
		void scrollToEnd() {
			getView(getCount() - 1, null, listView);
			shadowOf(Looper.getMainLooper()).idle();
		}

		List<Integer> rows() {
			List<Integer> rows = new ArrayList<>();
			for (int i = 0; i < getCount(); i++) rows.add(getItem(i));
			return rows;
		}
	}

	private static List<Integer> range(int from, int to) {
		List<Integer> rows = new ArrayList<>();
		for (int i = from; i <= to; i++) rows.add(i);
		return rows;
	}

	@Test
	public void pagesFollowEachOtherUntilAShortPage() {
		Rows rows = new Rows(Robolectric.buildActivity(Activity.class).setup().get(), 25);
		rows.loadFirstPage(null);
		rows.scrollToEnd();
		rows.scrollToEnd();
		rows.scrollToEnd();

		assertEquals(range(1, 25), rows.rows());
		// the third page came back short, so no fourth page is asked for
		assertEquals(List.of(1, 2, 3), rows.pagesAsked);
	}

	@Test
	public void aFailedPageKeepsTheRowsAndIsAskedForAgain() {
		Rows rows = new Rows(Robolectric.buildActivity(Activity.class).setup().get(), 25);
		rows.loadFirstPage(null);
		rows.failNext = true;
		rows.scrollToEnd();
		assertEquals(range(1, 10), rows.rows());
		// the relayout after the failure draws the last row again: that asks for nothing
		rows.scrollToEnd();
		assertEquals(List.of(1, 2), rows.pagesAsked);

		// a refresh (a pull, or the refresh row) pages again
		rows.loadFirstPage(null);
		rows.scrollToEnd();
		assertEquals(range(1, 20), rows.rows());
		assertEquals(List.of(1, 2, 1, 2), rows.pagesAsked);
	}

	@Test
	public void aPageAnsweredAfterARefreshIsDropped() {
		Rows rows = new Rows(Robolectric.buildActivity(Activity.class).setup().get(), 25);
		rows.loadFirstPage(null);
		rows.holdNext = true;
		rows.scrollToEnd();
		// pull to refresh while page 2 is on its way; its answer comes after the new first page
		rows.loadFirstPage(null);
		rows.answerLater.run();
		assertEquals(range(1, 10), rows.rows());

		rows.scrollToEnd();
		assertEquals(range(1, 20), rows.rows());
		assertEquals(List.of(1, 2, 1, 2), rows.pagesAsked);
	}

	@Test
	public void aRowAlreadyShownIsNotAddedTwice() {
		Rows rows = new Rows(Robolectric.buildActivity(Activity.class).setup().get(), 25);
		rows.loadFirstPage(null);
		// a new row arrives on the server: the old row 10 moves to the second page
		rows.server.add(0, 100);
		rows.scrollToEnd();

		List<Integer> expected = range(1, 19);
		assertEquals(expected, rows.rows());
	}
}

/*
 * Backs an AbstractFeedArrayAdapter with an in-memory feed, newest first, whose items are their
 * own ids; refreshQuery records each asked range and answers it at once with a slice of the feed.
 * The tests page down by binding the last row and refresh from the top, checking counts, order,
 * and the ranges asked.
 */
package com.jalladex.androidutils.view.uicomponents.listview;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AbstractFeedArrayAdapterTest {

    /** Server feed, newest first; each item is its own id. */
    private final List<Integer> server = new ArrayList<>();
    /** Ranges asked by the adapter, as "start-end". */
    private final List<String> queries = new ArrayList<>();
    private ListView listView;
    private AbstractFeedArrayAdapter<Integer> adapter;

    @Before
    public void setUp() {
        final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        listView = new ListView(activity);
        adapter = new AbstractFeedArrayAdapter<Integer>(activity, listView) {
            @Override
            protected View createView(int position, Integer item, ViewGroup parent, View convertView) {
                return new View(parent.getContext());
            }

            @Override
            protected int getObjectId(Integer item) {
                return item;
            }

            @Override
            protected void refreshQuery(int start, int end, Runnable preRunnable, Runnable postRunnable) {
                queries.add(start + "-" + end);
                // Ranges are 1-based and inclusive: "21-40" takes subList(20, 40); Math.min turns
                // a range past the end into a short or empty page.
                final List<Integer> page = new ArrayList<>(server.subList(Math.min(start - 1, server.size()), Math.min(end, server.size())));
                queryResult(start, end, preRunnable, postRunnable, page);
            }
        };
        listView.setAdapter(adapter);
        // The feed starts as 50 down to 1.
        addOnTop(50, 1);
    }

    private void addOnTop(int newest, int oldest) {
        final List<Integer> items = new ArrayList<>();
        for (int i = newest; i >= oldest; i--) items.add(i);
        // Inserting at index 0 puts the new items ahead of the rest, as newest.
        server.addAll(0, items);
    }

    private List<Integer> listed() {
        final List<Integer> items = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) items.add(adapter.getItem(i));
        return items;
    }

    /** Binding the last row asks the next page. */
    private void showLastRow() {
        // Binding the last position makes the adapter ask for the next page; idling runs any
        // posted work.
        adapter.getView(adapter.getCount() - 1, null, listView);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void pagesAppendWithoutDuplicatesAndRefreshPutsNewItemsOnTop() {
        // The first page, 1-20, holds 50 down to 31.
        adapter.refreshMostRecent();
        assertEquals(20, adapter.getCount());
        assertEquals(50, (int) adapter.getItem(0));

        // Three items come on top: the next page overlaps the listed ones by three.
        addOnTop(53, 51);
        // The feed is now 53..1, so 21-40 returns 33..14; 33, 32 and 31 are already listed and
        // dropped, adding 17 rows: 37, ending with 14.
        showLastRow();
        assertEquals(37, adapter.getCount());
        assertEquals(14, (int) adapter.getItem(36));

        // The first page reaches listed items: only the new ones go on top, the rest stays.
        adapter.refreshMostRecent();
        assertEquals(40, adapter.getCount());

        // The short page ends the list; nothing is asked after it.
        showLastRow();
        showLastRow();
        assertEquals(server, listed());
        assertEquals(List.of("1-20", "21-40", "1-20", "41-60"), queries);
    }

    @Test
    public void refreshNotReachingListedItemsReplacesTheList() {
        adapter.refreshMostRecent();
        showLastRow();
        // Pages 1-20 and 21-40 list 50 down to 11.
        assertEquals(40, adapter.getCount());

        // Thirty new items, 80 down to 51, so the first page 80..61 shares no item with the listed
        // ones.
        addOnTop(80, 51);
        adapter.refreshMostRecent();
        // That refresh replaces the list with just the first page.
        assertEquals(server.subList(0, 20), listed());

        showLastRow();
        // Paging restarts after the replacement, so the next range asked is 21-40.
        assertEquals("21-40", queries.get(queries.size() - 1));
    }
}

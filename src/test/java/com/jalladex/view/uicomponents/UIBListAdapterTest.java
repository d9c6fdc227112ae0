/*
 * Tests a paging list adapter against a stub loader that records each requested start and success
 * callback instead of fetching, so the test hands answers back through deliverItems and decides
 * which request each belongs to.
 */
package com.jalladex.view.uicomponents;

import static org.junit.Assert.assertEquals;

import androidx.appcompat.app.AppCompatActivity;

import com.jalladex.androidutils.view.uicomponents.listview.PullToRefreshListViewContainer;
import com.jalladex.view.uicomponents.uiblock.AbstractUIBParams;
import com.jalladex.view.uicomponents.uiblock.UIBListSectionTitle;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UIBListAdapterTest {

    @Test
    public void itemsAlreadyShownAndAnswersFromBeforeAResetAreDropped() {
        final AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        final List<Integer> requestedStarts = new ArrayList<>();
        final List<Runnable> requests = new ArrayList<>();
        // getItemId reads the id back from the row's associated object, so two rows built with the
        // same number count as one item.
        final UIBListAdapter adapter = new UIBListAdapter(activity, new PullToRefreshListViewContainer(activity), UIBListSectionTitle.Params.class) {
            @Override
            protected int getItemId(AbstractUIBParams params) {
                return (Integer) AbstractUIBParams.getAssociatedObject(params);
            }

            @Override
            protected void loadItems(int startId, int count, Runnable onSuccess, Runnable onFailure) {
                // requests.get(n) holds the callback of the n-th reset's load, counting from zero.
                requestedStarts.add(startId);
                requests.add(onSuccess);
            }
        };

        adapter.reset();
        // Rows 7, 7, 8 give two items because the second 7 is already shown.
        adapter.deliverItems(1, 20, null, null, Arrays.<AbstractUIBParams>asList(row(activity, 7), row(activity, 7), row(activity, 8)));
        assertEquals(2, adapter.getCount());

        adapter.reset();
        assertEquals(0, adapter.getCount());
        // Each reset asked for a load from start 1.
        assertEquals(Arrays.asList(1, 1), requestedStarts);

        // a pull to refresh while the first page is on its way: the older answer is dropped
        adapter.reset();
        // requests.get(1) belongs to the second reset, older than the third, so row 9 stays out;
        // the answer tied to requests.get(2) is taken.
        adapter.deliverItems(1, 20, requests.get(1), null, Arrays.<AbstractUIBParams>asList(row(activity, 9)));
        assertEquals(0, adapter.getCount());
        adapter.deliverItems(1, 20, requests.get(2), null, Arrays.<AbstractUIBParams>asList(row(activity, 8)));
        assertEquals(1, adapter.getCount());
    }

    private static AbstractUIBParams row(AppCompatActivity activity, int id) {
        return new UIBListSectionTitle.Params(activity).setTitleText("Post " + id).setAssociatedObject(id);
    }
}

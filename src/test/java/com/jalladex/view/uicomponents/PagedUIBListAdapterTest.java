/*
 * Drives a paged list adapter over plain integers without a live RecyclerView. loadPage records
 * each requested range and answers with consecutive ids, binding the last row stands in for
 * scrolling to the end, and one bound row is clicked. The second answer overlaps the first, so the
 * counts check that rows already shown are not added twice, and the click checks that the row's
 * params, carrying its integer, reach the item binder.
 */
package com.jalladex.view.uicomponents;

import static org.junit.Assert.assertEquals;

import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.jalladex.androidutils.view.listeners.ClickCallback;
import com.jalladex.androidutils.view.uicomponents.recyclerview.REPullRecyclerView;
import com.jalladex.androidutils.view.uicomponents.recyclerview.adapters.ItemBinder;
import com.jalladex.androidutils.view.uicomponents.recyclerview.adapters.paging.PageCallback;
import com.jalladex.view.uicomponents.uiblock.AbstractUIBParams;
import com.jalladex.view.uicomponents.uiblock.UIBListSectionTitle;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PagedUIBListAdapterTest {

    @Test
    public void nextPageAppendsWithoutDuplicatesAndClickReachesTheBinder() {
        // A fully set-up activity supplies the context the rows are inflated with.
        final AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        final List<int[]> requests = new ArrayList<>();
        final PagedUIBListAdapter<Integer> adapter = new PagedUIBListAdapter<Integer>(activity, new REPullRecyclerView(activity), UIBListSectionTitle.Params.class) {
            @Override
            protected int getItemId(@NonNull Integer item) {
                return item;
            }

            @NonNull
            @Override
            protected AbstractUIBParams createParams(@NonNull Integer item) {
                return new UIBListSectionTitle.Params(activity).setTitleText("Row " + item);
            }

            @Override
            protected void loadPage(int start, int end, @NonNull PageCallback<Integer> callback) {
                requests.add(new int[] {start, end});
                // The second page overlaps the first by two rows (18, 19).
                callback.onResult(ids(start == 1 ? 1 : 18, end - start + 1));
            }
        };
        // Filled only through the binder; the later size of 1 shows that binding rows does not add
        // to it, only the click does.
        final List<AbstractUIBParams> clicked = new ArrayList<>();
        adapter.setItemBinder(new ItemBinder<AbstractUIBParams>() {
            @Override
            public void bind(@Nullable AbstractUIBParams params, @NonNull ClickCallback callback) {
                clicked.add(params);
            }
        });

        adapter.load();
        // The first page starts at 1 and yields ids 1 to 19.
        assertEquals(19, adapter.itemCount());

        // Binding the last row asks for the next page.
        bind(activity, adapter, adapter.headerCount() + adapter.itemCount() - 1);
        assertEquals(2, requests.size());
        // The next page asks for positions 20 to 39 and is answered with 20 ids, 18 to 37;
        // dropping 18 and 19 leaves 18 new rows, so 19 + 18 = 37, and the set of 37 distinct items
        // confirms there are no repeats.
        assertEquals(Arrays.asList(20, 39), Arrays.asList(requests.get(1)[0], requests.get(1)[1]));
        final LinkedHashSet<Integer> shown = new LinkedHashSet<>();
        for (int i = 0; i < adapter.itemCount(); i++) shown.add(adapter.getItem(i));
        assertEquals(37, adapter.itemCount());
        assertEquals(37, shown.size());

        // Position headerCount() + 4 is item index 4, the integer 5.
        bind(activity, adapter, adapter.headerCount() + 4).itemView.performClick();
        assertEquals(1, clicked.size());
        assertEquals(5, AbstractUIBParams.getAssociatedObject(clicked.get(0)));
    }

    private static RecyclerView.ViewHolder bind(AppCompatActivity activity, PagedUIBListAdapter<Integer> adapter, int position) {
        // A fresh FrameLayout serves as the parent and the view type comes from the position, as a
        // RecyclerView would do before binding.
        final RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(new FrameLayout(activity), adapter.getItemViewType(position));
        adapter.onBindViewHolder(holder, position);
        return holder;
    }

    /**
     * Returns count consecutive integers from first; a count of 0 gives an empty list.
     */
    private static List<Integer> ids(int first, int count) {
        final List<Integer> ids = new ArrayList<>();
        for (int i = 0; i < count; i++) ids.add(first + i);
        return ids;
    }
}

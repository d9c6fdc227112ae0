/*
 * Wraps an ArrayAdapter "holder" in ListViewAdapter, which shows the holder's rows in reverse
 * order, and checks both the index mapping and that holder changes reach the wrapper's observers.
 */
package app.imaging;

import static org.junit.Assert.assertEquals;

import android.database.DataSetObserver;
import android.widget.ArrayAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ListViewAdapterTest {

    /** Comment pages: the holder's last row (the post) on top, its first rows (newest) at the bottom. */
    @Test
    public void showsHolderRowsBottomUpAndFollowsItsChanges() {
        final ArrayAdapter<String> holder = new ArrayAdapter<>(RuntimeEnvironment.getApplication(),
                android.R.layout.simple_list_item_1, new ArrayList<>(Arrays.asList("newest", "older", "post")));
        final ListViewAdapter adapter = new ListViewAdapter(holder);
        // A one-element array lets the anonymous observer count change notifications.
        final int[] changes = {0};
        adapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                changes[0]++;
            }
        });

        // With three rows, position 0 maps to holder index 2 and position 2 to holder index 0.
        assertEquals("post", adapter.getItem(0));
        assertEquals("newest", adapter.getItem(2));

        // Inserting into the holder fires its change notification, which the wrapper passes on
        // exactly once.
        holder.insert("just posted", 0);

        assertEquals(1, changes[0]);
        assertEquals(4, adapter.getCount());
        assertEquals("post", adapter.getItem(0));
        // With four rows, position 3 maps back to holder index 0, the newly inserted row.
        assertEquals("just posted", adapter.getItem(3));
    }
}

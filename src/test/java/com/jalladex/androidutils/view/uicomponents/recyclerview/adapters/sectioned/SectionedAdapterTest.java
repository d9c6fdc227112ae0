/*
 * Checks how the sectioned adapter lays out rows. With a header callback, it puts one header row
 * before each run of items that share a key, which shifts item positions. Without a callback, it
 * adds no headers. A list-backed ItemList holds the items, and a first-letter key groups them.
 */
package com.jalladex.androidutils.view.uicomponents.recyclerview.adapters.sectioned;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class SectionedAdapterTest {

    /** Plain list delegate. */
    private static final class Items extends ItemList<String> {
        /**
         * This is the backing store that the adapter delegates to. Its positions count items only,
         * never header rows.
         */
        final List<String> list = new ArrayList<>();

        @Override public void addItem(String item) { list.add(item); }
        @Override public void clear() { list.clear(); }
        @Override public int size() { return list.size(); }
        @Override public String getItem(int position) { return list.get(position); }
    }

    /** Section key: the first letter. */
    private static final HeaderCallback<String> BY_FIRST_LETTER = new HeaderCallback<String>() {
        // Taking substring(0, 1) needs a non-empty item. An empty string would throw here.
        @NonNull @Override public String keyOf(String item) { return item.substring(0, 1); }
        // These tests never create views, so throwing makes any unexpected view creation fail the
        // test.
        @NonNull @Override public RecyclerView.ViewHolder createViewHolder() { throw new UnsupportedOperationException(); }
        @Override public void bindHeader(@NonNull RecyclerView.ViewHolder holder, @NonNull String key) { }
    };

    @Test
    public void eachKeyGetsOneHeaderAboveItsFirstItem() {
        final SectionedAdapter<String> adapter = new SectionedAdapter<>(new Items());
        adapter.setHeaderCallback(BY_FIRST_LETTER);
        adapter.addItem("apple");
        adapter.addItem("avocado");
        adapter.addItem("banana");

        // Three items under two keys, "a" and "b", give five rows: header, apple, avocado, header,
        // banana.
        assertEquals(5, adapter.size());
        assertTrue(adapter.hasHeader(0));
        // A header row has no item behind it, so getItem returns null at its position.
        assertNull(adapter.getItem(0));
        assertEquals("apple", adapter.getItem(1));
        assertEquals("avocado", adapter.getItem(2));
        // Avocado shares the key "a" with apple, so no second header is inserted before it.
        assertFalse(adapter.hasHeader(2));
        assertTrue(adapter.hasHeader(3));
        assertEquals("banana", adapter.getItem(4));
    }

    @Test
    public void withoutHeaderCallbackItemsAreUnsectioned() {
        final SectionedAdapter<String> adapter = new SectionedAdapter<>(new Items());
        adapter.addItem("apple");
        adapter.addItem("banana");

        // With no callback, the size equals the item count and positions map straight through to
        // the items.
        assertEquals(2, adapter.size());
        assertFalse(adapter.hasHeader(0));
        assertEquals("banana", adapter.getItem(1));
    }
}

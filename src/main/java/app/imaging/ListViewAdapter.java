package app.imaging;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.WrapperListAdapter;

import androidx.annotation.NonNull;

/**
 * Shows the rows of another list adapter bottom-up: its last row first and its first row last.
 * Comment pages use it so the opened post (the holder's last row) is on top and the newest
 * comments (the holder's first rows) are at the bottom, next to the box for writing one. Data
 * changes of the holder reach the list directly.
 */
public class ListViewAdapter implements WrapperListAdapter {

    @NonNull private final ListAdapter holder;

    public ListViewAdapter(@NonNull ListAdapter holder) {
        this.holder = holder;
    }

    /** Position in the holder of the row shown at position. */
    private int toHolderPosition(int position) {
        // Example: with 5 rows, position 0 maps to 4 and 4 maps to 0. Out-of-range positions stay
        // out of range, so -1 becomes 5.
        return holder.getCount() - 1 - position;
    }

    @Override
    public ListAdapter getWrappedAdapter() {
        return holder;
    }

    @Override
    public int getCount() {
        // Only positions are reversed. The count, emptiness and view type count come straight from
        // the holder.
        return holder.getCount();
    }

    @Override
    public Object getItem(int position) {
        return holder.getItem(toHolderPosition(position));
    }

    @Override
    public long getItemId(int position) {
        // Ids follow their rows, so if the holder's ids are stable they stay stable after the
        // reversal.
        return holder.getItemId(toHolderPosition(position));
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is passed through unchanged. The holder may receive a view recycled from any
        // of its rows.
        return holder.getView(toHolderPosition(position), convertView, parent);
    }

    @Override
    public int getItemViewType(int position) {
        return holder.getItemViewType(toHolderPosition(position));
    }

    @Override
    public int getViewTypeCount() {
        return holder.getViewTypeCount();
    }

    @Override
    public boolean hasStableIds() {
        return holder.hasStableIds();
    }

    @Override
    public boolean isEmpty() {
        return holder.isEmpty();
    }

    @Override
    public boolean areAllItemsEnabled() {
        return holder.areAllItemsEnabled();
    }

    @Override
    public boolean isEnabled(int position) {
        return holder.isEnabled(toHolderPosition(position));
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        holder.registerDataSetObserver(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        holder.unregisterDataSetObserver(observer);
    }
}

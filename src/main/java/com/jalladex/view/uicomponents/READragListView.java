/*
 * Sets up the drag-and-drop list to scroll vertically, with items dragged only vertically, and
 * passes scroll events from its inner RecyclerView on to its own listener list. setupRecyclerView
 * installs the scroll hook, which also reports to EventTracker how far the first visible row moved
 * in each drag gesture. Adapters extend ItemAdapter, which inflates one layout for both rows and
 * the drag item. They are installed through setAdapter(ItemAdapter), which sets the custom drag
 * item first. Each intercepted touch also hides the soft keyboard.
 */
package com.jalladex.view.uicomponents;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.IdRes;
import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.imaging.ViewUtils;
import com.dub.app.ou.R;
import com.jalladex.androidutils.app.controller.analytics.tracking.EventTracker;
import com.jalladex.utils.GeneralUtils;
import com.jalladex.utils.ListenerList;
import com.woxthebox.draglistview.DragListView;

public class READragListView extends DragListView {

    private final ListenerList<RecyclerView.OnScrollListener> scrollListeners = new ListenerList<>();

    public READragListView(Context context) {
        super(context);
    }
    public READragListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    public READragListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Marked deprecated to point callers to setAdapter(ItemAdapter), which sets the custom drag
     * item and then delegates here with dragOnLongPress false.
     */
    @Deprecated
    @Override
    public void setAdapter(com.woxthebox.draglistview.DragItemAdapter adapter, boolean dragOnLongPress) {
        super.setAdapter(adapter, dragOnLongPress);
    }


    public void setupRecyclerView() {
        final RecyclerView recyclerView = getRecyclerView();
        // Gives the inner RecyclerView a fixed resource id.
        recyclerView.setId(R.id.drag_listview_internal_view);
        recyclerView.setVerticalScrollBarEnabled(true);
        setLayoutManager(new LinearLayoutManager(getContext()));
        setCanDragHorizontally(false);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            // First visible position when the current drag began; null between gestures.
            private Integer lastPosition = null;

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {

                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    // Only the first DRAGGING state records the start; later DRAGGING states
                    // before IDLE keep the first value.
                    if (lastPosition == null)
                        lastPosition = ViewUtils.getFirstVisiblePosition(recyclerView);
                }
                else if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // At IDLE the net move is reported when both positions are known and differ,
                    // e.g. a start of 3 and an end of 10 report 7, and scrolling back up gives a
                    // negative number. The start is cleared in every case.
                    if (lastPosition != null) {
                        Integer firstVisiblePosition = ViewUtils.getFirstVisiblePosition(recyclerView);
                        int diff = 0;
                        if (firstVisiblePosition != null && !GeneralUtils.equalsNullSafe(firstVisiblePosition, lastPosition)) {
                            diff = firstVisiblePosition - lastPosition;
                            EventTracker.reportViewWithCode(READragListView.this, EventTracker.getTenthId(), diff);
                        }

                        lastPosition = null;
                    }
                }

                // Every state reaches the registered listeners, after the tracking above.
                dispatchScrollState(recyclerView, newState);
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                dispatchScrolled(recyclerView, dx, dy);
            }
        });
    }

    public abstract static class ListItemHolder extends com.woxthebox.draglistview.DragItemAdapter.ViewHolder {

        protected ListItemHolder(View itemView, @NonNull ItemAdapter dragItemAdapter) {
            // Ties each holder to the adapter's drag handle view id.
            super(itemView, dragItemAdapter.getHandleId(), false);
        }
    }

    public abstract static class ItemAdapter<T, VH extends ListItemHolder>
            extends com.woxthebox.draglistview.DragItemAdapter<T, VH> {

        @IdRes
        protected abstract int getHandleId();
        @LayoutRes
        protected abstract int getItemLayoutRes();

        /**
         * Final so that every row comes from getItemLayoutRes. Inflating with attachToRoot false
         * gives the view the parent's layout params without adding it, and the subclass then wraps
         * it in createViewHolder.
         */
        @NonNull
        @Override
        public final VH onCreateViewHolder(ViewGroup parent, int viewType) {

            final View rootView = ViewUtils.getLayoutInflater(parent.getContext()).inflate(getItemLayoutRes(), parent, false);

            return createViewHolder(rootView);
        }

        @NonNull
        protected abstract VH createViewHolder(@NonNull View rootView);

        com.woxthebox.draglistview.DragItem createDragItem(@NonNull Context context) {
            // The drag item inflates the same layout as the rows, and subclasses are told through
            // onDragItemSwapped each time super.onBindDragView runs.
            return new com.woxthebox.draglistview.DragItem(context, getItemLayoutRes()) {
                @Override
                public void onBindDragView(View dragView, View itemView) {
                    super.onBindDragView(dragView, itemView);
                    onDragItemSwapped(dragView, itemView);
                }
            };
        }

        /**
         * Runs after the library's own binding, with the drag view and the row's item view.
         */
        protected abstract void onDragItemSwapped(View dragView, View itemView);
    }

    public void setAdapter(@NonNull final ItemAdapter adapter) {
        setCustomDragItem(adapter.createDragItem(getContext()));
        setAdapter(adapter, false);
    }

    /**
     * Both dispatchers walk scrollListeners.snapshot() and call each listener in turn.
     */
    private void dispatchScrollState(RecyclerView rv, int newState) {
        for (RecyclerView.OnScrollListener sl : scrollListeners.snapshot()) {
            sl.onScrollStateChanged(rv, newState);
        }
    }

    private void dispatchScrolled(RecyclerView rv, int dx, int dy) {
        for (RecyclerView.OnScrollListener sl : scrollListeners.snapshot()) {
            sl.onScrolled(rv, dx, dy);
        }
    }

    /**
     * Hides the keyboard on each call, before the usual drag handling decides whether to
     * intercept.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {

        ViewUtils.hideKeyboard(getContext(), this);

        return super.onInterceptTouchEvent(event);
    }
}

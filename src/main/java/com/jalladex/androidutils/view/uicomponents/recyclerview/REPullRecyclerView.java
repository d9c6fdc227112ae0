/*
 * Wraps a vertical RERecyclerView in a frame with a hidden spinner centred above it, and turns a
 * downward drag that starts while the list is at its top into a refresh. onInterceptTouchEvent
 * records where each gesture began and takes the gesture over once it has moved down past the
 * touch slop while the list can't scroll up; onTouchEvent then waits for the finger to lift and
 * calls the listener if the pull reached the threshold. The refreshing flag blocks new pulls until
 * finishRefresh is called, so the caller has to call it after each refresh.
 */
package com.jalladex.androidutils.view.uicomponents.recyclerview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.jalladex.androidutils.app.controller.analytics.tracking.EventTracker;
import com.jalladex.androidutils.view.uicomponents.REIndeterminateProgressBar;

/**
 * A {@link RERecyclerView} that the user can pull down, while at its top, to refresh it. A
 * spinner shows from the pull until {@link #finishRefresh()}.
 */
public class REPullRecyclerView extends FrameLayout {

    /** Called when the user pulled far enough. */
    public interface OnRefreshListener {
        void onRefresh(@NonNull REPullRecyclerView view);
    }

    @NonNull private final RERecyclerView recyclerView;
    @NonNull private final View refreshIndicator;
    @Nullable private OnRefreshListener onRefreshListener;
    private final int touchSlop;
    private final int pullThreshold;
    private float downY;
    private boolean dragging;
    private boolean refreshing;

    public REPullRecyclerView(Context context) {
        this(context, null);
    }

    public REPullRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        recyclerView = new RERecyclerView(context);
        // Gives the inner list an id of its own, as the view system needs one to save and restore
        // its state.
        recyclerView.setId(View.generateViewId());
        addView(recyclerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        refreshIndicator = new REIndeterminateProgressBar(context);
        // 36dp in pixels, e.g. 108 px at density 3; the spinner then sits a third of that, 36 px,
        // below the top.
        final int size = (int) (36 * getResources().getDisplayMetrics().density);
        final LayoutParams lp = new LayoutParams(size, size, Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        lp.topMargin = size / 3;
        addView(refreshIndicator, lp);
        refreshIndicator.setVisibility(View.GONE);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // Pull needed to refresh, 72dp (216 px at density 3), measured from the down point to the
        // lift point.
        pullThreshold = (int) (72 * getResources().getDisplayMetrics().density);
    }

    @NonNull
    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    public void setAdapter(@Nullable RecyclerView.Adapter<?> adapter) {
        recyclerView.setAdapter(adapter);
    }

    public void setOnRefreshListener(@Nullable OnRefreshListener listener) {
        this.onRefreshListener = listener;
    }

    /** Hides the spinner shown since the pull. */
    public void finishRefresh() {
        refreshing = false;
        refreshIndicator.setVisibility(View.GONE);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // With no listener, or while a refresh is showing, every gesture goes to the list
        // untouched.
        if (onRefreshListener == null || refreshing) return false;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // canScrollVertically(-1) being false means the list is at its top; only then does
                // a downward move beyond the slop start a pull, and returning true sends the rest
                // of the gesture to onTouchEvent.
                if (!dragging && ev.getY() - downY > touchSlop && !recyclerView.canScrollVertically(-1)) dragging = true;
                break;
            default:
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!dragging) return super.onTouchEvent(ev);
        if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
            dragging = false;
            // Only the distance at lift counts: at density 1 (threshold 72 px) lifting 80 px below
            // the down point refreshes, while pulling 150 px and coming back to 60 px does not.
            if (ev.getY() - downY >= pullThreshold) {
                refreshing = true;
                refreshIndicator.setVisibility(View.VISIBLE);
                EventTracker.reportView(this, EventTracker.getEighthId());
                if (onRefreshListener != null) onRefreshListener.onRefresh(this);
            }
        }
        else if (ev.getActionMasked() == MotionEvent.ACTION_CANCEL) dragging = false;
        // Consumes every event of a pull, the moves included, so the list doesn't scroll while it
        // is pulled.
        return true;
    }
}

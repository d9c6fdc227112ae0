/*
 * Keeps the children of a FrameLayout at a fixed width-to-height ratio, read from the displayRatio
 * attribute as a "top/bottom" string or set in code, with 1.0 as the default. The available box is
 * this view's measured width and the measured height of the view that ViewUtils.findViewOfAny
 * returns for a list of scrolling, root-marker and generic View classes. computeFittedSize shrinks
 * whichever side exceeds the ratio, refreshFittedSize writes that size into every child's layout
 * params, and onMeasure reports the fitted height as this view's own height. Refreshes run after
 * construction, on each size change and whenever the ratio is set.
 */
package com.jalladex.androidutils.view;

import com.dub.app.ou.R;
import app.imaging.ViewUtils;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import com.jalladex.androidutils.view.uicomponents.ViewSizeChangeListener;
import com.jalladex.utils.GeneralUtils;
import com.jalladex.utils.tuple.Pair;

public class DisplayRatioFittedFrameLayout extends FrameLayout {

    /**
     * Width divided by height; stays 1.0 when no attribute is given or the attribute cannot be
     * parsed.
     */
    private double displayRatio = 1.0;

    public DisplayRatioFittedFrameLayout(@NonNull Context context) {
        super(context);

        readDisplayRatio(null);
    }

    public DisplayRatioFittedFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        readDisplayRatio(attrs);
    }

    public DisplayRatioFittedFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        readDisplayRatio(attrs);
    }

    /**
     * Returns null while the reference view is missing or either size is still zero or negative.
     * Example with ratio 1.0: width 1000 and height 500 give 2.0 > 1.0, so the width becomes 500
     * and the result is 500x500. With ratio 16/9 and 400x800, 0.5 is below the ratio, so the
     * height becomes round(400 / 1.778) = 225.
     */
    private @Nullable Pair<Integer, Integer> computeFittedSize() {
        final View relevantSizeParentView = getRelevantSizeParentView();
        if (relevantSizeParentView == null) return null;

        final int width = getMeasuredWidth();
        if (width <= 0) return null;

        final int height = relevantSizeParentView.getMeasuredHeight();
        if (height <= 0) return null;

        double measuredRatio = (double)width / (double)height;
        int fittedWidth = width;
        int fittedHeight = height;

        // shrink the side that exceeds the wanted ratio
        if (measuredRatio > displayRatio) {
            fittedWidth = (int)Math.round((double)height * displayRatio);
        } else if (measuredRatio < displayRatio) {
            fittedHeight = (int)Math.round(width / displayRatio);
        }

        return new Pair<>(fittedWidth, fittedHeight);
    }

    private void readDisplayRatio(final @Nullable AttributeSet attrs) {
        if (attrs != null) {
            // Reads only the one custom attribute; index 0 below refers to the single entry in
            // this array.
            final TypedArray typedArray = getContext().getTheme().obtainStyledAttributes(attrs, new int[]{R.attr.displayRatio}, 0, 0);
            try {
                try {
                    // Expected as "top/bottom", e.g. "16/9" gives about 1.778; any parse error,
                    // including a missing "/", is caught and printed, leaving the previous ratio
                    // in place.
                    final String displayRatioAsString = typedArray.getNonResourceString(0);
                    if (!GeneralUtils.isEmpty(displayRatioAsString)) {
                        String[] parts = displayRatioAsString.split("/");
                        final int top = Integer.parseInt(parts[0]), bot = Integer.parseInt(parts[1]);
                        displayRatio = (double)top / (double)bot;
                    }
                }
                catch (Throwable t) { t.printStackTrace(); }
            } finally {
                // Recycled in finally so the TypedArray is released even if parsing throws.
                typedArray.recycle();
            }
        }

        // Called from every constructor, so each instance registers a size callback that
        // re-applies the fitted size whenever its size changes.
        new ViewSizeChangeListener(this) {
            @Override protected void viewSizeChanged(int w, int h) { refreshFittedSize(); }
        };
        // Right after construction nothing is measured yet, so this usually returns early; the
        // size callback and onMeasure do the real work later.
        refreshFittedSize();
    }

    private void applyFittedSize(final @Nullable View view, final @Nullable Pair<Integer, Integer> fittedSize) {
        if (view == null || fittedSize == null) return;
        final ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        if (layoutParams == null) return;
        if (getRelevantSizeParentView() == null) return;

        final int fittedWidth = fittedSize.getFirst(), fittedHeight = fittedSize.getSecond();
        // Skips setLayoutParams when nothing changed, because that call requests a new layout,
        // which would otherwise trigger another size change and refresh.
        if (layoutParams.width == fittedWidth && layoutParams.height == fittedHeight) return; //no refresh needed

        layoutParams.width = fittedWidth;
        layoutParams.height = fittedHeight;
        view.setLayoutParams(layoutParams);
    }

    @UiThread
    private void refreshFittedSize() {
        final Pair<Integer, Integer> fittedSize = computeFittedSize();
        if (fittedSize == null) return;

        // Every child gets the same width and height, so they all overlap at the fitted size.
        for (int i=0; i<getChildCount(); ++i) {
            applyFittedSize(getChildAt(i), fittedSize);
        }
    }

    private View getRelevantSizeParentView() {
        return ViewUtils.findViewOfAny(this,
                false,
                new Class[]{ScrollView.class, RecyclerView.class, ListView.class, DisplayRatioFittedFrameLayoutRoot.class, View.class}
        );
    }

    /**
     * Keeps the width the parent gave but replaces the height with the fitted one, so this view
     * wraps tightly around its fitted children.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        final Pair<Integer, Integer> fittedSize = computeFittedSize();
        if (fittedSize == null) return;

        setMeasuredDimension(getMeasuredWidth(), fittedSize.getSecond());
    }

    @UiThread
    public void setDisplayRatio(@Nullable Double ratio) {
        // Null resets to the square default of 1.0; the new ratio is applied right away if sizes
        // are already known.
        this.displayRatio = ratio == null ? 1.0 : ratio;
        refreshFittedSize();
    }

    /**
     * Adds no behaviour of its own; its class is one of the entries searched for in
     * getRelevantSizeParentView.
     */
    public static class DisplayRatioFittedFrameLayoutRoot extends FrameLayout {
        public DisplayRatioFittedFrameLayoutRoot(@NonNull Context context) {
            super(context);
        }

        public DisplayRatioFittedFrameLayoutRoot(@NonNull Context context, @Nullable AttributeSet attrs) {
            super(context, attrs);
        }
    }
}

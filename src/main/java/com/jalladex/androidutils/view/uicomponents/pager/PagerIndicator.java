package com.jalladex.androidutils.view.uicomponents.pager;

import app.branding.BrandingStore;
import com.dub.app.ou.R;
import app.imaging.ViewUtils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;

import com.jalladex.androidutils.view.uicomponents.listview.REAHorizontalScrollView;
import com.jalladex.utils.tuples.Triple;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Responsible for drawing dots and snap animation during scroll settle
 */
class PagerIndicator {

    @NonNull
    private final REHorizontalPagerScrollView pager;
    private final List<Integer> scrollXHistory = new ArrayList<>();
    @Nullable
    private Integer pendingScrollPage = null;

    private final float dotRadius;
    private final float dotSpacing;
    private final float maxIndicatorWidth;
    private final int inactiveColor;
    private final Paint paint;

    private int activeColor;

    /**
     * Creates an indicator instance
     *
     * @param pager pager instance, where the indicator will be drawn at
     * @param scrollView scroll view to listen scroll changes on for snap animations
     */
    PagerIndicator(@NonNull final REHorizontalPagerScrollView pager, @NonNull REAHorizontalScrollView scrollView) { // package-private
        this.pager = pager;
        // Only activeColor is set here. The other fields it does not touch are assigned afterward.
        refreshColors();

        final Context context = this.pager.getContext();
        dotRadius = ViewUtils.dpToPx(context, 8);
        dotSpacing = ViewUtils.dpToPx(context, 6);
        maxIndicatorWidth = ViewUtils.dpToPx(context, 32);
        inactiveColor = ViewUtils.getColor(context, R.color.light_gray);

        paint = new Paint();
        paint.setStyle(Paint.Style.FILL);

        scrollView.addScrollListener(new REAHorizontalScrollView.ScrollListener() {
            @Override
            protected void onScrollChanged(int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                scrollXHistory.add(scrollX);
                // Only the 3 latest scroll positions are kept. They give a short recent direction
                // for the snap.
                if (scrollXHistory.size() > 3) {
                    scrollXHistory.remove(0);
                }
            }
        });
    }

    /**
     * Calculates width of the indicator (width of all dots) based on pager width and number of page views
     *
     * @param pagerWidth the width available for the indicator
     * @param pagesCount number of dots to be drawn
     * @return width of the indicator (width of all dots)
     */
    private float computeIndicatorWidth(float pagerWidth, int pagesCount) {
        // Dot spacing is kept on both sides. Width is capped at n dots plus n-1 gaps. For example,
        // 3 dots with an 8px diameter and 6px gaps give 3*8 + 2*6 = 36px.
        float width = pagerWidth - 2 * dotSpacing;
        if (width <= 0) {
            return 0;
        }
        if (pagesCount > 0) {
            // dotRadius is used as the dot's diameter here, since drawDot draws radius dotRadius /
            // 2.
            width = Math.min(width, dotRadius * (pagesCount) + dotSpacing * (pagesCount - 1));
        } else {
            return 0;
        }
        return width;
    }

    /**
     * Gives weights of involved dot (between 0-1), based on scrolling activity
     *
     * @param pageViewsCount number of dots to be drawn
     * @return a dot weight container
     */
    @NonNull
    private DotWeights computeDotWeights(int pageViewsCount) {
        List<Triple<Integer, Integer, Integer>> pagesBounds = collectDotBounds(pageViewsCount);

        Map<Integer, Float> weights = new HashMap<>();
        int visibleCenterPivot = pager.scrollView.getScrollX() + pager.scrollView.getMeasuredWidth() / 2;
        for (int i = 0; i < pageViewsCount; i++) {
            Triple<Integer, Integer, Integer> pageBounds = pagesBounds.get(i);
            Integer leftPageCenter = i < 1 ? null : pagesBounds.get(i - 1).getSecond();
            Integer leftPageRight = i < 1 ? null : pagesBounds.get(i - 1).getThird();
            int pageLeft = pageBounds.getFirst();
            int pageCenter = pageBounds.getSecond();
            int pageRight = pageBounds.getThird();
            Integer rightPageLeft = i > pageViewsCount - 2 ? null : pagesBounds.get(i + 1).getFirst();
            Integer rightPageCenter = i > pageViewsCount - 2 ? null : pagesBounds.get(i + 1).getSecond();

            // A page counts as current when the visible center falls between the previous page's
            // right edge and the next page's left edge, so the gaps between pages are covered too.
            // Only the first match is weighted, and the loop breaks there.
            if ((leftPageRight == null || leftPageRight < visibleCenterPivot || pageLeft < visibleCenterPivot) && (rightPageLeft == null || visibleCenterPivot < rightPageLeft || visibleCenterPivot < pageRight)) {
                putDotWeights(weights, visibleCenterPivot, i, pageCenter, leftPageCenter, rightPageCenter);
                break;
            }
        }

        // With no match, for example when the center lies in a gap the test skips, the first dot
        // is shown fully active.
        if (weights.isEmpty()) {
            weights.put(0, 1.0f);
        }
        return new DotWeights(weights);
    }

    /**
     * Calculates drawing geometry of indicator
     *
     * @param canvasWidth width of the canvas we draw on
     * @param canvasHeight height of the canvas
     * @param indicatorWidth  width of the indicator (width of all dots)
     * @return a dot drawing geometry container
     */
    @NonNull
    private DotGeometry computeDotGeometry(int canvasWidth, int canvasHeight, float indicatorWidth) {
        float left = (canvasWidth - indicatorWidth) / 2;
        float bottom = canvasHeight - pager.getPaddingBottom();
        // The dots are vertically centered in a band maxIndicatorWidth high, sitting just above
        // the bottom padding. That band is the 32dp spacer the pager adds below the pages.
        float top = bottom - maxIndicatorWidth;
        float centerY = bottom - (bottom -top) / 2;
        // Start and end centers sit half a dot in from each edge of the indicator. spacing is the
        // distance from the first center to the last.
        float centerStartX = left + dotRadius / 2;
        float centerEndX = canvasWidth - left - dotRadius / 2;
        float spacing = centerEndX - centerStartX;
        return new DotGeometry(centerStartX, centerY, spacing);
    }

    /**
     * Gives a scroll position which will be used to snap to either current page or to next/previous page
     *
     * @param overallScrollDelta cumulative scroll delta at the end of scroll
     * @param pendingScrollPage page number where current scrolling activity began at
     * @return target scroll x position, or null if no page is under the visible center
     */
    @Nullable
    private Integer computeScrollDelta(@Nullable Integer overallScrollDelta, @Nullable Integer pendingScrollPage) {
        int pageViewsCount = pager.getPageViewsCount();
        List<Triple<Integer, Integer, Integer>> pagesBounds = collectDotBounds(pageViewsCount);
        int pagerWidth = pager.scrollView.getMeasuredWidth();
        int scrollX = pager.scrollView.getScrollX();
        int visibleCenterPivot = scrollX + pagerWidth / 2;

        for (int i = 0; i < pageViewsCount; i++) {
            Triple<Integer, Integer, Integer> pageBounds = pagesBounds.get(i);

            int pageLeft = pageBounds.getFirst();
            int pageCenter = pageBounds.getSecond();
            int pageRight = pageBounds.getThird();

            Integer leftPageCenter = i < 1 ? null : pagesBounds.get(i - 1).getSecond();
            Integer leftPageRight = i < 1 ? null : pagesBounds.get(i - 1).getThird();
            Integer rightPageLeft = i > pageViewsCount - 2 ? null : pagesBounds.get(i + 1).getFirst();
            Integer rightPageCenter = i > pageViewsCount - 2 ? null : pagesBounds.get(i + 1).getSecond();

            if ((leftPageRight == null || leftPageRight < visibleCenterPivot || pageLeft < visibleCenterPivot) && (rightPageLeft == null || visibleCenterPivot < rightPageLeft || visibleCenterPivot < pageRight)) {
                // we have scroll history available
                if (overallScrollDelta != null && overallScrollDelta != 0) {
                    if (overallScrollDelta < 0) {  // scrolling to left pages
                        // Dragging left on the first page snaps to scroll position 0.
                        if (leftPageCenter == null) return 0;
                        if (pendingScrollPage != null && i != pendingScrollPage)
                            return pageCenter - pagerWidth / 2;

                        return leftPageCenter - pagerWidth / 2;
                    } else {    // scrolling to right pages
                        // Dragging right on the last page re-centers that page rather than going
                        // past it.
                        if (rightPageCenter == null) return pageCenter - pagerWidth / 2;
                        if (pendingScrollPage != null && i != pendingScrollPage)
                            return pageCenter - pagerWidth / 2;

                        return rightPageCenter - pagerWidth / 2;
                    }
                } else {    // no history available, lets settle to center of current page
                    return pageCenter - pagerWidth / 2;
                }
            }
        }
        return null;
    }

    /**
     * The actual drawing of dots, based on calculated weights and geometry provided into the drawing function
     * @param canvas canvas we draw at
     * @param pageViewsCount number of dots to be drawn
     */
    private void drawDots(Canvas canvas, int pageViewsCount) {
        int canvasWidth = ViewUtils.getClipWidth(canvas);
        int canvasHeight = ViewUtils.getClipHeight(canvas);

        float indicatorWidth = computeIndicatorWidth(canvasWidth, pageViewsCount);

        if (indicatorWidth <= 0) {
            return;
        }

        DotGeometry geometry = computeDotGeometry(canvasWidth, canvasHeight, indicatorWidth);
        DotWeights weights = computeDotWeights(pageViewsCount);

        for (int i = 0; i < pageViewsCount; i++) {
            drawDot(canvas, geometry, weights, i, pageViewsCount);
        }
    }

    /**
     * Draws a single dot
     * @param canvas canvas we draw at
     * @param geometry dot geometry of current draw
     * @param weights a dot weight set required for each dot weight
     * @param dotIndex index of the current dot, which will determine the origin of current dot placement on draw
     * @param pageViewsCount the number of page views at hand, which will determine the spacing between two neighbor dots
     */
    private void drawDot(@NonNull Canvas canvas,
                         @NonNull DotGeometry geometry,
                         @NonNull DotWeights weights,
                         int dotIndex,
                         int pageViewsCount) {

        float centerX;
        if (dotIndex == 0) {
            centerX = geometry.centerX;
        } else {
            // The dots are spread evenly from the first center to the last. This branch only runs
            // when pageViewsCount is at least 2, so the divisor is never zero.
            centerX = geometry.centerX + (geometry.spacing) * dotIndex / (pageViewsCount - 1);
        }

        float radius1 = dotRadius / 2;
        // radius2 is the inactive fill drawn over the active circle. Weight 1 gives radius 0, so
        // the dot is fully active. Weight 0 covers the whole active circle.
        float radius2 = dotRadius / 2f - radius1 * weights.getWeight(dotIndex);

        paint.setColor(activeColor);
        canvas.drawCircle(centerX, geometry.centerY, radius1, paint);
        paint.setColor(inactiveColor);
        canvas.drawCircle(centerX, geometry.centerY, radius2, paint);
    }

    /**
     * Put different weights of dots based on the overlap of current scroll view at hand and dot(s) behind
     *
     * @param outputWeights a mutating weight output
     * @param visibleCenterPivot center "pivot" of current scroll view. If the current scroll view is in the middle of page X at hand, then {@code visibleCenterPivot} will be associated with {@code pageX.second()}, the center of the page
     * @param index dot position of the page whose center is {@code pageCenter}
     * @param pageCenter center pivot of the page we are currently at loop at
     * @param leftPageCenter left page center pivot
     * @param rightPageCenter right center pivot
     */
    private void putDotWeights(@NonNull Map<Integer, Float> outputWeights, int visibleCenterPivot, int index, int pageCenter, @Nullable Integer leftPageCenter, @Nullable Integer rightPageCenter) {
        // Weights fall off linearly between two page centers. With centers at 100 and 300 and a
        // visible center of 250, this page gets 0.75 and the previous page gets 0.25.
        if (visibleCenterPivot < pageCenter) {
            if (leftPageCenter == null) {
                outputWeights.put(index, 1.0f);
            } else {
                int dist = pageCenter - leftPageCenter; // a distance between previous page's center and current page's center
                int distVisible = visibleCenterPivot - leftPageCenter;
                outputWeights.put(index, distVisible / ((float) dist));
                outputWeights.put(index - 1, (pageCenter - visibleCenterPivot) / ((float) dist));
            }
        } else if (visibleCenterPivot > pageCenter) {
            if (rightPageCenter == null) {
                outputWeights.put(index, 1.0f);
            } else {
                int dist = rightPageCenter - pageCenter;
                int distVisible = rightPageCenter - visibleCenterPivot;

                outputWeights.put(index, distVisible / ((float) dist));
                outputWeights.put(index + 1, (visibleCenterPivot - pageCenter) / ((float) dist));
            }
        } else {
            outputWeights.put(index, 1.0f);
        }
    }

    /**
     * Calculates bounds of all pages, defining each page's left/center/right positions
     *
     * @param pageViewsCount total number of pages
     * @return a container storing page bounds
     */
    @NonNull
    private List<Triple<Integer, Integer, Integer>> collectDotBounds(int pageViewsCount) {
        List<Triple<Integer, Integer, Integer>> pagesBounds = new ArrayList<>();
        for (int i = 0; i < pageViewsCount; i++) {
            View pageView = pager.getPageView(i);
            // getLeft and getRight are positions inside the page container. That is the same space
            // as scrollX, so they can be compared with the visible center.
            int pageLeft = pageView.getLeft();
            int pageRight = pageView.getRight();
            int pageCenter = pageLeft + (pageRight - pageLeft) / 2;
            pagesBounds.add(new Triple<>(pageLeft, pageCenter, pageRight));
        }
        return pagesBounds;
    }

    /**
     * Calculates a current position of dot, that is determined using page bounds and {@link REHorizontalPagerScrollView}'s current scroll x value
     * @return an index of dot
     */
    private int findCurrentPage() {
        int pageViewsCount = pager.getPageViewsCount();
        List<Triple<Integer, Integer, Integer>> pagesBounds = collectDotBounds(pageViewsCount);
        int pagerWidth = pager.scrollView.getMeasuredWidth();
        int scrollX = pager.scrollView.getScrollX();
        int visibleCenterPivot = scrollX + pagerWidth / 2;

        for (int i = 0; i < pageViewsCount; i++) {
            Triple<Integer, Integer, Integer> pageBounds = pagesBounds.get(i);
            int pageLeft = pageBounds.getFirst();
            int pageRight = pageBounds.getThird();

            // Both bounds are strict, so a center that lands exactly on an edge or in a gap falls
            // back to page 0.
            if ((pageLeft < visibleCenterPivot && visibleCenterPivot < pageRight)) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Calculates overall scrolling delta and snaps to the nearest page
     */
    @UiThread
    void onScrollSettled() {
        // The delta is the first recorded scrollX minus the last, taken from at most 3 samples.
        // With fewer than 2 samples there is no direction, so the pager settles on the current
        // page.
        final Integer overallScrollDelta = scrollXHistory.size() < 2 ? null : scrollXHistory.get(scrollXHistory.size() - 1) - scrollXHistory.get(0);
        final Integer targetScroll = computeScrollDelta(overallScrollDelta, pendingScrollPage);

        // The page is cleared before the snap is posted, so hasPendingScroll turns false once the
        // finger lifts.
        pendingScrollPage = null;
        pager.scrollView.post(new Runnable() {
            @Override
            public void run() {
                // The snap runs after the current touch dispatch finishes, and pressed state is
                // released first.
                ViewUtils.releasePressState(pager.scrollView);
                // A null target, meaning no page was under the center, scrolls back to the start.
                pager.scrollView.smoothScrollTo(targetScroll != null ? targetScroll : 0, pager.scrollView.getScrollY());
            }
        });
    }

    /**
     * Draws indicator at given canvas
     * @param canvas canvas to be drawn at
     */
    @UiThread
    void drawIndicator(@NonNull Canvas canvas) {
        int pageViewsCount = pager.getPageViewsCount();
        if (pageViewsCount < 1) {
            return;
        }
        drawDots(canvas, pageViewsCount);
    }

    /**
     * Checks if the pager was scrolled since the current touch began
     * @return true if a touch is in progress and scroll changes were recorded, otherwise false
     */
    public boolean hasPendingScroll() {
        return pendingScrollPage != null && scrollXHistory.size() > 0;
    }

    /**
     * Refreshes indicator colors
     */
    public void refreshColors() {
        activeColor = BrandingStore.getBrandingColor(pager.getContext());
    }

    /**
     * The functionality that will run at touch down, we will clear scroll history and remember the current page of the pager instance
     */
    @UiThread
    void onTouchDown() {
        scrollXHistory.clear();
        pendingScrollPage = findCurrentPage();
    }

    private static final class DotGeometry {
        final float centerX;
        final float centerY;
        final float spacing;

        private DotGeometry(float centerX, float centerY, float spacing) {
            this.centerX = centerX;
            this.centerY = centerY;
            this.spacing = spacing;
        }
    }

    private static final class DotWeights {
        private final Map<Integer, Float> weights;

        private DotWeights(Map<Integer, Float> weights) {
            this.weights = weights;
        }

        private float getWeight(int dotIndex) {
            Float weight = weights.get(dotIndex);
            // A missing weight means inactive. Weights within 0.05 of 0 or 1 snap to that end.
            if (weight == null) return 0f;
            else if (weight > 0.95f) return 1.0f;
            else if (weight < 0.05f) return 0.0f;
            return weight;
        }
    }
}

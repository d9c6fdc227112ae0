package com.jalladex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dub.app.ou.R;
import com.jalladex.view.page.BasePage;
import com.jalladex.view.page.TabPage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The page stack of the main screen: a tab page at the bottom (index 0) and the sub pages opened
 * over it. Each page's view is added into this layout; a page opens with its in-animation and
 * closes with its out-animation (BasePage.ANIMATION_*, -1 for none). Only the top page and the
 * pages showing through transparent pages above it are visible.
 */
public class MainViewPagesContainer extends FrameLayout {

    public interface PageChangeListener {
        void onPageChanged(BasePage page);

        void onPagesChanged();

        void onTabChanged(Class<? extends TabPage> tabClass);
    }

    /**
     * Ordered bottom to top; each page's view sits at the same child index as in this list.
     */
    private final List<BasePage> pages = new ArrayList<>();
    @Nullable private PageChangeListener pageChangeListener;
    @Nullable private Runnable onOrientationChangeRunnable;

    public MainViewPagesContainer(Context context) {
        super(context);
    }

    public MainViewPagesContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPageChangeListener(@Nullable PageChangeListener listener) {
        pageChangeListener = listener;
    }

    public void setOnOrientationChangeRunnable(@Nullable Runnable runnable) {
        onOrientationChangeRunnable = runnable;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Only a width change runs the callback; a change of height alone does not.
        if (w != oldw && onOrientationChangeRunnable != null) {
            onOrientationChangeRunnable.run();
        }
    }

    /**
     * A tab page replaces the whole stack (the sub pages close with it); any other page goes on
     * top of the stack.
     */
    public void openPage(@NonNull BasePage page) {
        // A page already in the stack is neither moved nor reopened.
        if (pages.contains(page)) {
            return;
        }
        final BasePage previousTop = getTopPage();
        if (page instanceof TabPage) {
            // Iterates a copy because removePage() removes from pages.
            for (BasePage old : new ArrayList<>(pages)) {
                removePage(old, false);
            }
            addPage(page, -1);
            notifyTabChanged();
        }
        else {
            addPage(page, page.getInAnimation());
            // Under a transparent page the previous top stays visible.
            if (previousTop != null && !page.isTransparent()) {
                // Hidden only after the in-animation, so it stays visible while the new page
                // slides over it.
                hideAfterAnimation(previousTop);
            }
        }
        pageOnTop(false);
    }

    /**
     * Replaces the tab page under the sub pages, without animation and without touching them.
     */
    public void setTabPage(@NonNull TabPage tabPage) {
        // Only a tab page at index 0 is replaced; otherwise the new tab is inserted under whatever
        // is there.
        if (!pages.isEmpty() && pages.get(0) instanceof TabPage) {
            BasePage oldTab = pages.remove(0);
            removeView(oldTab.getView());
            oldTab.viewRemoved();
            oldTab.kill();
        }
        pages.add(0, tabPage);
        addView(tabPage.getView(), 0, layoutParamsFor(tabPage));
        tabPage.viewAdded();
        // With sub pages above, the new tab is shown only if it shows through them, and it is not
        // told it is displayed.
        if (pages.size() > 1) {
            tabPage.getView().setVisibility(getTopVisiblePages().contains(tabPage) ? View.VISIBLE : View.GONE);
        }
        else {
            tabPage.applySoftInputMode();
            tabPage.viewDisplayed(false);
        }
        notifyTabChanged();
        if (pageChangeListener != null) pageChangeListener.onPagesChanged();
    }

    public void closePage(@NonNull BasePage page) {
        closePage(page, true);
    }

    public void closePageWithoutAnimation(@NonNull BasePage page) {
        closePage(page, false);
    }

    /**
     * Closing a page also closes the pages above it when it says so (isApplyClosingToSubPages).
     * The tab page at the bottom is never closed this way.
     */
    private void closePage(@NonNull BasePage page, boolean animated) {
        int index = pages.indexOf(page);
        // A page that is not a TabPage can still be closed from index 0.
        if (index < 0 || (index == 0 && page instanceof TabPage)) {
            return;
        }
        if (page.isApplyClosingToSubPages()) {
            for (int i = pages.size() - 1; i > index; i--) {
                removePage(pages.get(i), false);
            }
        }
        // Taken after the sub pages above are gone, so a page whose sub pages were just closed
        // counts as the top.
        boolean wasTop = page == getTopPage();
        removePage(page, animated);
        if (wasTop) {
            pageOnTop(true);
        }
        else if (pageChangeListener != null) {
            pageChangeListener.onPagesChanged();
        }
    }

    /**
     * Closes every sub page; only the top one is animated.
     */
    public void popToRoot() {
        if (pages.size() <= 1) {
            return;
        }
        BasePage top = getTopPage();
        // Removed top down without animation; the page at index 0 is always kept, tab or not.
        for (int i = pages.size() - 2; i >= 1; i--) {
            removePage(pages.get(i), false);
        }
        // The top page goes last and animated, so it slides out over the page now revealed.
        removePage(top, true);
        pageOnTop(true);
    }

    /**
     * Back key: the top page may consume it (an open search closes); otherwise a sub page that has
     * a back or close button is closed. Returns whether the press was used.
     */
    public boolean popPage() {
        BasePage top = getTopPage();
        if (top == null) {
            return false;
        }
        if (top.interceptBackButtonAction()) {
            return true;
        }
        // The bottom page is never closed by the back key.
        if (pages.size() > 1 && top.canBeClosedWithBackButton()) {
            closePage(top);
            return true;
        }
        return false;
    }

    public boolean isOnRootPage() {
        return pages.size() == 1 && pages.get(0) instanceof TabPage;
    }

    @Nullable
    public BasePage getTopPage() {
        return pages.isEmpty() ? null : pages.get(pages.size() - 1);
    }

    @Nullable
    public BasePage getSecondTopPage() {
        return pages.size() < 2 ? null : pages.get(pages.size() - 2);
    }

    /**
     * The top page first, then each page below that shows through a transparent page above it.
     */
    @NonNull
    public List<BasePage> getTopVisiblePages() {
        List<BasePage> visible = new ArrayList<>();
        for (int i = pages.size() - 1; i >= 0; i--) {
            BasePage page = pages.get(i);
            visible.add(page);
            // Stops at the first opaque page; an empty stack gives an empty list.
            if (!page.isTransparent()) {
                break;
            }
        }
        return visible;
    }

    @NonNull
    public List<BasePage> getPagesList() {
        // A read-only view of the stack, so later opens and closes show through it.
        return Collections.unmodifiableList(pages);
    }

    @Nullable
    public <T extends BasePage> T findPage(Class<T> pageClass) {
        // Searched top down, so the topmost page of that class is returned.
        for (int i = pages.size() - 1; i >= 0; i--) {
            if (pageClass.isInstance(pages.get(i))) {
                return pageClass.cast(pages.get(i));
            }
        }
        return null;
    }

    /**
     * Brings every page view back to its resting state: running animations end, the visible pages
     * are shown and the others hidden. The stack itself is kept.
     */
    public void reset() {
        List<BasePage> visible = getTopVisiblePages();
        for (BasePage page : pages) {
            View view = page.getView();
            view.animate().cancel();
            view.setTranslationX(0);
            view.setTranslationY(0);
            view.setAlpha(1);
            view.setVisibility(visible.contains(page) ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Kills every page and empties the stack.
     */
    public void release() {
        for (BasePage page : new ArrayList<>(pages)) {
            page.getView().animate().cancel();
            removeView(page.getView());
            page.viewRemoved();
            page.kill();
        }
        pages.clear();
        pageChangeListener = null;
        onOrientationChangeRunnable = null;
    }

    private FrameLayout.LayoutParams layoutParamsFor(BasePage page) {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // Pages that are not full screen leave room at the bottom for the tab bar.
        params.bottomMargin = page.isFullScreen() ? 0 : getResources().getDimensionPixelSize(R.dimen.main_view_tabs_container_height);
        return params;
    }

    private void addPage(BasePage page, int animation) {
        View view = page.getView();
        // addView() throws if the view still has a parent, so it is detached first.
        if (view.getParent() != null) {
            ((android.view.ViewGroup) view.getParent()).removeView(view);
        }
        pages.add(page);
        // Page views go under the views the layout declares in here (the dev console stays on top).
        addView(view, pages.size() - 1, layoutParamsFor(page));
        view.setVisibility(View.VISIBLE);
        page.viewAdded();
        animateIn(view, animation);
    }

    private void removePage(final BasePage page, boolean animated) {
        // The page leaves the stack at once, so stack queries exclude it while its view still
        // animates out.
        pages.remove(page);
        final View view = page.getView();
        page.viewRemoved();
        int animation = animated ? page.getOutAnimation() : -1;
        ViewPropertyAnimator animator = animateOut(view, animation);
        Runnable end = new Runnable() {
            @Override
            public void run() {
                removeView(view);
                page.viewAnimationRemovalOver();
                page.kill();
            }
        };
        // With no animation (-1 or an unknown value) the view is removed and the page killed right
        // away.
        if (animator == null) {
            end.run();
        }
        else {
            animator.withEndAction(end);
        }
    }

    /**
     * The new top page is shown (with the pages showing through it) and told it is displayed.
     */
    private void pageOnTop(boolean restored) {
        BasePage top = getTopPage();
        if (top != null) {
            for (BasePage page : getTopVisiblePages()) {
                page.getView().setVisibility(View.VISIBLE);
            }
            top.applySoftInputMode();
            // restored is true when the page is revealed by a close, false when it was just
            // opened.
            top.viewDisplayed(restored);
        }
        if (pageChangeListener != null) {
            // top is null once the stack is empty.
            pageChangeListener.onPageChanged(top);
            pageChangeListener.onPagesChanged();
        }
    }

    private void notifyTabChanged() {
        if (pageChangeListener != null && !pages.isEmpty() && pages.get(0) instanceof TabPage) {
            pageChangeListener.onTabChanged(((TabPage) pages.get(0)).getClass());
        }
    }

    private void hideAfterAnimation(final BasePage page) {
        final View view = page.getView();
        postDelayed(new Runnable() {
            @Override
            public void run() {
                // Checked when it runs, since within the delay the page may have been closed or
                // become visible again.
                if (pages.contains(page) && !getTopVisiblePages().contains(page)) {
                    view.setVisibility(View.GONE);
                }
            }
        }, BasePage.PAGE_ANIMATION_DURATION);
    }

    private void animateIn(View view, int animation) {
        // Any running animation is dropped and the view reset, so it always starts from rest.
        view.animate().cancel();
        view.setTranslationX(0);
        view.setTranslationY(0);
        view.setAlpha(1);
        switch (animation) {
            case BasePage.ANIMATION_BOTH_PAGES_SLIDE_LEFT:
                // Starts one width to the right; with a width of 1080 px, translationX runs from
                // 1080 to 0.
                view.setTranslationX(getWidth());
                view.animate().translationX(0).setDuration(BasePage.PAGE_ANIMATION_DURATION);
                break;
            case BasePage.ANIMATION_BOTH_PAGES_SLIDE_RIGHT:
                view.setTranslationX(-getWidth());
                view.animate().translationX(0).setDuration(BasePage.PAGE_ANIMATION_DURATION);
                break;
            case BasePage.ANIMATION_TOP_PAGE_SLIDES_UP:
                view.setTranslationY(getHeight());
                view.animate().translationY(0).setDuration(BasePage.PAGE_ANIMATION_DURATION);
                break;
            case BasePage.ANIMATION_TOP_PAGE_SLIDES_DOWN:
                view.setTranslationY(-getHeight());
                view.animate().translationY(0).setDuration(BasePage.PAGE_ANIMATION_DURATION);
                break;
            case BasePage.ANIMATION_TOP_PAGE_FADE:
                view.setAlpha(0);
                view.animate().alpha(1).setDuration(BasePage.PAGE_ANIMATION_DURATION);
                break;
            default:
                break;
        }
    }

    @Nullable
    private ViewPropertyAnimator animateOut(View view, int animation) {
        view.animate().cancel();
        ViewPropertyAnimator animator = view.animate().setDuration(BasePage.PAGE_ANIMATION_DURATION);
        switch (animation) {
            case BasePage.ANIMATION_BOTH_PAGES_SLIDE_LEFT:
                return animator.translationX(-getWidth());
            case BasePage.ANIMATION_BOTH_PAGES_SLIDE_RIGHT:
                return animator.translationX(getWidth());
            case BasePage.ANIMATION_TOP_PAGE_SLIDES_UP:
                return animator.translationY(-getHeight());
            case BasePage.ANIMATION_TOP_PAGE_SLIDES_DOWN:
                return animator.translationY(getHeight());
            case BasePage.ANIMATION_TOP_PAGE_FADE:
                return animator.alpha(0);
            default:
                return null;
        }
    }
}

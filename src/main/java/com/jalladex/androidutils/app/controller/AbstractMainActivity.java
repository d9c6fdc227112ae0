package com.jalladex.androidutils.app.controller;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.annotation.UiThread;
import androidx.appcompat.app.AppCompatActivity;

import com.jalladex.androidutils.view.uicomponents.REButton;
import com.jalladex.androidutils.view.uicomponents.REIconButton;
import com.jalladex.androidutils.view.uicomponents.REIndeterminateProgressBar;
import com.jalladex.androidutils.view.uicomponents.RETextView;
import com.jalladex.androidutils.view.uicomponents.pager.REHorizontalPagerScrollView;

public abstract class AbstractMainActivity extends AppCompatActivity {
    /**
     * Refreshes the colorable views, such as REButton and REIconButton, of the whole content hierarchy.
     *
     */
    public final void updateAllViews() {
        final View content = findViewById(android.R.id.content); //we want to update views from there down
        // Posting to the UI thread lets this be called from any thread, since updateView touches
        // views and is marked @UiThread.
        runOnUiThread(new Runnable() { @Override public void run() { updateView(content); } });
    }

    @UiThread
    protected void updateView(final @Nullable View viewToRefresh) {
        // Null is accepted so callers can pass the result of findViewById or getChildAt without
        // checking; nothing is refreshed then.
        if (viewToRefresh == null) return;
        if (viewToRefresh instanceof REButton) ((REButton)viewToRefresh).refreshColors();
        else if (viewToRefresh instanceof REIconButton) ((REIconButton)viewToRefresh).refreshColors();
        else if (viewToRefresh instanceof REIndeterminateProgressBar) ((REIndeterminateProgressBar)viewToRefresh).refreshColors();
        else if (viewToRefresh instanceof RETextView) ((RETextView)viewToRefresh).refreshColors();
            //TODO add other RE View component as needed
        else if (viewToRefresh instanceof ViewGroup) { //should be after RE Components
            // The pager is a ViewGroup, so it is refreshed here and then its children are still
            // walked below.
            if (viewToRefresh instanceof REHorizontalPagerScrollView) ((REHorizontalPagerScrollView)viewToRefresh).refreshColors();
            //propagate through children
            ViewGroup viewAsViewGroup = ((ViewGroup)viewToRefresh);
            for (int i = 0; i < viewAsViewGroup.getChildCount(); i++) updateView(viewAsViewGroup.getChildAt(i));
        }
    }
}

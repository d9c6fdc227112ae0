/*
 * A full-screen page that can be closed with the back button and hands its content to a
 * SchedulePageContent. The analytics context, back-button interception, viewAdded and component
 * setup all forward to that object; the page itself only supplies the layout.
 */
package com.jalladex.view.pages.academics;

import android.support.annotation.NonNull;
import com.jalladex.view.page.schedule.SchedulePageContent;
import android.view.View;

import com.jalladex.R;
import com.jalladex.controller.service.analytics.AnalyticsContext;
import com.jalladex.view.MainViewController;
import com.jalladex.view.page.SubPage;

public final class TimetablePage extends SubPage {
    
    private final SchedulePageContent pageContent;

    public TimetablePage(MainViewController mainView) {
        super(mainView);
        // Built in the constructor with this page as an argument, so it exists before
        // initComponents or viewAdded forward to it.
        this.pageContent = new SchedulePageContent(controller, this.mainView, this);
    }

    @Override
    @NonNull
    public AnalyticsContext getAnalyticsCurrentContext() {
        return pageContent.getAnalyticsCurrentContext();
    }

    @Override
    protected int getLayoutID() {
        return R.layout.page_schedule;
    }
    
    @Override
    public boolean isFullScreen() {
        return true;
    }
    
    @Override
    public boolean canBeClosedWithBackButton() {
        return true;
    }

    @Override
    public void viewAdded() {
        // The superclass handling runs first, then the content's.
        super.viewAdded();
        pageContent.viewAdded();
    }

    @Override
    public boolean interceptBackButtonAction() {
        return pageContent.interceptBackButtonAction();
    }

    @Override
    protected void initComponents(View rootView) {
        pageContent.initComponents();
    }
}

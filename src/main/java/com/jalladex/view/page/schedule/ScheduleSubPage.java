package com.jalladex.view.page.schedule;

import android.support.annotation.NonNull;
import android.view.View;

import com.jalladex.R;
import com.jalladex.controller.service.analytics.AnalyticsContext;
import com.jalladex.view.MainView;
import com.jalladex.view.PageFactory;
import com.jalladex.view.page.AbstractPage;
import com.jalladex.view.page.AbstractSubPage;

import org.json.JSONObject;

/**
 * Thin shell around SchedulePageContent so the schedule can open as a full-screen subpage; the
 * content object does the actual work.
 */
public final class ScheduleSubPage extends AbstractSubPage {
    
    public static final PageFactory.AbstractPageBuilder<ScheduleSubPage>  BUILDER = new PageFactory.AbstractPageBuilder<ScheduleSubPage>() {
        
        @Override
        public PageFactory.AbstractPageParams<ScheduleSubPage> buildPageParams(JSONObject pageParamsJson) {
            // This page takes no parameters, so buildPageParams returns null and buildPage ignores
            // pageParams.
            return null;
        }
        
        @Override
        public ScheduleSubPage buildPage(MainView mainView, PageFactory.AbstractPageParams<ScheduleSubPage> pageParams) {
            return new ScheduleSubPage(mainView);
        }
    };

    private final SchedulePageContent pageContent;

    public ScheduleSubPage(MainView mainView) {
        super(mainView);
        // Built in the constructor, before initComponents and viewAdded, because the analytics and
        // back-button calls hand off to it.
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
    public AbstractPage.MultiPaneMode getMultiPaneMode() {
        return AbstractPage.MultiPaneMode.ON_SUBPAGE_OPEN;
    }
    
    @Override
    public boolean isFullScreen() {
        return true;
    }
    
    @Override
    protected boolean isFullScreenOverridesMultiPane() {
        return true;
    }
    
    @Override
    public boolean canBeClosedWithBackButton() {
        return true;
    }

    @Override
    public void viewAdded() {
        super.viewAdded();
        // super runs first so the page is fully attached before the content reacts.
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

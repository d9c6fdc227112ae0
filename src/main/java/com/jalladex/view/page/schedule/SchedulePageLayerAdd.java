/*
 * Fills the schedule page's floating action menu with options for a new class (optional), a new
 * due date and a new event, and each option opens an edit or search page through the main view.
 * Subclasses supply the selected day, which is read when an option is tapped, not when the menu is
 * built. The class also exposes whether the menu is open and lets the page close it on back press.
 */
package com.jalladex.view.page.schedule;

import com.jalladex.R;
import app.ui.CategoryColors;
import com.jalladex.androidutils.view.uicomponents.fabmenuoverlay.FABMenuOption;
import app.chat.AppController;
import com.jalladex.controller.service.analytics.AnalyticsEvent2;
import com.jalladex.controller.service.schedule.model.dates.SnapshotDate;
import com.jalladex.view.MainViewController;
import com.jalladex.view.page.BasePage;
import com.jalladex.view.schedule.subpages.UserEventEditPage;
import com.jalladex.view.schoolcourse.search.CoursesPage;
import com.jalladex.view.uicomponents.REFABMenuOverlay;

import java.util.ArrayList;
import java.util.List;

/**
 * Subclasses must implement getCurrentlySelectedDay, which the due-date and event options use for
 * their start time.
 */
abstract class SchedulePageLayerAdd {
    private final REFABMenuOverlay fabMenuOverlay;
    
    abstract protected SnapshotDate getCurrentlySelectedDay();
    
    SchedulePageLayerAdd(AppController controller, final MainViewController _mainView, BasePage parentPage) {
        // The parent page's layout must contain the overlay with this ID, because every other
        // method uses it.
        fabMenuOverlay = (REFABMenuOverlay) parentPage.findViewById(R.id.page_schedule_fab_menu_overlay);
        
        List<FABMenuOption> options = new ArrayList<>();
        // This setting is checked once, during construction, so changing it later does not add or
        // remove the class option.
        if (controller.getScheduleManager().isCustomCourseTimesEnabled()) {
            options.add(new FABMenuOption(R.drawable.ic_class, CategoryColors.getCategoryColor(controller.getMainActivity(), 3), R.string.new_class, new Runnable() {
                @Override
                public void run() {
                    _mainView.showPage(new CoursesPage(_mainView));
                }
            }, AnalyticsEvent2.NEW_CLASS_BUTTON));
        }
        
        options.add(new FABMenuOption(R.drawable.ic_check, CategoryColors.getCategoryColor(controller.getMainActivity(), 1), R.string.new_due_date, new Runnable() {
            @Override
            public void run() {
                // 13 is the event type used for a new to-do
                _mainView.showPage(new UserEventEditPage(_mainView, getNewEventTimeStartTimeMillis(), 13, null));
            }
        }, AnalyticsEvent2.NEW_TODO_BUTTON));
        
        options.add(new FABMenuOption(R.drawable.ic_dates, CategoryColors.getCategoryColor(controller.getMainActivity(), 2), R.string.new_event, new Runnable() {
            @Override
            public void run() {
                // Unlike the to-do option, this call passes no event type.
                _mainView.showPage(new UserEventEditPage(_mainView, getNewEventTimeStartTimeMillis()));
            }
        }, AnalyticsEvent2.NEW_EVENT));
        
        // The menu shows options in list order: class (when enabled), due date, then event.
        fabMenuOverlay.setFABMenuOptionList(controller.getMainActivity(), options);
    }
    
    /**
     * Start time for a new item: the next hour on the selected day, as computed by
     * UserEventEditPage.
     */
    private long getNewEventTimeStartTimeMillis() {
        // The day is read at tap time, so the start time follows whichever day is selected at that
        // moment.
        return UserEventEditPage.dateInfoToMillis(getCurrentlySelectedDay());
    }

    public boolean isOpen() {
        return fabMenuOverlay.isMenuOpen();
    }

    /**
     * Returns true when it used the back press to close the open menu. Otherwise it returns false
     * so the caller handles the press.
     */
    public boolean interceptBackButtonAction() {
        if (fabMenuOverlay.isMenuOpen()) {
            fabMenuOverlay.closeMenu();
            return true;
        }
        return false;
    }
}

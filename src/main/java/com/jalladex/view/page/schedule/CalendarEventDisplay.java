/*
 * Adapts a UserEvent into the DisplayableEvent that calendar rows render, giving its title, time
 * text and color, location, and optional course code. Every public factory ends in one of two
 * private constructors. When a calendar is given, the integration flag comes from the calendar's
 * type; when it is absent, the flag is false. Colors and formatted times are computed on each
 * getter call from the controller's main activity, so only the event, the flag and the course are
 * stored.
 */
package com.jalladex.view.page.schedule;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.jalladex.R;
import app.imaging.ViewUtils;
import app.branding.BrandingStore;
import com.jalladex.androidutils.view.listeners.ClickListener;
import com.jalladex.androidutils.view.listeners.ClickCallback;
import app.chat.AppController;
import com.jalladex.controller.service.analytics.AnalyticsEvent2;
import com.jalladex.controller.service.schedule.eventinfo.ScheduledEventInfo;
import com.jalladex.controller.service.schedule.courses.entries.CourseCalendarEntry;
import com.jalladex.studentlifemobileapi.resource.SchoolCourse;
import com.jalladex.studentlifemobileapi.resource.UserCalendar;
import com.jalladex.studentlifemobileapi.resource.UserEvent;
import com.jalladex.utils.RETimeFormatter;
import com.jalladex.utils.GeneralUtils;
import com.jalladex.view.MainViewController;
import com.jalladex.view.uicomponents.AbstractREViewHolder;
import com.jalladex.view.uicomponents.legacyvh.CalendarEventViewHolder.DisplayableEvent;

public class CalendarEventDisplay {
    
    
    /**
     * All fields are final and set once, so a holder must create a new instance to show changed
     * event data.
     */
    public final static class DisplayableUserEvent implements DisplayableEvent
    {
        @NonNull private final AppController controller;
        @NonNull private final UserEvent userEvent;
        /**
         * True only when a caller passes it directly or the event was built from a calendar whose
         * type UserCalendar.isIntegrationCalendar accepts.
         */
        private final boolean isInIntegrationCalendar;
        @Nullable private final SchoolCourse associatedSchoolCourse;
        
        /**
         * Reads calendar.type, so the calendar must be non-null; the public create overload checks
         * for null before choosing this constructor.
         */
        private DisplayableUserEvent(@NonNull AppController controller, @NonNull UserEvent userEvent, @NonNull UserCalendar calendar, @Nullable SchoolCourse associatedSchoolCourse) 
        {
            this(controller, userEvent, UserCalendar.isIntegrationCalendar(calendar.type), associatedSchoolCourse);
        }
        
        private DisplayableUserEvent(@NonNull AppController controller, @NonNull UserEvent userEvent, boolean isInIntegrationCalendar, @Nullable SchoolCourse associatedSchoolCourse) 
        {
            this.controller       = controller;
            this.userEvent        = userEvent;
            this.isInIntegrationCalendar = isInIntegrationCalendar;
            this.associatedSchoolCourse = associatedSchoolCourse;
        }
        
        public static DisplayableUserEvent create(@NonNull AppController controller, @NonNull UserEvent userEvent) {
            // The cast selects the CourseCalendarEntry overload, because a bare null would be
            // ambiguous between it and the SchoolCourse overload.
            return create(controller, userEvent, null, (CourseCalendarEntry)null);
        }
        
        public static DisplayableUserEvent create(@NonNull AppController controller, @NonNull UserEvent userEvent, @Nullable UserCalendar calendar, @Nullable CourseCalendarEntry schoolCourseInfo) {
            // Unwraps the entry to its course, and a null entry yields no course.
            return create(controller, userEvent, calendar, schoolCourseInfo == null ? null : schoolCourseInfo.course);
        }
        
        public static DisplayableUserEvent create(@NonNull AppController controller, @NonNull UserEvent userEvent, @Nullable UserCalendar calendar, @Nullable SchoolCourse associatedSchoolCourse) {
            // A missing calendar is treated as a non-integration calendar rather than being
            // dereferenced.
            if (calendar == null) {
                return new DisplayableUserEvent(controller, userEvent, false, associatedSchoolCourse);
            } else {
                return new DisplayableUserEvent(controller, userEvent, calendar, associatedSchoolCourse);
            }
        }
        
        public static DisplayableUserEvent create(@NonNull AppController controller, @NonNull UserEvent userEvent, boolean isInIntegrationCalendar) {
            // This path never attaches a course, so getInfoText returns null for events built
            // here.
            return new DisplayableUserEvent(controller, userEvent, isInIntegrationCalendar, null);
        }

        @Override
        public int getColor() {
            // Every user event gets the same branding color, regardless of its type or calendar.
            return BrandingStore.getBrandingColor(controller.getMainActivity());
        }

        @Nullable
        @Override
        public LatLng getDirectionsLatLng() {
            // The point (0, 0) is the marker for "no coordinates", so an event placed exactly
            // there gets no directions.
            if (userEvent.latitude == 0 && userEvent.longitude == 0) {
                return null;
            } else {
                return new LatLng(userEvent.latitude, userEvent.longitude);
            }
        }

        @NonNull
        @Override
        public String getDirectionsText() {
            return UserEvent.getLocationString(userEvent);
        }

        @Nullable
        @Override
        public String getInfoText() {
            if (associatedSchoolCourse == null) {
                return null;
            } else {
                return associatedSchoolCourse.course_code;
            }
        }

        @Nullable
        @Override
        public String getInstructorText() {
            // User events carry no instructor, so this is always null.
            return null;
        }

        @NonNull
        @Override
        public String getTimeText() {
            // A to-do shows only its start time of day, while other events show start through end.
            // Both fields are Unix seconds.
            if (UserEvent.UserEventType.isTodo(userEvent.type)) {
                return RETimeFormatter.timeOfDayToString(controller.getMainActivity(), RETimeFormatter.Timestamp.fromUnixSeconds(userEvent.start));
            } else {
                return RETimeFormatter.timeWithDurationToString(controller.getMainActivity(),
                        RETimeFormatter.Timestamp.fromUnixSeconds(userEvent.start),
                        RETimeFormatter.Timestamp.fromUnixSeconds(userEvent.end));
            }
        }

        @Override
        public int getTimeTextColor() {
            if (UserEvent.UserEventType.isTodo(userEvent.type)) {
                // The start time is converted from seconds to milliseconds before comparing it
                // with the clock. For example, 1,700,000,000 s becomes 1,700,000,000,000 ms. The
                // 1000L keeps the multiplication in long arithmetic. A to-do whose start has
                // passed is shown in red.
                if (userEvent.start * 1000L < System.currentTimeMillis()) {
                    return ViewUtils.getColor(controller.getMainActivity(), R.color.red);
                }
            }
            return ViewUtils.getColor(controller.getMainActivity(), R.color.default_text_color);
        }

        @NonNull
        @Override
        public String getTitleText() {
            return userEvent.title;
        }
    }
    
    
}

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
import com.jalladex.controller.REController;
import com.jalladex.controller.service.analytics.AnalyticsEvent2;
import com.jalladex.controller.service.schedule.eventinfo.ScheduledEventInfo;
import com.jalladex.controller.service.schedule.courses.entries.CourseCalendarEntry;
import com.jalladex.studentlifemobileapi.resource.SchoolCourse;
import com.jalladex.studentlifemobileapi.resource.UserCalendar;
import com.jalladex.studentlifemobileapi.resource.UserEvent;
import com.jalladex.utils.RETimeFormatter;
import com.jalladex.utils.GeneralUtils;
import com.jalladex.view.MainView;
import com.jalladex.view.uicomponents.AbstractREViewHolder;

/**
 * Row rendering for calendar entries: a DisplayableEvent adapts an event to the fields of one row,
 * and CalendarEventViewHolder fills and hides those fields.
 */
public class CalendarEventDisplay {
    
    /**
     * Null from an optional getter hides the matching part of the row; time and title must never
     * be null.
     */
    private interface DisplayableEvent {
        int   getColor();
        
        @Nullable
        String  getDirectionsText();
        @Nullable
        LatLng  getDirectionsLatLng();
        
        @Nullable
        String  getInfoText(); // optional (class code for courses)
        
        @NonNull
        String getTimeText();
        int    getTimeTextColor();
        
        @Nullable
        String getInstructorText(); // optional
        
        @NonNull
        String getTitleText();
    }
    
    /**
     * Adapts a UserEvent to a calendar row. The color always comes from app branding, and there is
     * never an instructor line.
     */
    public final static class DisplayableUserEvent implements DisplayableEvent
    {
        @NonNull private final REController controller;
        @NonNull private final UserEvent userEvent;
        /**
         * Stored here but not read by any getter in this class.
         */
        private final boolean isInIntegrationCalendar;
        @Nullable private final SchoolCourse associatedSchoolCourse;
        
        private DisplayableUserEvent(@NonNull REController controller, @NonNull UserEvent userEvent, @NonNull UserCalendar calendar, @Nullable SchoolCourse associatedSchoolCourse) 
        {
            // Only the calendar's type is kept, not the calendar itself.
            this(controller, userEvent, UserCalendar.isIntegrationCalendar(calendar.type), associatedSchoolCourse);
        }
        
        private DisplayableUserEvent(@NonNull REController controller, @NonNull UserEvent userEvent, boolean isInIntegrationCalendar, @Nullable SchoolCourse associatedSchoolCourse) 
        {
            this.controller       = controller;
            this.userEvent        = userEvent;
            this.isInIntegrationCalendar = isInIntegrationCalendar;
            this.associatedSchoolCourse = associatedSchoolCourse;
        }
        
        public static DisplayableUserEvent create(@NonNull REController controller, @NonNull UserEvent userEvent) {
            return create(controller, userEvent, null, (CourseCalendarEntry)null);
        }
        
        public static DisplayableUserEvent create(@NonNull REController controller, @NonNull UserEvent userEvent, @Nullable UserCalendar calendar, @Nullable CourseCalendarEntry schoolCourseInfo) {
            return create(controller, userEvent, calendar, schoolCourseInfo == null ? null : schoolCourseInfo.course);
        }
        
        /**
         * A null calendar is treated as not being an integration calendar.
         */
        public static DisplayableUserEvent create(@NonNull REController controller, @NonNull UserEvent userEvent, @Nullable UserCalendar calendar, @Nullable SchoolCourse associatedSchoolCourse) {
            if (calendar == null) {
                return new DisplayableUserEvent(controller, userEvent, false, associatedSchoolCourse);
            } else {
                return new DisplayableUserEvent(controller, userEvent, calendar, associatedSchoolCourse);
            }
        }
        
        public static DisplayableUserEvent create(@NonNull REController controller, @NonNull UserEvent userEvent, boolean isInIntegrationCalendar) {
            return new DisplayableUserEvent(controller, userEvent, isInIntegrationCalendar, null);
        }

        @Override
        public int getColor() {
            return BrandingStore.getBrandingColor(controller.getMainActivity());
        }

        @Nullable
        @Override
        public LatLng getDirectionsLatLng() {
            // A location of exactly 0,0 is read as "no location", so an event placed at that real
            // point gets no directions button.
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
            return null;
        }

        @NonNull
        @Override
        public String getTimeText() {
            // To-dos have only a due moment, so they show a single time of day instead of a
            // start-end range.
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
                // start is in epoch seconds; multiplying by 1000L, a long, avoids int overflow
                // before comparing with the millisecond clock. Only to-dos that are already due
                // turn red; other events keep the default color.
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
    
    
    /**
     * Rows are recycled through convertView, so setViewHolderContent must set both the visible and
     * the gone state of every optional part. A branch that only shows a view would leave stale
     * content from the previous event.
     */
    public static final class CalendarEventViewHolder extends AbstractREViewHolder<DisplayableEvent> {
        
        /**
         * Picks the time label for an event seen from one day. The branch order matters: an event
         * covering the whole day says "all day" before the partial-overlap cases are checked.
         * Example: 22:00 the day before until 10:00 gives "until 10:00". 15:00 until 02:00 the
         * next day gives "from 15:00".
         */
        @NonNull
        public static String getTimeTextForEvent(@NonNull Context context, @NonNull ScheduledEventInfo scheduledEventInfo, long currentDayStartTimeMillis, long currentdayEndTimeMillis, boolean startTimeOnly ) {
            final String text;
            
            if (scheduledEventInfo.isAllDay) {
                text = context.getString(R.string.all_day);
            } else if ((scheduledEventInfo.eventStartTimeMillis <= currentDayStartTimeMillis) &&
                       (scheduledEventInfo.eventEndTimeMillis   >= currentdayEndTimeMillis)) {
                text = context.getString(R.string.all_day);
            } else if (scheduledEventInfo.eventStartTimeMillis < currentDayStartTimeMillis) {
                text = context.getString(R.string.until_x_time, scheduledEventInfo.getEventEndTimeString(context));
            } else if (scheduledEventInfo.eventEndTimeMillis > currentdayEndTimeMillis) {
                text = context.getString(R.string.from) + " " + scheduledEventInfo.getEventStartTimeString(context);
            } else if (startTimeOnly)  {
                text = scheduledEventInfo.getEventStartTimeString(context);
            } else {
                text = RETimeFormatter.timeWithDurationToString(context, scheduledEventInfo.eventStartTimeMillis, scheduledEventInfo.eventEndTimeMillis);
            }
                
            return text;
        }
        
        public final View      colorBandView;
        public final TextView  titleTextView;
        public final View      infoTextContainer;
        public final TextView  infoTextTextView;
        public final TextView  timeTextView;
        public final View      locationContainer;
        public final TextView  locationTextView;
        public final View      instructorContainer;
        public final TextView  instructorTextView;
        public final View      directionsButton;
        
        public static CalendarEventViewHolder getViewHolder(MainView mainView, ViewGroup parentView, View convertView) {
            return getViewHolder(mainView, parentView, convertView, null);
        }

        public static CalendarEventViewHolder getViewHolder(MainView mainView, ViewGroup parentView, View convertView, @Nullable DisplayableEvent displayableEvent) {
            return AbstractREViewHolder.getViewHolder(CalendarEventViewHolder.class, mainView, parentView, convertView, displayableEvent);
        }
        
        public static View getViewHolderRootView(MainView mainView, ViewGroup parentView,View convertView, DisplayableEvent displayableEvent) {
            return getViewHolder(mainView, parentView, convertView, displayableEvent).rootView;
        }
        
        public CalendarEventViewHolder(MainView mainView, ViewGroup parentView) {
            super(mainView, parentView);
            
            colorBandView       = rootView.findViewById(R.id.component_event_row_view_color_band);
            titleTextView       = (TextView)rootView.findViewById(R.id.component_event_row_view_title_textview);
            infoTextContainer   = rootView.findViewById(R.id.component_event_row_view_info_text_container);
            infoTextTextView    = (TextView)rootView.findViewById(R.id.component_event_row_view_info_text_textview);
            timeTextView        = (TextView)rootView.findViewById(R.id.component_event_row_view_time_textview);
            locationContainer   = rootView.findViewById(R.id.component_event_row_view_location_container);
            locationTextView    = (TextView)rootView.findViewById(R.id.component_event_row_view_location_textview);
            instructorContainer = rootView.findViewById(R.id.component_event_row_view_instructor_container);
            instructorTextView  = (TextView)rootView.findViewById(R.id.component_event_row_view_instructor_textview);
            directionsButton    = rootView.findViewById(R.id.subpage_school_course_time_get_directions_button);
        }
        
        @Override
        protected int getLayoutResId() {
            return R.layout.component_event_row_view;
        }
        
        @Override
        public void setViewHolderContent(@Nullable DisplayableEvent displayableEvent) {
            // A null event leaves the recycled row showing whatever it showed before.
            if (displayableEvent == null) {
                return;
            }
            
            colorBandView.setBackgroundColor(displayableEvent.getColor());
            
            titleTextView.setText(displayableEvent.getTitleText());
            
            String infoText = displayableEvent.getInfoText();
            if (infoText == null) {
                infoTextContainer.setVisibility(View.GONE);
            } else {
                infoTextContainer.setVisibility(View.VISIBLE);
                infoTextTextView.setText(infoText);
            }
            
            timeTextView.setText(displayableEvent.getTimeText());
            timeTextView.setTextColor(displayableEvent.getTimeTextColor());
            
            // Only null hides the location. An empty string still shows an empty location line,
            // unlike the instructor check below.
            String directionsText = displayableEvent.getDirectionsText();
            if (directionsText == null) {
                locationContainer.setVisibility(View.GONE);
            } else {
                locationContainer.setVisibility(View.VISIBLE);
                locationTextView.setText(directionsText);
            }
            
            LatLng directionsLatLng = displayableEvent.getDirectionsLatLng();
            if (directionsLatLng == null) {
                directionsButton.setVisibility(View.GONE);
            } else {
                directionsButton.setVisibility(View.VISIBLE);
                // A new listener is set on every bind, so a recycled row never opens directions
                // for an earlier event.
                directionsButton.setOnClickListener(new ClickListener(AnalyticsEvent2.GET_DIRECTIONS_BUTTON) {
                    @Override
                    public void onClickImpl(View view, ClickCallback callback) {
                        CalendarEventViewHolder.this.controller.startDirectionsIntent(directionsLatLng.latitude, directionsLatLng.longitude);
                        // Completes the UI action right after starting the intent, without waiting
                        // for any result.
                        callback.complete();
                    }
                });
            }
            
            
            String instructorText = displayableEvent.getInstructorText();
            if (GeneralUtils.isEmpty(instructorText)) {
                instructorContainer.setVisibility(View.GONE);
            } else {
                instructorContainer.setVisibility(View.VISIBLE);
                instructorTextView.setText(instructorText);
            }
        }
    }
}

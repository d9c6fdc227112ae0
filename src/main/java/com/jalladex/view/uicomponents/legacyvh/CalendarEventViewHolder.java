/*
 * Fills a calendar event row from a DisplayableEvent, whose getters supply colour, title, time
 * text and optional info, location, directions point and instructor. The static getViewHolder
 * overloads hand the class, parent, convert view and event to AbstractREViewHolder.getViewHolder.
 * The constructor looks up the row's views once, and setViewHolderContent writes an event into
 * them, showing or hiding each optional part. getTimeTextForEvent builds the time label for an
 * event seen on one given day.
 */
package com.jalladex.view.uicomponents.legacyvh;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dub.app.ou.R;
import com.google.android.gms.maps.model.LatLng;
import com.jalladex.androidutils.view.listeners.ClickCallback;
import com.jalladex.androidutils.view.listeners.ClickListener;
import com.jalladex.view.uicomponents.AbstractREViewHolder;
import com.jalladex.controller.service.analytics.AnalyticsEvent2;
import com.jalladex.controller.service.schedule.eventinfo.ScheduledEventInfo;
import com.jalladex.utils.GeneralUtils;
import com.jalladex.utils.RETimeFormatter;
import com.jalladex.view.MainViewController;

public final class CalendarEventViewHolder extends AbstractREViewHolder<CalendarEventViewHolder.DisplayableEvent> {

    /**
     * Everything a row needs from an event; each nullable getter can leave its part of the row
     * hidden.
     */
    public interface DisplayableEvent {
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
     * Checks run in order and the first match wins. An event flagged all day, or one covering the
     * whole day, reads all day; one starting before the day gives the until text with its end
     * time; one ending after the day gives from plus its start time; otherwise the start time
     * alone or start with duration. E.g. for a day 00:00 to 24:00, 22:00 the evening before to
     * 10:00 gives until 10:00, and 20:00 to 02:00 next day gives from 20:00.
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
    
    /**
     * Row views found once in the constructor and rewritten by every setViewHolderContent call.
     */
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
    
    /**
     * Same as the overload below, with no event.
     */
    public static CalendarEventViewHolder getViewHolder(MainViewController mainView, ViewGroup parentView, View convertView) {
        return getViewHolder(mainView, parentView, convertView, null);
    }

    public static CalendarEventViewHolder getViewHolder(MainViewController mainView, ViewGroup parentView, View convertView, @Nullable DisplayableEvent displayableEvent) {
        return AbstractREViewHolder.getViewHolder(CalendarEventViewHolder.class, mainView, parentView, convertView, displayableEvent);
    }
    
    public static View getViewHolderRootView(MainViewController mainView, ViewGroup parentView,View convertView, DisplayableEvent displayableEvent) {
        return getViewHolder(mainView, parentView, convertView, displayableEvent).rootView;
    }
    
    /**
     * Looks up every row view in rootView by id; each later bind only writes into these
     * references.
     */
    public CalendarEventViewHolder(MainViewController mainView, ViewGroup parentView) {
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
        // A null event leaves the row as it was, so a recycled row keeps the previous event's
        // content.
        if (displayableEvent == null) {
            return;
        }
        
        colorBandView.setBackgroundColor(displayableEvent.getColor());
        
        titleTextView.setText(displayableEvent.getTitleText());
        
        String infoText = displayableEvent.getInfoText();
        // Each optional part sets its visibility both ways, so a recycled row that showed or hid
        // it before is put right.
        if (infoText == null) {
            infoTextContainer.setVisibility(View.GONE);
        } else {
            infoTextContainer.setVisibility(View.VISIBLE);
            infoTextTextView.setText(infoText);
        }
        
        timeTextView.setText(displayableEvent.getTimeText());
        timeTextView.setTextColor(displayableEvent.getTimeTextColor());
        
        String directionsText = displayableEvent.getDirectionsText();
        if (directionsText == null) {
            locationContainer.setVisibility(View.GONE);
        } else {
            locationContainer.setVisibility(View.VISIBLE);
            locationTextView.setText(directionsText);
        }
        
        // The button depends on the point alone, not on the location text, so a row can show a
        // place name without a button or a button without a name.
        LatLng directionsLatLng = displayableEvent.getDirectionsLatLng();
        if (directionsLatLng == null) {
            directionsButton.setVisibility(View.GONE);
        } else {
            directionsButton.setVisibility(View.VISIBLE);
            // A new listener replaces the one from the last bind, so a visible button opens the
            // point of the event now shown; callback.complete() runs after openDirections.
            directionsButton.setOnClickListener(new ClickListener(AnalyticsEvent2.GET_DIRECTIONS_BUTTON) {
                @Override
                public void onClickImpl(View view, ClickCallback callback) {
                    CalendarEventViewHolder.this.controller.openDirections(directionsLatLng.latitude, directionsLatLng.longitude);
                    callback.complete();
                }
            });
        }
        
        
        String instructorText = displayableEvent.getInstructorText();
        // Unlike the info and location text, which hide only on null, the instructor line is
        // tested with GeneralUtils.isEmpty.
        if (GeneralUtils.isEmpty(instructorText)) {
            instructorContainer.setVisibility(View.GONE);
        } else {
            instructorContainer.setVisibility(View.VISIBLE);
            instructorTextView.setText(instructorText);
        }
    }
}

/*
 * Describes one row of the timetable's month view: a week built from its Monday, from which each
 * of the seven days is derived and then drawn into a row of seven equal cells. getView can reuse a
 * recycled row, so it rewrites every cell's text, colours, typeface and click handler on each
 * call. This keeps a recycled row from showing an earlier week's state.
 */
package com.jalladex.controller.service.schedule;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.jalladex.controller.service.schedule.model.dates.SnapshotDate;

import app.branding.BrandingStore;
import app.chat.AppController;
import app.imaging.ViewUtils;

import java.text.SimpleDateFormat;
import java.util.GregorianCalendar;
import java.util.Locale;

/** A week of the timetable's month view, Monday to Sunday, drawn as one row of seven day numbers */
public final class Week {

    public interface OnDayClickListener {
        void dayClicked(GregorianCalendar gc);
    }

    /** The Monday of the week */
    @NonNull
    public final SnapshotDate firstDay;

    /**
     * Takes the Monday as given; nothing here checks that it is a Monday.
     */
    public Week(@NonNull SnapshotDate firstDay) {
        this.firstDay = firstDay;
    }

    @NonNull
    public SnapshotDate getDay(int dayOfWeek) {
        // The inner date may be out of range, and the calendar rolls it over: a Monday on the 29th
        // of a 30-day month, with dayOfWeek 3, gives day 32, which becomes the 2nd of the next
        // month. Wrapping that result again stores the rolled-over fields. equals compares fields,
        // so without this step the day would never match today or the selected day.
        return new SnapshotDate(new SnapshotDate(firstDay.year, firstDay.month, firstDay.day + dayOfWeek).getGregorianCalendar());
    }

    /**
     * The row of the week: the selected day on the branding colour, today in bold, the first of a
     * month with the month's short name. While the list scrolls the days take no clicks.
     */
    @NonNull
    public static View getView(@NonNull AppController controller, @NonNull Week week, @Nullable View convertView, @NonNull ViewGroup parent,
                               @Nullable SnapshotDate selectedDay, boolean isScrolling, @NonNull final OnDayClickListener listener) {
        final Context context = parent.getContext();
        // A recycled view is reused only if it is a LinearLayout with exactly seven children,
        // because the loop below casts each child to TextView.
        LinearLayout row = convertView instanceof LinearLayout && ((LinearLayout) convertView).getChildCount() == 7 ? (LinearLayout) convertView : null;
        if (row == null) {
            row = new LinearLayout(context);
            row.setOrientation(LinearLayout.HORIZONTAL);
            int height = (int) ViewUtils.dpToPx(context, 44);
            for (int i = 0; i < 7; i++) {
                TextView cell = new TextView(context);
                cell.setGravity(Gravity.CENTER);
                // Zero width with weight 1 makes the seven cells share the row width equally; each
                // cell is 44dp tall.
                row.addView(cell, new LinearLayout.LayoutParams(0, height, 1f));
            }
        }
        final SnapshotDate today = controller.getScheduleManager().getTodaysDay();
        final int brandingColor = BrandingStore.getBrandingColor(context);
        for (int i = 0; i < 7; i++) {
            final SnapshotDate day = week.getDay(i);
            TextView cell = (TextView) row.getChildAt(i);
            String text = Integer.toString(day.day);
            // Only the first of a month gets the month's short name in the default locale, on a
            // line above the number.
            if (day.day == 1) {
                text = new SimpleDateFormat("MMM", Locale.getDefault()).format(day.getGregorianCalendar().getTime()) + "\n" + text;
            }
            cell.setText(text);
            // selectedDay may be null; equals then returns false, so no cell is highlighted.
            boolean selected = day.equals(selectedDay);
            cell.setBackgroundColor(selected ? brandingColor : Color.TRANSPARENT);
            cell.setTextColor(selected ? Color.WHITE : Color.DKGRAY);
            cell.setTypeface(null, day.equals(today) ? Typeface.BOLD : Typeface.NORMAL);
            // While scrolling, the listener is set to null, which also clears a handler left on a
            // recycled cell.
            cell.setOnClickListener(isScrolling ? null : new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener gets midnight at the start of the tapped day.
                    listener.dayClicked(day.getGregorianCalendar());
                }
            });
        }
        return row;
    }
}

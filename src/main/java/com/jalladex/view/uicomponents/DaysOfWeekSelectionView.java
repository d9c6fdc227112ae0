package com.jalladex.view.uicomponents;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dub.app.ou.R;
import com.jalladex.androidutils.view.drawables.CircleDrawable;

import app.branding.BrandingStore;
import app.imaging.ViewUtils;

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * A row of the seven days of the week, each a round toggle: tapping a day selects or unselects
 * it. Days are held as Gregorian codes ({@link Calendar#SUNDAY} .. {@link Calendar#SATURDAY}) and
 * shown from the locale's first day of the week; callers read and write them as their own day
 * codes through a {@link DayCodeConverter} (none set: the Gregorian codes themselves).
 */
public class DaysOfWeekSelectionView extends LinearLayout {

	/** Turns a Gregorian day of week into the caller's day code. */
	public interface DayCodeConverter {
		int convert(int dayOfWeek);
	}

	/** Gregorian day codes in display order. */
	@NonNull private final int[] days = new int[7];
	@NonNull private final TextView[] dayViews = new TextView[7];
	/**
	 * Only membership is used. Output order comes from days.
	 */
	@NonNull private final Set<Integer> selectedDays = new LinkedHashSet<>();
	@Nullable private DayCodeConverter dayCodeConverter;
	private boolean editable = true;

	public DaysOfWeekSelectionView(@NonNull Context context) {
		this(context, null);
	}

	public DaysOfWeekSelectionView(@NonNull Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);

		final int firstDay = Calendar.getInstance().getFirstDayOfWeek();
		// getShortWeekdays is indexed by Calendar day codes, so names[day] needs no shift.
		final String[] names = new DateFormatSymbols().getShortWeekdays();
		final int size = (int) ViewUtils.dpToPx(context, 36);
		for (int i = 0; i < 7; i++) {
			// Wraps around the week from the locale's first day. With firstDay MONDAY (2), i =
			// 0..6 gives 2, 3, 4, 5, 6, 7, 1, so Sunday comes last.
			final int day = (firstDay - 1 + i) % 7 + 1;
			days[i] = day;
			final TextView dayView = new TextView(context);
			dayView.setGravity(Gravity.CENTER);
			dayView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
			// One or two letters fit in the circle, e.g. "Mo".
			final String name = names[day];
			dayView.setText(name.length() > 2 ? name.substring(0, 2) : name);
			dayView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (!editable) return;
					// remove returns false when the day was not selected, so one call both tests
					// and toggles it.
					if (!selectedDays.remove(day)) selectedDays.add(day);
					refreshDayView(dayView, day);
				}
			});
			// Width 0 with weight 1 gives each day an equal share of the row; height is 36dp.
			final LayoutParams lp = new LayoutParams(0, size, 1f);
			addView(dayView, lp);
			dayViews[i] = dayView;
			// Draws the unselected look when the view is created.
			refreshDayView(dayView, day);
		}
	}

	public void setDayCodeConverter(@Nullable DayCodeConverter dayCodeConverter) {
		this.dayCodeConverter = dayCodeConverter;
	}

	/** Off: taps no longer change the selection. */
	public void setEditable(boolean editable) {
		this.editable = editable;
		// The click listener also checks editable, so taps stay ignored even if a view becomes
		// clickable again.
		for (TextView dayView : dayViews) dayView.setClickable(editable);
	}

	/** The selected days as caller day codes, in display order. */
	@NonNull
	public List<Integer> getSelectedDaysCodeList() {
		final List<Integer> codes = new ArrayList<>();
		for (int day : days) {
			if (selectedDays.contains(day)) codes.add(toCode(day));
		}
		return codes;
	}

	/** Selects exactly the days whose code is listed; codes of no day (e.g. -1) are ignored. */
	public void setSelectedDaysCodeList(@NonNull Collection<Integer> dayCodes) {
		selectedDays.clear();
		for (int i = 0; i < 7; i++) {
			// Each day's code goes through the converter before the lookup. If two days map to the
			// same code, both are selected.
			if (dayCodes.contains(toCode(days[i]))) selectedDays.add(days[i]);
			refreshDayView(dayViews[i], days[i]);
		}
	}

	private int toCode(int day) {
		return dayCodeConverter == null ? day : dayCodeConverter.convert(day);
	}

	private void refreshDayView(@NonNull TextView dayView, int day) {
		final boolean selected = selectedDays.contains(day);
		dayView.setSelected(selected);
		if (selected) {
			// The drawable is rebuilt on each refresh, so the branding colour is read at that
			// time.
			dayView.setBackground(new CircleDrawable(BrandingStore.getBrandingColor(getContext())));
			dayView.setTextColor(Color.WHITE);
		} else {
			dayView.setBackground(new CircleDrawable(ViewUtils.getColor(getContext(), R.color.very_light_gray)));
			dayView.setTextColor(ViewUtils.getColor(getContext(), R.color.default_text_color));
		}
	}

}

/*
 * Draws the timetable by hand on a canvas: the adapter supplies day count, dates and time slots,
 * and the view turns its scroll offsets into the first visible day and the hour at the top. onDraw
 * records each painted block's rectangle together with its slot, and onTap uses that list, so taps
 * only hit what the last draw showed. Per-day slot lists are read lazily through slots() and
 * cached; setAdapter and the adapter's notifyDataSetChanged empty the caches. Dragging moves the
 * offsets freely, and the end of a drag snaps to a whole day and tells the listener.
 */
package com.jalladex.view.uicomponents.timetable.weekview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.util.SparseArray;

import androidx.annotation.Nullable;

import com.jalladex.androidutils.view.uicomponents.BiDirectionScrollView;
import com.jalladex.controller.service.schedule.model.dates.SnapshotDate;

import java.util.ArrayList;
import java.util.List;

/**
 * The week timetable: a column per day (DAYS_SHOWN at a time, scrolled sideways by whole days)
 * and a row per hour (scrolled up and down), with each day's blocks drawn in its column and its
 * all-day items in the header. The adapter's answers are kept per day until clearCache.
 */
public class WeekView extends BiDirectionScrollView {
	public static final int DAYS_SHOWN = 3;

	/**
	 * Hour height, header height and hour column width are fixed dp sizes, turned into pixels once
	 * here.
	 */
	private final float density;
	private final float hourHeight;
	private final float headerHeight;
	private final float hoursColumnWidth;
	private final Paint gridPaint = new Paint();
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint slotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint slotTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	@Nullable
	private WeekViewAdapter adapter;
	@Nullable
	private WeekViewListener weekViewListener;
	/** Horizontal offset in pixels from day 0, vertical offset in pixels from midnight */
	private float scrollX = 0, scrollY = 0;
	private int currentDayIndex = 0;
	private final SparseArray<List<WeekViewAdapter.TimeSlot>> slotsCache = new SparseArray<>();
	private final SparseArray<List<WeekViewAdapter.TimeSlot>> headerCache = new SparseArray<>();
	/** Where each visible block was last drawn, for taps */
	private final List<RectF> drawnRects = new ArrayList<>();
	private final List<WeekViewAdapter.TimeSlot> drawnSlots = new ArrayList<>();

	public WeekView(Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
		density = context.getResources().getDisplayMetrics().density;
		hourHeight = 48 * density;
		headerHeight = 40 * density;
		hoursColumnWidth = 36 * density;
		gridPaint.setColor(Color.LTGRAY);
		textPaint.setColor(Color.DKGRAY);
		textPaint.setTextSize(12 * density);
		slotTextPaint.setColor(Color.WHITE);
		slotTextPaint.setTextSize(11 * density);
		// Opens scrolled to 8:00, so getCurrentMinuteIndex gives 480 before any scroll.
		scrollY = 8 * hourHeight;
	}

	public void setAdapter(@Nullable WeekViewAdapter adapter) {
		// Detaches the old adapter so its notifyDataSetChanged no longer clears this view's
		// caches.
		if (this.adapter != null) {
			this.adapter.attach(null);
		}
		this.adapter = adapter;
		if (adapter != null) {
			adapter.attach(this);
		}
		// Cached lists are keyed by day index, so lists from the previous adapter would otherwise
		// be reused.
		clearCache();
		invalidate();
	}

	public void setWeekViewListener(@Nullable WeekViewListener listener) {
		this.weekViewListener = listener;
	}

	public void clearCache() {
		slotsCache.clear();
		headerCache.clear();
	}

	private float dayWidth() {
		// Before layout the width is 0, so 360 dp is assumed; at 1080 px wide and density 3 a day
		// is (1080 - 108) / 3 = 324 px.
		int width = getWidth() > 0 ? getWidth() : (int) (360 * density);
		return (width - hoursColumnWidth) / DAYS_SHOWN;
	}

	public int getCurrentDayIndex() {
		return currentDayIndex;
	}

	/** The minute of the day at the top of the visible hours */
	public int getCurrentMinuteIndex() {
		return (int) (scrollY / hourHeight * 60);
	}

	public void scrollToDayIndex(int dayIndex) {
		// The last day that can be first still fills all columns; with 7 days, index 6 is clamped
		// to 4.
		int max = adapter == null ? 0 : Math.max(0, adapter.getDayCount() - DAYS_SHOWN);
		currentDayIndex = Math.max(0, Math.min(max, dayIndex));
		scrollX = currentDayIndex * dayWidth();
		invalidate();
	}

	@Override
	protected void onScrollBy(float dx, float dy) {
		int dayCount = adapter == null ? 0 : adapter.getDayCount();
		scrollX = Math.max(0, Math.min(Math.max(0, dayCount - DAYS_SHOWN) * dayWidth(), scrollX + dx));
		float visibleHours = Math.max(0, getHeight() - headerHeight);
		// If the view is taller than 24 hours, the upper bound is negative and the outer max keeps
		// scrollY at 0.
		scrollY = Math.max(0, Math.min(24 * hourHeight - visibleHours, scrollY + dy));
	}

	@Override
	protected void onDragEnded() {
		// Snaps to the nearest day: scrollX of 1.6 day widths rounds to day 2. The change is
		// judged on this rounded index before scrollToDayIndex clamps it.
		int newIndex = Math.round(scrollX / dayWidth());
		boolean changed = newIndex != currentDayIndex;
		scrollToDayIndex(newIndex);
		if (changed && weekViewListener != null) {
			weekViewListener.currentDayIndexChanged(currentDayIndex);
		}
	}

	@Override
	protected void onTap(float x, float y) {
		if (adapter == null) {
			return;
		}
		// Walks backwards so the block drawn last, which lies on top, wins where blocks overlap.
		for (int i = drawnRects.size() - 1; i >= 0; i--) {
			if (drawnRects.get(i).contains(x, y)) {
				adapter.timeslotClicked(drawnSlots.get(i));
				return;
			}
		}
	}

	private List<WeekViewAdapter.TimeSlot> slots(int dayIndex, boolean header) {
		SparseArray<List<WeekViewAdapter.TimeSlot>> cache = header ? headerCache : slotsCache;
		List<WeekViewAdapter.TimeSlot> slots = cache.get(dayIndex);
		// A null answer is cached as an empty list, so the adapter is not asked again for that day
		// until clearCache.
		if (slots == null) {
			slots = header ? adapter.getSpecialHeaderTimeSlotsForDay(dayIndex) : adapter.getTimeSlotsForDay(dayIndex);
			if (slots == null) {
				slots = new ArrayList<>();
			}
			cache.put(dayIndex, slots);
		}
		return slots;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		drawnRects.clear();
		drawnSlots.clear();
		if (adapter == null) {
			return;
		}
		final float dayWidth = dayWidth();
		// With scrollX at 1.25 day widths, firstDay is 1 and dayOffset is a quarter day, so column
		// 0 starts left of the hour column.
		final int firstDay = (int) (scrollX / dayWidth);
		final float dayOffset = scrollX - firstDay * dayWidth;

		// hour lines and labels
		for (int hour = 0; hour <= 24; hour++) {
			float y = headerHeight + hour * hourHeight - scrollY;
			if (y < headerHeight || y > getHeight()) {
				continue;
			}
			canvas.drawLine(hoursColumnWidth, y, getWidth(), y, gridPaint);
			canvas.drawText(String.valueOf(hour), 4 * density, y + textPaint.getTextSize() / 2, textPaint);
		}

		// Runs to DAYS_SHOWN inclusive because a partly scrolled view shows a sliver of one more
		// day.
		for (int column = 0; column <= DAYS_SHOWN; column++) {
			int dayIndex = firstDay + column;
			if (dayIndex >= adapter.getDayCount()) {
				break;
			}
			float left = hoursColumnWidth + column * dayWidth - dayOffset;
			float right = left + dayWidth;
			canvas.drawLine(left, 0, left, getHeight(), gridPaint);

			// header: day and all-day items
			SnapshotDate day = adapter.getDay(dayIndex);
			textPaint.setFakeBoldText(adapter.isToday(dayIndex));
			String title = DateUtils.formatDateTime(getContext(), day.getGregorianCalendar().getTimeInMillis(), DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_ABBREV_WEEKDAY | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_NO_YEAR);
			canvas.drawText(title, left + 4 * density, 14 * density, textPaint);
			List<WeekViewAdapter.TimeSlot> headerSlots = slots(dayIndex, true);
			// Only the first all-day item gets a box; three items show as its title followed by "
			// +2".
			if (!headerSlots.isEmpty()) {
				WeekViewAdapter.TimeSlot first = headerSlots.get(0);
				RectF rect = new RectF(left + 2 * density, 20 * density, right - 2 * density, headerHeight - 2 * density);
				drawSlot(canvas, rect, first, headerSlots.size() > 1 ? first.title + " +" + (headerSlots.size() - 1) : first.title);
			}

			// blocks
			canvas.save();
			// Keeps blocks from painting over the header and the hour labels while scrolled.
			canvas.clipRect(hoursColumnWidth, headerHeight, getWidth(), getHeight());
			for (WeekViewAdapter.TimeSlot slot : slots(dayIndex, false)) {
				float top = headerHeight + (float) Math.max(0, slot.startHour) * hourHeight - scrollY;
				float bottom = headerHeight + (float) Math.min(24, slot.endHour) * hourHeight - scrollY;
				// Blocks are at least 16 dp tall so very short slots stay visible and tappable.
				RectF rect = new RectF(left + 2 * density, top, right - 2 * density, Math.max(bottom, top + 16 * density));
				drawSlot(canvas, rect, slot, slot.title);
				// drawSlot stored this same rect for taps, so trimming it to the visible area
				// keeps hidden parts, or a wholly hidden block, from catching taps.
				if (!rect.intersect(hoursColumnWidth, headerHeight, getWidth(), getHeight())) {
					rect.setEmpty();
				}
			}
			canvas.restore();

			// the current time on today's column
			if (adapter.isToday(dayIndex)) {
				float y = headerHeight + (float) adapter.getCurrentHourOfDay() * hourHeight - scrollY;
				// The line is skipped when the current time is scrolled up under the header.
				if (y > headerHeight) {
					slotPaint.setColor(Color.RED);
					canvas.drawLine(left, y, right, y, slotPaint);
				}
			}
		}
	}

	private void drawSlot(Canvas canvas, RectF rect, WeekViewAdapter.TimeSlot slot, String text) {
		slotPaint.setColor(slot.color);
		canvas.drawRoundRect(rect, 3 * density, 3 * density, slotPaint);
		if (text != null) {
			// Draws at most 24 characters of the title, with its baseline one text size plus 2 dp
			// below the block's top.
			canvas.drawText(text, 0, Math.min(text.length(), 24), rect.left + 3 * density, rect.top + slotTextPaint.getTextSize() + 2 * density, slotTextPaint);
		}
		drawnRects.add(rect);
		drawnSlots.add(slot);
	}
}

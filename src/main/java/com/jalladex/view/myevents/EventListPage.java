/*
 * Generic sectioned list of events. viewAdded registers a schedule listener and refreshes. Each
 * refresh asks the subclass for items through loadItems, drops those failing matchesFilter and
 * splits the rest by start time into upcoming, ongoing and past. Each group is sorted differently,
 * then populateSections is posted to the UI thread; it rebuilds the adapter with a title row per
 * non-empty section and shows the empty footer when all three are empty. initComponents creates
 * the adapter and footer that populateSections writes to. Subclasses map T to a UserEvent and
 * supply times, category, filter and add type.
 */
package com.jalladex.view.myevents;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.annotation.UiThread;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.dub.app.ou.R;
import com.jalladex.androidutils.view.listeners.ClickCallback;
import com.jalladex.androidutils.view.listeners.ClickListener;
import com.jalladex.controller.service.analytics.AnalyticsEvent2;
import com.jalladex.controller.service.schedule.listeners.ScheduleListener;
import com.jalladex.controller.service.data.courses.model.CourseCalendarResult;
import com.jalladex.controller.service.schedule.courses.entries.CourseCalendarEntry;
import com.jalladex.studentlifemobileapi.resource.SchoolCourse;
import com.jalladex.studentlifemobileapi.resource.UserEvent;
import com.jalladex.utils.GeneralUtils;
import com.jalladex.utils.RETimeFormatter;
import com.jalladex.utils.ResultCallback;
import com.jalladex.utils.ResultCallback2;
import com.jalladex.view.MainViewController;
import com.jalladex.view.page.SubPage;
import com.jalladex.view.schedule.subpages.StorePage;
import com.jalladex.view.schedule.subpages.UserEventEditPage;
import com.jalladex.view.uicomponents.SectionedListAdapter;
import com.jalladex.view.uicomponents.uiblock.AbstractUIBParams;
import com.jalladex.view.uicomponents.uiblock.UIBEmptyStateListFooter;
import com.jalladex.view.uicomponents.uiblock.UIBListSectionTitleWithRawCount;
import com.jalladex.view.uicomponents.uiblock.UIBMyEventsListItem;
import com.jalladex.view.uicomponents.uiblock.UIBlocksContainer;

import app.chat.AppController;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A list view that shows a bunch of UserEvents in sections by category.
 */
public abstract class EventListPage<T> extends SubPage
{
	/**
	 * Created in initComponents; holds section-title params and row params interleaved in display
	 * order.
	 */
	private SectionedListAdapter adapter;
	
	/**
	 * Attached as a list footer so it scrolls with the rows; shown only when every section is
	 * empty.
	 */
	private UIBEmptyStateListFooter emptyFooter;
	
	EventListPage(final MainViewController mainViewController){
		super(mainViewController);
	}

	
	@Override
	public void viewAdded()
	{
		super.viewAdded();
		
		addScheduleListener(new ScheduleListener() {
			@Override
			public void onScheduleChanged() {
				refreshUI();
			}
		});
		
		refreshUI();
	}
	
	
	
	/**
	 * Title string resource for the empty-state footer, or null for none.
	 */
	@Nullable
	@StringRes
	Integer getEmptyTitleResId() {
		return null;
	}
	
	/**
	 * Null by default, so the add editor gets no course; course-specific pages override this.
	 */
	Integer getCourseId() {
		return null;
	}
	
	@Override
	protected int getLayoutID()
	{
		return R.layout.subpage_my_events_listing;
	}

	/**
	 * Returns the resource ID for a text string to display when the list is empty.
	 */
	@StringRes
	protected abstract int getEmptyTextResId();
	
	@DrawableRes
	protected abstract int getEmptyIconResId();
	
	protected abstract void loadItems(ResultCallback2<List<T>> callback);
	
	@NonNull
	protected abstract UserEvent getEvent(@NonNull T item);

	protected abstract long getStartTimeMillis(@NonNull T item);

	protected abstract long getSortTimeMillis(@NonNull T item);
	
	protected abstract String getCategory(@NonNull T item);

	protected abstract boolean matchesFilter(@NonNull T item);
	
	@Nullable
	protected abstract Integer getAddItemType();
	
	/**
	 * When true, rows use the date-time formatter, which honours isAllDay; false switches them to
	 * the course assignment date format.
	 */
	boolean usesDateTime() {
		return true;
	}

	protected abstract boolean isAllDay(@NonNull T item);
	
	@Override
	protected void initComponents(final View v)
	{
		// Visibility is decided once here, so a subclass returning null for the add type hides the
		// button.
		setAddButtonVisible(getAddItemType() != null);
		
		
		final ListView listView = (ListView)v.findViewById(R.id.subpage_my_events_listing_main_listview);
		
		this.emptyFooter = UIBlocksContainer.createUIBlock(controller.getMainActivity(), new UIBEmptyStateListFooter.Params(controller.getMainActivity())
				.setParentListView(listView)
				.setHintTitleText(getEmptyTitleResId())
				.setHintBodyText(getEmptyTextResId())
				.setIconImageResId(getEmptyIconResId()) );
		listView.addFooterView(this.emptyFooter.getInflatedView());
		
		// Kept hidden until populateSections knows the list is empty, so it does not appear while
		// loading.
		this.emptyFooter.setVisible(false);
		
		this.adapter = new SectionedListAdapter(controller.getMainActivity(), 
				UIBListSectionTitleWithRawCount.Params.class,
				UIBMyEventsListItem.Params.class) {

			@Override
			@NonNull
			public View getItemView(int position, View convertView, ViewGroup parent) {

				final AbstractUIBParams params = (AbstractUIBParams)getItem(position);
				
				return UIBlocksContainer.getAsViewHolder(controller.getMainActivity(), params, convertView).getInflatedView();
			}

	        @Override
	        protected boolean isItemEnabled(final int position) {
	            return getItem(position) instanceof UIBMyEventsListItem.Params;
	        }

		};
		listView.setAdapter(this.adapter);
	}
	
	@Override
	protected void actionAddButton(@NonNull ClickCallback clickCallback) {
		
		final Integer addItemType = getAddItemType();
		// With no add type, nothing opens.
		if(addItemType == null) return;
		
		openPage(new UserEventEditPage(mainView, null, addItemType, getCourseId()));
		
		clickCallback.complete();
		
	}
	
	@Override
	protected void refreshUIImpl(@NonNull final Runnable onCompleteRunnable) {

		setWaitViewVisible(true);

		loadItems(new ResultCallback2<List<T>>() {
			@Override
			public void result(@NonNull List<T> result) {
				
				final long now = System.currentTimeMillis();
				// Start of today, used for all-day items only.
				final long nowDay = GeneralUtils.truncateToDay(now);
				
				result = filterMatching(result);
				
				final List<T> upcoming = new ArrayList<>();
				final List<T> ongoing = new ArrayList<>();
				final List<T> past = new ArrayList<>();
				for (T userEvent : result) {
					
					final long startTime = getStartTimeMillis(userEvent);
					
					// Example: with now at 10:00, a timed event at 09:00 is past. An all-day event
					// starting at today's midnight stays upcoming, because nowDay equals its start
					// rather than exceeding it.
					final boolean userEventIsInThePast = isAllDay(userEvent)
							? nowDay > startTime
							: now > startTime;
							
					if(!userEventIsInThePast){
						upcoming.add(userEvent);
					}
					else {
						
						// -1000 is below any current time, so such items always reach this branch
						// and are diverted to ongoing here.
						if(startTime == -1000L) {
							// special "always-ongoing" start time
							ongoing.add(0, userEvent);
						}
						else {
							past.add(0, userEvent);
						}
						
					}
					
				}
				
				// Upcoming is ordered by UserEvent.DEFAULT_COMPARATOR, ongoing by sort time newest
				// first, and past by start time most recent first.
				sortByName(upcoming);
				sortBySortTime(ongoing);
				sortByStartTime(past);
				
				// populateSections touches the adapter and views, and the load callback may arrive
				// off the UI thread, so the work is posted.
				controller.getMainActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						
						populateSections(upcoming, ongoing, past);
						
					}
				});
				
				onCompleteRunnable.run();
				setWaitViewVisible(false);
				
			}
		});
	}
	


	private void sortByName(@NonNull final List<T> result) {
		Collections.sort(result, defaultComparator);		
	}

	private void sortByStartTime(@NonNull final List<T> result) {
		Collections.sort(result, startTimeComparator);
	}
	
	private void sortBySortTime(@NonNull final List<T> result) {
		Collections.sort(result, sortTimeComparator);
	}
	
	/**
	 * Tiebreaker for both time comparators, ordering by name and then id.
	 */
	private final Comparator<T> nameComparator = new Comparator<T>() {
		@Override
		public int compare(final T o1, final T o2) {
			
			final UserEvent ue1 = getEvent(o1);
			final UserEvent ue2 = getEvent(o2);
			
			return UserEvent.NAME_THEN_ID_COMPARATOR.compare(ue1, ue2);
		}
	};
	
	private final Comparator<T> defaultComparator = new Comparator<T>() {
		@Override
		public int compare(final T o1, final T o2) {
			
			final UserEvent ue1 = getEvent(o1);
			final UserEvent ue2 = getEvent(o2);
			
			return UserEvent.DEFAULT_COMPARATOR.compare(ue1, ue2);
		}
	};
	
	private final Comparator<T> sortTimeComparator = new Comparator<T>() {

		@Override
		public int compare(final T o1, final T o2) {
			
			final long time1 = getSortTimeMillis(o1);
			final long time2 = getSortTimeMillis(o2);
			
			// Descending order: times 100 and 200 give a diff of -100, so this returns 1 and the
			// 200 item comes first.
			final long diff = time1 - time2;
			if(diff < 0) return 1;
			if(diff > 0) return -1;
			
			return nameComparator.compare(o1, o2);
		}
	};
	
	private final Comparator<T> startTimeComparator = new Comparator<T>() {

		@Override
		public int compare(final T o1, final T o2) {
			
			final long startTime1 = getStartTimeMillis(o1);
			final long startTime2 = getStartTimeMillis(o2);
			
			// Same descending rule: past events at 10:00 and 12:00 list 12:00 first, so the most
			// recent is on top.
			final long diff = startTime1 - startTime2;
			if(diff < 0) return 1;
			if(diff > 0) return -1;
			
			return nameComparator.compare(o1, o2);
		}
	};
	
	@NonNull
	private List<T> filterMatching(@Nullable final List<T> instances) {

		// A new list is always returned; null input yields an empty one, which leads to the empty
		// footer.
		final ArrayList<T> trimmedInstances = new ArrayList<>();
		
		if (instances != null) {
			for (final T instance : instances) {
				if (matchesFilter(instance)) {
					trimmedInstances.add(instance);
				}
			}
		}
		
		return trimmedInstances;
	}
	
	@UiThread
	private void populateSections(
			@NonNull final List<T> upcoming,
			@NonNull final List<T> ongoing,
			@NonNull final List<T> past) {
		
		// Clearing first makes each refresh a full rebuild, so rows never pile up across
		// refreshes.
		adapter.clear();
		
		if(!upcoming.isEmpty()){
			addSectionTitle(R.string.upcoming_adjective, upcoming);
			addItems(upcoming);
		}
		
		if(!ongoing.isEmpty()){
			addSectionTitle(R.string.ongoing, ongoing);
			addItems(ongoing);
		}
		
		if(!past.isEmpty()){
			addSectionTitle(R.string.past_adjective, past);
			addItems(past);
		}
		
		emptyFooter.setVisible(upcoming.isEmpty() && ongoing.isEmpty() && past.isEmpty());
		
		// One notification after all adds, so the list redraws once.
		adapter.notifyDataSetChanged();
		
	}
	
	private void addSectionTitle(
			@StringRes final int titleResId,
			@NonNull final List<T> items) {
		
		// The title shows its section's size; for example, three past items give a count of 3.
		adapter.add(new UIBListSectionTitleWithRawCount.Params(controller.getMainActivity())
				.setTitleTextResId(titleResId)
				.setCount(items.size()));
	}
	
	private void addItems(@NonNull final List<T> items) {
		
		for (T ue : items) {
			
			final UserEvent event = getEvent(ue);
			
			final long startTime = getStartTimeMillis(ue);
			
			final String dateTimeString;
			// The -1000 start-time marker shows the ongoing text instead of a formatted date.
			if(startTime == -1000L) {
				dateTimeString = controller.getMainActivity().getString(R.string.ongoing);
			}
			else {
				dateTimeString = usesDateTime()
						? RETimeFormatter.dateTimeToString(controller.getMainActivity(), RETimeFormatter.Timestamp.fromMillis(startTime), isAllDay(ue))
						: RETimeFormatter.courseAssignmentDateToString(controller.getMainActivity(), RETimeFormatter.Timestamp.fromMillis(startTime));
			}

			adapter.add(new UIBMyEventsListItem.Params(controller.getMainActivity())
				.setCategoryText(getCategory(ue))
				.setDateText(dateTimeString)
				.setTitleText(event.title)
				.setDescriptionText(event.description)
		        .setOnClickListener(new ClickListener(AnalyticsEvent2.ROW_SELECTION) {
					@Override
					public void onClickImpl(final View v, @NonNull final ClickCallback clickCallback) {

						// Each row's listener captures its own event, so a click opens StorePage
						// with that event's id and type.
						openPage(new StorePage(mainView, event.id, event.type));
						
						clickCallback.complete();
					}
				})
			);
			
		}
		
	}
	
	/**
	 * Maps course ids to display names for a fixed set of ids. loadCourseNames fills the map from
	 * the course calendars, and getCourseName reads it afterwards. Entries are only ever put, so a
	 * repeated load replaces names for the same ids and keeps the rest.
	 */
	static final class CourseNameCache {
		
		private final AppController controller;
		
		@NonNull
		private final Set<Integer> courseIds;
		
		private final Map<Integer, String> courseNames = new HashMap<>();
		
		CourseNameCache(final MainViewController mainViewController, @NonNull final Set<Integer> courseIds) {
			this.controller = mainViewController.getController();
			this.courseIds = courseIds;
		}
		
		/**
		 * Returns null for ids not yet loaded, outside the set, or absent from the calendar
		 * result.
		 */
		String getCourseName(final int courseId) {
			return courseNames.get(courseId);
		}
		
		void loadCourseNames(@NonNull final ResultCallback<Void> callback) {
			
			controller.getScheduleManager().requestCourseCalendars(new ResultCallback2<CourseCalendarResult>() {
				@Override
				public void result(@NonNull final CourseCalendarResult result) {
					
					for (CourseCalendarEntry courseCalendarEntry : CourseCalendarEntry.fromResult(result)) {
						
						final SchoolCourse course = courseCalendarEntry.course;
						if (course != null) {
							if (courseIds.contains(course.id)) {
								
								// The course code is preferred; the course name is used when
								// GeneralUtils.isEmpty reports the code as empty.
								courseNames.put(course.id, GeneralUtils.isEmpty(course.course_code) ? course.course_name : course.course_code);
								
							}
						}
					}
					
					// Fires after every entry is processed, even when no names matched.
					callback.result(null);
					
				}
			});
		}
		
	}
	
}

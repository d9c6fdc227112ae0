/*
 * Lists a user's events in three sections: upcoming, ongoing and past. viewAdded registers a
 * schedule listener and calls refreshUI. refreshUIImpl gets items from the subclass through
 * fetchItemsList, keeps those passing isDisplayableEntry, then classifies and sorts them. It then
 * posts refreshUIRun to the UI thread, which rebuilds the adapter as a section header followed by
 * its rows. initComponents must run before any refresh, because it creates the adapter and footer
 * that refreshUIRun fills.
 */
package com.jalladex.view.page.schedule.subpage.myevents;

import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.annotation.UiThread;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.jalladex.R;
import com.jalladex.androidutils.view.listeners.REAOnClickListener;
import com.jalladex.androidutils.view.listeners.REAUIActionListenerCallback;
import com.jalladex.controller.REController;
import com.jalladex.controller.service.analytics.AppAction;
import com.jalladex.controller.service.schedule.eventinfo.SchoolCourseInfo;
import com.jalladex.controller.service.schedule.listener.REScheduleAdapter;
import com.jalladex.studentlifemobileapi.resource.SchoolCourse;
import com.jalladex.studentlifemobileapi.resource.UserEvent;
import com.jalladex.utils.Callback;
import com.jalladex.utils.CallbackNN;
import com.jalladex.utils.RETimeFormatter;
import com.jalladex.utils.Utils;
import com.jalladex.view.MainView;
import com.jalladex.view.page.AbstractSubPage;
import com.jalladex.view.page.schedule.subpage.UserEventDisplaySubPage;
import com.jalladex.view.page.schedule.subpage.UserEventEditSubPage;
import com.jalladex.view.uicomponents.REUIBlockArrayAdapter;
import com.jalladex.view.uicomponents.uiblock.AbstractUIBParams;
import com.jalladex.view.uicomponents.uiblock.UIBEmptyStateListFooter;
import com.jalladex.view.uicomponents.uiblock.UIBListSectionTitleWithRawCount;
import com.jalladex.view.uicomponents.uiblock.UIBMyEventsListItem;
import com.jalladex.view.uicomponents.uiblock.UIBlocksContainer;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class AbstractMyEventsListingSubPage<T> extends AbstractSubPage {

	/**
	 * Holds both section header params and event row params, rebuilt from scratch on every
	 * refresh.
	 */
	private REUIBlockArrayAdapter mainListAdapter;
	/**
	 * Footer that is visible only when all three sections are empty.
	 */
	private UIBEmptyStateListFooter emptyStateUIBlock;
	
	AbstractMyEventsListingSubPage(MainView mainView) {
		super(mainView);
	}

	//==============================================================================================
	// Init
	//==============================================================================================

	@Override
	protected int getLayoutID() {
		return R.layout.subpage_my_events_listing;
	}

	@Override
	protected void actionAddButton(REAUIActionListenerCallback _uiCallback) {
		// Passing null opens the edit page for a new event of the subclass's type, optionally
		// pinned to the id from getNewUserEventForcedExtraId.
		openPage(new UserEventEditSubPage(mainView, null, getNewUserEventType(), getNewUserEventForcedExtraId()));
		_uiCallback.onUIActionCompleted();
	}

	/**
	 * Null by default so new events are not tied to an extra id; single-course subclasses return
	 * their course id instead.
	 */
	Integer getNewUserEventForcedExtraId() {
		return null;
	}

	protected abstract int getNewUserEventType();

	@Override
	protected void initComponents(final View inflatedView) {
		ListView mainListView = (ListView) inflatedView.findViewById(R.id.subpage_my_events_listing_main_listview);

		emptyStateUIBlock = UIBlocksContainer.createUIBlock(controller.getMainActivity(),
				new UIBEmptyStateListFooter.Params(controller.getMainActivity())
						.setParentListView(mainListView)
						.setHintText(getEmptyStateTextResId())
						.setIconImageResId(getEmptyStateDrawableResId()));
		// The footer is attached before setAdapter is called, which older ListView versions
		// require, and it stays hidden until a refresh finds nothing.
		mainListView.addFooterView(emptyStateUIBlock.getInflatedView());
		emptyStateUIBlock.setVisible(false);

		mainListAdapter = new REUIBlockArrayAdapter(controller.getMainActivity(),
				UIBListSectionTitleWithRawCount.Params.class,
				UIBMyEventsListItem.Params.class) {
			@Override @NonNull
			public View ollGetView(int position, View convertView, ViewGroup parent) {
				// Every adapter item is a UI block params object, so the row view is built from it
				// or recycled from convertView.
				AbstractUIBParams item = (AbstractUIBParams) getItem(position);
				return UIBlocksContainer.getAsViewHolder(controller.getMainActivity(), item, convertView).getInflatedView();
			}

			@Override
			protected boolean ollIsEnabled(int position) {
				// Only event rows respond to clicks; section title rows are disabled.
				Object item = getItem(position);
				return item instanceof UIBMyEventsListItem.Params;
			}
		};
		mainListView.setAdapter(mainListAdapter);
	}

	@StringRes
	protected abstract int getEmptyStateTextResId();

	@DrawableRes
	protected abstract int getEmptyStateDrawableResId();

	@Override
	public void viewAdded() {
		super.viewAdded();

		// Any change or removal of a user event re-runs the whole fetch, filter and sort cycle.
		addScheduleListener(new REScheduleAdapter() {
			@Override
			public void userEventChanged(UserEvent userEvent) {
				AbstractMyEventsListingSubPage.this.refreshUI();
			}

			@Override
			public void userEventRemoved(int userEventId) {
				AbstractMyEventsListingSubPage.this.refreshUI();
			}
		});

		refreshUI();
	}

	//==============================================================================================
	// Data refresh
	//==============================================================================================

	protected abstract boolean isDisplayableEntry(@NonNull T item);
	protected abstract void fetchItemsList(CallbackNN<List<T>> _callback);
	protected abstract long getItemStartTimeMillis(@NonNull T item);
	protected abstract boolean isItemAllDay(@NonNull T item);
	protected abstract long getItemLastEditEpochSeconds(@NonNull T item);
	protected abstract String getCategoryText(@NonNull T item);
	@NonNull protected abstract UserEvent getItemAsUserEvent(@NonNull T item);

	/**
	 * Subclasses return false to show dates with courseAssignmentDateToString instead of a
	 * date-and-time format.
	 */
	boolean isDisplayEntriesTime() {
		return true;
	}

	@NonNull
	private List<T> getFilteredItemsList(@Nullable List<T> _items) {
		List<T> res = new ArrayList<>();
		if (_items != null) {
			for (T elt : _items) {
				if (isDisplayableEntry(elt)) 
					res.add(elt);
			}
		}
		return res;
	}

	@Override 
	protected void refreshUIImpl(final Runnable _refreshEndRunnable) {
		setWaitViewVisible(true);
		final CallbackNN<List<T>> _callback = new CallbackNN<List<T>>() {
			@Override
			public void result(@NonNull List<T> items) {
				// Now is read once, so every item is classified against the same instant.
				final long nowMillis = System.currentTimeMillis();
				long todayInMillis = Utils.getDayStartMillis(nowMillis);

				List<T> _allEntries = getFilteredItemsList(items);
				final List<T> upcomingEntries = new ArrayList<>();
				final List<T> onGoingEntries = new ArrayList<>();
				final List<T> pastEntries = new ArrayList<>();

				for (T item : _allEntries) {
					long startTimeMillis = getItemStartTimeMillis(item);
					// All-day items are compared with todayInMillis instead of nowMillis. As a
					// result, an all-day item whose start equals todayInMillis still counts as
					// upcoming while nowMillis is later.
					boolean isUpcoming = isItemAllDay(item) ?
							todayInMillis <= startTimeMillis : 
								nowMillis <= startTimeMillis ;

					// An item that is not upcoming goes to ongoing when it has the sentinel start
					// time, otherwise to past. Items are prepended, and because Collections.sort
					// is stable, ties keep that reversed order.
					if (isUpcoming)
						upcomingEntries.add(item);
					else {
						// -1000 is the start time value of an ongoing item
						if (startTimeMillis == -1000L)
							onGoingEntries.add(0, item);
						else
							pastEntries.add(0, item);
					}
				}

				// Upcoming shows the soonest first, ongoing the most recently edited first, and
				// past the latest start first.
				sortUpcomingItems(upcomingEntries);
				sortOngoingItems(onGoingEntries);
				sortPastItems(pastEntries);

				// The adapter is changed only on the UI thread, because this callback may arrive
				// on another thread.
				controller.getMainActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						refreshUIRun(upcomingEntries, onGoingEntries, pastEntries);
					}
				});
				// _refreshEndRunnable runs as soon as the UI update is posted, not after it has
				// run.
				_refreshEndRunnable.run();
				setWaitViewVisible(false);
			}
		};

		fetchItemsList(_callback);
	}

	//==============================================================================================
	// Adapter
	//==============================================================================================

	@UiThread
	private void refreshUIRun(@NonNull List<T> upcomingEntries, @NonNull List<T> onGoingEntries, @NonNull List<T> pastEntries) {
		// Clearing first makes each refresh replace the previous list instead of appending to it.
		mainListAdapter.clear();

		// A section and its header are added only when the section has entries, always in the
		// order upcoming, ongoing, past.
		if (!upcomingEntries.isEmpty()) {
			addHeaderToAdapter(R.string.upcoming_adjective, upcomingEntries);
			addItemToAdapter(upcomingEntries);
		}
		if (!onGoingEntries.isEmpty()) {
			addHeaderToAdapter(R.string.ongoing, onGoingEntries);
			addItemToAdapter(onGoingEntries);
		}
		if (!pastEntries.isEmpty()) {
			addHeaderToAdapter(R.string.past_adjective, pastEntries);
			addItemToAdapter(pastEntries);
		}

		emptyStateUIBlock.setVisible(upcomingEntries.isEmpty() && onGoingEntries.isEmpty() && pastEntries.isEmpty());

		mainListAdapter.notifyDataSetChanged();
	}

	private void addHeaderToAdapter(@StringRes int _titleResId, List<T> _entries) {
		// The header shows the section title and its number of entries, for example 3 for three
		// upcoming items.
		mainListAdapter.add(new UIBListSectionTitleWithRawCount.Params(controller.getMainActivity())
				.setTitleTextResId(_titleResId)
				.setCount(_entries.size()));
	}

	private void addItemToAdapter(List<T> _entries) {
		for (final T item : _entries) {
			final UserEvent userEvent = getItemAsUserEvent(item);
			
			long itemStartTimeMillis = getItemStartTimeMillis(item);
			// Ongoing items show the ongoing label instead of a date. Other items use date and
			// time, with the all-day flag picking the format, or a date-only format when
			// isDisplayEntriesTime is false.
			String dateStr = itemStartTimeMillis == -1000L ?
					controller.getMainActivity().getString(R.string.ongoing) : 
						(isDisplayEntriesTime() ? RETimeFormatter.dateTimeToString(controller.getMainActivity(), RETimeFormatter.REDate.fromEpochMillis(itemStartTimeMillis), isItemAllDay(item)) : 
							RETimeFormatter.courseAssignmentDateToString(controller.getMainActivity(), RETimeFormatter.REDate.fromEpochMillis(itemStartTimeMillis)));
			mainListAdapter.add(new UIBMyEventsListItem.Params(controller.getMainActivity())
					.setCategoryText(getCategoryText(item))
					.setDateText(dateStr)
					.setTitleText(userEvent.title)
					.setDescriptionText(userEvent.description)
					.setOnClickAction(new REAOnClickListener(AppAction.ROW_SELECTION) {
						@Override
						public void onClickImpl(View v, REAUIActionListenerCallback uiCallback) {
							// userEvent is captured per row, so a click opens the display page for
							// that row's local id.
							openPage(new UserEventDisplaySubPage(mainView, userEvent.local_id));
							uiCallback.onUIActionCompleted();
						}
					}));
		}
	}

	private void sortUpcomingItems(@NonNull List<T> _upcomingEntries) {
		java.util.Collections.sort(_upcomingEntries, new Comparator<T>() {
			@Override
			public int compare(T _lhs, T _rhs) {
				// Sorts by ascending start time. The long difference is reduced to -1, 0 or 1
				// rather than cast to int, so its sign is kept.
				long startTimeDiff = getItemStartTimeMillis(_lhs) - getItemStartTimeMillis(_rhs);
				return startTimeDiff < 0 ? -1 : (startTimeDiff > 0 ? 1 : 0);
			}
		});
	}

	private void sortOngoingItems(@NonNull List<T> _onGoingEntries) {
		java.util.Collections.sort(_onGoingEntries, new Comparator<T>() {
			@Override
			public int compare(T _lhs, T _rhs) {
				// Sorts by descending last-edit time: an lhs edited earlier yields 1 and moves
				// after rhs.
				long lastEditTimeDiff = getItemLastEditEpochSeconds(_lhs) - getItemLastEditEpochSeconds(_rhs);
				return lastEditTimeDiff < 0 ? 1 : (lastEditTimeDiff > 0 ? -1 : 0);
			}
		});
	}

	private void sortPastItems(@NonNull List<T> _pastEntries) {
		java.util.Collections.sort(_pastEntries, new Comparator<T>() {
			@Override
			public int compare(T _lhs, T _rhs) {
				// Sorts by descending start time, so the most recently started past item comes
				// first.
				long startTimeDiff = getItemStartTimeMillis(_lhs) - getItemStartTimeMillis(_rhs);
				return startTimeDiff < 0 ? 1 : (startTimeDiff > 0 ? -1 : 0);
			}
		});
	}

	/**
	 * Maps the course ids given at construction to display labels. fetch must complete before
	 * getCourseName can return anything but null.
	 */
	static final class CourseNamesStore {
		/**
		 * Filled by fetch; ids outside courseIds never get an entry.
		 */
		private final Map<Integer, String> courseIdToNameMap = new HashMap<>();
		
		private final REController controller;
		
		@NonNull
		private final Set<Integer> courseIds;
		
		CourseNamesStore(final MainView mainView, @NonNull Set<Integer> courseIds) {
			controller = mainView.getController();

			// The caller's set is stored directly, so its later contents decide which courses
			// fetch keeps.
			this.courseIds = courseIds;
		}
		
		/**
		 * For each school course whose id is in courseIds, stores course_code, or course_name when
		 * the code is null or empty. _completedCallback is called even when the list is null,
		 * leaving the map as it was.
		 */
		void fetch(@NonNull final Callback<Void> _completedCallback) {
			controller.getScheduleManager().getSchoolCoursesList(new Callback<List<SchoolCourseInfo>>() {
				@Override
				public void result(@Nullable List<SchoolCourseInfo> _value) {
					if (_value != null) {
						for (SchoolCourseInfo schoolCourseInfo : _value) {
							SchoolCourse schoolCourse = schoolCourseInfo.course;
							if (schoolCourse != null && courseIds.contains(schoolCourse.id)) {
								courseIdToNameMap.put(schoolCourse.id, 
										Utils.isStringNullOrEmpty(schoolCourse.course_code) ? schoolCourse.course_name : schoolCourse.course_code);
							}
						}
					}
					_completedCallback.result(null);
				}
			});

		}
		
		/**
		 * Returns null for any id that fetch did not record, and subclasses use that null to hide
		 * entries.
		 */
		String getCourseName(int _courseId) {
			return courseIdToNameMap.get(_courseId);
		}
	}
	
}

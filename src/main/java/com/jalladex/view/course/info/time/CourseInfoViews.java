/*
 * Fills the course info list from a CourseInfoModel. The adapter holds two kinds of items: strings
 * for the title and description rows, and lists of SchoolCourseTime for sections. refresh rebuilds
 * those items from the model, and getItemView tells them apart by type. Only section rows are
 * enabled, and tapping one starts CourseInfoPage's confirmation for adding that section.
 */
package com.jalladex.view.course.info.time;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dub.app.ou.R;
import com.jalladex.androidutils.view.listeners.ClickCallback;
import com.jalladex.androidutils.view.listeners.ClickListener;
import com.jalladex.androidutils.view.uicomponents.listview.ItemListAdapter;
import com.jalladex.androidutils.view.uicomponents.listview.ListElementViews;
import com.jalladex.controller.service.analytics.AnalyticsEvent2;
import com.jalladex.studentlifemobileapi.resource.subresource.SchoolCourseTime;
import com.jalladex.view.MainViewController;
import com.jalladex.view.edit.CourseTimeGroups;
import com.jalladex.view.uicomponents.legacyvh.CalendarEventViewHolder;

import app.chat.AppController;

import java.util.List;

/**
 * The list of the course info page: the course code, name and description, then one row per
 * section of the school's times; a section the user already has is marked with a check.
 */
class CourseInfoViews {
	private final MainViewController mainView;
	private final CourseInfoPage page;
	private final CourseInfoModel model;
	private final ItemListAdapter<Object> adapter;

	CourseInfoViews(@NonNull final MainViewController mainView, @NonNull CourseInfoPage page, @NonNull View rootView, @NonNull final CourseInfoModel model) {
		this.mainView = mainView;
		this.page = page;
		this.model = model;
		final AppController controller = mainView.getController();
		adapter = new ItemListAdapter<Object>(controller.getMainActivity(), android.R.layout.simple_list_item_1) {
			@Override
			public View getItemView(int position, View convertView, ViewGroup parent) {
				final Object item = getItem(position);
				// Any item that is not a list becomes a plain text row built from its string
				// value.
				if (!(item instanceof List)) {
					final ListElementViews.TitleViewHolder.TitleBuilder builder = new ListElementViews.TitleViewHolder.TitleBuilder(controller.getMainActivity());
					builder.setTitle(String.valueOf(item));
					return ListElementViews.bindTitleDisplay(builder, null, parent);
				}
				@SuppressWarnings("unchecked")
				final List<SchoolCourseTime> times = (List<SchoolCourseTime>) item;
				// The first time stands for the whole section's name, type and code; refresh adds
				// only non-empty groups, so it exists.
				final SchoolCourseTime first = times.get(0);
				final CalendarEventViewHolder vh = CalendarEventViewHolder.getViewHolder(mainView, parent, null);
				final String mainText = controller.getMainActivity().getString(R.string.section) + " " + first.section_name;
				final String subText = CourseTimeGroups.getSectionTypeName(controller.getMainActivity(), first.section_type);
				bindSectionRow(controller, model, vh, mainText, subText, times, new ClickListener(AnalyticsEvent2.ROW_SELECTION) {
					@Override
					public void onClickImpl(View v, @NonNull ClickCallback callback) {
						// Hands the first time's course time code and section name to the page's
						// confirmation flow.
						CourseInfoPage.confirmAddSection(mainView, model, CourseInfoViews.this.page, first.course_time_code, first.section_name);
						// The click callback completes as soon as confirmAddSection returns.
						callback.complete();
					}
				});
				return vh.rootView;
			}

			@Override
			protected boolean isItemEnabled(int position) {
				// Title and description rows cannot be clicked.
				return getItem(position) instanceof List;
			}
		};
		final ListView listView = (ListView) rootView.findViewById(R.id.subpage_school_course_info_main_listview);
		listView.setAdapter(adapter);
	}

	/**
	 * Rows come in this order: title line, description, then sections in the model's key order.
	 * The title is "CODE - Name", or the code alone when the name is null, and no title row
	 * appears when the code is null; an empty description is skipped.
	 */
	void refresh() {
		adapter.clear();
		if (model.courseCode != null) {
			adapter.add(model.courseName == null ? model.courseCode : model.courseCode + " - " + model.courseName);
		}
		if (model.courseDescription != null && !model.courseDescription.isEmpty()) {
			adapter.add(model.courseDescription);
		}
		for (List<SchoolCourseTime> group : model.timeGroups) {
			if (!group.isEmpty()) {
				adapter.add(group);
			}
		}
		adapter.notifyDataSetChanged();
	}

	/** Shows one section: its name and type, its days and hours, a check when the user has all its times */
	static void bindSectionRow(@NonNull AppController controller, @NonNull CourseInfoModel model, @NonNull CalendarEventViewHolder vh, @Nullable String mainText, @Nullable String subText,
							   @NonNull List<SchoolCourseTime> sectionTimes, @NonNull ClickListener listener) {
		vh.titleTextView.setText(mainText);
		vh.infoTextTextView.setText(subText);
		vh.infoTextContainer.setVisibility(subText == null ? View.GONE : View.VISIBLE);
		// An empty section starts as not added, so it never gets the check. Otherwise every time
		// id must be in addedTimeIds: times 4 and 5 with only 4 added leave the row unchecked.
		boolean allAdded = !sectionTimes.isEmpty();
		for (SchoolCourseTime time : sectionTimes) {
			allAdded &= model.addedTimeIds.contains(time.id);
		}
		vh.timeTextView.setText(CourseTimeGroups.formatTimes(controller.getMainActivity(), sectionTimes));
		// The row shows the first time's location and hides the location when it is null or empty.
		final String location = sectionTimes.isEmpty() ? null : sectionTimes.get(0).location;
		vh.locationTextView.setText(location);
		vh.locationContainer.setVisibility(location == null || location.isEmpty() ? View.GONE : View.VISIBLE);
		vh.instructorContainer.setVisibility(View.GONE);
		// INVISIBLE rather than GONE keeps the band's space in the layout whether or not the
		// section is added.
		vh.colorBandView.setVisibility(allAdded ? View.VISIBLE : View.INVISIBLE);
		vh.rootView.setOnClickListener(listener);
	}
}

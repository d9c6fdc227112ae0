/*
 * Lists the sections of one course time code that still have times the user has not added, and
 * lets the user confirm adding one. The constructor copies and filters the model's groups.
 * initComponents then feeds header strings and the groups into one adapter, which renders strings
 * as titles and lists as section rows. Tapping a row hands that section's code and name to
 * CourseInfoPage.confirmAddSection, which rechecks them against the unfiltered model groups.
 */
package com.jalladex.view.course.info.time;

import android.annotation.SuppressLint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dub.app.ou.R;
import com.jalladex.androidutils.view.listeners.ClickCallback;
import com.jalladex.androidutils.view.listeners.ClickListener;
import com.jalladex.androidutils.view.uicomponents.listview.ItemListAdapter;
import com.jalladex.androidutils.view.uicomponents.listview.ListElementViews;
import com.jalladex.controller.service.analytics.AnalyticsContext;
import com.jalladex.controller.service.analytics.AnalyticsEvent2;
import com.jalladex.studentlifemobileapi.resource.subresource.SchoolCourseTime;
import com.jalladex.utils.GeneralUtils;
import com.jalladex.view.MainViewController;
import com.jalladex.view.edit.CourseTimeGroups;
import com.jalladex.view.page.SubPage;
import com.jalladex.view.uicomponents.legacyvh.CalendarEventViewHolder;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

@SuppressLint("InflateParams")
public class SectionTimePage extends SubPage {
	@NonNull
	private final CourseInfoModel model;
	@Nullable
	private final CourseInfoPage courseInfoPage;
	
	private final List<List<SchoolCourseTime>> groupedTimes;
	
	/**
	 * Each inner list is copied so that the removals below leave model.timeGroups intact; the
	 * SchoolCourseTime objects themselves stay shared.
	 */
	SectionTimePage(MainViewController mainView, @Nullable CourseInfoPage courseInfoPage, @NonNull CourseInfoModel model, String courseTimeCode, Set<Integer> alreadyAddedTimeIds, List<List<SchoolCourseTime>> allGroupedTimes) {
		super(mainView);
		this.courseInfoPage = courseInfoPage;
		this.model = model;
		groupedTimes = new ArrayList<>();
		for(List<SchoolCourseTime> curGroup : allGroupedTimes) {
			groupedTimes.add(new ArrayList<>(curGroup));
		}
		
		//drop times the user already added, then groups that are empty or of another time code
		for(int i = groupedTimes.size() - 1; i >= 0; i--) {
			final List<SchoolCourseTime> curGroup = groupedTimes.get(i);
			for(int j = curGroup.size() - 1; j >= 0; --j) {
				final SchoolCourseTime time = curGroup.get(j);
				// Only positive ids are checked against the added set; ids of zero or below are
				// always kept. Both loops run backwards so that removing by index is safe.
				if(time.id > 0 && alreadyAddedTimeIds.contains(time.id)) {
					curGroup.remove(j);
				}
			}
			
			// A group left empty disappears, and so does a group of another code. A partly added
			// group stays with its remaining times, and confirmAddSection will then report that
			// section as already added.
			if(curGroup.isEmpty() || !courseTimeCode.equals(curGroup.get(0).course_time_code)) {
				groupedTimes.remove(i);
			}
		}
	}
	
	private ItemListAdapter<Object> createAdapter() {
		final ItemListAdapter<Object> adapter = new ItemListAdapter<Object>(controller.getMainActivity(), android.R.layout.simple_list_item_1) {
			@Override
			@NonNull
			public View getItemView(int position, View convertView, ViewGroup container) {
				final Object item = getItem(position);
				
				// Anything that is not a List is a header, drawn as a title from its toString.
				if(!(item instanceof List)) {
					final ListElementViews.TitleViewHolder.TitleBuilder builder = new ListElementViews.TitleViewHolder.TitleBuilder(controller.getMainActivity());
					builder.setTitle(item.toString());
					return ListElementViews.bindTitleDisplay(builder, convertView, container);
				}
				
				@SuppressWarnings("unchecked")
				List<SchoolCourseTime> sectionTimes = (List<SchoolCourseTime>) getItem(position);
				if(sectionTimes == null) {
					sectionTimes = new ArrayList<>();
				}
				// The section's first time supplies the code, section name and section type for
				// the whole row.
				final SchoolCourseTime sampleTime = sectionTimes.isEmpty() ? null : sectionTimes.get(0);

				final CalendarEventViewHolder vh = CalendarEventViewHolder.getViewHolder(mainView, container, convertView);
				final String courseCode = sampleTime == null ? null : sampleTime.course_time_code;
				final String sectionName = sampleTime == null ? null : sampleTime.section_name;
				final String mainText = controller.getMainActivity().getString(R.string.section) +  " " + sectionName;
				final String subText = sampleTime == null ? null : CourseTimeGroups.getSectionTypeName(controller.getMainActivity(), sampleTime.section_type);
				CourseInfoViews.bindSectionRow(controller, model, vh, mainText, subText, sectionTimes, new ClickListener(AnalyticsEvent2.ROW_SELECTION) {

					@Override
					public void onClickImpl(View v, @NonNull ClickCallback onCompletion) {
						CourseInfoPage.confirmAddSection(mainView, model, courseInfoPage, courseCode, sectionName);
						onCompletion.complete();
					}
				});

				return vh.rootView;
			}

			@Override
			public int getViewTypeCount() {
				// Two view types, 0 for section lists and 1 for headers, keep a recycled view of
				// one kind from being reused for the other.
				return 2;
			}
			

			
			@Override
			public int getItemViewType(int position) {
				if(getItem(position) instanceof List) {
					return 0;
				} else {
					return 1;
				}
			}

			@Override
			protected boolean isItemEnabled(int position) {
				return true;
			}

		};
		
		return adapter;
	}

	@Override
	public int getLayoutID() {
		return R.layout.subpage_select_class_section_time;
	}

	@Override
	protected int getTitleStringResId() {
		return R.string.class_time;
	}

	@Override
	@NonNull
	public AnalyticsContext getAnalyticsCurrentContext() {
		return AnalyticsContext.ADD_SECTION_CLASS_TIME;
	}
	
	@Override
	public void initComponents(View v) {
		final ListView list = (ListView) v.findViewById(R.id.subpage_school_course_section_time_list);

		final ArrayAdapter<Object> adapter = createAdapter();

		// A header is added whenever a group's code differs from the last header. For example,
		// groups [A sec 1, A sec 2] give the items A, sec 1, sec 2. Since the constructor keeps a
		// single code, at most one header appears.
		String last = null;
		for(List<SchoolCourseTime> times : groupedTimes) {
			final SchoolCourseTime sampleSection = times == null || times.isEmpty() ? null : times.get(0);
			final String weekType = sampleSection == null ? null : sampleSection.course_time_code;
			if(weekType != null && !GeneralUtils.equalsNullSafe(last, weekType)) {
				adapter.add(weekType);
				last = weekType;
			}


			adapter.add(times);
		}

		list.setAdapter(adapter);
	}
}

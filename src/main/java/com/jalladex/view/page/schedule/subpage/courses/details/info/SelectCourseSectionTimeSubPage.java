/*
 * Shows a course's sections that share one course time code as a list to pick from, and adds the
 * tapped section through SchoolCourseInfoSubPage.actionAddSection. The constructor makes a
 * private, filtered copy of the given sections. It drops times whose local id is in the deleted
 * set, then drops any section left empty or whose first time has another code. initComponents
 * flattens that copy into the adapter as a header string followed by the section lists. The
 * adapter draws strings as title headers and lists as course time rows, each with its own click
 * listener.
 */
package com.jalladex.view.page.schedule.subpage.courses.details.info;

import android.annotation.SuppressLint;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.jalladex.R;
import com.jalladex.androidutils.view.listeners.REAOnClickListener;
import com.jalladex.androidutils.view.listeners.REAUIActionListenerCallback;
import com.jalladex.androidutils.view.uicomponents.listview.REArrayAdapter;
import com.jalladex.androidutils.view.uicomponents.listview.SimpleListElementDisplay;
import com.jalladex.controller.service.analytics.AppAction;
import com.jalladex.controller.service.analytics.AppContext;
import com.jalladex.studentlifemobileapi.resource.subresource.SchoolCourseTime;
import com.jalladex.utils.Utils;
import com.jalladex.view.MainView;
import com.jalladex.view.page.AbstractSubPage;
import com.jalladex.view.page.schedule.CalendarEventDisplay;
import com.jalladex.view.uidatainfo.UICourseTimeChangesInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

@SuppressLint("InflateParams")
public class SelectCourseSectionTimeSubPage extends AbstractSubPage {

	/**
	 * May be null; it is only passed on to actionAddSection when a section row is tapped.
	 */
	@Nullable private final SchoolCourseInfoSubPage parentPage;
	@NonNull private final CourseData courseData;
	/**
	 * Owned copy: the outer list and each inner list are new, so the removals in the constructor
	 * never touch the caller's lists. After construction every section is non-empty and starts
	 * with a time whose course_time_code equals courseTimeCode.
	 */
	private final List<List<SchoolCourseTime>> sectionsList;

	SelectCourseSectionTimeSubPage(final MainView mainView, @Nullable final SchoolCourseInfoSubPage parentPage,
			@NonNull final CourseData courseData, final String courseTimeCode, final Set<Integer> scheduleDeletedSchoolCourseTimesIds,
			List<List<SchoolCourseTime>> sectionsList) {
		super(mainView);
		this.parentPage = parentPage;
		this.courseData = courseData;
		this.sectionsList = new ArrayList<>();
		for (List<SchoolCourseTime> section : sectionsList) {
			this.sectionsList.add(new ArrayList<>(section));
		}

		// Walks both lists from the end so that remove(index) only shifts elements already
		// visited. Only times with a positive local_id can be dropped, and the section check runs
		// after those removals, so a section emptied by them is dropped too.
		for (int i = this.sectionsList.size() - 1; i >= 0; --i) {
			List<SchoolCourseTime> section = this.sectionsList.get(i);
			for (int j = section.size() - 1; j >= 0; --j) {
				SchoolCourseTime t = section.get(j);
				if (t.local_id > 0 && scheduleDeletedSchoolCourseTimesIds.contains(t.local_id)) {
					section.remove(j);
				}
			}

			// A first time with a null code fails equals, so its section is removed;
			// courseTimeCode itself must be non-null here.
			if (section.isEmpty() || !courseTimeCode.equals(section.get(0).course_time_code)) {
				this.sectionsList.remove(i);
			}
		}
	}

	private REArrayAdapter<Object> createSectionsListAdapter() {
		// Items are either a String header or a List of SchoolCourseTime. getItemViewType maps
		// lists to 0 and anything else to 1, matching the two view types, so convertView is only
		// reused for the same kind of row.
		return new REArrayAdapter<Object>(controller.getMainActivity(), android.R.layout.simple_list_item_1) {
			@Override
			public int getViewTypeCount() {
				return 2;
			}

			// Rows are disabled for the list's own selection, so taps reach only the click
			// listener attached in ollGetView.
			@Override
			protected boolean ollIsEnabled(final int position) {
				return false;
			}

			@Override
			protected boolean ollHasCustomClickListeners(final int position) {
				return true;
			}

			@Override
			public int getItemViewType(final int position) {
				if (getItem(position) instanceof List) {
					return 0;
				}
				return 1;
			}

			@Override
			@NonNull
			public View ollGetView(final int position, final View convertView, final ViewGroup parent) {
				final Object item = getItem(position);
				if (item instanceof List) {
					List<SchoolCourseTime> section = (List<SchoolCourseTime>) getItem(position);
					if (section == null) {
						section = new ArrayList<>();
					}
					SchoolCourseTime time0;
					if (section.isEmpty()) {
						time0 = null;
					} else {
						time0 = section.get(0);
					}

					final CalendarEventDisplay.CalendarEventViewHolder ceViewHolder =
							CalendarEventDisplay.CalendarEventViewHolder.getViewHolder(mainView, parent, convertView);

					final String title = time0 == null ? null : time0.course_time_code;
					final String subTitle = time0 == null ? null : time0.section_name;
					// Uses the first time's section_name, just as initComponents uses the first
					// time's code for the header.
					final String sectionName = controller.getMainActivity().getString(R.string.section) + " " + subTitle;

					final String classSectionTypeStr = time0 == null ? null
							: UICourseTimeChangesInfo.getSectionTypeString(controller.getMainActivity(), time0.section_type);

					CourseTimesListDisplay.updateCourseTimeView(controller, courseData, ceViewHolder, sectionName, classSectionTypeStr, section,
							new REAOnClickListener(AppAction.ROW_SELECTION) {
						@Override
						public void onClickImpl(final View view, final REAUIActionListenerCallback actionListenerCallback) {
							// title and subTitle are captured per row, so a tap adds the section
							// shown in that row; the callback is signalled after the action.
							SchoolCourseInfoSubPage.actionAddSection(mainView, courseData, parentPage, title, subTitle);
							actionListenerCallback.onUIActionCompleted();
						}
					});

					return ceViewHolder.rootView;
				} else {
					return SimpleListElementDisplay.createTitleHeaderViewWithTextButtonView(
							new SimpleListElementDisplay.TitleHeaderViewHolder.Params(controller.getMainActivity()).setTitleText(item.toString()),
							convertView, parent);
				}
			}
		};
	}

	@Override
	@NonNull
	public AppContext getAnalyticsCurrentContext() {
		return AppContext.ADD_SECTION_CLASS_TIME;
	}

	@Override
	protected int getTitleStringResId() {
		return R.string.class_time;
	}

	@Override
	public int getLayoutID() {
		return R.layout.subpage_select_class_section_time;
	}

	@Override
	public void initComponents(final View rootView) {
		final ListView sectionsListView = (ListView) rootView.findViewById(R.id.subpage_school_course_section_time_list);
		final REArrayAdapter<Object> sectionTimesListViewAdapter = createSectionsListAdapter();

		// A header is added only when the code differs from the previous section's. Since every
		// kept section carries courseTimeCode, sections A and B with code "LEC" yield adapter
		// items ["LEC", A, B]: one header, then each section.
		String prevSectionTitle = null;
		for (List<SchoolCourseTime> section : sectionsList) {
			SchoolCourseTime time0;
			if (section != null && !section.isEmpty()) {
				time0 = section.get(0);
			} else {
				time0 = null;
			}

			final String sectionTitle = time0 == null ? null : time0.course_time_code;
			if (sectionTitle != null && !Utils.isObjectsEqual(prevSectionTitle, sectionTitle)) {
				sectionTimesListViewAdapter.add(sectionTitle);
				prevSectionTitle = sectionTitle;
			}
			sectionTimesListViewAdapter.add(section);
		}

		sectionsListView.setAdapter(sectionTimesListViewAdapter);
	}

}

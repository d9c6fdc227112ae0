/*
 * Lists announcements for a set of course ids in a paged pull-to-refresh feed. refreshUI first
 * loads the schedule's course list to map course ids to course codes. Only then does it ask the
 * adapter to refresh its most recent items. Each page query fetches announcements for courseIds in
 * the range _start to _end. Each announcement becomes a summary-mode block labelled with the
 * mapped course code and its read state. Tapping a row opens the details page, which marks the
 * announcement read; the row then re-reads the flag and redraws. initComponents must run before
 * refreshUI, because refreshUI uses mainListAdapter.
 */
package com.jalladex.view.page.schedule.subpage.courses.details.announcements;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.jalladex.R;
import app.imaging.ViewUtils;
import com.jalladex.androidutils.view.listeners.ClickListener;
import com.jalladex.androidutils.view.listeners.ClickCallback;
import com.jalladex.androidutils.view.uicomponents.listview.PullToRefreshListViewContainer;
import com.jalladex.controller.service.analytics.AnalyticsEvent2;
import com.jalladex.controller.service.analytics.AnalyticsContext;
import com.jalladex.controller.service.schedule.courses.entries.CourseCalendarEntry;
import com.jalladex.studentlifemobileapi.resource.ResourcesListResource;
import com.jalladex.studentlifemobileapi.resource.SchoolCourseAnnouncement;
import com.jalladex.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.jalladex.utils.ResultCallback;
import com.jalladex.view.MainViewController;
import com.jalladex.view.page.SubPage;
import com.jalladex.view.uicomponents.AbstractUIBlockFeedArrayAdapter;
import com.jalladex.view.uicomponents.uiblock.AbstractUIBCourseAnnouncement;
import com.jalladex.view.uicomponents.uiblock.AbstractUIBParams;
import com.jalladex.view.uicomponents.uiblock.UIBEmptyStateListFooter;
import com.jalladex.view.uicomponents.uiblock.UIBSchoolCourseAnnouncementHTML;
import com.jalladex.view.uicomponents.uiblock.UIBSchoolCourseAnnouncementRaw;
import com.jalladex.view.uicomponents.uiblock.UIBlocksContainer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SchoolCourseAnnouncementsSubPage extends SubPage{
	
	/**
	 * Sent with every page query to choose which courses' announcements are fetched.
	 */
	@NonNull private final Set<Integer> courseIds;
	
	public SchoolCourseAnnouncementsSubPage(@NonNull MainViewController mainView, @NonNull Set<Integer> courseIds) {
		super(mainView);
		this.courseIds = courseIds;
	}
	
	private AbstractUIBlockFeedArrayAdapter mainListAdapter;
	
	/**
	 * Entries are only added and never removed, so a refresh overwrites codes for ids that are
	 * still present. Courses whose course field is null are skipped, so their announcements get a
	 * null course name.
	 */
	private final Map<Integer, String> courseIdToNameMap = new HashMap<>(); // is set in refreshUI()

	@Override
	@NonNull
	public AnalyticsContext getAnalyticsCurrentContext() {
		return AnalyticsContext.SCHOOL_COURSE_ANNOUNCEMENTS;
	}
	
	@Override
	protected int getLayoutID() {
		return R.layout.subpage_school_course_announcements;
	}

	@Override
	protected int getTitleStringResId() {
		return R.string.announcements;
	}
	
	private AbstractUIBParams<UIBSchoolCourseAnnouncementRaw> scaToUIBParam(@NonNull SchoolCourseAnnouncement scannouncement) {
		// The name and id are copied into finals when the row is built. The click listener keeps
		// these values even if a later refresh changes the map.
		final String courseName = courseIdToNameMap.get(scannouncement.school_course_id);
		final int schoolCourseAnnouncementId = scannouncement.id;
		
		final AbstractUIBCourseAnnouncement.Params scaUIBP = new UIBSchoolCourseAnnouncementRaw.Params(controller.getMainActivity(), scannouncement)
				.setSummaryViewMode(true)
				.setCourseName(courseName)
				.setRead(controller.getModel().getUserContent().isCourseAnnouncementRead(schoolCourseAnnouncementId));
		
		return scaUIBP.setOnClickListener(new ClickListener(AnalyticsEvent2.ROW_SELECTION) {
			@Override
			public void onClickImpl(View view, @NonNull ClickCallback _callback) {
				SchoolCourseAnnouncementDetailsSubPage.openSubPage(mainView, courseName, schoolCourseAnnouncementId);
				
				// openSubPage has just marked the announcement read, so this normally sets read to
				// true. notifyDataSetChanged then redraws the row as read.
				scaUIBP.setRead(controller.getModel().getUserContent().isCourseAnnouncementRead(schoolCourseAnnouncementId));
				mainListAdapter.notifyDataSetChanged();
				
				// Completes the click callback once navigation and the redraw are done.
				_callback.complete();
			}
		});
	}
	
	@Override
	public void viewAdded() {
		super.viewAdded();
		
		refreshUI();
	}
	
	@Override
	public void refreshUI() {
		
		super.refreshUI();
		
		setWaitViewVisible(true);
		
		// Rows need course names when they are built, so the feed refresh starts inside this
		// callback, after the map is filled.
		controller.getScheduleManager().getSchoolCoursesList(new ResultCallback<List<CourseCalendarEntry>>() {
			
			@Override
			public void result(@Nullable List<CourseCalendarEntry> _schoolCourseList) {
				// A null course list still refreshes the feed, using whatever names the map
				// already holds.
				if (_schoolCourseList != null) {
					for (CourseCalendarEntry schoolCourse : _schoolCourseList) {
						if (schoolCourse.course == null)
							continue;
						
						courseIdToNameMap.put(schoolCourse.course.id, schoolCourse.course.course_code);
					}
				}
				
				mainListAdapter.refreshMostRecent();
				
				setWaitViewVisible(false);
			}
		});
	}
	
	@Override
	protected void initComponents(View view) {

		PullToRefreshListViewContainer mainListViewContainer = (PullToRefreshListViewContainer)view.findViewById(R.id.subpage_school_course_announcements_main_listview);

		// remove default listview divider
		mainListViewContainer.getListView().setDivider(null);
		mainListViewContainer.getListView().setDividerHeight(0);

		// The adapter is given both the raw and the HTML announcement param classes as the block
		// types it may show.
		mainListAdapter = new AbstractUIBlockFeedArrayAdapter(controller.getMainActivity(), mainListViewContainer,
				UIBSchoolCourseAnnouncementRaw.Params.class,
				UIBSchoolCourseAnnouncementHTML.Params.class) {
			
			@Override
			protected void refreshQuery(final int _start, final int _end, final Runnable _preRunnable, final Runnable _postRunnable) {
				controller.getWebserviceAPISubController().getSchoolCourseAnnouncements(courseIds, _start, _end, new GetRequestCallBack<ResourcesListResource<SchoolCourseAnnouncement>>() {
					@Override
					protected void requestResult(@Nullable ResourcesListResource<SchoolCourseAnnouncement> _resource) {

						// Stays null when the request fails, so queryResult gets null rather than
						// an empty list and can tell a failure from an empty page.
						List<AbstractUIBParams<?>> newParams = null;

						if (_resource != null) {
							newParams = new ArrayList<>();

							for (SchoolCourseAnnouncement scannouncement : _resource.resourcesList)
								newParams.add(scaToUIBParam(scannouncement));
						}

						queryResult(_start, _end, _preRunnable, _postRunnable, newParams);
					};
				});
			}

			@Override
			protected int getObjectId(AbstractUIBParams _uibParams) {
				// Rows are identified by announcement id. The cast holds because scaToUIBParam
				// builds every row as a UIBSchoolCourseAnnouncementRaw.Params typed as
				// AbstractUIBCourseAnnouncement.Params.
				return ((AbstractUIBCourseAnnouncement.Params)_uibParams).schoolCourseAnnouncement.id;
			}
			
			@Override
			protected View getEmptyStateFooterView() {
				// The footer is an empty-state block with an icon and a not-available hint, on a
				// light gray background so it stands apart from the list.
				View inflatedView = UIBlocksContainer.createUIBlock(controller.getMainActivity(), new UIBEmptyStateListFooter.Params(controller.getMainActivity())
						.setIconImageResId(R.drawable.empty_rocket)
						.setHintText(R.string.announcement_not_available))
						.getInflatedView();
				inflatedView.setBackgroundColor(ViewUtils.getColor(controller.getMainActivity(), R.color.light_gray4));
				return inflatedView;
			}
		};


		
		mainListViewContainer.setAdapter(mainListAdapter);
	}
	
	
}

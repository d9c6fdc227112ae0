/*
 * Shows the signed-in user's courses as a list of term sections, filtered to current or past
 * terms, with a grid of shortcut cards above them. A visit or a schedule update calls refreshUI,
 * and refreshUIImpl fetches course entries from the schedule manager. refreshUIRun then rebuilds
 * the adapter on the UI thread and refills currentCourseIds, which the shortcut cards pass on to
 * the pages they open. With schedule integration, the refresh button starts a manual sync.
 * SyncUpdateHandler and two flags keep the button animating until the follow-up full sync
 * finishes, and a model listener shows a toast when the courses sync reports a failure.
 */
package com.jalladex.view.page.schedule.subpage.courses.browse;

import android.os.Message;
import com.jalladex.view.schoolcourse.search.SearchAddCoursePage;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ListView;

import com.jalladex.R;
import app.imaging.ViewUtils;
import com.jalladex.androidutils.view.listeners.ClickListener;
import com.jalladex.androidutils.view.listeners.ClickCallback;
import com.jalladex.controller.mainactivity.MainActivity;
import com.jalladex.controller.service.integration.IntegrationManager;
import com.jalladex.controller.service.analytics.AnalyticsEvent2;
import com.jalladex.controller.service.schedule.courses.entries.CourseCalendarEntry;
import com.jalladex.controller.service.schedule.listeners.ScheduleListener;
import app.core.model.listener.ModelListener;
import com.jalladex.studentlifemobileapi.resource.IntegrationData;
import com.jalladex.view.MainViewController;
import com.jalladex.view.page.SubPage;
import com.jalladex.view.page.web.FollettBookstoreSubPage;
import com.jalladex.view.integration.IntegrationConfigPage;
import com.jalladex.view.page.schedule.subpage.courses.browse.CoursesListingDisplay.TermsFiltering;
import com.jalladex.view.page.schedule.subpage.courses.details.announcements.SchoolCourseAnnouncementsSubPage;
import com.jalladex.view.page.schedule.subpage.grades.MyCoursesGradesListingSubPage;
import com.jalladex.view.myevents.AllCoursesAssignmentsPage;
import com.jalladex.view.uicomponents.UIBlocksAdapter;
import com.jalladex.view.uicomponents.uiblock.AbstractUIBGridMenuOption;
import com.jalladex.view.uicomponents.uiblock.UIBCardMenuOption;
import com.jalladex.view.uicomponents.uiblock.UIBEmptyStateListFooter;
import com.jalladex.view.uicomponents.uiblock.UIBGridMenu;
import com.jalladex.view.uicomponents.uiblock.UIBListEmptySection;
import com.jalladex.view.uicomponents.uiblock.UIBListItemWithFlatIcon;
import com.jalladex.view.uicomponents.uiblock.UIBListSectionTitle;
import com.jalladex.view.uicomponents.uiblock.UIBlocksContainer;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

@SuppressWarnings("deprecation")
public abstract class AbstractMyCoursesSubPage extends SubPage {
	
	/**
	 * Delay between starting the manual integration sync and asking the schedule manager for a
	 * full sync.
	 */
	private static final long SCHEDULE_SYNC_START_DELAY = 10_000; //10s
	
	/**
	 * Ids of the courses listed by the last refreshUIRun under this page's filtering, not of every
	 * course the user has.
	 */
	private final Set<Integer>                   currentCourseIds = new TreeSet<Integer>();
	
	private UIBEmptyStateListFooter              emptyStateUIBlock;
	private UIBlocksAdapter                mainListAdapter;
	
	/**
	 * Set when a manual refresh starts and cleared once the follow-up full sync ends; while set,
	 * the general sync status does not drive the refresh animation.
	 */
	private boolean                              manualSyncInProgress;
	/**
	 * Set by SyncUpdateHandler when the follow-up full sync is started, so the next "not syncing"
	 * status ends the manual refresh.
	 */
	private boolean                              manualSyncTerminating;
	
	@NonNull
	private final TermsFiltering                 filtering;
	@NonNull
	private final SyncUpdateHandler syncUpdateHandler;
	
	protected AbstractMyCoursesSubPage(@NonNull MainViewController mainView, @NonNull TermsFiltering filtering) {
		super(mainView);
		this.filtering       = filtering;
		this.syncUpdateHandler = new SyncUpdateHandler(this);
	}
	
	/**
	 * Holds the page weakly, so a pending delayed message does not keep a closed page in memory;
	 * the message is ignored once the page is gone or killed.
	 */
	private static class SyncUpdateHandler extends MainActivity.WeakReferenceHandler<AbstractMyCoursesSubPage> {
		SyncUpdateHandler(AbstractMyCoursesSubPage subPage) {
			super(subPage);
		}
		
		@Override
		public void handleMessage(Message msg) {
			AbstractMyCoursesSubPage subPage = reference.get();
			if (subPage == null || subPage.killed) return;
			
			// Must be set before startFullSync, so the status change caused by that sync can end
			// the manual refresh.
			subPage.manualSyncTerminating = true;
			subPage.controller.getScheduleManager().startFullSync();
		}
	}
	
	@Override
	protected final int getLayoutID() {
		return R.layout.subpage_my_courses;
	}
	
	@Override
	protected void initComponents(View contentView) {
		// Dividers are removed because each list row comes from a UI block that supplies its own
		// layout.
		ListView mainListView = (ListView) contentView.findViewById(R.id.subpage_my_courses_main_listview);
		mainListView.setDivider(null);
		mainListView.setDividerHeight(0);
		
		addModelListener(new ModelListener() {
			@Override
			public void onModelChanged() {
				// Sync failures are reported only for a refresh the user started, not for
				// background syncs.
				if (!manualSyncInProgress)
					return;
				
				IntegrationManager acadAccInfo = controller.getAcademicAccountManager().getCoursesAcademicAccountInfo();
				if (acadAccInfo == null)
					return; 
				
				// 1: sync failed to start, 4: sync failed to finish
				int syncStatus = acadAccInfo.getSyncStatusCourses();
				if (syncStatus == 1) {
					ViewUtils.showToastResAsync(controller.getMainActivity(), R.string.sync_status_start_failed);
				} else if (syncStatus == 4) {
					ViewUtils.showToastAsync(controller.getMainActivity(), controller.getMainActivity().getString(R.string.sync_status_finish_failed, acadAccInfo.getLastSyncSuccessTimeText()));
				}
			}
		});
		
		// Starts hidden and is shown in viewAdded only when schedule integration exists; the add
		// button is hidden then, because the courses come from the integration.
		setRefreshButtonVisible(false);
		boolean hasScheduleIntegration = controller.getAcademicAccountManager().hasScheduleIntegration();
		if (hasScheduleIntegration)
			setAddButtonVisible(false);
		
		// The empty state sits in a list footer, so it shows below any rows and is toggled by
		// refreshUIRun instead of being added to the adapter.
		emptyStateUIBlock = UIBlocksContainer.createUIBlock(controller.getMainActivity(), new UIBEmptyStateListFooter.Params(controller.getMainActivity())
			.setParentListView(mainListView)
			.setHintText        (hasScheduleIntegration ? R.string.you_dont_have_any_courses_yet : R.string.courses_empty_placeholder_text)
			.setIconImageResId  (R.drawable.empty_courses)
		);
		mainListView.addFooterView(emptyStateUIBlock.getInflatedView());
		emptyStateUIBlock.setVisible(false);
		
		// Each params class given here is one kind of row the adapter can show.
		mainListAdapter = new UIBlocksAdapter(controller.getMainActivity(),
			UIBGridMenu.CardMenuParams.class,
			UIBListSectionTitle.Params.class,
			UIBListEmptySection.Params.class,
			UIBListItemWithFlatIcon.Params.class) {
			@Override
			protected boolean isItemEnabled(int position) {
				// Only course rows and the "previous terms" row can be selected; section titles,
				// spacers and the card grid are not list items that can be tapped.
				return getItem(position) instanceof UIBListItemWithFlatIcon.Params;
			}
		};
		mainListView.setAdapter(mainListAdapter);
	}
	
	/**
	 * Builds the card grid as the adapter's first row; assignments and grades always appear, while
	 * announcements need that integration. Bookstore needs its integration and the current-terms
	 * page. Each card opens its page for currentCourseIds as filled by the latest refreshUIRun.
	 */
	private void addMenuOptionsToAdapter() {
		List<AbstractUIBGridMenuOption.Params> menuOptions = new ArrayList<AbstractUIBGridMenuOption.Params>();
		
		if (controller.getAcademicAccountManager().hasCourseAnnouncementsIntegration()) {
			menuOptions.add(new UIBCardMenuOption.Params(controller.getMainActivity())
				.setDrawableResId  (R.drawable.ic_tile_announcements)
				.setTextResId      (R.string.announcements)
				.setOnClickAction  (new ClickListener(AnalyticsEvent2.COURSES_CARD_ANNOUNCEMENTS) {
					@Override
					public void onClickImpl(View v, ClickCallback callback) {
						openPage(new SchoolCourseAnnouncementsSubPage(mainView, currentCourseIds));
						callback.complete();
					}
				})
			);
		}
		menuOptions.add(new UIBCardMenuOption.Params(controller.getMainActivity())
			.setDrawableResId  (R.drawable.ic_tile_assignments)
			.setTextResId      (R.string.assignments)
			.setOnClickAction  (new ClickListener(AnalyticsEvent2.COURSES_CARD_ASSIGNMENTS) {
				@Override
				public void onClickImpl(View v, ClickCallback callback) {
					openPage(new AllCoursesAssignmentsPage(mainView, currentCourseIds));
					callback.complete();
				}
			})
		);
		menuOptions.add(new UIBCardMenuOption.Params(controller.getMainActivity())
			.setDrawableResId  (R.drawable.ic_tile_grades)
			.setTextResId      (R.string.grades)
			.setOnClickAction  (new ClickListener(AnalyticsEvent2.COURSES_CARD_EXAMS) {
				@Override
				public void onClickImpl(View v, ClickCallback callback) {
					openPage(new MyCoursesGradesListingSubPage(mainView, currentCourseIds));
					callback.complete();
				}
			})
		);
		if (filtering == TermsFiltering.CURRENT_ONLY && controller.getAcademicAccountManager().hasFollettBookStoreIntegration()) {
			menuOptions.add(new UIBCardMenuOption.Params(controller.getMainActivity())
				.setDrawableResId  (R.drawable.ic_tile_bookstore)
				.setTextResId      (R.string.buy_books)
				.setOnClickAction  (new ClickListener(AnalyticsEvent2.COURSES_CARD_BOOKSTORE) {
					@Override
					public void onClickImpl(View v, ClickCallback callback) {
						FollettBookstoreSubPage.open(mainView,  null);
						callback.complete();
					}
				})
			);
		}
		
		UIBGridMenu.CardMenuParams gridMenuParams = new UIBGridMenu.CardMenuParams(controller.getMainActivity());
		gridMenuParams.setMenuContent(menuOptions);
		mainListAdapter.add(gridMenuParams);
	}
	
	@Nullable
	private IntegrationManager getCourseOrEventsAcademicAccountInfo() {
		IntegrationManager coursesAccount = controller.getAcademicAccountManager().getCoursesAcademicAccountInfo();
		if (coursesAccount != null) {
			return coursesAccount;
		}
		
		IntegrationManager eventsAccount = controller.getAcademicAccountManager().getEventsAcademicAccountInfo();
		if (eventsAccount != null) {
			return eventsAccount;
		}
		
		return null;
	}
	
	@Override
	protected void actionRefreshButton(ClickCallback callback) {
		IntegrationManager academicAccountInfo = getCourseOrEventsAcademicAccountInfo();
		if (academicAccountInfo == null)
			return;
		IntegrationData integrationData = academicAccountInfo.getIntegrationData();
		if (integrationData == null)
			return;
		
		// The runnable is run once the integration sync has started; it marks a manual refresh and
		// schedules the full schedule sync 10 s later through SyncUpdateHandler.
		IntegrationConfigPage.startSync(controller, this, academicAccountInfo, integrationData, new Runnable() {
			@Override
			public void run() {
				manualSyncInProgress = true;
				manualSyncTerminating = false;
				setRefreshButtonAnimating(true);
				
				syncUpdateHandler.restartDelayed(SCHEDULE_SYNC_START_DELAY);
			}
		});
		
		callback.complete();
	}
	
	@Override
	protected void actionAddButton(ClickCallback callback) {
		openPage(new SearchAddCoursePage(mainView));
		callback.complete();
	}
	
	@Override
	protected void refreshUIImpl(final Runnable refreshEndRunnable) {
		// The result may come off the UI thread, so the rebuild is posted to the main activity.
		controller.getScheduleManager().getSchoolCoursesList(new com.jalladex.utils.ResultCallback<List<CourseCalendarEntry>>() {
			@Override
			public void result(@Nullable final List<CourseCalendarEntry> schoolCourseInfoList) {
				controller.getMainActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						refreshUIRun(schoolCourseInfoList);
					}
				});
				refreshEndRunnable.run();
				setWaitViewVisible(false);
			}
		});
	}
	
	/**
	 * Counts distinct course ids over the whole list, ignoring entries without a course; null
	 * gives 0. Entries for course 7 in two terms count once.
	 */
	private static int getCoursesCount(@Nullable List<CourseCalendarEntry> schoolCourseInfoList) {
		Set<Integer> uniqueCourseIds = new TreeSet<Integer>();
		if (schoolCourseInfoList != null) {
			for (CourseCalendarEntry info : schoolCourseInfoList) {
				if (info.course != null) {
					uniqueCourseIds.add(info.course.id);
				}
			}
		}
		return uniqueCourseIds.size();
	}
	
	@UiThread
	private void refreshUIRun(@Nullable List<CourseCalendarEntry> fullSchoolCourseInfoList) {
		// The adapter and the id set are rebuilt from scratch on every refresh, so both must be
		// cleared before new rows are added.
		mainListAdapter.clear();
		currentCourseIds.clear();
		
		int coursesCount = getCoursesCount(fullSchoolCourseInfoList);
		
		emptyStateUIBlock.setVisible(coursesCount == 0);
		
		if (coursesCount > 0 && fullSchoolCourseInfoList != null) {
			addMenuOptionsToAdapter();
			// Adds the term sections and course rows after the card grid and keeps the ids that
			// passed the filter.
			currentCourseIds.addAll(CoursesListingDisplay.addCourseInfoToAdapter(mainView, mainListAdapter, fullSchoolCourseInfoList, filtering));
			
			// A difference means some courses fall outside the shown terms. With 5 distinct
			// courses and 3 of them in current terms, 3 != 5, so the "previous terms" row is added
			// below the list.
			boolean hasOlderTerms = (currentCourseIds.size() != coursesCount);
			if (hasOlderTerms && filtering == TermsFiltering.CURRENT_ONLY) {
				mainListAdapter.add(new UIBListEmptySection.Params(controller.getMainActivity()));
				mainListAdapter.add(new UIBListItemWithFlatIcon.Params(controller.getMainActivity())
					.setIconImageResId    (R.drawable.ic_time)
					.setIconColor         (ViewUtils.getColor(controller.getMainActivity(), R.color.gray))
					.setTitleTextResId    (R.string.previous_terms)
					.setOnClickAction(new ClickListener(AnalyticsEvent2.VIEW_PREVIOUS_TERMS) {
						@Override
						public void onClickImpl(View v, ClickCallback callback) {
							openPage(new PreviousTermsSubPage(mainView));
							callback.complete();
						}
					})
				);
			}
		}
		
		mainListAdapter.notifyDataSetChanged();
	}
	
	@Override
	public void viewAdded() {
		super.viewAdded();
		
		final boolean hasScheduleIntegration = controller.getAcademicAccountManager().hasScheduleIntegration();
		// Registered before the first refresh, so updates arriving during the initial sync are not
		// missed.
		addScheduleListener(new ScheduleListener() {
			@Override
			public void onScheduleUpdated() {
				refreshUI();
			}
			
			@Override
			public void syncingStatusChanged() {
				// Without schedule integration the refresh button stays hidden, so sync status is
				// ignored.
				if (!hasScheduleIntegration)
					return;
				
				boolean isScheduleSyncing =  (controller.getScheduleManager().getSyncingStatus() != 0);
				updateRefreshButtonWithSyncState(isScheduleSyncing);
				
				// The list is rebuilt when syncing stops, to show what the sync fetched.
				if (!isScheduleSyncing) {
					refreshUI();
				}
			}
		});
		
		refreshUI();
		
		if (hasScheduleIntegration) {
			setRefreshButtonVisible(true);
			setRefreshButtonAnimating(true);
			// Each visit starts a full sync with the refresh button already animating; the
			// listener stops the animation when the status drops to 0.
			controller.getScheduleManager().startFullSync();
		}
	}
	
	private void updateRefreshButtonWithSyncState(final boolean isScheduleSyncing) {
		// The sync status callback may arrive on another thread, so the button update is posted to
		// the UI thread.
		controller.getMainActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				updateRefreshButtonStateRun(isScheduleSyncing);
			}
		});
	}
	
	@UiThread
	private void updateRefreshButtonStateRun(boolean isScheduleSyncing) {
		if (!manualSyncInProgress)
			setRefreshButtonAnimating(isScheduleSyncing);
		
		// Ends a manual refresh only after the follow-up full sync has started and the status is
		// back to not syncing. A status change that comes before the 10 s delay runs out leaves
		// the animation on.
		if (manualSyncTerminating && !isScheduleSyncing) {
			manualSyncInProgress  = false;
			manualSyncTerminating = false;
			
			setRefreshButtonAnimating(false);
		}
	}

}

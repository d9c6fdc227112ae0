/*
 * Shows one course's home page: a grid of cards leading to the course's sub-pages, followed by a
 * paged list of course announcements. Everything is driven by the list adapter's refreshQuery. For
 * the first page, it first builds the card menu through fetchCardMenuContent and
 * refreshProcessStep1 to 3, then adds a section title and fetches announcements. Later pages fetch
 * announcements only. A shared counter of rows that are not announcements turns list positions
 * into announcement positions. The built menu and course are cached, so a failed reload can reuse
 * the last menu and announcement clicks can pass the course code.
 */
package com.jalladex.view.schoolcourse.examtimes;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.jalladex.R;
import com.jalladex.androidutils.view.listeners.ClickListener;
import com.jalladex.androidutils.view.listeners.ClickCallback;
import com.jalladex.androidutils.view.uicomponents.listview.PullToRefreshListViewContainer;
import com.jalladex.controller.service.analytics.AnalyticsEvent2;
import com.jalladex.controller.service.analytics.AnalyticsContext;
import com.jalladex.studentlifemobileapi.resource.CourseRosterItem;
import com.jalladex.studentlifemobileapi.resource.ResourcesListResource;
import com.jalladex.studentlifemobileapi.resource.SchoolCourse;
import com.jalladex.studentlifemobileapi.resource.SchoolCourseAnnouncement;
import com.jalladex.studentlifemobileapi.resource.SocialGroup;
import com.jalladex.studentlifemobileapi.resource.SocialGroupThread;
import com.jalladex.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.jalladex.studentlifemobileapi.resource.request.get.callback.GetRequestCallBackAsyncWrapper;
import com.jalladex.utils.ResultCallback2;
import com.jalladex.utils.GeneralUtils;
import com.jalladex.utils.tuple.Tuple3;
import com.jalladex.view.MainViewController;
import com.jalladex.view.page.SubPage;
import com.jalladex.view.page.schedule.subpage.courses.details.announcements.SchoolCourseAnnouncementDetailsSubPage;
import com.jalladex.view.page.schedule.subpage.courses.details.discussions.SchoolCourseDThreadsSubPage;
import com.jalladex.view.course.info.time.CourseInfoPage;
import com.jalladex.view.page.schedule.subpage.grades.MyCourseGradesListingSubPage;
import com.jalladex.view.myevents.CourseAssignmentsPage;
import com.jalladex.view.page.schedule.subpage.courses.details.SchoolCourseRosterSubPage;
import com.jalladex.view.uicomponents.AbstractUIBlockFeedArrayAdapter;
import com.jalladex.view.uicomponents.uiblock.AbstractUIBGridMenuOption;
import com.jalladex.view.uicomponents.uiblock.AbstractUIBParams;
import com.jalladex.view.uicomponents.uiblock.UIBCardMenuOption;
import com.jalladex.view.uicomponents.uiblock.UIBEmptyStateListFooter;
import com.jalladex.view.uicomponents.uiblock.UIBGridMenu;
import com.jalladex.view.uicomponents.uiblock.UIBHorizontalSeparator;
import com.jalladex.view.uicomponents.uiblock.UIBListSectionTitle;
import com.jalladex.view.uicomponents.uiblock.UIBSchoolCourseAnnouncementCompact;

import java.util.ArrayList;
import java.util.List;

public class CourseMaterialDetailPage extends SubPage {

	/**
	 * Course id used for every request on this page and passed to the pages the cards open.
	 */
	private final int schoolCourseId;
	
	/**
	 * Set only in refreshProcessStep3, so it stays null until the first successful load; the
	 * announcement click handler reads its course code.
	 */
	@Nullable
	private SchoolCourse cachedSchoolCourse = null;
	
	/**
	 * Last menu built by refreshProcessStep3. When a reload fails to get the course or rosters,
	 * refreshProcessStep1 reuses it; while it is still null, the page is closed instead.
	 */
	@Nullable
	private UIBGridMenu.CardMenuParams cachedCardsMenu = null;
	
	/**
	 * Assigned only in initComponents; refreshUI and the announcement click handler both
	 * dereference it.
	 */
	private AbstractUIBlockFeedArrayAdapter mainListAdapter;
	
	/**
	 * Only stores the id; nothing is loaded until the adapter runs a query.
	 */
	public CourseMaterialDetailPage(@NonNull MainViewController _mainView, int _schoolCourseId) {
		super(_mainView);
		this.schoolCourseId = _schoolCourseId;
	}
	
	@NonNull
	@Override
	public AnalyticsContext getAnalyticsCurrentContext() {
		return AnalyticsContext.SCHOOL_COURSE_HOME;
	}
	
	@Override
	protected int getLayoutID() {
		return R.layout.subpage_school_course_home;
	}
	@Override
	protected void initComponents(View _rootView) {
		// Placeholder title until refreshProcessStep3 replaces it with the course code or name.
		setTitleComponentText(R.string.loading);
		
		
		PullToRefreshListViewContainer mainListViewContainer = _rootView.findViewById(R.id.subpage_school_course_home_main_listview);
		// List dividers are turned off because spacing comes from UIBHorizontalSeparator rows
		// added among the results.
		mainListViewContainer.getListView().setDivider(null);
		mainListViewContainer.getListView().setDividerHeight(0);
		
		// The five parameter classes are the row types this list can show; every row refreshQuery
		// adds is one of them.
		mainListAdapter = new AbstractUIBlockFeedArrayAdapter(controller.getMainActivity(), mainListViewContainer, 
				UIBGridMenu.CardMenuParams.class,
				UIBListSectionTitle.Params.class,
				UIBEmptyStateListFooter.Params.class,
				UIBHorizontalSeparator.Params.class,
				UIBSchoolCourseAnnouncementCompact.Params.class					
		) {
			
			// Rows that are not announcements, used to offset the announcement paging
			private int nonAnnouncementRowCount = 0;
			
			// Announcements are identified by their announcement id; every other row reports 0.
			@Override
			protected int getObjectId(AbstractUIBParams _uipb) {
				if(_uipb instanceof UIBSchoolCourseAnnouncementCompact.Params)
					return ((UIBSchoolCourseAnnouncementCompact.Params) _uipb).schoolCourseAnnouncement.id;
				else
					return 0;
			}
			// Menu, title, footer and separator rows all report id 0, so they skip the base
			// duplicate check and are always kept; only announcement rows go through it.
			@Override
			protected boolean isDuplicateObject(AbstractUIBParams _uipb) {
				if(_uipb instanceof UIBGridMenu.CardMenuParams || _uipb instanceof UIBListSectionTitle.Params || _uipb instanceof UIBEmptyStateListFooter.Params ||
						_uipb instanceof UIBHorizontalSeparator.Params)
					return false;
				else
					return super.isDuplicateObject(_uipb);
			}
			
			// _start and _end are 1-based inclusive row positions, so _start == 1 means the page
			// is being rebuilt from the top. Every path ends in queryResult with the rows
			// collected so far.
			@Override
			protected void refreshQuery(int _start, int _end, final Runnable _preRunnable, final Runnable _postRunnable) {
				boolean isFirstPage = _start == 1; 
				if(isFirstPage) {
					// The counter is reset because the first page re-adds the menu, title and
					// separators from scratch.
					nonAnnouncementRowCount = 0;
				}
				
				// For example, _start 1 and _end 20 expect 20 rows. This count includes the menu,
				// title and separators, not just announcements.
				final int expectedItemsCount = _end - _start + 1;
				final List<AbstractUIBParams<?>> resultsList = new ArrayList<>();

				// Final copy so the anonymous callback can capture whether this query is the first
				// page.
				final boolean isFirstPageQuery = isFirstPage;
				
				// Shared by both branches below, so first and later pages add announcement rows
				// the same way.
				final GetRequestCallBack<ResourcesListResource<SchoolCourseAnnouncement>> courseAnnouncementsCB = new GetRequestCallBack<ResourcesListResource<SchoolCourseAnnouncement>>() {
					@Override
					protected void requestResult(@Nullable ResourcesListResource<SchoolCourseAnnouncement> _resourcesList) {
						// A null list adds nothing, but queryResult still runs, so the first page
						// still shows its menu and title.
						if(_resourcesList != null) {							
							// An empty list on a later page enters this branch and adds nothing.
							// Only an empty first page falls to the else branch and gets the
							// empty-state footer.
							if(!(_resourcesList.resourcesList.isEmpty() && isFirstPageQuery)) {
								if(isFirstPageQuery) {
									// Separator between the section title and the first
									// announcement; it is counted because it is not an
									// announcement.
									resultsList.add(new UIBHorizontalSeparator.Params(controller.getMainActivity()));
									nonAnnouncementRowCount++;
								}
								
								// Each announcement adds two rows, itself and a separator, and the
								// counter rises by one for the separator.
								for(SchoolCourseAnnouncement schoolCourseAnnouncement : _resourcesList.resourcesList) {
									resultsList.add(scaToUIBP(schoolCourseAnnouncement));
									resultsList.add(new UIBHorizontalSeparator.Params(controller.getMainActivity()));
									nonAnnouncementRowCount++;
									
									// Stops once the row total reaches the expected count. For
									// rows 1 to 20, the menu, title and separator take 3 rows;
									// after 8 announcements the total is 19, and the 9th brings it
									// to 21, so the loop breaks.
									if(resultsList.size() >= expectedItemsCount)
										break;
								}
							}else {
								// Shown only when the first page has no announcements, as a single
								// counted row.
								resultsList.add(new UIBEmptyStateListFooter.Params(controller.getMainActivity())
										.setIconImageResId(R.drawable.empty_rocket)
										.setHintText(R.string.announcement_not_available));
								nonAnnouncementRowCount++;
							}
						}
						queryResult(_start, _end, _preRunnable, _postRunnable, resultsList);
					}
				};
				
				// On the first page the menu is fetched first, so it is always the top row.
				if(isFirstPage) {
					fetchCardMenuContent(new ResultCallback2<UIBGridMenu.CardMenuParams>() {
						@Override
						public void result(@NonNull UIBGridMenu.CardMenuParams _cardMenuParams) {
							// Added before the integration check, so the menu appears even when
							// there is no announcement section.
							resultsList.add(_cardMenuParams);
							
							// Without announcement integration, the page is just the menu: no
							// title, no request, and the counter is not raised.
							if(!controller.getAcademicAccountManager().hasCourseAnnouncementsIntegration()) {
								queryResult(_start, _end, _preRunnable, _postRunnable, resultsList);
								return;
							}
							
							// Counts the menu row, then the title row below, giving 2 before the
							// first request.
							nonAnnouncementRowCount++;
							resultsList.add(new UIBListSectionTitle.Params(controller.getMainActivity())
									.setTitleTextResId(R.string.announcements));
							nonAnnouncementRowCount++;
							
							// The first page asks for announcements 1 to _end minus the counted
							// rows, e.g. rows 1 to 20 ask for 1 to 18.
							controller.getWebserviceAPISubController().getSchoolCourseAnnouncements(schoolCourseId, 
									_start, (_end - nonAnnouncementRowCount), 
									courseAnnouncementsCB);
						}
					});
				}else {
					// Both bounds are shifted by the counted rows. For example, _start 22 and _end
					// 41 with a count of 12 ask for announcements 10 to 29.
					controller.getWebserviceAPISubController().getSchoolCourseAnnouncements(schoolCourseId, 
							_start - nonAnnouncementRowCount, _end - nonAnnouncementRowCount, 
							courseAnnouncementsCB);
				}
			}
			
		};
		
		mainListViewContainer.setAdapter(mainListAdapter);
	}
	
	@Override
	public void refreshUI() {
		// Delegates to the adapter's refreshMostRecent after the base refresh.
		super.refreshUI();
		
		mainListAdapter.refreshMostRecent();
	}
	@Override
	public void viewAdded() {
		super.viewAdded();
		
		// Refreshes every time the page is added, so its content is reloaded on each display.
		refreshUI();
	}
	
	/**
	 * Runs the menu build on the task executor because refreshProcessStep1 blocks while waiting
	 * for three requests. The wait view is hidden as soon as step 1 returns; when a discussion
	 * group is found, that happens before step 2's callback delivers the menu.
	 */
	private void fetchCardMenuContent(@NonNull final ResultCallback2<UIBGridMenu.CardMenuParams> _callback) {
		setWaitViewVisible(true);
		
		controller.runOnTaskExecutor(new Runnable() {
			@Override
			public void run() {
				refreshProcessStep1(_callback);
				
				setWaitViewVisible(false);
			}
		});
	}
	
	/**
	 * Issues the course, roster and social group requests back to back, then waits for each in
	 * turn, so the three run concurrently while this thread blocks. The course and rosters are
	 * required; the social group is optional.
	 */
	private void refreshProcessStep1(@NonNull final ResultCallback2<UIBGridMenu.CardMenuParams> _callback) {
		final GetRequestCallBack<?> schoolCourseCB = new GetRequestCallBackAsyncWrapper<>(new GetRequestCallBack<SchoolCourse>() {});
		final GetRequestCallBack<?> rostersCB = new GetRequestCallBackAsyncWrapper<>(new GetRequestCallBack<ResourcesListResource<CourseRosterItem>>() {});
		final GetRequestCallBack<?> socialGroupCB = new GetRequestCallBackAsyncWrapper<>(new GetRequestCallBack<ResourcesListResource<SocialGroup>>() {});
		controller.getWebserviceAPISubController().getSchoolCourseById(schoolCourseId, schoolCourseCB);
		controller.getWebserviceAPISubController().getSchoolCourseRosters(schoolCourseId, rostersCB);
		controller.getWebserviceAPISubController().getSocialGroupBySchoolCourseId(schoolCourseId, socialGroupCB);
		
		// Each wait returns a Tuple3 whose first element is the fetched resource, or null when the
		// request gave no result.
		Tuple3<SchoolCourse, ?, ?> schoolCourseResult = (Tuple3<SchoolCourse, ?, ?>) schoolCourseCB.waitAndGetResult();
		Tuple3<ResourcesListResource<CourseRosterItem>, ?, ?> rostersResult = (Tuple3<ResourcesListResource<CourseRosterItem>, ?, ?>) rostersCB.waitAndGetResult();
		Tuple3<ResourcesListResource<SocialGroup>, ?, ?> socialGroupsResult = (Tuple3<ResourcesListResource<SocialGroup>, ?, ?>) socialGroupCB.waitAndGetResult();
		
		final SchoolCourse schoolCourse = schoolCourseResult.getFirst();
		if(schoolCourse == null || rostersResult.getFirst() == null) {
			// If no menu was ever built, the page closes and _callback is never called, so that
			// adapter query receives no result.
			if(cachedCardsMenu == null) {
				closeSubPage();
			}else {
				_callback.result(cachedCardsMenu);
			}
			return;
		}
		
		final SocialGroup socialGroup;
		if(socialGroupsResult.getFirst() != null) {
			SocialGroup tmp = null;
			for(SocialGroup group : socialGroupsResult.getFirst().resourcesList) {
				// Takes the first group whose wall is enabled and whose type is course-integrated;
				// if none matches, socialGroup ends up null.
				if(!SocialGroup.isWallDisabled(group) && SocialGroup.SocialGroupType.getSocialGroupType(group) == SocialGroup.SocialGroupType.TYPE_COURSE_INTEGRATED) {
					tmp = group;
					
					break;
				}
			}
			socialGroup = tmp;
		}else
			socialGroup = null;
		
		final List<CourseRosterItem> rosterItems = rostersResult.getFirst().resourcesList;
		
		// With no usable group, the thread check is skipped and no discussion card is added.
		if(socialGroup == null) {
			refreshProcessStep3(schoolCourse, rosterItems, null, _callback);
		}else {
			refreshProcessStep2(schoolCourse, rosterItems, socialGroup, _callback);
		}
	}
	
	private void refreshProcessStep2(@NonNull final SchoolCourse _schoolCourse, @NonNull final List<CourseRosterItem> _rosterItems, 
			@NonNull final SocialGroup _discussionSocialGroup, @NonNull final ResultCallback2<UIBGridMenu.CardMenuParams> _callback) {
		
		// Asks only for thread range 1 to 1, just to learn whether the group has any threads. A
		// failed request counts as having none.
		controller.getWebserviceAPISubController().getSocialGroupThreads(_discussionSocialGroup.id, 1, 1, null, new GetRequestCallBack<ResourcesListResource<SocialGroupThread>>() {
			@Override
			protected void requestResult(@Nullable ResourcesListResource<SocialGroupThread> _resourcesList) {
				boolean hasThreads = _resourcesList != null && !_resourcesList.resourcesList.isEmpty();
				refreshProcessStep3(_schoolCourse, _rosterItems, hasThreads ? _discussionSocialGroup : null, _callback);
			}
		});
	}
	
	private void refreshProcessStep3(@NonNull SchoolCourse _schoolCourse, @NonNull List<CourseRosterItem> _rosterItems, 
			@Nullable SocialGroup _discussionSocialGroup, @NonNull ResultCallback2<UIBGridMenu.CardMenuParams> _callback) {
		
		// Uses the course code as the title, or the course name when the code is empty.
		setTitleComponentText(GeneralUtils.isEmpty(_schoolCourse.course_code) ? _schoolCourse.course_name : _schoolCourse.course_code);

		cachedSchoolCourse = _schoolCourse;
		// Caches the course and menu before delivering, so a later failed reload and the
		// announcement clicks can use them.
		cachedCardsMenu = createCardMenuParams(_rosterItems, _discussionSocialGroup);
		
		_callback.result(cachedCardsMenu);
	}
	
	/**
	 * Builds three to five cards in a fixed order: assignments, discussions if a group is given,
	 * grades, roster if it has entries, and course info. Each card's click opens its page and then
	 * completes the click callback.
	 */
	private UIBGridMenu.CardMenuParams createCardMenuParams(@NonNull final List<CourseRosterItem> _rosterItems, @Nullable final SocialGroup _discussionSocialGroup) {
		List<AbstractUIBGridMenuOption.Params> menuOptions = new ArrayList<>();
		
		menuOptions.add((UIBCardMenuOption.Params) new UIBCardMenuOption.Params(controller.getMainActivity())
			.setDrawableResId(R.drawable.ic_tile_assignments)
			.setTextResId(R.string.assignments)
			.setOnClickAction(new ClickListener(AnalyticsEvent2.COURSES_CARD_ASSIGNMENTS) {
				@Override
				public void onClickImpl(View _view, ClickCallback _callback){
					openPage(new CourseAssignmentsPage(mainView, schoolCourseId));
					
					_callback.complete();
				}
			}))
		;
		
		// Present only when refreshProcessStep2 found at least one thread in the group.
		if(_discussionSocialGroup != null) {
			menuOptions.add((UIBCardMenuOption.Params) new UIBCardMenuOption.Params(controller.getMainActivity())
				.setDrawableResId(R.drawable.ic_tile_discussions)
				.setTextResId(R.string.discussions)
				.setOnClickAction(new ClickListener(AnalyticsEvent2.COURSES_CARD_DISCUSSIONS) {
					@Override
					public void onClickImpl(View _view, ClickCallback _callback){
						openPage(new SchoolCourseDThreadsSubPage(mainView, _discussionSocialGroup));
						
						_callback.complete();
					}
				}))
			;
		}
		
		menuOptions.add((UIBCardMenuOption.Params) new UIBCardMenuOption.Params(controller.getMainActivity())
			.setDrawableResId(R.drawable.ic_tile_grades)
			.setTextResId(R.string.grades)
			.setOnClickAction(new ClickListener(AnalyticsEvent2.COURSES_CARD_EXAMS) {
				@Override
				public void onClickImpl(View _view, ClickCallback _callback){
					openPage(new MyCourseGradesListingSubPage(mainView, schoolCourseId) );
					
					_callback.complete();
				}
			}))
		;
		
		// The roster card appears only for a non-empty roster, and the fetched list itself is
		// handed to the roster page.
		if(!_rosterItems.isEmpty()) {
			menuOptions.add((UIBCardMenuOption.Params) new UIBCardMenuOption.Params(controller.getMainActivity())
					.setDrawableResId(R.drawable.ic_tile_roster)
					.setTextResId(R.string.course_roster)
					.setOnClickAction(new ClickListener(AnalyticsEvent2.COURSES_CARD_ROSTER) {
						@Override
						public void onClickImpl(View _view, ClickCallback _callback){
							openPage(new SchoolCourseRosterSubPage(mainView, _rosterItems));
							
							_callback.complete();
						}
					}))
				;
		}
		
		menuOptions.add((UIBCardMenuOption.Params) new UIBCardMenuOption.Params(controller.getMainActivity())
			.setDrawableResId(R.drawable.ic_tile_courseinfo)
			.setTextResId(R.string.course_info)
			.setOnClickAction(new ClickListener(AnalyticsEvent2.COURSES_CARD_INFO) {
				@Override
				public void onClickImpl(View _view, ClickCallback _callback){
					openPage(new CourseInfoPage(mainView, schoolCourseId) );
					
					_callback.complete();
				}
			}))
		;
		
		UIBGridMenu.CardMenuParams result = new UIBGridMenu.CardMenuParams(controller.getMainActivity());
		result.setMenuContent(menuOptions);
		
		return result;
	}
	
	/**
	 * Builds an announcement row whose read state comes from the user's stored content.
	 */
	private AbstractUIBParams<UIBSchoolCourseAnnouncementCompact> scaToUIBP(@NonNull final SchoolCourseAnnouncement _schoolCourseAnnouncement) {
		final int schoolCourseAnnouncementId = _schoolCourseAnnouncement.id;
		final UIBSchoolCourseAnnouncementCompact.Params result = new UIBSchoolCourseAnnouncementCompact.Params(controller.getMainActivity(), _schoolCourseAnnouncement)
				.setRead(controller.getModel().getUserContent().isCourseAnnouncementRead(schoolCourseAnnouncementId));
		
		return result.setOnClickListener(new ClickListener(AnalyticsEvent2.ROW_SELECTION) {
			@Override
			public void onClickImpl(View _view, ClickCallback _callback){
				// Passes a null course code when the course has not been cached yet.
				String sourceCourseCode = cachedSchoolCourse == null ? null : cachedSchoolCourse.course_code;
				SchoolCourseAnnouncementDetailsSubPage.openSubPage(mainView, sourceCourseCode, schoolCourseAnnouncementId);
				// Reads the read flag again after opening the details, then redraws the list, so
				// any read change recorded meanwhile shows on this row.
				result.setRead(controller.getModel().getUserContent().isCourseAnnouncementRead(schoolCourseAnnouncementId));
				
				mainListAdapter.notifyDataSetChanged();
				
				_callback.complete();
			}
		});
	}
}

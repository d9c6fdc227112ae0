/*
 * Shows a list of campus links and turns a tapped link into an action: opening a sub page, the
 * system browser, another installed app or an external web app. With a null id list the page loads
 * every campus link page by page and offers search. With an id list it fetches only those links in
 * one request and hides search. openCampusLink is the public entry point; it picks a route from
 * the link type and otherwise uses the static page factories below. The list adapter is built in
 * initComponents, and refreshUI reloads it when a school is known or the school changes.
 */
package com.jalladex.view.page.campuslinks;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;

import com.jalladex.R;
import com.jalladex.REAppConstants;
import com.jalladex.androidutils.AndroidImageLoaderUtils;
import com.jalladex.androidutils.AndroidUtils;
import com.jalladex.androidutils.view.listeners.REAOnItemClickListener;
import com.jalladex.androidutils.view.listeners.REAUIActionListenerCallback;
import com.jalladex.androidutils.view.uicomponents.listview.AbstractFeedArrayAdapter;
import com.jalladex.androidutils.view.uicomponents.listview.REAListView;
import com.jalladex.androidutils.view.uicomponents.listview.SimpleListElementDisplay;
import com.jalladex.controller.REController;
import com.jalladex.controller.service.academicaccount.AcademicAccountInfo;
import com.jalladex.controller.service.analytics.AppAction;
import com.jalladex.controller.service.analytics.AppContext;
import com.jalladex.model.listener.REModelAdapter;
import com.jalladex.studentlifemobileapi.resource.CampusLink;
import com.jalladex.studentlifemobileapi.resource.CampusLink.CampusLinkAppInternalURLS;
import com.jalladex.studentlifemobileapi.resource.CampusLink.CampusLinkType;
import com.jalladex.studentlifemobileapi.resource.IntegrationData;
import com.jalladex.studentlifemobileapi.resource.ResourcesListResource;
import com.jalladex.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.jalladex.studentlifemobileapi.resource.subresource.RequestCycleI;
import com.jalladex.utils.Callback;
import com.jalladex.utils.Utils;
import com.jalladex.utils.tuple.Tuple2NN;
import com.jalladex.view.MainView;
import com.jalladex.view.page.AbstractPage;
import com.jalladex.view.page.AbstractSubPage;
import com.jalladex.view.page.attendance.MyActivitiesSubPage;
import com.jalladex.view.page.attendance.QRScanningSubPage;
import com.jalladex.view.page.campaign.SchoolCampaignDetailsSubPage;
import com.jalladex.view.page.campaign.SchoolCampaignsSubPage;
import com.jalladex.view.page.campusdirectory.AdvisorsSubPage;
import com.jalladex.view.page.campusdirectory.CampusDealsListSubPage;
import com.jalladex.view.page.campusdirectory.CampusServiceSubPage;
import com.jalladex.view.page.campusdirectory.CampusServicesSubPage;
import com.jalladex.view.page.campusdirectory.StoreListSubPage;
import com.jalladex.view.page.challenges.CampusToursSubPage;
import com.jalladex.view.page.enrollment.EnrollmentSubPage;
import com.jalladex.view.page.events.EventsSubPage;
import com.jalladex.view.page.events.MyUpcomingEventsSubPage;
import com.jalladex.view.page.integration.HTML5WebAppIntegrationSubPage;
import com.jalladex.view.page.integration.IntegrationConfigSubPage;
import com.jalladex.view.page.joblisting.JobListingSubPage;
import com.jalladex.view.page.locations.DiningHomeSubPage;
import com.jalladex.view.page.locations.LocationsHomeSubPage;
import com.jalladex.view.page.schedule.ScheduleSubPage;
import com.jalladex.view.page.schedule.subpage.calendars.SchoolCalendarDetailsSubPage;
import com.jalladex.view.page.schedule.subpage.calendars.SchoolCalendarsListSubPage;
import com.jalladex.view.page.schedule.subpage.courses.browse.MyCoursesSubPage;
import com.jalladex.view.page.schedule.subpage.schoolcourselist.SchoolCourseListForExamsSubPage;
import com.jalladex.view.page.schedule.subpage.schoolcourselist.SchoolCourseListForMaterialSubPage;
import com.jalladex.view.page.store.StoreHomeSubPage;
import com.jalladex.view.page.students.MyFinancesSubPage;
import com.jalladex.view.page.students.MyFriendsSubPage;
import com.jalladex.view.page.students.MyGradesSubPage;
import com.jalladex.view.page.students.MyGroupsSubPage;
import com.jalladex.view.page.wall.MyFeedPostsSubPage;
import com.jalladex.view.uicomponents.REListElementDisplay;
import com.jalladex.view.uidatainfo.UITitleSearchInfo;

import java.util.List;

/**
 * A sub page listing campus links; its static helpers are also the shared way to open any
 * CampusLink, whether or not it was picked from this list.
 */
public class CampusLinksSubPage extends AbstractSubPage {
	
	//This list mode is by default null ! If it is null, it means we are not in list mode.
	private final List<Integer> campusLinkIdList;
	
	/**
	 * Assigned only in initComponents; the search callback and refreshUI both read it, so they
	 * depend on initComponents having run first.
	 */
	private AbstractFeedArrayAdapter<CampusLink> linksListAdapter;
	
	/**
	 * Full list mode with search, as opened by the LINKS internal link.
	 */
	private CampusLinksSubPage(MainView mainView) {
		this(mainView, null);
	}
	/**
	 * The only caller shown, the CAMPUS_LINK_LIST branch, passes a non-empty id list, so this page
	 * never receives an empty filter from there.
	 */
	private CampusLinksSubPage(MainView mainView, List<Integer> campusLinkIdList) {
		super(mainView);
		this.campusLinkIdList = campusLinkIdList;
	}
	
	/**
	 * Returns null when the link type matches none of the handled types or the internal factory
	 * gives no page; callers must check for null before opening.
	 */
	private static AbstractPage createPageForCampusLink(MainView mainView, @NonNull CampusLink campusLink) {
		AbstractPage page = null;
		
		// App-internal links are resolved by their URL against the table of known internal
		// destinations.
		if (CampusLinkType.TYPE_APP_INTERNAL.isType(campusLink.link_type)) {
			
			page = createPageForInternalCampusLink(mainView, campusLink);
			
		}else if (CampusLinkType.isType(campusLink.link_type, CampusLinkType.TYPE_HTTP, CampusLinkType.TYPE_AND_APP, CampusLinkType.TYPE_IOS_APP)) {
			
			// Web links that openCampusLink did not send to the browser, plus Android and iOS app
			// links, all land on one details page that shows the link itself.
			page = new CampusLinkDetailsSubPage(mainView, campusLink);
			
		}
		
		// Every page built here takes the link's name as its title, replacing the page's default
		// title.
		if (page != null) {page.setTitleString(campusLink.name);}
		
		return page;
	}
	
	/**
	 * Tries the internal URL constants in order, and the first match wins. Branches guarded by
	 * actionIsPromptForLoginIfNecessary return null at once when it reports true, so no page opens
	 * in that case. Branches that need an id from the link parameters leave page null when the id
	 * is missing. An unknown internal URL also yields null.
	 */
	private static AbstractPage createPageForInternalCampusLink(MainView mainView, @NonNull CampusLink campusLink) {
		REController controller = mainView.getController();
		AbstractPage page = null;
		
		if (CampusLinkAppInternalURLS.SEARCH_COURSES.matches(campusLink)) {
			// Login gate: when the controller reports it must prompt for login, the method returns
			// null so the caller opens nothing.
			if (controller.actionIsPromptForLoginIfNecessary()) {return null;}
			page = new MyCoursesSubPage(mainView);
			
		}else if (CampusLinkAppInternalURLS.SEARCH_EXAMS.matches(campusLink)) {
			if (controller.actionIsPromptForLoginIfNecessary()) {return null;}
			page = new SchoolCourseListForExamsSubPage(mainView);
			
		}else if (CampusLinkAppInternalURLS.SUBSCRIBABLE_CALENDAR.matches(campusLink)) {
			// A calendar link without a readable id in its parameters produces no page.
			Integer calendarId = campusLink.getIdFromLinkParams();
			if (calendarId != null) {
				page = new SchoolCalendarDetailsSubPage(mainView, calendarId);
			}
			
		}else if (CampusLinkAppInternalURLS.ACADEMIC_CALENDARS_LIST.matches(campusLink)) {
			if (controller.actionIsPromptForLoginIfNecessary()) {return null;}
			page = new SchoolCalendarsListSubPage(mainView, 5, 1);
			
		}else if (CampusLinkAppInternalURLS.USER_ORIENTATION_CALENDAR_LIST.matches(campusLink)) {
			if (controller.actionIsPromptForLoginIfNecessary()) {return null;}
			page = new SchoolCalendarsListSubPage(mainView, 6, 2);
			
		}else if (CampusLinkAppInternalURLS.CAMPUS_SECURITY.matches(campusLink)) {
			page = controller.createSecurityPage();
			
		}else if (CampusLinkAppInternalURLS.TIMETABLE.matches(campusLink)) {
			if (controller.actionIsPromptForLoginIfNecessary()) {return null;}
			page = new ScheduleSubPage(mainView);
			
		}else if (CampusLinkAppInternalURLS.COURSE_MATERIAL_LIST.matches(campusLink)) {
			if (controller.actionIsPromptForLoginIfNecessary()) {return null;}
			page = new SchoolCourseListForMaterialSubPage(mainView);
			
		}else if (CampusLinkAppInternalURLS.CAMPUS_LINK_LIST.matches(campusLink)) {
			// An empty id list leaves page null; a list page filtered by zero ids would be
			// meaningless.
			List<Integer> ids = campusLink.getIdListFromLinkParams();
			if (!ids.isEmpty()) {
				page = new CampusLinksSubPage(mainView, ids);
			}
			
		}else if (CampusLinkAppInternalURLS.CAMPUS_SERVICE.matches(campusLink)) {
			Integer id = campusLink.getIdFromLinkParams();
			if (id != null) {
				page = new CampusServiceSubPage(mainView, id);
			}
			
		}else if (CampusLinkAppInternalURLS.CAMPUS_SERVICE_LIST.matches(campusLink)) {
			// Category ids take precedence over excluded-style x-category ids; when both are empty
			// the services page is opened unfiltered, so this branch never returns null.
			List<Integer> categoryIds = campusLink.getCategoryIdListFromLinkParams();
			if (!categoryIds.isEmpty()) {
				page = new CampusServicesSubPage(mainView, categoryIds, null);
			}else {
				List<Integer> xCategoryIds = campusLink.getXCategoryIdListFromLinkParams();
				if (!xCategoryIds.isEmpty()) {
					page = new CampusServicesSubPage(mainView, null, xCategoryIds);
				}else {
					page = new CampusServicesSubPage(mainView, null, null);
				}
			}
			
		}else if (CampusLinkAppInternalURLS.STORE.matches(campusLink)) {
			Integer storeId = campusLink.getIdFromLinkParams();
			if (storeId != null) {
				page = new StoreHomeSubPage(mainView, storeId);
			}
			
		}else if (CampusLinkAppInternalURLS.STORE_LIST.matches(campusLink)) {
			List<Integer> categoryIds = campusLink.getCategoryIdListFromLinkParams();
			if (!categoryIds.isEmpty()) {
				page = new StoreListSubPage(mainView, categoryIds);
			}else {
				// When category ids are empty, a page is built only if the link also carries no
				// ids. For example, a STORE_LIST link with ids but no categories leaves page null,
				// and nothing opens.
				List<Integer> storeIds = campusLink.getIdListFromLinkParams();
				if (storeIds.isEmpty()) {
					page = new StoreListSubPage(mainView, 0);
				}
			}
			
		}else if (CampusLinkAppInternalURLS.CAMPUS_POI_LIST.matches(campusLink)) {
			// Locations, dining, tours, advisors, events, deals and campaigns branches have no
			// login gate.
			page = new LocationsHomeSubPage(mainView);
		}else if (CampusLinkAppInternalURLS.CAMPUS_POI_LIST_DINING.matches(campusLink)) {
			page = new DiningHomeSubPage(mainView);
			
		}else if (CampusLinkAppInternalURLS.CAMPUS_TOUR_LIST.matches(campusLink)) {
			page = new CampusToursSubPage(mainView);
			
		}else if (CampusLinkAppInternalURLS.SCHOOL_CAMPAIGN.matches(campusLink)) {
			if (controller.actionIsPromptForLoginIfNecessary()) {return null;}
			
			Integer campaignId = campusLink.getIdFromLinkParams();
			if (campaignId != null) {
				page = new SchoolCampaignDetailsSubPage(mainView, campaignId);
			}
			
		}else if (CampusLinkAppInternalURLS.CAMPUS_SECURITY_SERVICE.matches(campusLink)) {
			// Same security page as the CAMPUS_SECURITY branch, reached from a second internal
			// URL.
			page = controller.createSecurityPage();
			
		}else if (CampusLinkAppInternalURLS.PROVIDE_FEEDBACK.matches(campusLink)) {
			// Feedback runs as an immediate action; page stays null, so openCampusLink opens
			// nothing afterwards.
			REController.actionFeedBackSuggestion(controller.getMainActivity());
			
		}else if (CampusLinkAppInternalURLS.ADVISORS_LIST.matches(campusLink)) {
			page = new AdvisorsSubPage(mainView);
			
		}else if (CampusLinkAppInternalURLS.INTEGRATION_CONFIG.matches(campusLink)) {
			Integer intAccountId = campusLink.getIdFromLinkParams();
			// The id is checked before the login gate, so a link without an id never triggers a
			// login prompt; both must pass before the account lookup.
			if (intAccountId != null && !controller.actionIsPromptForLoginIfNecessary()) {
				// The page is built only if the account with this id exists and carries
				// integration data; otherwise the result is null.
				AcademicAccountInfo intAccountInfo = controller.getAcademicAccountManager().getAcademicAccountInfoWithId(intAccountId);
				if (intAccountInfo != null) {
					IntegrationData integrationData = intAccountInfo.getIntegrationData();
					if (integrationData != null) {
						page = new IntegrationConfigSubPage(mainView, intAccountInfo, integrationData);
					}
				}
			}
			
		}else if (CampusLinkAppInternalURLS.CAMERA_QR.matches(campusLink)) {
			if (controller.actionIsPromptForLoginIfNecessary()) {return null;}
			page = new QRScanningSubPage(mainView);
		
		}else if (CampusLinkAppInternalURLS.ORIENTATION.matches(campusLink)) {
			// Unlike USER_ORIENTATION_CALENDAR_LIST, this branch has no login gate and passes
			// different constructor arguments to the same list page.
			page = new SchoolCalendarsListSubPage(mainView, 6, 1);
			
		}else if (CampusLinkAppInternalURLS.EVENTS.matches(campusLink)) {
			page = new EventsSubPage(mainView);
			
		}else if (CampusLinkAppInternalURLS.LINKS.matches(campusLink)) {
			// Opens the full, searchable list with no id filter.
			page = new CampusLinksSubPage(mainView);
			
		}else if (CampusLinkAppInternalURLS.DEALS.matches(campusLink)) {
			page = new CampusDealsListSubPage(mainView);
			
		}else if (CampusLinkAppInternalURLS.JOBS.matches(campusLink)) {
			if (controller.actionIsPromptForLoginIfNecessary()) {return null;}
			page = new JobListingSubPage(mainView);
			
		}else if (CampusLinkAppInternalURLS.CAMPAIGNS.matches(campusLink)) {
			page = new SchoolCampaignsSubPage(mainView);
			
		}else if (CampusLinkAppInternalURLS.ACTIVITIES.matches(campusLink)) {
			if (controller.actionIsPromptForLoginIfNecessary()) {return null;}
			page = new MyActivitiesSubPage(mainView);
			
		}else if (CampusLinkAppInternalURLS.COURSES.matches(campusLink)) {
			if (controller.actionIsPromptForLoginIfNecessary()) {return null;}
			page = new MyCoursesSubPage(mainView);
			
		}else if (CampusLinkAppInternalURLS.FINANCES.matches(campusLink)) {
			if (controller.actionIsPromptForLoginIfNecessary()) {return null;}
			page = new MyFinancesSubPage(mainView);
			
		}else if (CampusLinkAppInternalURLS.FRIENDS.matches(campusLink)) {
			if (controller.actionIsPromptForLoginIfNecessary()) {return null;}
			page = new MyFriendsSubPage(mainView);
			
		}else if (CampusLinkAppInternalURLS.GRADES.matches(campusLink)) {
			if (controller.actionIsPromptForLoginIfNecessary()) {return null;}
			page = new MyGradesSubPage(mainView);
			
		}else if (CampusLinkAppInternalURLS.GROUPS.matches(campusLink)) {
			if (controller.actionIsPromptForLoginIfNecessary()) {return null;}
			page = new MyGroupsSubPage(mainView);
			
		}else if (CampusLinkAppInternalURLS.POSTS.matches(campusLink)) {
			if (controller.actionIsPromptForLoginIfNecessary()) {return null;}
			page = new MyFeedPostsSubPage(mainView);
			
		}else if (CampusLinkAppInternalURLS.UPCOMING_EVENTS.matches(campusLink)) {
			if (controller.actionIsPromptForLoginIfNecessary()) {return null;}
			page = new MyUpcomingEventsSubPage(mainView);
			
		}else if (CampusLinkAppInternalURLS.INT_WEB_DIRECTORY.matches(campusLink)) {
			// The extra data is converted to web app request parameters; when the conversion gives
			// null, no page is opened. There is no login gate here.
			RequestCycleI rcData = HTML5WebAppIntegrationSubPage.integrationConfigDataToWebAppParams(controller.getAcademicAccountManager().getIntegrationConfigDataForExtraDataType(2));
			if (rcData != null) {
				page = new HTML5WebAppIntegrationSubPage(mainView, rcData);
			}
			
		}else if (CampusLinkAppInternalURLS.INT_NATIVE_ENROLLMENT.matches(campusLink)) {
			if (controller.actionIsPromptForLoginIfNecessary()) {return null;}
			page = new EnrollmentSubPage(mainView);
			
		}
		
		return page;
	}
	
	/**
	 * Shared failure feedback for external-app launches: a short toast, no dialog.
	 */
	private static void displayAppLaunchFailedMessage(@NonNull Activity mainActivity) {
		AndroidUtils.showShortToastMessage(mainActivity, R.string.error_message_could_not_open_external_app);
	}
	
	/**
	 * Routes a link by checking its type in a fixed order: browser-flagged HTTP, the bookstore
	 * internal URL, external app, external web app, then the page factory. The bookstore check
	 * must stay ahead of the final else, which would otherwise send that link to the generic
	 * internal factory. HTTP links with open_in_browser false fall through to the factory and get
	 * a details page. A null link does nothing.
	 */
	public static void openCampusLink(@NonNull final MainView mainView, @Nullable CampusLink campusLink) {
		if (campusLink == null) {return;}
		
		if (CampusLinkType.TYPE_HTTP.isType(campusLink.link_type) && campusLink.open_in_browser) {
			String url = campusLink.getWebLinkUrl();
			// A browser link with a null or empty URL is silently ignored.
			if (Utils.isStringNullOrEmpty(url)) {return;}
			// Any failure opening the URL is only printed; the user gets no message.
			try {
				mainView.getController().openUrlWithSystemDefault(url);
			}catch(Throwable t) {
				t.printStackTrace();
			}
			
		}else if (CampusLinkType.TYPE_APP_INTERNAL.isType(campusLink.link_type) && CampusLinkAppInternalURLS.INT_FOLLET_BOOKSTORE.matches(campusLink)) {
			FollettBookStoreWebSubPage.attemptOpenFolletBookStore(mainView, campusLink);
			
		}else if (CampusLinkType.TYPE_APP_EXTERNAL.isType(campusLink.link_type)) {
			openExternalAppLink(mainView, campusLink);
			
		}else if (CampusLinkType.TYPE_EXTERNAL_WEB_APP.isType(campusLink.link_type)) {
			// External web apps require login; when a prompt is needed, nothing opens.
			if (mainView.getController().actionIsPromptForLoginIfNecessary()) {return;}
			
			ExternalWebAppSubPage page = new ExternalWebAppSubPage(mainView, campusLink);
			page.setTitleString(campusLink.name);
			mainView.openPage(page);
			
		}else {
			// All remaining types go through the factory, which may return null, for example on a
			// login prompt or a missing id.
			AbstractPage page = createPageForCampusLink(mainView, campusLink);
			if (page != null) {
				mainView.openPage(page);
			}
		}
	}

	/**
	 * Reads a pair from the link: the first value is used as an Android package name and the
	 * second as an optional web fallback URL. A missing pair or a blank package name shows the
	 * failure toast at once.
	 */
	private static void openExternalAppLink(@NonNull final MainView mainView, @NonNull CampusLink campusLink) {
		final Activity activity = mainView.getController().getMainActivity();

		Tuple2NN<String, String> externalAppData = campusLink.getExternalAppData();
		if (externalAppData == null || Utils.isTrimmedStringNullOrEmpty(externalAppData.get1())) {
			displayAppLaunchFailedMessage(activity);
			return;
		}

		// getLaunchIntentForPackage returns null when no launchable app with that package is
		// installed; any exception is printed and also leaves the intent null, so the web fallback
		// can still be tried.
		Intent startIntent = null;
		try {
			PackageManager packageManager = activity.getPackageManager();
			startIntent = packageManager.getLaunchIntentForPackage(externalAppData.get1());
		}catch (Throwable t) {
			t.printStackTrace();
		}
		// A blank fallback is normalized to null so the next method only has to test for null.
		String httpUrl = Utils.isTrimmedStringNullOrEmpty(externalAppData.get2()) ? null : externalAppData.get2();

		openExternalAppLink(mainView, campusLink.name, startIntent, httpUrl);
	}

	/**
	 * Picks one target in priority order: installed app intent, store app-details web link, any
	 * other http or https link. When none applies it shows the failure toast. Otherwise it asks
	 * for confirmation in a dialog whose message names the target, and runs the chosen action only
	 * on the yes option.
	 */
	private static void openExternalAppLink(@NonNull final MainView mainView, @NonNull String appName, @Nullable final Intent startIntent, @Nullable final String httpUrl) {
		final Activity activity = mainView.getController().getMainActivity();

		final Tuple2NN<String, Runnable> runnableAndDesc;
		// The link name is the dialog label when the app itself can be launched.
		if (startIntent != null) {//app link
			runnableAndDesc = new Tuple2NN<>(appName, new Runnable() {
				@Override
				public void run() {
					activity.startActivity(startIntent);
				}
			});
		}else if (httpUrl != null && httpUrl.startsWith("https://play.google.com/store/apps/details?id=")) {//playstore web link
			runnableAndDesc = new Tuple2NN<>("Play Store", new Runnable() {
				@Override
				public void run() {
					mainView.getController().openUrlWithSystemDefault(httpUrl);
				}
			});
		}else if (httpUrl != null && (httpUrl.startsWith("http://") || httpUrl.startsWith("https://"))) {//other weblink
			// Any other http or https URL opens in the system default handler, labeled as the
			// browser; other schemes fall to the failure case.
			runnableAndDesc = new Tuple2NN<>(activity.getString(R.string.app_open_option_browser), new Runnable() {
				@Override
				public void run() {
					mainView.getController().openUrlWithSystemDefault(httpUrl);
				}
			});
		}else {
			runnableAndDesc = null;
		}

		if (runnableAndDesc == null) {
			displayAppLaunchFailedMessage(activity);
			return;
		}

		// The title names this app, which the user is about to leave; the message names the chosen
		// target from the tuple's first value.
		AndroidUtils.showREDialog(new AndroidUtils.REDialogParams(activity)
				.setTitle(activity.getString(R.string.app_open_leave_x_app, REAppConstants.getAppName(activity)))
				.setMessage(activity.getString(R.string.app_open_open_this_page_in_x_app, runnableAndDesc.get1()))
				.setYesOptionText(R.string.app_open_action_open)
				.setNoOptionText(R.string.cancel)
				.setYesActionRunnable(new Runnable() {
					@Override
					public void run() {
						// Exceptions from the launch, such as a missing activity for the intent,
						// are printed and reported with the failure toast instead of crashing.
						try {
							runnableAndDesc.get2().run();
						}catch(Throwable t) {
							t.printStackTrace();
							displayAppLaunchFailedMessage(activity);
						}
					}
				}));
	}

	@Override
	public int getLayoutID() {
		return R.layout.subpage_campus_links;
	}
	@Override
	protected int getTitleStringResId() {
		return R.string.campus_links;
	}
	
	/**
	 * Filtered pages append their id list so that different filters count as distinct pages;
	 * without a filter the inherited ID is used as is.
	 */
	@Override
	public String getPageUniqueID() {
		if (campusLinkIdList == null) {
			return super.getPageUniqueID();
		}else {
			return super.getPageUniqueID() + Utils.objectCollectionToString(campusLinkIdList);
		}
	}
	
	@Override
	@NonNull
	public AppContext getAnalyticsCurrentContext() {
		return AppContext.CAMPUS_LINK_LIST;
	}
	@Override
	protected int getSoftInputMode() {
		// Pan mode moves the window for the keyboard instead of resizing the layout.
		return WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN;
	}
	
	/**
	 * Builds the optional search UI, then the adapter whose queries depend on it, then wires
	 * clicks, keyboard hiding and the school listener, and finally starts the first load.
	 */
	@Override
	public void initComponents(View rootFragmentView) {
		REAListView linksListView = (REAListView) rootFragmentView.findViewById(R.id.subpage_campus_links_list);
		
		//This list mode is by default null ! If it is null, it means we are not in list mode.
		final UITitleSearchInfo<String> uiSearchInfo = campusLinkIdList == null ? new UITitleSearchInfo<String>(controller.getMainActivity(), this, rootFragmentView) {
			@Override
			protected void performSearch(String searchText, Callback<List<String>> callback) {
				// The typed text is not used directly: refreshing the adapter makes refreshQuery
				// read the current search text, and the callback receives null once the refresh
				// ends.
				linksListAdapter.refreshMostRecent(new Runnable() {
					@Override
					public void run() {
						callback.result(null);
					}
				});
			}
			
			@Override
			protected void searchResultListChanged(List<String> resultList) {
				//DO NOTHING
			}
		}
		:null;
		
		// The search button shows only when a search UI was created.
		setSearchButtonVisible(uiSearchInfo != null);
		
		linksListAdapter = new AbstractFeedArrayAdapter<CampusLink>(controller.getMainActivity(), linksListView) {
			@Override
			protected int getObjectId(CampusLink object) {
				// Items are identified by their server id.
				return object.id;
			}
			
			@Override
			protected View getEmptyStateFooterView() {
				// Shown when a query returns nothing, using the no-search-results text even when
				// no search was typed.
				return createFooterView(controller.getMainActivity(), null, controller.getMainActivity().getString(R.string.no_search_results), null, null);
			}

			@Override
			protected View createView(int position, CampusLink item, ViewGroup parent, View convertView) {
				CampusLink campusLink = getItem(position);
				
				// An icon is loaded only for a non-empty image URL; otherwise the row has no icon.
				AndroidImageLoaderUtils.RELoadableImage iconImageToLoad = Utils.isStringNullOrEmpty(campusLink.img_url) ? null : new AndroidImageLoaderUtils.RELoadableImage(campusLink.img_url);
				SimpleListElementDisplay.SLEDParams.Builder params = new SimpleListElementDisplay.SLEDParams.Builder()
						.setIcon(iconImageToLoad)
						.setTitle(campusLink.name)
						.setShortDescription(campusLink.getWebLinkUrl())
						.setLongDescription(campusLink.description);
				
				return REListElementDisplay.getViewForListAdapter(controller, convertView, parent, params);
			}
			
			@Override
			protected int getListRefreshMostRecentItemCount() {
				//This list mode is by default null ! If it is null, it means we are not in list mode.
				return campusLinkIdList == null ? super.getListRefreshMostRecentItemCount() : Integer.MAX_VALUE;
			}
	
			@Override
			protected void refreshQuery(final int start, final int end, final Runnable preRunnable, final Runnable postRunnable) {
				// Without a search UI the query uses an empty search string.
				String searchStr = uiSearchInfo == null ? "" : uiSearchInfo.getCurrentSearchText();
				
				//This list mode is by default null ! If it is null, it means we are not in list mode.
				if (campusLinkIdList == null) {
					controller.getWebserviceAPISubController().getCampusLinks(start, end, null, searchStr, new GetRequestCallBack<ResourcesListResource<CampusLink>>() {
						@Override protected void requestResult(ResourcesListResource<CampusLink> result) {queryResult(start, end, preRunnable, postRunnable, result);}});
				}else {
					controller.getWebserviceAPISubController().getCampusLinks(start, end, campusLinkIdList, searchStr, new GetRequestCallBack<ResourcesListResource<CampusLink>>() {
						@Override protected void requestResult(ResourcesListResource<CampusLink> result) {queryResult(start, end, preRunnable, postRunnable, result);}});
				}
			}
		};
		
		linksListView.setAdapter(linksListAdapter);
		// Taps are tracked as a row-selection action; the callback receives the id of the opened
		// link.
		linksListView.setOnItemClickListener(new REAOnItemClickListener(AppAction.ROW_SELECTION) {
			@Override
			protected void onItemClickImpl(AdapterView<?> parent, View view, int position, long id, REAUIActionListenerCallback callback) {
				CampusLink campusLink = linksListAdapter.getItem(position);
				// A position with no item is ignored.
				if (campusLink == null) {return;}
				
				openCampusLink(mainView, campusLink);
				callback.onUIActionCompleted(campusLink.id);
			}
		});
		// Scrolling the list hides the keyboard opened from the search field.
		if (uiSearchInfo != null) {linksListView.addOnScrollListenerHidingSoftKeyboard(uiSearchInfo.getSearchEditText());}
		
		// A school change reloads the list, since campus links depend on the school.
		addModelListener(new REModelAdapter() {
			@Override public void schoolChanged() {refreshUI();}
		});
		
		// Starts the first load; it is skipped when no school is set yet.
		refreshUI();
	}
	
	@Override
	public void refreshUI() {
		// Without a school there is nothing to query; the schoolChanged listener triggers the load
		// later.
		if (controller.getModel().getSchoolInfo().getSchool() == null) {return;}
		
		linksListAdapter.refreshMostRecent();
	}
}

/*
 * Shows a paged list of campus links and routes a tapped link to the right destination.
 * initComponents builds a paged adapter whose loadPage asks the webservice sub-controller for a
 * slice of links, either all of them or only the ids this page was built with. A tap goes to the
 * static openLink, which dispatches on the link type. Depending on that type it opens a browser
 * URL, the bookstore page, an integration page, an external app behind a confirmation dialog, or
 * an in-app page built by pageForLink or pageForAppInternalLink. The integration path looks up
 * extra data across every academic account manager and picks a page from its numeric type. Visitor
 * access checks run through most branches, and a true result yields no page.
 */
package com.jalladex.view.bookstore;

import app.ui.WhiteLabelConfig;
import app.chat.AppController;
import app.chat.AttendanceScanner.ScanType;
import app.core.model.listener.ModelListener;
import app.imaging.ViewUtils;
import app.imaging.ViewUtils.DialogBuilder;
import app.imaging.ImageLoader.ImageSource;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.dub.app.ou.R;
import com.jalladex.androidutils.view.listeners.ClickCallback;
import com.jalladex.androidutils.view.uicomponents.listview.ListViewUtils;
import com.jalladex.androidutils.view.uicomponents.recyclerview.REPullRecyclerView;
import com.jalladex.androidutils.view.uicomponents.recyclerview.adapters.ItemBinder;
import com.jalladex.androidutils.view.uicomponents.recyclerview.adapters.paging.PageCallback;
import com.jalladex.controller.service.analytics.AnalyticsContext;
import com.jalladex.controller.service.integration.IntegrationManager;
import com.jalladex.studentlifemobileapi.resource.CampusLink;
import com.jalladex.studentlifemobileapi.resource.CampusLink.CampusLinkAppInternalURLS;
import com.jalladex.studentlifemobileapi.resource.CampusLink.CampusLinkType;
import com.jalladex.studentlifemobileapi.resource.IntegrationData;
import com.jalladex.studentlifemobileapi.resource.ResourcesListResource;
import com.jalladex.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.jalladex.studentlifemobileapi.resource.subresource.IntegrationExtraData;
import com.jalladex.studentlifemobileapi.resource.subresource.RequestCycleI;
import com.jalladex.utils.GeneralUtils;
import com.jalladex.utils.tuple.Pair;
import com.jalladex.view.MainViewController;
import com.jalladex.view.page.enrollment.EnrollmentPage;
import com.jalladex.view.page.BasePage;
import com.jalladex.view.page.SubPage;
import com.jalladex.view.pages.academics.TimetablePage;
import com.jalladex.view.pages.academics.catalog.calendars.CalendarListPage;
import com.jalladex.view.pages.academics.catalog.calendars.SubscribableCalendarPage;
import com.jalladex.view.schoolcourse.CourseMaterialsPage;
import com.jalladex.view.schoolcourse.ExamTimesPage;
import com.jalladex.view.schoolcourse.search.CoursesPage;
import com.jalladex.view.pages.activities.ActivitiesPage;
import com.jalladex.view.pages.activities.QrScannerPage;
import com.jalladex.view.pages.campaigns.CampaignsPage;
import com.jalladex.view.pages.campaigns.SchoolCampaignPage;
import com.jalladex.view.campusmap.DiningPoiListPage;
import com.jalladex.view.campusmap.PoiFilter;
import com.jalladex.view.campusmap.PoiListPage;
import com.jalladex.view.pages.campusservices.AdvisorsPage;
import com.jalladex.view.pages.campusservices.CampusServiceListPage;
import com.jalladex.view.pages.campusservices.CampusServicePage;
import com.jalladex.view.pages.campusservices.StoreListPage;
import com.jalladex.view.pages.community.channels.CommunityChannelPage;
import com.jalladex.view.social.MyFeedPostsPage;
import com.jalladex.view.events.EventsPage;
import com.jalladex.view.events.UpcomingEventsPage;
import com.jalladex.view.form.FormResponsePage;
import com.jalladex.view.pages.healthpass.HealthPassPage;
import com.jalladex.view.integration.CampusLinkParser;
import com.jalladex.view.page.web.FollettBookstoreSubPage;
import com.jalladex.view.pages.jobs.JobsPage;
import com.jalladex.view.profile.FinancesPage;
import com.jalladex.view.profile.FriendsPage;
import com.jalladex.view.profile.GradesPage;
import com.jalladex.view.profile.GroupsPage;
import com.jalladex.view.pages.resources.ResourcePage;
import com.jalladex.view.store.DealsPage;
import com.jalladex.view.store.StoreItemPage;
import com.jalladex.view.pages.tours.CampusTourPage;
import com.jalladex.view.uicomponents.PagedUIBListAdapter;
import com.jalladex.view.uicomponents.uiblock.AbstractUIBParams;
import com.jalladex.view.uicomponents.uiblock.UIBImageRowItem;

import java.util.List;

/**
 * A sub-page listing campus links; its constructors are private, so in this class instances are
 * only created by pageForAppInternalLink for the LINKS and CAMPUS_LINK_LIST internal links.
 */
public class CampusLinksPage extends SubPage{
	
	/**
	 * Null means every campus link is listed; a non-null list restricts loading to those link ids,
	 * lifts the item cap and is appended to the page's unique id.
	 */
	private final List<Integer> link_ids;
	
	/**
	 * Created in initComponents; refreshUI dereferences it, so refreshUI must not run before
	 * initComponents.
	 */
	private PagedUIBListAdapter<CampusLink> listComponent;
	
	private CampusLinksPage(MainViewController mainView) {
		this(mainView, null);
	}
	private CampusLinksPage(MainViewController mainView, List<Integer> link_ids) {
		super(mainView);
		this.link_ids = link_ids;
	}
	
	@Override
	public int getLayoutID() {
		return R.layout.subpage_campus_links;
	}

	@Override
	protected int getTitleStringResId() {
		return R.string.campus_links;
	}

	@Override
	protected int getSoftInputMode() {
		return WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN;
	}
	
	@Override
	public void initComponents(View v) {
		final REPullRecyclerView list = (REPullRecyclerView)v.findViewById(R.id.subpage_campus_links_list);
		// The adapter maps each CampusLink to an image-row item, keyed by the link id so rows stay
		// identifiable across reloads, and pulls its data page by page through loadPage.
		listComponent = new PagedUIBListAdapter<CampusLink>(controller.getMainActivity(), list, UIBImageRowItem.Params.class) {
			@Override
			protected int getItemId(@NonNull CampusLink link) {
				return link.id;
			}
			@NonNull
			@Override
			protected AbstractUIBParams createParams(@NonNull CampusLink link) {
				final String img_url = link.img_url;
				// A link without an image URL gets an empty image source rather than a null one.
				return new UIBImageRowItem.Params(controller.getMainActivity())
						.setImage(new ImageSource(img_url == null ? "" : img_url))
						.setTitle(link.name)
						.setDescription(link.description);
			}
			@Override
			protected void loadPage(int start, int end, @NonNull PageCallback<CampusLink> callback) {
				// Both branches issue the same paged request and only differ in whether the id
				// filter is passed; the result is handed to the adapter callback unchanged.
				if (link_ids == null) {
					// The adapter's range is converted to an offset and a count: start 1 and end
					// 20 become offset 0 and count 20, start 21 and end 40 become offset 20 and
					// count 20.
					controller.getWebserviceAPISubController().loadPage(start - 1, end - start + 1, null, new GetRequestCallBack<ResourcesListResource<CampusLink>>() {
						@Override
						protected void requestResult(ResourcesListResource<CampusLink> result) {
							callback.onResult(result);
						}
					});
				} else {
					controller.getWebserviceAPISubController().loadPage(start - 1, end - start + 1, link_ids, new GetRequestCallBack<ResourcesListResource<CampusLink>>() {
						@Override
						protected void requestResult(ResourcesListResource<CampusLink> result) {
							callback.onResult(result);
						}
					});
				}
			}
			@Override
			protected View createEmptyView() {
				// Shown when a load returns no links, using the no-search-results message.
				return ListViewUtils.createEmptyView(controller.getMainActivity(), null, controller.getMainActivity().getString(R.string.no_search_results), null, null);
			}
			@Override
			protected int getMaxItems() {
				// An explicit id list is shown in full, with Integer.MAX_VALUE as the cap, while
				// the unfiltered list keeps the adapter's default limit.
				return link_ids == null ? super.getMaxItems() : Integer.MAX_VALUE;
			}
		};
		list.setAdapter(listComponent);
		// On a tap the row's params lead back to the associated CampusLink. The link is opened
		// through openLink, and the click callback is completed with the link id; params without a
		// link end the call without completing it.
		listComponent.setItemBinder(new ItemBinder<AbstractUIBParams>() {
			@Override
			public void bind(@Nullable AbstractUIBParams itemParams, @NonNull ClickCallback clickCallback) {
				final CampusLink link = (CampusLink) AbstractUIBParams.getAssociatedObject(itemParams);
				if (link == null) { return; }
				openLink(mainView, link);
				clickCallback.completeWithExtra(link.id);
			}
		});
		// Reloads the list whenever the model changes, so a list skipped earlier by refreshUI for
		// lack of school info loads once the school becomes available.
		addModelListener(new ModelListener() {
			@Override
			public void onModelChanged() {
				refreshUI();
			}
		});
		refreshUI();
	}
	
	@Override
	public void refreshUI() {
		// Nothing is loaded until the model holds a school; the model listener retries on the next
		// change.
		if (controller.getModel().getSchoolInfo().getSchool() == null) { return; }
		listComponent.reload();
	}
	
	
	@NonNull
	@Override
	public AnalyticsContext getAnalyticsCurrentContext() {
		return AnalyticsContext.CAMPUS_LINK_LIST;
	}
	
	@Override
	public String getPageUniqueID() {
		// Appending the joined ids gives filtered pages with different id lists distinct ids,
		// apart from each other and from the unfiltered list.
		return link_ids == null ? super.getPageUniqueID() : super.getPageUniqueID() + GeneralUtils.join(link_ids);
	}
	
	
	/************************************************************************************
	 ************************************* STATIC ***************************************
	 ************************************************************************************/
	
	@Nullable
	private static IntegrationExtraData findExtraData(@NonNull final AppController controller, @Nullable final Integer extraID) {
		// With no id to look for, the lookup is skipped and null is returned.
		if (extraID == null) { return null; }
		// Scans every academic account manager in list order and returns the first extra-data
		// entry whose id equals extraID. Null managers and managers without integration data are
		// skipped, and null is returned when nothing matches.
		for (final IntegrationManager manager: controller.getAcademicAccountManager().getAcademicAccountInfoList()) {
			if (manager == null) { continue; }
			final IntegrationData data = manager.getIntegrationData();
			if (data == null) { continue; }
			
			for (final IntegrationExtraData extraData: data.extra_data) {
				if (extraData.id == extraID.intValue()) {
					return extraData;
				}
			}
		}
		
		return null;
	}
	
	@Nullable
	private static BasePage pageFromController(@NonNull MainViewController mainController, @NonNull AppController controller) {
		// Parses the integration config stored for extra-data type 2 and turns it into a page
		// through the same checks as any other parsed request cycle; used by INT_WEB_DIRECTORY
		// links and by extra-data type 2 in openIntegrationLink.
		final RequestCycleI requestCycle = CampusLinkParser.parseLink(controller.getAcademicAccountManager().getIntegrationConfigDataForExtraDataType(2));
		return pageForRequestCycle(mainController, requestCycle);
	}
	
	/**
	 * The parameter is the CampusLink itself. App-internal links go through
	 * pageForAppInternalLink, HTTP and app-store types open in a CampusLinkSubPage, and every
	 * other type yields null so openLink shows nothing.
	 */
	private static BasePage pageForLink(MainViewController mainController, @NonNull CampusLink requestCycle) {
		final BasePage page;
		
		if (CampusLinkType.TYPE_APP_INTERNAL.isType(requestCycle.link_type)) {
			page = pageForAppInternalLink(mainController, requestCycle);
		} else if (CampusLinkType.isType(requestCycle.link_type, CampusLinkType.TYPE_HTTP, CampusLinkType.TYPE_AND_APP, CampusLinkType.TYPE_IOS_APP)) {
			page = new CampusLinkSubPage(mainController, requestCycle);
		} else {
			page = null;
		}
		
		if (page != null) {
			// Any page built here carries the link's name as its title.
			page.setTitleString(requestCycle.name);
		}
		
		return page;
	}
	
	@Nullable
	private static BasePage pageForExtraData(@NonNull MainViewController mainController, @Nullable IntegrationExtraData extraData) {
		if (extraData == null) { return null; }
		// The extra data's config string is parsed into a request cycle and then goes through the
		// same cookie and visitor checks as the other parsed links.
		final RequestCycleI requestCycle = CampusLinkParser.parseLink(extraData.config_data);
		return pageForRequestCycle(mainController, requestCycle);
	}
	
	@Nullable
	private static BasePage pageForRequestCycle(@NonNull MainViewController mainController, RequestCycleI requestCycle) {
		if (requestCycle == null) { return null; }
		// A parse failure gives null, and so does a link that needs a user session cookie when
		// checkVisitorAccess reports true; otherwise the parsed cycle is wrapped in a
		// CampusLinkParser page.
		if (requestCycle.hasUserSessionCookieRequirement() && mainController.getController().checkVisitorAccess()) { return null; }
		return new CampusLinkParser(mainController, requestCycle);
	}
	
	/** Toont de foutmelding wanneer de externe app niet geopend kan worden */
	private static void showCouldNotOpenError(@NonNull Activity activity) {
		ViewUtils.showShortToastResAsync(activity, R.string.error_message_could_not_open_external_app);
	}
	
	/** Voor interne links, links naar externe sources openen andere flows
	 *  PRE: type check moet aparte gebeuren, dit doet niet de type check : dit gaat enkel voor interne links
	 */
	@Nullable
	private static BasePage pageForAppInternalLink(MainViewController mainController, @NonNull CampusLink requestCycle) {
		// Each branch below leaves page null when it refuses, and every early return happens
		// before page is assigned, so a refused or unknown link returns null and openLink shows
		// nothing.
		final  AppController controller = mainController.getController();
		BasePage page =null;
		if(CampusLinkAppInternalURLS.SEARCH_COURSES.matches(requestCycle)) {
			if (!controller.checkVisitorAccess()) { 	page = new CoursesPage(mainController); }
		}else if(CampusLinkAppInternalURLS.SEARCH_EXAMS.matches(requestCycle)) {if (!controller.checkVisitorAccess()) { 	page = new ExamTimesPage(mainController); }
		}else if(CampusLinkAppInternalURLS.SUBSCRIBABLE_CALENDAR.matches(requestCycle)) {
			// Like the other id-based branches, this one builds a page only when the link
			// parameters contain a numeric id.
			final Integer id = requestCycle.getIdFromLinkParams();
			if (id != null) { page = new SubscribableCalendarPage(mainController, id.intValue()); }

		}else if(CampusLinkAppInternalURLS.ACADEMIC_CALENDARS_LIST.matches(requestCycle)) { if (!controller.checkVisitorAccess()) {   page = new CalendarListPage(mainController, 5, 1); }
		}else if(CampusLinkAppInternalURLS.USER_ORIENTATION_CALENDAR_LIST.matches(requestCycle)) { if (!controller.checkVisitorAccess()) {   page = new CalendarListPage(mainController, 6, 2); }
		}else if(CampusLinkAppInternalURLS.CAMPUS_SECURITY.matches(requestCycle)) { page =controller.createCampusGuidePage();
		}else if(CampusLinkAppInternalURLS.TIMETABLE.matches(requestCycle)) {
			if (controller.checkVisitorAccess()) {  return page; }
			page = new TimetablePage(mainController);
		}else if(CampusLinkAppInternalURLS.COURSE_MATERIAL_LIST.matches(requestCycle)) {
			if (controller.checkVisitorAccess()) {  return page; }
			page = new CourseMaterialsPage(mainController);
			
		}else if (CampusLinkAppInternalURLS.CAMPUS_LINK_LIST.matches(requestCycle)) {
			// A nested link list carries the ids to show; an empty id list yields no page.
			final List<Integer> linkIds = requestCycle.getIdListFromLinkParams();
			if (linkIds.isEmpty()) { return page; }
			page = new CampusLinksPage(mainController, linkIds);
			
		}else if(CampusLinkAppInternalURLS.CAMPUS_SERVICE.matches(requestCycle)) {
			final Integer id = requestCycle.getIdFromLinkParams();
			if (id == null) { return page; }
			page = new CampusServicePage(mainController, id.intValue());
		}else if(CampusLinkAppInternalURLS.CAMPUS_SERVICE_LIST.matches(requestCycle)) {
			
			// Category ids take priority: with categories [3, 4] only those are shown and no hide
			// list is passed. The hide list (X-category ids) is consulted only when no categories
			// are given, and with neither list the unfiltered service list opens.
			final List<Integer> categoryIds = requestCycle.getCategoryIdListFromLinkParams();
			
			if (categoryIds.isEmpty()) {
				final List<Integer> category_ids_to_hide = requestCycle.getXCategoryIdListFromLinkParams();
				
				if (category_ids_to_hide.isEmpty()) {
					page = new CampusServiceListPage(mainController, null, null);
				} else {
					page = new CampusServiceListPage(mainController, null, category_ids_to_hide);
				}
				
			} else {
				page = new CampusServiceListPage(mainController, categoryIds, null);
			}
			
		}else if(CampusLinkAppInternalURLS.STORE.matches(requestCycle)) {
			Integer id =  requestCycle.getIdFromLinkParams();
			if (id == null) { return page; }
			page = new StoreItemPage(mainController, id.intValue());
		}else if(CampusLinkAppInternalURLS.STORE_LIST.matches(requestCycle)) {
			// A non-empty category list opens a store list for those categories; with neither
			// categories nor ids, StoreListPage is created with 0.
			final List<Integer> categoryIds = requestCycle.getCategoryIdListFromLinkParams();
			
			if (categoryIds.isEmpty()) {
				final List<Integer> linkIds = requestCycle.getIdListFromLinkParams();
				if (linkIds.isEmpty()) {
					page = new StoreListPage(mainController, 0);
				}
			} else {
				page = new StoreListPage(mainController, categoryIds);
			}
			
		}else if(CampusLinkAppInternalURLS.CAMPUS_POI_LIST.matches(requestCycle)) {
			// The POI filter always receives the parsed category ids, even when the list is empty.
			PoiFilter filter = new PoiFilter();
			final List<Integer> categoryIds = requestCycle.getCategoryIdListFromLinkParams();
			filter.setCategoryIds(categoryIds);
			page = new PoiListPage(mainController, filter);
		}else if(CampusLinkAppInternalURLS.CAMPUS_POI_LIST_DINING.matches(requestCycle)) {
			page = new DiningPoiListPage(mainController);
		}else if(CampusLinkAppInternalURLS.CAMPUS_TOUR_LIST.matches(requestCycle)) {
			page = new CampusTourPage(mainController);
		}else if(CampusLinkAppInternalURLS.SCHOOL_CAMPAIGN.matches(requestCycle)) {
			if (controller.checkVisitorAccess()) {  return page; }
			Integer id =  requestCycle.getIdFromLinkParams();
			if (id == null) { return page; }
			page =  new SchoolCampaignPage(mainController, id.intValue());
		}else if(CampusLinkAppInternalURLS.CAMPUS_SECURITY_SERVICE.matches(requestCycle)) { page =controller.createCampusGuidePage();
		}else if(CampusLinkAppInternalURLS.ADVISORS_LIST.matches(requestCycle)) {
			page = new AdvisorsPage(mainController);
			
		}else if(CampusLinkAppInternalURLS.CAMERA_QR.matches(requestCycle)) {
			if (controller.checkVisitorAccess()) {  return page; }
			page = new QrScannerPage(mainController);
		}else if(CampusLinkAppInternalURLS.ORIENTATION.matches(requestCycle)) {
			page = new CalendarListPage(mainController, 6, 1);
		}else if(CampusLinkAppInternalURLS.EVENTS.matches(requestCycle)) {
			page = new EventsPage(mainController);
		}else if(CampusLinkAppInternalURLS.LINKS.matches(requestCycle)) {
			page = new CampusLinksPage(mainController);
		}else if(CampusLinkAppInternalURLS.DEALS.matches(requestCycle)) {
			page = new DealsPage(mainController);
		}else if(CampusLinkAppInternalURLS.JOBS.matches(requestCycle)) {
			if (controller.checkVisitorAccess()) { return page; }
			page = new JobsPage(mainController);
		}else if(CampusLinkAppInternalURLS.CAMPAIGNS.matches(requestCycle)) {
			page = new CampaignsPage(mainController);
		}else if(CampusLinkAppInternalURLS.ACTIVITIES.matches(requestCycle)) {
			if (controller.checkVisitorAccess()) { return page; }
			page = new ActivitiesPage(mainController);
		}else if(CampusLinkAppInternalURLS.COURSES.matches(requestCycle)) {
			if (controller.checkVisitorAccess()) { return page; }
			page = new CoursesPage(mainController);
		}else if(CampusLinkAppInternalURLS.FINANCES.matches(requestCycle)) {
			if (controller.checkVisitorAccess()) { return page; }
			page = new FinancesPage(mainController);
		}else if(CampusLinkAppInternalURLS.FRIENDS.matches(requestCycle)) {
			if (controller.checkVisitorAccess()) { return page; }
			page = new FriendsPage(mainController);
		}else if(CampusLinkAppInternalURLS.GRADES.matches(requestCycle)) {
			if (controller.checkVisitorAccess()) { return page; }
			page = new GradesPage(mainController);
		}else if(CampusLinkAppInternalURLS.GROUPS.matches(requestCycle)) {
			if (controller.checkVisitorAccess()) { return page; }
			page = new GroupsPage(mainController);
		}else if(CampusLinkAppInternalURLS.POSTS.matches(requestCycle)) {
			if (controller.checkVisitorAccess()) { return page; }
			page = new MyFeedPostsPage(mainController);
		}else if(CampusLinkAppInternalURLS.UPCOMING_EVENTS.matches(requestCycle)) {
			if (controller.checkVisitorAccess()) { return page; }
			page = new UpcomingEventsPage(mainController);
		}else if(CampusLinkAppInternalURLS.INT_WEB_DIRECTORY.matches(requestCycle)) {
			// The web directory link reuses the extra-data type 2 config instead of anything
			// carried by the link itself.
			page = pageFromController(mainController, controller);
		}else if(CampusLinkAppInternalURLS.INT_NATIVE_ENROLLMENT.matches(requestCycle)) {
			if (controller.checkVisitorAccess()) { return page; }
			page = new EnrollmentPage(mainController);
		}else if(CampusLinkAppInternalURLS.START_FORM_RESPONSE.matches(requestCycle)) {
			// Form responses are addressed by a string id rather than the numeric id used by other
			// branches; a visitor or a missing id yields no page.
			final String id = requestCycle.getStringIdFromLinkParams();
			if (controller.checkVisitorAccess() || id == null) { return page; }
			page = new FormResponsePage(mainController, id);
		}else if(CampusLinkAppInternalURLS.OPEN_HEALTH_PASS.matches(requestCycle)) {
			if (controller.checkVisitorAccess()) { return page; }
			page = new HealthPassPage(mainController);
		}else if(CampusLinkAppInternalURLS.CHECK_IN_CAMPUS_EVENT.matches(requestCycle)) {
			if (controller.checkVisitorAccess()) { return page; }
			// Check-in links start an attendance scan with the link's verification data instead of
			// building a page, so the method still returns null and openLink shows nothing after
			// the scan starts.
			controller.getAttendanceScanner().startScan(ScanType.CAMPUS_EVENT, requestCycle.getAttendVerificationData());
		}else if(CampusLinkAppInternalURLS.CHECK_IN_USER_EVENT.matches(requestCycle)) {
			if (controller.checkVisitorAccess()) { return page; }
			controller.getAttendanceScanner().startScan(ScanType.USER_EVENT, requestCycle.getAttendVerificationData());
		}else if(CampusLinkAppInternalURLS.CHECK_IN_SERVICE_PROVIDER.matches(requestCycle)) {
			if (controller.checkVisitorAccess()) { return page; }
			controller.getAttendanceScanner().startScan(ScanType.CAMPUS_SERVICE_PROVIDER, requestCycle.getAttendVerificationData());
		}else if(CampusLinkAppInternalURLS.VIEW_COMMUNITY_CHANNEL.matches(requestCycle)) {
			final Integer id = requestCycle.getIdFromLinkParams();
			// Community channels need both a numeric id and a false visitor check.
			if (id != null && !controller.checkVisitorAccess()) { page = new CommunityChannelPage(mainController, id.intValue()); }
		}else if(CampusLinkAppInternalURLS.VIEW_RESOURCE.matches(requestCycle)) {
			final Integer id = requestCycle.getIdFromLinkParams();
			if (id != null) { page = new ResourcePage(mainController, id.intValue()); }
		}
		return page;
	}
	
	/** Opent een campus link volgens zijn type */
	public static void openLink(@NonNull MainViewController mainController, @Nullable CampusLink requestCycle) {
		// A null link is ignored.
		if (requestCycle == null) { return; }
		// HTTP links flagged open_in_browser are checked first, so they never reach pageForLink.
		// An empty web URL ends the call silently, and any failure in openLinkNoCallback is
		// printed and swallowed.
		if (CampusLinkType.TYPE_HTTP.isType(requestCycle.link_type) && requestCycle.open_in_browser) {
			final String url = requestCycle.getWebLinkUrl();
			if (GeneralUtils.isEmpty(url)) { return; }
			
			try {
				mainController.getController().openLinkNoCallback(url);
			} catch (Throwable t) {
				t.printStackTrace();
			}
		} else if (CampusLinkType.TYPE_APP_INTERNAL.isType(requestCycle.link_type) && CampusLinkAppInternalURLS.INT_FOLLET_BOOKSTORE.matches(requestCycle)) {
			FollettBookstoreSubPage.open(mainController, requestCycle);
		} else if (CampusLinkType.TYPE_APP_INTERNAL.isType(requestCycle.link_type) && CampusLinkAppInternalURLS.INTEGRATION.matches(requestCycle)) {
			
			// openIntegration returns false only when no matching extra data is found, and that is
			// the one case that shows the content-no-longer-available toast.
			if (!openIntegration(mainController, requestCycle)) {
				ViewUtils.showShortToastResAsync(mainController.getController().getMainActivity(), R.string.error_message_content_no_longer_available);
			}
			
		} else if (CampusLinkType.TYPE_APP_EXTERNAL.isType(requestCycle.link_type)) {
			openExternal(mainController, requestCycle);
		} else if (CampusLinkType.TYPE_EXTERNAL_WEB_APP.isType(requestCycle.link_type)) {
			// External web apps open only when checkVisitorAccess reports false, and they take the
			// link name as title.
			if (mainController.getController().checkVisitorAccess()) { return; }
			final BasePage page = new ExternalWebAppSubPage(mainController, requestCycle);
			page.setTitleString(requestCycle.name);
			mainController.showPage(page);
		} else {
			// Every remaining type, including app-internal links not caught above, goes through
			// pageForLink; a null result shows nothing.
			final BasePage page = pageForLink(mainController, requestCycle);

			if (page != null) {
				mainController.showPage(page);
			}
		}
	}
	
	private static void openExternal(@NonNull MainViewController mainController, @NonNull CampusLink requestCycle) {
		final Activity activity = mainController.getController().getMainActivity();
		// The pair carries the package name first and a fallback URL second; without a non-blank
		// package name the error toast is shown and nothing else happens.
		final Pair<String, String> externalApp = requestCycle.getExternalAppData();
		
		if (externalApp == null || GeneralUtils.isBlank(externalApp.getFirst())) {
			showCouldNotOpenError(activity);
			return;
		}
		
		Intent intent = null;
		
		try {
			// PackageManager returns null for a package it cannot launch, and any exception is
			// printed; in both cases intent stays null and confirmLeaveApp falls back to the URL.
			intent = activity.getPackageManager().getLaunchIntentForPackage(externalApp.getFirst());
		} catch (Throwable t) {
			t.printStackTrace();
		}
		
		// A blank fallback is turned into null, so confirmLeaveApp only has to test for null.
		final String fallbackUrl = !GeneralUtils.isBlank(externalApp.getSecond()) ? externalApp.getSecond() : null;
		
		confirmLeaveApp(mainController, requestCycle.name, intent, fallbackUrl);
	}
	
	private static boolean openIntegration(@NonNull MainViewController mainController, @NonNull CampusLink requestCycle) {
		// Uses the extra-data id carried by the link; the boolean comes straight from
		// openIntegrationLink.
		return openIntegrationLink(mainController, requestCycle, requestCycle.getIntegrationExtraDataId());
	}
	
	/** Vraagt bevestiging voordat de app verlaten wordt om de externe app of de fallback url te openen */
	private static void confirmLeaveApp(@NonNull MainViewController mainController, @NonNull String linkTitle, @Nullable Intent intent, @Nullable String fallbackUrl) {
		final Activity activity = mainController.getController().getMainActivity();
		
		// The pair holds the label named in the dialog and the action run on confirm. The choice
		// goes in order: installed app with the link title, then a store-details URL under the
		// store label, then any http or https URL under the browser label.
		Pair<String, Runnable> pair = null;
		
		if (intent != null) {
			pair = new Pair<>(linkTitle, new Runnable() { @Override public void run() {
				activity.startActivity(intent);
			} });
		} else if (fallbackUrl != null && fallbackUrl.startsWith("https://play.google.com/store/apps/details?id=")) {
			pair = new Pair<>("Play Store", new Runnable() { @Override public void run() {
				mainController.getController().openLinkNoCallback(fallbackUrl);
			} });
		} else if (fallbackUrl != null && (fallbackUrl.startsWith("http://") || fallbackUrl.startsWith("https://"))) {
			pair = new Pair<>(activity.getString(R.string.app_open_option_browser), new Runnable() { @Override public void run() {
				mainController.getController().openLinkNoCallback(fallbackUrl);
			} });
		}
		
		// With no launch intent and no usable URL, the user gets the could-not-open toast instead
		// of a dialog.
		if (pair == null) {
			showCouldNotOpenError(activity);
			return;
		}
		
		final DialogBuilder dialog = new DialogBuilder(activity);
		// The title names this app's white-label name, and the message names the chosen label, so
		// the user sees both what they leave and where they go.
		dialog.setTitle(activity.getString(R.string.app_open_leave_x_app, WhiteLabelConfig.getAppLabel(activity)));
		dialog.setMessage(activity.getString(R.string.app_open_open_this_page_in_x_app, pair.getFirst()));
		dialog.setYesText(R.string.app_open_action_open);
		dialog.setNoText(R.string.cancel);
		
		// The anonymous Runnable can only capture an effectively final variable, and pair is
		// reassigned above, so a final copy is taken here.
		final Pair<String, Runnable> pairForRun = pair;
		
		dialog.setYesRunnable(new Runnable() { @Override public void run() {
			// A failure while launching, such as an activity that cannot be started, is printed
			// and reported with the could-not-open toast instead of propagating.
			try {
				pairForRun.getSecond().run();
			} catch (Throwable t) {
				t.printStackTrace();
				showCouldNotOpenError(activity);
			}
		} });
		
		ViewUtils.showDialogAsync(dialog); 
	}
	
	public static boolean openIntegrationLink(@NonNull MainViewController mainController, @Nullable CampusLink requestCycle, @Nullable Integer extraID) {
		final AppController controller = mainController.getController();
		
		// Returns true when checkVisitorAccess reports true, so openLink shows no not-available
		// toast in that case; no page is opened.
		if (controller.checkVisitorAccess()) { return true; }
		
		final IntegrationExtraData extraData = findExtraData(controller, extraID);
		
		// False only when no extra data with this id exists in any account manager, which openLink
		// reports as content no longer available.
		if (extraData == null) { return false; }
		
		final BasePage page;
		
		final int extra_data_type = extraData.extra_data_type;
		
		// The numeric extra_data_type picks the destination: types 1 and 2 build specific pages,
		// type 3 opens the bookstore directly, and the HTML5 app type set goes through the config
		// parser. Any other type builds nothing but still returns true.
		if (extra_data_type == 1) {
			page = new EnrollmentPage(mainController);
		} else if (extra_data_type == 2) {
			page = pageFromController(mainController, controller);
		} else if (extra_data_type == 3) {
			// This path returns without a page or title, and requestCycle may be null here when
			// openIntegrationLink is called from outside openLink.
			FollettBookstoreSubPage.open(mainController, requestCycle);
			return true;
		} else if (IntegrationExtraData.EXTRA_DATA_HTML5_APP_TYPES.contains(extra_data_type)) {
			page = pageForExtraData(mainController, extraData);
		} else {
			page = null;
		}
		
		if (page != null) {
			// Without a link, such as a direct call with only an extra id, the title falls back to
			// the extra data's short name.
			final String title = requestCycle == null ? extraData.short_name : requestCycle.name;
			
			// Here the title is applied after showPage, through setTitleComponentText rather than
			// setTitleString.
			mainController.showPage(page);
			page.setTitleComponentText(title);
		}
		
		// Also true when no page could be built for a known extra-data entry, so the caller shows
		// no error in that case.
		return true;
	}
	
}

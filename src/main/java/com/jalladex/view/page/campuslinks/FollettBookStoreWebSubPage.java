/*
 * Lets a signed-in user pick a current course term and then shows that term's bookstore in a web
 * view. attemptOpenFolletBookStore blocks concurrent opens with a static flag, gathers terms and
 * courses on a background task, filters them, and hands the list to the UI thread, which shows
 * either an error toast or a term picker. Each picker choice opens a new page bound to that term's
 * calendar id; once that page's view is added it requests the bookstore resource and POSTs the
 * returned data to the returned URL. Each of the three shown outcomes of an open attempt clears
 * the flag, either at once or 300 ms after the picker appears.
 */
package com.jalladex.view.page.campuslinks;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;

import com.jalladex.R;
import com.jalladex.androidutils.AndroidUtils;
import com.jalladex.controller.REController;
import com.jalladex.controller.service.analytics.AppAction;
import com.jalladex.controller.service.analytics.AppContext;
import com.jalladex.controller.service.schedule.eventinfo.SchoolCourseInfo;
import com.jalladex.studentlifemobileapi.resource.CampusLink;
import com.jalladex.studentlifemobileapi.resource.FollettBookstore;
import com.jalladex.studentlifemobileapi.resource.ResourcesListResource;
import com.jalladex.studentlifemobileapi.resource.SchoolCourse;
import com.jalladex.studentlifemobileapi.resource.UserCalendar;
import com.jalladex.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.jalladex.studentlifemobileapi.resource.request.get.callback.GetRequestCallBackAsyncWrapper;
import com.jalladex.studentlifemobileapi.resource.subresource.SchoolCourseTime;
import com.jalladex.utils.Utils;
import com.jalladex.utils.tuple.Tuple2NN;
import com.jalladex.view.MainView;
import com.jalladex.view.page.schedule.subpage.courses.browse.CoursesListingDisplay;
import com.jalladex.view.uicomponents.uiblock.UIBWebBrowserNavControls;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

public class FollettBookStoreWebSubPage extends AbstractSubPageWithWebView {

	/**
	 * Calendar (term) id sent with the bookstore request in viewAdded; fixed for the life of the
	 * page.
	 */
	private final int calendarId;
	
	private FollettBookStoreWebSubPage(@NonNull MainView _mainView, int _calendarId) {
		super(_mainView);
		
		this.calendarId = _calendarId;
	}
	
	/**
	 * Set once a caller wins the check-and-set below and cleared by the finish runnable; taps in
	 * between return without effect.
	 */
	private static boolean isFolletOpeningInProgress = false;
	
	/**
	 * Returns early if the controller shows a login prompt instead, or if an attempt is already
	 * running. The unsynchronized check is only a cheap early exit; the check-and-set under the
	 * class lock decides which caller proceeds. The wait dialog appears only if the background
	 * task is still running after 300 ms.
	 */
	public static void attemptOpenFolletBookStore(@NonNull MainView _mainView, @Nullable CampusLink _campusLink) {
		REController controller = _mainView.getController();
		if (controller.actionIsPromptForLoginIfNecessary())
			return;
		
		if (isFolletOpeningInProgress)
			return;
		
		synchronized (FollettBookStoreWebSubPage.class) {
			if (isFolletOpeningInProgress)
				return; // checked again while synchronized in case the open action is triggered on multiple threads
			
			isFolletOpeningInProgress = true;
		}
		
		controller.runTaskInBackgroundWithWaitDialog(
				new REController.BGTaskParams()
			.setDelayBeforeDisplayingDialog(300)
			.setTaskRunnable(new Runnable() {
				public void run() {
					// The finish runnable is passed down so whichever step ends the attempt can
					// release the flag.
					attemptOpenFolletBookStoreProcess(controller, _mainView, _campusLink, new Runnable() {
						public void run() { 
							isFolletOpeningInProgress = false;						
						}
					});
				}
			}));
	}

	/**
	 * Runs on the background task and may block on network requests. A null fetch result means a
	 * backend request failed, so the attempt ends quietly. Otherwise the filtered list goes to the
	 * UI thread, which then becomes responsible for calling the finish runnable.
	 */
	private static void attemptOpenFolletBookStoreProcess(@NonNull REController _controller, @NonNull MainView _mainView,@Nullable  CampusLink _campusLink, @NonNull Runnable _processFinishedRunnable) {		
		
		final Tuple2NN<List<UserCalendar>, List<SchoolCourse>> termsAndCourses = fetchTermsAndCourses(_controller);

		if (termsAndCourses == null) {
			_processFinishedRunnable.run();
			return;
		}
		
		final List<UserCalendar> filteredTermsList = getFilteredTerms(termsAndCourses);
		
		_controller.getMainActivity().runOnUiThread(new Runnable() {
			public void run() {
				attemptOpenFolletBookStoreRun(_controller, _mainView, _campusLink, filteredTermsList, _processFinishedRunnable);
			}
		});
	}
	
	@UiThread
	private static void attemptOpenFolletBookStoreRun(@NonNull final REController controller, @NonNull final MainView _mainView,
			@Nullable  CampusLink _campusLink, @NonNull List<UserCalendar> terms, @NonNull Runnable _processFinishedRunnable) {
		// No term survived filtering: show an error toast and release the flag at once.
		if (terms.isEmpty()) {
			AndroidUtils.showShortToastMessage(controller.getMainActivity(), R.string.bookstore_no_terms_error_message);
			_processFinishedRunnable.run();
		}
		else {
			
			
			AndroidUtils.REMultiChoiceDialogParams params = new AndroidUtils.REMultiChoiceDialogParams(controller.getMainActivity(), 2)
			.setTitle(R.string.select_term);
			
			for (final UserCalendar term: terms) {
				// Each row shows the term name, logs the term id with the selection, and opens a
				// page for that term; the anonymous subclass uses the campus link's name as title
				// when one was given, else the superclass's title.
				params.addChoice(AppAction.ROW_SELECTION).setName(term.name).setAnalyticsExtraInt(term.id).setRunnable(new Runnable() {
					public void run() {
						_mainView.openPage(new FollettBookStoreWebSubPage(_mainView, term.id) {
							
							@Override
							protected String getTitleString() {
								if (_campusLink == null)
									return super.getTitleString();
								else
									return _campusLink.name;
							}
							
						});
					}
				});
			}

			AndroidUtils.showMultiChoiceDialog(params);

			controller.getMainView().getPagesContainer().postDelayed(new Runnable() {
				public void run() {
					_processFinishedRunnable.run(); // some delay before allowing other calls to avoid the dialog being displayed twice
				}
			}, 300);
		}
	}
	
	/**
	 * Prefers schedule data already held by the schedule manager; only when it yields no terms at
	 * all does it fall back to the network. Returns null only if the backend path fails.
	 */
	@Nullable
	private static Tuple2NN<List<UserCalendar>, List<SchoolCourse>> fetchTermsAndCourses(@NonNull REController _controller) {
		Tuple2NN<List<UserCalendar>, List<SchoolCourse>> termsAndCourses = fetchTermsAndCoursesLocal(_controller);
		if (termsAndCourses.get1().isEmpty())
			return fetchTermsAndCoursesBackend(_controller);
		else
			return termsAndCourses;
	}
	
	/**
	 * Both requests are started before either is awaited, so they can run in parallel; the calling
	 * thread then blocks on each in turn. If either list result is null the whole fetch returns
	 * null, so a partial answer is never used.
	 */
	@Nullable
	private static Tuple2NN<List<UserCalendar>, List<SchoolCourse>> fetchTermsAndCoursesBackend(@NonNull REController _controller) {

		GetRequestCallBack<ResourcesListResource<UserCalendar>> userCalendarsCallback = new GetRequestCallBackAsyncWrapper<>(
				new GetRequestCallBack<ResourcesListResource<UserCalendar>>());
		GetRequestCallBack<ResourcesListResource<SchoolCourse>> schoolCoursesCallback = new GetRequestCallBackAsyncWrapper<>(
				new GetRequestCallBack<ResourcesListResource<SchoolCourse>>());

		_controller.getWebserviceAPISubController().getAllUserCalendars(userCalendarsCallback);
		_controller.getWebserviceAPISubController().getCurrentUserSchoolCourses(schoolCoursesCallback);

		ResourcesListResource<UserCalendar> userCalendarsResult = userCalendarsCallback.waitAndGetResult().get1();
		ResourcesListResource<SchoolCourse> schoolCourseResult = schoolCoursesCallback.waitAndGetResult().get1();

		if (userCalendarsResult == null || schoolCourseResult == null)
			return null;

		return new Tuple2NN<>(userCalendarsResult.resourcesList, schoolCourseResult.resourcesList);
	}
	
	/**
	 * Derives terms and courses from the local course infos. Terms are de-duplicated by id,
	 * keeping first-seen order; courses are kept as they come, repeats included. A null calendar
	 * or course skips only that half of the entry. Never returns null, though both lists may be
	 * empty.
	 */
	@NonNull
	private static Tuple2NN<List<UserCalendar>, List<SchoolCourse>> fetchTermsAndCoursesLocal(@NonNull REController _controller) {
		List<SchoolCourseInfo> schoolCourses = _controller.getScheduleManager().getAllSchoolCourseInfosRun();
		Set<Integer> termsToHave = new TreeSet<Integer>();
		List<UserCalendar> termsList = new ArrayList<UserCalendar>();
		List<SchoolCourse> coursesList= new ArrayList<SchoolCourse>();
		
		for (SchoolCourseInfo course: schoolCourses) {
			
			UserCalendar term = course.calendar;
			SchoolCourse schoolCourse = course.course;
			
			if (term != null && ! termsToHave.contains(term.id)) {
				termsList.add(term);
				termsToHave.add(term.id);
			}
			
			if (schoolCourse != null)
				coursesList.add(schoolCourse);
		}
		return new Tuple2NN<List<UserCalendar>, List<SchoolCourse>>(termsList, coursesList);
	}
	
	/**
	 * Keeps a term only if it is non-null, is a courses calendar, has not been added yet, is the
	 * calendar_id of at least one course time slot, and has active_until of -1 or not yet passed.
	 * Time is compared in whole seconds: 5,000,999 ms becomes 5,000, so a term with active_until
	 * 5,000 still passes. The returned list is ordered by ascending term start.
	 */
	@NonNull
	private static ArrayList<UserCalendar> getFilteredTerms(Tuple2NN<List<UserCalendar>, List<SchoolCourse>> termsAndCourses) {
		List<UserCalendar> terms = termsAndCourses.get1();
		List<SchoolCourse> courses = termsAndCourses.get2();
		final TreeSet<Integer> allTermIdsCourses = new TreeSet<Integer>();
		for (SchoolCourse course: courses)
			for (SchoolCourseTime time: course.time_info)
				allTermIdsCourses.add(time.calendar_id);

		
		final ArrayList<UserCalendar> filteredTermsList = new ArrayList<UserCalendar>();
		final Set<Integer> addedTermIds = new TreeSet<Integer>();
		final long currentTimestamp = System.currentTimeMillis() / 1000;
		for (UserCalendar term: terms) {
			if (term != null
					&& UserCalendar.isCoursesCalendar(term.type)
					&& !addedTermIds.contains(term.id)
					&& allTermIdsCourses.contains(term.id)
					&& (term.active_until == -1 || term.active_until >= currentTimestamp))
			{
				filteredTermsList.add(term);
				addedTermIds.add(term.id);
				Collections.sort(filteredTermsList, CoursesListingDisplay.USER_CALENDAR_ASCENDING_START_COMPARATOR);
			}
		}

		return filteredTermsList;
	}
	
	/**
	 * Sends postData as the body of an HTTP POST to the URL via WebView.postUrl; WebView calls
	 * belong on the UI thread, which is why viewAdded posts this call there.
	 */
	private void initWithFolletBookStoreData(@NonNull String _url, @NonNull byte[] _postData) {
		
		webView.postUrl(_url, _postData);
		
	}
	
	@Override
	protected int getLayoutID() {
		return R.layout.subpage_webapp;
	}

	@Override
	protected int getTitleStringResId() {
		return R.string.buy_books;
	}

	@Override
	protected int getWebViewResId() {
		return R.id.subpage_webapp_webview;
	}
	
	@Override
	@NonNull
	public  AppContext getAnalyticsCurrentContext() {
		return AppContext.FOLLETT_BOOKSTORE;
	}
	
	@Override
	protected void initComponents(View _view) {
		super.initComponents(_view);
		// The navigation controls are appended after the container's existing children, spanning
		// full width, with the browser button hidden.
		LinearLayout webViewContainer = (LinearLayout) _view.findViewById(R.id.subpage_webapp_webview_container);
		
		UIBWebBrowserNavControls webBrowserNavControls = getBrowserNavControls();
		webBrowserNavControls.setBrowserButtonVisibleRun(false);
		webViewContainer.addView(webBrowserNavControls.getInflatedView(), new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
	}
	
	@Override
	protected void urlLoaded(String _url) {
		super.urlLoaded(_url);
		// Hides the wait view as soon as any URL finishes loading.
		setWaitViewVisible(false);
	}
	
	@Override
	public void viewAdded() {
		super.viewAdded();
		
		// Requests the bookstore resource for this page's term. A null resource closes the page
		// with the HTTP error code; post_data that Utils cannot turn into UTF-8 bytes closes it
		// without one. The load itself is posted to the UI thread from the callback.
		controller.getWebserviceAPISubController().getFollettBookStore(calendarId, new GetRequestCallBack<FollettBookstore>() {
			protected void requestResult(@Nullable final FollettBookstore _resource, int _httpErrorCode, String _errorMessage) {
				if (_resource == null) {
					closeSubPageWithHttpErrorCode(_httpErrorCode);
					return;
				}
				
				final byte[] postData = Utils.getUTF8StringBytes(_resource.post_data);
				
				if (postData == null) {
					closeSubPage();
					return;
				}

				controller.getMainActivity().runOnUiThread(new Runnable() {
					public void run() {
						initWithFolletBookStoreData(_resource.url, postData);
					}
				});
			}
		});
	}
}

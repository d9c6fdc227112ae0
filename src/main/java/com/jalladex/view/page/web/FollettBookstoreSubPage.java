/*
 * Opens a bookstore web page for a term the user picks. open posts a delayed progress task that
 * loads calendars and courses, keeps the course calendars that are still active and used by some
 * course, and shows them in a choice dialog on the UI thread. Picking a term shows a new sub page
 * for that calendar id. When that page is added, it requests the bookstore url and post data and
 * posts the form into its web view. A static opening flag blocks a second run until the flag is
 * released after loading.
 */
package com.jalladex.view.page.web;

import app.chat.AppController;
import app.imaging.ViewUtils;
import app.imaging.ViewUtils.MultiChoiceBuilder;
import app.imaging.ViewUtils.MultiChoiceItem;
import app.imaging.ViewUtils.MultiChoiceStyle;

import com.dub.app.ou.R;
import com.jalladex.controller.service.analytics.AnalyticsContext;
import com.jalladex.controller.service.analytics.AnalyticsEvent2;
import com.jalladex.controller.service.schedule.CalendarService;
import com.jalladex.controller.service.schedule.calendar.queries.filters.BooleanFilter;
import com.jalladex.studentlifemobileapi.SLMAPIWebServiceCaller;
import com.jalladex.studentlifemobileapi.resource.CampusLink;
import com.jalladex.studentlifemobileapi.resource.FollettBookstore;
import com.jalladex.studentlifemobileapi.resource.ResourcesListResource;
import com.jalladex.studentlifemobileapi.resource.SchoolCourse;
import com.jalladex.studentlifemobileapi.resource.UserCalendar;
import com.jalladex.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.jalladex.studentlifemobileapi.resource.subresource.SchoolCourseTime;
import com.jalladex.utils.GeneralUtils;
import com.jalladex.utils.tuple.Pair;
import com.jalladex.view.MainViewController;
import com.jalladex.view.bookstore.WebSubPage;
import com.jalladex.view.uicomponents.uiblock.UIBWebBrowserNavControls;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

public class FollettBookstoreSubPage extends WebSubPage {
	
	//---- opening webview procedure ----
	private        final        int    termId;
	/**
	 * Set by open and cleared by the onDismiss runnable. It is cleared at once when no data or no
	 * terms are found, otherwise 300 ms after the dialog is shown.
	 */
	private        static       boolean opening;
	//-----------------------------------
	
	private FollettBookstoreSubPage(@NonNull final MainViewController controller, final int termId) {
		super(controller);
		this.termId = termId;
	}
	
	
	//----------------------------
	//   Follett Bookstore Open
	//----------------------------
	
	public static void open(@NonNull final MainViewController mainController, @Nullable CampusLink entry) {
		final AppController controller = mainController.getController();
		
		// When checkVisitorAccess returns true, the call ends before the flag is touched.
		if (controller.checkVisitorAccess()) {
			return;
		}
		
		// The unlocked test is a cheap early exit. The locked test repeats it so that two callers
		// racing past the first one still start only one task.
		if (opening) { //do not double the same procedure
			return;
		}
		synchronized (FollettBookstoreSubPage.class) { //do not double the same procedure
			if (opening) {
				return;
			}
			opening = true;
		}
		
		final AppController appController = controller;
		AppController.Builder task = new AppController.Builder();
		// loadAndShowTerms does blocking loads and only moves to the UI thread to show the dialog,
		// so it runs in this posted task after a 300 ms delay.
		task.setDelayMillis(300);
		task.setTask(new Runnable() {
			@Override
			public void run() {
				loadAndShowTerms(appController, mainController, entry, new Runnable() {
					
					@Override
					public void run() {
						opening = false;
					}
				});
			}
		});
		controller.postProgressTask(task);
	}
	
	@Nullable
	private static Pair<List<UserCalendar>, List<SchoolCourse>> loadTermData(@NonNull final AppController controller) {
		Pair<List<UserCalendar>, List<SchoolCourse>> data = fetchTermDataFromService(controller);
		if (data.getFirst().isEmpty()) {
			data = fetchTermDataFromResources(controller);
		}
		return data;
	}

	@NonNull
	private static ArrayList<UserCalendar> filterCourseCalendars(Pair<List<UserCalendar>, List<SchoolCourse>> data) {
		List<UserCalendar> rawCalendars    = data.getFirst();
		List<SchoolCourse> rawCourses     = data.getSecond();
		// Ids of every calendar that some course time points at.
		Set<Integer> calendarIds  = new TreeSet<>();
		for (SchoolCourse course : rawCourses) {
			for (SchoolCourseTime courseTime : course.time_info) {
				calendarIds.add(courseTime.calendar_id);
			}
		}
		final ArrayList<UserCalendar> calendars = new ArrayList<>();
		// Drops repeated calendar ids, keeping the first occurrence.
		final Set<Integer> processedIds = new TreeSet<>();
		// Seconds, the unit active_until is compared in below.
		final long currentTimestamp = System.currentTimeMillis() / 1000;
		for (UserCalendar calendar : rawCalendars) {
			if (calendar == null || !UserCalendar.isCoursesCalendar(calendar.type) || processedIds.contains(calendar.id) || !calendarIds.contains(calendar.id)) {
				continue;
			}
			if (calendar.active_until != -1 && calendar.active_until < currentTimestamp) {
				continue;
			}
			calendars.add(calendar);
			processedIds.add(calendar.id);
			Collections.sort(calendars, UserCalendar.ASCENDING_START_COMPARATOR);
		}
		return calendars;
	}

	@UiThread
	private static void showTermPicker(@NonNull final AppController controller, @NonNull final MainViewController mainController, @Nullable final CampusLink entry,
			@NonNull List<UserCalendar> calendars, @NonNull Runnable onDismiss) {
		// With no terms, the user gets a toast and the opening flag is released at once.
		if (calendars.isEmpty()) {
			ViewUtils.showShortToastResAsync(controller.getMainActivity(), R.string.bookstore_no_terms_error_message);
			onDismiss.run();
			return;
		}

		MultiChoiceBuilder chooseTermDiaBuilder = new MultiChoiceBuilder(controller.getMainActivity(), MultiChoiceStyle.MULTI_CHOICE_DIALOG_STYLE_OVERFLOW_BOTTOM);
		chooseTermDiaBuilder.setTitleRes(R.string.select_term);

		for (final UserCalendar calendar : calendars) {
			MultiChoiceItem item = chooseTermDiaBuilder.addItem(AnalyticsEvent2.ROW_SELECTION);
			item.setText(calendar.name);
			item.setColor(calendar.id);
			item.setAction(new Runnable() {
				@Override
				public void run() {
					// Each row opens its own page for that calendar id. The anonymous subclass
					// uses the campus link's name as the title when one was given, else the
					// default title.
					mainController.showPage(new FollettBookstoreSubPage(mainController, calendar.id) {
						@Override
						protected String getTitleString() {
							return entry == null ? super.getTitleString() : entry.name;
						}
					});
				}
			});
		}

		ViewUtils.showMultiChoice(chooseTermDiaBuilder);

		// onDismiss runs on a 300 ms timer that starts once the dialog is shown, independent of
		// when the user closes the dialog.
		controller.getMainView().getPagesContainer().postDelayed(new Runnable() {
			@Override
			public void run() {
				onDismiss.run();
			}
		}, 300);
	}


	private static void loadAndShowTerms(@NonNull final AppController controller, @NonNull final MainViewController mainController,
			@Nullable final CampusLink entry, @NonNull final Runnable onDismiss) {
		// Runs on the calling thread and may block on web requests; only the dialog step goes to
		// the UI thread.
		final Pair<List<UserCalendar>, List<SchoolCourse>> data = loadTermData(controller);
		if (data == null) {
			onDismiss.run();
			return;
		}
		final List<UserCalendar> calendars = filterCourseCalendars(data);
		controller.getMainActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				showTermPicker(controller, mainController, entry, calendars, onDismiss);
			}
		});
	}


	@Nullable
	private static Pair<List<UserCalendar>, List<SchoolCourse>> fetchTermDataFromResources(@NonNull final AppController controller) {
		// Both requests are sent before either result is awaited, so they are in flight together.
		// If either resource comes back null, the method returns null.
		GetRequestCallBack<ResourcesListResource<UserCalendar>> calendarCb = new GetRequestCallBack<>();
		GetRequestCallBack<ResourcesListResource<SchoolCourse>> coursesCallBack = new GetRequestCallBack<>();
		controller.getWebserviceAPISubController().getAllUserCalendars(calendarCb);
		controller.getWebserviceAPISubController().getCurrentUserSchoolCourses(coursesCallBack);
		final ResourcesListResource<UserCalendar> coursesCalendarsResources = SLMAPIWebServiceCaller.SLMAPIRequestResult.getResource(calendarCb.waitAndGetResult());
		final ResourcesListResource<SchoolCourse> schoolCoursesResources = SLMAPIWebServiceCaller.SLMAPIRequestResult.getResource(coursesCallBack.waitAndGetResult());
		if (coursesCalendarsResources != null && schoolCoursesResources != null) {
			return new Pair<>(coursesCalendarsResources.resourcesList, schoolCoursesResources.resourcesList);
		}
		return null;
	}


	@NonNull
	private static Pair<List<UserCalendar>, List<SchoolCourse>> fetchTermDataFromService(@NonNull final AppController controller) {
		final CalendarService calendarService = controller.getScheduleManager().getCalendarService();
		final BooleanFilter yesFilter = new BooleanFilter();
		yesFilter.setValue(true);
		final List<UserCalendar> calendars = calendarService.getCalendars(yesFilter);
		final List<SchoolCourse> courses = controller.getScheduleManager().getCalendarService().getCourses();
		return new Pair<>(calendars, courses);
	}
	
	/**
	 * The follett web page was opened - so we hide the wait view.
	 */
	@Override
	protected void onPageLoaded(final String string) {
		super.onPageLoaded(string);
		setWaitViewVisible(false);
	}
	
	private void postForm(@NonNull String url, @NonNull byte[] postData) {
		// WebView.postUrl loads the url with postData as the request body.
		webView.postUrl(url, postData);
	}
	
	@Override protected int                  getWebViewId()           { return R.id.subpage_webapp_webview;           }
	@Override @NonNull public AnalyticsContext getAnalyticsCurrentContext() { return AnalyticsContext.FOLLETT_BOOKSTORE; }
	@Override protected int                  getLayoutID()            { return R.layout.subpage_webapp; }
	@Override protected int                  getTitleStringResId()    { return R.string.buy_books; 	   }
	
	@Override
	protected void initComponents(final View v) {
		super.initComponents(v);
		
		// The nav controls are added under the web view container with the browser button hidden.
		final LinearLayout navBarContainer = (LinearLayout)v.findViewById(R.id.subpage_webapp_webview_container);
		final UIBWebBrowserNavControls web_browser_controls = getNavControls();
		web_browser_controls.setBrowserButtonVisibleRun(false);
		navBarContainer.addView(web_browser_controls.getInflatedView(), new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
	}
	
	@Override
	public void viewAdded() {
		super.viewAdded();
		// The request is made each time the view is added. A null result closes the page with the
		// HTTP code, and when getUtf8Bytes gives null for the post data, the page just closes.
		controller.getWebserviceAPISubController().getFollettBookstore(termId, new GetRequestCallBack<FollettBookstore>() {
			
			@Override
			protected void requestResult(@Nullable FollettBookstore result, int httpResultCode, String resultStr) {
				if (result == null) {
					closeSubPageWithHttpErrorCode(httpResultCode);
				}
				else {
					final byte[] data = GeneralUtils.getUtf8Bytes(result.post_data);
					if (data == null) {
						closeSubPage();
					}
					else {
						// postUrl is moved to the UI thread, where WebView calls belong.
						controller.getMainActivity().runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								postForm(result.url, data);
							}
						});
					}
				}
			}
			
		});
	}
}

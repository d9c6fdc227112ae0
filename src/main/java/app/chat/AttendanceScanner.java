/*
 * Records attendance from a deep link or scanned QR text by sending a put request through the
 * webservice sub-controller and then showing a result page. startScan runs a deep-link request
 * inside a progress task and keeps that task blocked until the first result is reported. scanText
 * instead reads QR text: a campus link is opened directly, and otherwise a marker in the text
 * picks the service-provider, user-event or event endpoint. handleResult turns every response into
 * a result page and reports RESULT_PROMPT_DISPLAYED when the page is shown, then an acknowledged
 * success or failure when the user closes it.
 */
package app.chat;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.school.cache.AppContext;

import com.dub.app.ou.R;

import com.jalladex.controller.service.analytics.AnalyticsEvent;
import com.jalladex.controller.service.analytics.AnalyticsEvent2;
import com.jalladex.controller.service.analytics.AnalyticsContext;

import com.jalladex.studentlifemobileapi.resource.AbstractResource;
import com.jalladex.studentlifemobileapi.resource.AttendanceEntryInterface;
import com.jalladex.studentlifemobileapi.resource.CampusLink;
import com.jalladex.studentlifemobileapi.resource.CampusServiceProviderScan;
import com.jalladex.studentlifemobileapi.resource.Event;
import com.jalladex.studentlifemobileapi.resource.UserEvent;
import com.jalladex.studentlifemobileapi.resource.request.edit.put.callback.PutRequestCallBack;

import com.jalladex.utils.GeneralUtils;
import com.jalladex.utils.ResultCallback2;
import com.jalladex.utils.analytics.client.api.model.AnalyticsPageContext;

import com.jalladex.view.MainViewController;
import com.jalladex.view.bookstore.CampusLinksPage;

import java.util.regex.Pattern;

public class AttendanceScanner extends BasePage {
	AttendanceScanner(AppController appController, AppContext appContext) {
		super(appController, appContext);
	}

	public enum ScanType {
		CAMPUS_EVENT, USER_EVENT, CAMPUS_SERVICE_PROVIDER
	};

	public enum ScanResult {
		RESULT_PROMPT_DISPLAYED, ACKNOWNLEDGED_FAILURE, ACKNOWNLEDGED_SUCCESS
	};

	public void startScan(@NonNull final ScanType type, @Nullable final String text) {
		AppController.Builder task = new AppController.Builder();
		task.setTask(new Runnable() {
			@Override
			public void run() {
				// The lock and the one-element array let the anonymous callback set a flag that
				// this thread can wait on, since captured locals must be effectively final.
				Object lock = new Object();
				final boolean[] done = {false};
				scanByType(type, text, new ResultCallback2<ScanResult>() {
					@Override
					public void result(@NonNull ScanResult result) {
						synchronized (lock) {
							done[0] = true;
							lock.notifyAll();
						}
					}
				});
				// Keep the background task running until a result is reported
				synchronized (lock) {
					// Looping on the flag covers a callback that arrives before the wait starts
					// and any wakeup without a result; the first report (usually
					// RESULT_PROMPT_DISPLAYED) releases the task, and later reports only set the
					// flag again.
					while (!done[0])
						GeneralUtils.waitQuietly(lock);
				}
			}
		});
		appController.postProgressTask(task);
	}

	private void scanByType(@NonNull ScanType scanType, @Nullable String text, @NonNull final ResultCallback2<ScanResult> callback) {
		// Every scan started here is sent as a deep link, whatever its type.
		final AttendanceEntryInterface.AttendanceMethod method = AttendanceEntryInterface.AttendanceMethod.DEEP_LINK;
		// A missing code is sent as an empty string, so a request is still made and its error
		// reaches handleResult.
		if (text == null)
			text = "";
		if (scanType == ScanType.CAMPUS_SERVICE_PROVIDER) {
			appController.getWebserviceAPISubController().putCampusServiceProviderScan(method, text, new PutRequestCallBack<CampusServiceProviderScan>() {

				@Override
				protected void requestResult(@Nullable CampusServiceProviderScan resource, int code, String message) {
					handleResult(resource, method, code, message, callback);
				}
			});
		} else if (scanType == ScanType.USER_EVENT) {
			appController.getWebserviceAPISubController().putUserEventAttendance(method, text, new PutRequestCallBack<UserEvent>() {

				@Override
				protected void requestResult(@Nullable UserEvent resource, int code, String message) {
					handleResult(resource, method, code, message, callback);
				}
			});
		} else {
			appController.getWebserviceAPISubController().putEventAttendance(method, text, new PutRequestCallBack<Event>() {
				@Override
				protected void requestResult(@Nullable Event resource, int code, String message) {
					handleResult(resource, method, code, message, callback);
				}
			});
		}
	}

	public void scanText(@NonNull String text, @NonNull final ResultCallback2<ScanResult> callback) {
		CampusLink campusLink = CampusLink.parseCampusLink(text);
		// Text from this method is recorded as a QR scan, unlike the deep-link method of
		// scanByType.
		final AttendanceEntryInterface.AttendanceMethod method = AttendanceEntryInterface.AttendanceMethod.QR_USER;
		if (campusLink != null) {
			// A campus link makes no request; it is passed on as a success with code 200 and the
			// raw text as the message.
			handleResult(campusLink, method, 200, text, callback);
		} else if (text.contains("sp$")) {
			// The code is the piece after the last marker; for "x/sp$42" the split gives ["x/",
			// "42"] and "42" is sent.
			String[] split = text.split(Pattern.quote("sp$"));
			// Text made only of the marker splits into an empty array, and the method returns
			// without reporting any result.
			if (split.length < 1)
				return;
			String code = split[split.length - 1];

			appController.getWebserviceAPISubController().putCampusServiceProviderScan(method, code, new PutRequestCallBack<CampusServiceProviderScan>() {

				@Override
				protected void requestResult(@Nullable CampusServiceProviderScan resource, int code, String message) {
					handleResult(resource, method, code, message, callback);
				}
			});
		} else if (text.contains("oe$")) {
			String[] split = text.split(Pattern.quote("oe$"));
			if (split.length < 1)
				return;
			String code = split[split.length - 1];

			appController.getWebserviceAPISubController().putUserEventAttendance(method, code, new PutRequestCallBack<UserEvent>() {

				@Override
				protected void requestResult(@Nullable UserEvent resource, int code, String message) {
					handleResult(resource, method, code, message, callback);
				}
			});
		} else {
			if (text.contains("ea$")) {
				String[] split = text.split(Pattern.quote("ea$"));

				if (split.length < 1)
					return;
				text = split[split.length - 1];
			}

			appController.getWebserviceAPISubController().putEventAttendance(method, text, new PutRequestCallBack<Event>() {
				@Override
				protected void requestResult(@Nullable Event resource, int code, String message) {
					handleResult(resource, method, code, message, callback);
				}
			});
		}
	}

	private void handleResult(@Nullable final AbstractResource resource, @NonNull final AttendanceEntryInterface.AttendanceMethod method, int code, String message, @NonNull final ResultCallback2<ScanResult> callback) {
		final MainViewController viewController = appController.getMainView();
		AnalyticsPageContext pageContext = appController.getDefaultAnalyticsContext();
		if (resource instanceof CampusLink) {
			CampusLink campusLink = (CampusLink) resource;
			// Success is reported before the link opens, because no result page will be shown
			// whose closing could report it.
			callback.result(ScanResult.ACKNOWNLEDGED_SUCCESS);
			CampusLinksPage.openLink(viewController, campusLink);
			// pageContext was read before openLink, and this second read comes after it.
			AnalyticsPageContext parentPageContext = appController.getDefaultAnalyticsContext();
			appController.logAnalytics(appController.getMainActivity(), pageContext, AnalyticsEvent2.AUTOMATIC_PAGE_OPEN, parentPageContext, null);
		} else {
			// The result page object works out success, icon, message, details and analytics
			// values from the method, the resource (which may be null) and the response code and
			// message.
			com.jalladex.view.page.attendance.AttendanceResult attendanceResultPage = new com.jalladex.view.page.attendance.AttendanceResult(viewController, method, resource, code, message);
			if (!attendanceResultPage.success) {
				// Failures use the fixed failure icon with no details and end at the return below,
				// so no attendance analytics event is queued for them.
				callback.result(ScanResult.RESULT_PROMPT_DISPLAYED);
				viewController.showPage(new com.jalladex.view.page.attendance.ResultMessagePage(viewController, R.drawable.ic_failed, attendanceResultPage.message, null) {
					@Override
					public void closeSubPage() {
						super.closeSubPage();
						callback.result(ScanResult.ACKNOWNLEDGED_FAILURE);
					}
				});
				return;
			}
			callback.result(ScanResult.RESULT_PROMPT_DISPLAYED);
			viewController.showPage(new com.jalladex.view.page.attendance.ResultMessagePage(viewController, attendanceResultPage.iconResId, attendanceResultPage.message, attendanceResultPage.details) {
				@Override
				public void closeSubPage() {
					super.closeSubPage();
					callback.result(ScanResult.ACKNOWNLEDGED_SUCCESS);
				}
			});
			// Only successful results reach this point, so only they queue an attendance analytics
			// event.
			appController.getSessionService().enqueueEvent(new AnalyticsEvent(pageContext, attendanceResultPage.analyticsAction, AnalyticsContext.ATTENDANCE_RESULT, attendanceResultPage.analyticsValue));
		}
	}
}

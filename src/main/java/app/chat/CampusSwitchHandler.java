/*
 * Turns an incoming deep link into either an opened campus link or an offer to switch the user to
 * another campus. handleLink cuts the path out of the URL, openDeepLink requires a logged-in user
 * and hands resolveCampusLink to a loading task, and resolveCampusLink makes blocking web-service
 * calls one after another, stopping with an error at the first that yields no resource.
 * fetchCampusResources is what PersonaPageLoader calls when the switch proceeds, to change the
 * user's school and persona.
 */
package app.chat;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.imaging.ViewUtils;
import app.school.cache.AppContext;

import com.dub.app.ou.R;
import com.jalladex.studentlifemobileapi.SLMAPIWebServiceCaller.SLMAPIRequestResult;
import com.jalladex.studentlifemobileapi.resource.CampusLink;
import com.jalladex.studentlifemobileapi.resource.ResourcesListResource;
import com.jalladex.studentlifemobileapi.resource.School;
import com.jalladex.studentlifemobileapi.resource.SchoolPersona;
import com.jalladex.studentlifemobileapi.resource.User;
import com.jalladex.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.jalladex.utils.GeneralUtils;
import com.jalladex.utils.ResultCallback;
import com.jalladex.view.MainViewController;
import com.jalladex.view.bookstore.CampusLinksPage;

import java.net.HttpURLConnection;
import java.util.List;

public class CampusSwitchHandler extends BasePage {
	
	/**
	 * Order does not matter here: extractPath keeps the earliest match of either separator.
	 */
	private static final String[] PATH_SEPARATORS = new String[] { "?", "/" };
	
	CampusSwitchHandler(AppController appController, AppContext appState) {
		super(appController, appState);
	}
	
	/**
	 * The callback reaches the caller only through CampusFetchCallback, which is given this
	 * handler, the campus, the passed schoolId, the personas and the path along with it.
	 */
	final void fetchCampusResources(@NonNull School school, @NonNull List<SchoolPersona> resources, final int schoolId, @NonNull String path,
			@NonNull ResultCallback<User> callback) {
		appController.getWebserviceAPISubController().putCurrentUserSchoolIdAndPersona(school.id, schoolId, new CampusFetchCallback(this, callback, school, schoolId, resources, path));
	}
	
	/**
	 * Expects the path produced by extractPath, not the full URL, because that is what handleLink
	 * passes in.
	 */
	final void openDeepLink(@NonNull final String link) {
		User user = appController.getSessionManager().getCurrentUser();

		// Without a session there is nothing to resolve against, so the user only gets an
		// informational dialog and no request is made.
		if (user == null) {
			ViewUtils.DialogBuilder dialog = new ViewUtils.DialogBuilder(appController.getMainActivity());
			dialog.setTitleRes(R.string.deeplink_attendance_login_required_dialog_title);
			dialog.setMessageRes(R.string.deeplink_attendance_login_required_dialog_message);
			dialog.setYesText(R.string.ok);
			ViewUtils.showDialogAsync(dialog);

			return;
		}

		// resolveCampusLink blocks on every request, so it is handed to postProgressTask under a
		// loading message instead of being called directly.
		AppController.Builder progressTask = new AppController.Builder();
		progressTask.setMessageRes(R.string.loading);
		progressTask.setTask(new Runnable() {
			@Override
			public void run() {
				resolveCampusLink(link);
			}
		});
		appController.postProgressTask(progressTask);
	}

	/**
	 * Makes up to three requests in order: resolve the link, then load the campus, then load its
	 * personas, each waited on before the next starts.
	 */
	private void resolveCampusLink(@NonNull final String link) {
		final MainViewController mainController = appController.getMainView();

		GetRequestCallBack<CampusLink> linkCallback = new GetRequestCallBack<CampusLink>();
		appController.getWebserviceAPISubController().resolveLink(link, linkCallback);

		SLMAPIRequestResult linkResult = linkCallback.waitAndGetResult();
		// A null resource covers every failed request, so the HTTP status and body are read from
		// the same result below.
		CampusLink campusLink = (CampusLink) SLMAPIRequestResult.getResource(linkResult);
		if (campusLink != null) {
			CampusLinksPage.openLink(mainController, campusLink);
		} else {
			// A 404 whose body is a plain integer names the campus that owns the link; for example
			// status 404 with body "42" gives campusId 42, while any other status or a non-numeric
			// body leaves it null.
			Integer campusId = null;
			Integer statusCode = SLMAPIRequestResult.getHttpResponseCode(linkResult);
			String responseBody = SLMAPIRequestResult.getHttpResponseBody(linkResult);
			if (statusCode != null && statusCode == HttpURLConnection.HTTP_NOT_FOUND) {
				try {
					campusId = Integer.parseInt(responseBody);
				} catch (Throwable t) {
				}
			}

			// showError is given the status code of the link request, which may itself be null if
			// the result carried none.
			if (campusId == null) {
				appController.showError(statusCode);
				return;
			}

			// Only reached on the 404 branch: the link belongs to another campus, so that campus
			// and its personas are loaded to offer a switch.
			GetRequestCallBack<School> schoolCallback = new GetRequestCallBack<School>();
			appController.getWebserviceAPISubController().getSchoolById(campusId, schoolCallback);

			SLMAPIRequestResult schoolResult = schoolCallback.waitAndGetResult();
			School campus = (School) SLMAPIRequestResult.getResource(schoolResult);
			if (campus == null) {
				appController.showError(SLMAPIRequestResult.getHttpResponseCode(schoolResult));
				return;
			}

			GetRequestCallBack<ResourcesListResource> schoolResourcesCallback = new GetRequestCallBack<ResourcesListResource>();
			appController.getWebserviceAPISubController().getAllSchoolPersonas(campus.id, schoolResourcesCallback);

			SLMAPIRequestResult schoolResourcesResult = schoolResourcesCallback.waitAndGetResult();
			ResourcesListResource schoolResources = (ResourcesListResource) SLMAPIRequestResult.getResource(schoolResourcesResult);
			if (schoolResources == null) {
				appController.showError(SLMAPIRequestResult.getHttpResponseCode(schoolResourcesResult));
				return;
			}

			// These personas, the campus and the path travel together into SwitchCampusAction and
			// from there into fetchCampusResources.
			final List<SchoolPersona> resources = schoolResources.resourcesList;

			// The campus name is filled into the message so the user sees which campus they would
			// move to.
			ViewUtils.DialogBuilder dialog = new ViewUtils.DialogBuilder(appController.getMainActivity());
			dialog.setTitleRes(R.string.deeplink_attendance_switch_campus_dialog_title);
			dialog.setMessage(appController.getMainActivity().getString(R.string.deeplink_attendance_switch_campus_dialog_message, campus.name));

			dialog.setCancelText(R.string.cancel);
			dialog.setYesText(R.string.yes);

			// The switch only begins if the user taps yes; cancel just closes the dialog.
			SwitchCampusAction action = new SwitchCampusAction(this, mainController, resources, campus, link);
			dialog.setYesRunnable(action);

			ViewUtils.showDialogAsync(dialog);
		}
	}
	
	@Nullable
	private static String extractPath(@Nullable String link) {
		if (GeneralUtils.isEmpty(link)) {
			return null;
		}
		
		int index = link.indexOf("://");
		if (index == -1) {
			return null;
		}
		
		// Skips the three characters of "://" so the slashes in the marker itself are not taken as
		// the path start.
		index += 3;
		int end = -1;
		for (String separator : PATH_SEPARATORS) {
			int tmpIndex = link.indexOf(separator, index);
			if (tmpIndex != -1) {
				if (end == -1) {
					end = tmpIndex;
				} else {
					end = Math.min(end, tmpIndex);
				}
			}
		}
		
		if (end == -1) {
			return null;
		}
		
		return link.substring(end);
	}

	/**
	 * Null, empty or path-less links are ignored without any dialog.
	 */
	public void handleLink(@Nullable String link) {
		String path = extractPath(link);
		if (GeneralUtils.isEmpty(path)) {
			return;
		}
		
		openDeepLink(path);
	}
}

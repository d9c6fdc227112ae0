/*
 * Loads a campus service by id and, according to its two attendance flags, starts requests for the
 * attended events by store id and the attended service providers by service id. Both requests run
 * at once. An executor task waits for each one that was started, then passes the service name and
 * both lists to wsResponseToListContent and delivers the result to the callback. A missing service
 * ends with a null result.
 */
package com.jalladex.view.page.myactivity;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.jalladex.controller.service.analytics.AnalyticsContext;
import com.jalladex.studentlifemobileapi.resource.CampusService;
import com.jalladex.studentlifemobileapi.resource.CampusServiceProvider;
import com.jalladex.studentlifemobileapi.resource.ResourcesListResource;
import com.jalladex.studentlifemobileapi.resource.UnifiedAttendanceLog;
import com.jalladex.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.jalladex.utils.ResultCallback;
import com.jalladex.utils.tuple.Pair;
import com.jalladex.view.MainViewController;
import com.jalladex.view.page.attendance.AbstractSectionAttendanceSummarySubPage;

import java.util.ArrayList;
import java.util.List;

public class ServiceDetailPage extends AbstractSectionAttendanceSummarySubPage {

	/**
	 * Used both to fetch the service and to request its provider attendance.
	 */
	private final int serviceId;

	public ServiceDetailPage(@NonNull MainViewController _mainView, int _serviceId) {
		super(_mainView);

		serviceId = _serviceId;
	}

	@NonNull
	@Override
	public AnalyticsContext getAnalyticsCurrentContext() {
		return AnalyticsContext.SERVICE_ATTENDANCE_SUMMARY;
	}

	@Override
	protected void getContentImpl(final ResultCallback<Pair<String, List<Object>>> _callback) {
		controller.getWebserviceAPISubController().getCampusService(serviceId, new GetRequestCallBack<CampusService>() {
			@Override
			protected void requestResult(@Nullable final CampusService _campusService) {
				// A failed or empty service request ends the load with a null result and starts no
				// log requests.
				if (_campusService == null) {
					_callback.result(null);
					return;
				}
				
				GetRequestCallBack<ResourcesListResource<UnifiedAttendanceLog>> eventsLogCallback	= null;
				GetRequestCallBack<ResourcesListResource<CampusServiceProvider>> serviceProvidersLogCallback	 = null;
				// Final so the anonymous callbacks can fill them; each stays empty when its flag
				// is off or its request returns null.
				final List<UnifiedAttendanceLog>				eventsListRes = new ArrayList<UnifiedAttendanceLog>();
				final List<CampusServiceProvider>		serviceProvidersListRes = new ArrayList<CampusServiceProvider>();
				
				if (_campusService.has_event_attendance_log) {
					eventsLogCallback = new GetRequestCallBack<ResourcesListResource<UnifiedAttendanceLog>>() {
						@Override
						protected void requestResult(@Nullable ResourcesListResource<UnifiedAttendanceLog> _eventsListRes) {
							if (_eventsListRes != null) {
								// A null response leaves the list empty instead of failing the
								// whole page.
								eventsListRes.addAll(_eventsListRes.resourcesList);
							}
						}
					};

					// Events are requested by the service's store_id, unlike providers, which use
					// serviceId.
					controller.getWebserviceAPISubController().getAllAttendedEventsForStoreId(_campusService.store_id, eventsLogCallback);
				}
				
				if (_campusService.has_service_provider_attendance_log) {
					serviceProvidersLogCallback = new GetRequestCallBack<ResourcesListResource<CampusServiceProvider>>() {
						@Override
						protected void requestResult(@Nullable ResourcesListResource<CampusServiceProvider> _serviceProvidersListRes) {
							if (_serviceProvidersListRes != null) {
								serviceProvidersListRes.addAll(_serviceProvidersListRes.resourcesList);
							}
						}
					};

					controller.getWebserviceAPISubController().getAllAttendedServiceProvidersByServiceId(serviceId, serviceProvidersLogCallback);
				}
				
				// Final copies for the runnable; each is null when its request was never started,
				// and the wait for it is then skipped.
				final GetRequestCallBack<ResourcesListResource<UnifiedAttendanceLog>> eventsGetCallback = eventsLogCallback;
				final GetRequestCallBack<ResourcesListResource<CampusServiceProvider>> serviceProviderGetCallback = serviceProvidersLogCallback;
				
				// The waits block, so they run on the task executor rather than inside this
				// request callback.
				controller.runOnTaskExecutor(new Runnable() {
					@Override
					public void run() {
						if (eventsGetCallback != null) {
							eventsGetCallback.waitForRequestCompletion();
						}
						
						if (serviceProviderGetCallback != null) {
							serviceProviderGetCallback.waitForRequestCompletion();
						}
						
						// Reached only after every started request has completed, so both lists
						// are final; the result is delivered from the executor task with no switch
						// to the UI thread here.
						_callback.result(wsResponseToListContent(_campusService.name, eventsListRes, serviceProvidersListRes));
						
					}
				});
			}});

	}
}

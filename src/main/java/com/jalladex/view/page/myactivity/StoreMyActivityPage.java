/*
 * Builds the attendance summary sub-page for one store: it fetches the store, then the store's
 * attended events, and hands the store name and those events to the inherited list builder.
 */
package com.jalladex.view.page.myactivity;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.jalladex.controller.service.analytics.AnalyticsContext;
import com.jalladex.studentlifemobileapi.resource.CampusServiceProvider;
import com.jalladex.studentlifemobileapi.resource.ResourcesListResource;
import com.jalladex.studentlifemobileapi.resource.Store;
import com.jalladex.studentlifemobileapi.resource.UnifiedAttendanceLog;
import com.jalladex.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.jalladex.utils.ResultCallback;
import com.jalladex.utils.tuple.Pair;
import com.jalladex.view.MainViewController;
import com.jalladex.view.page.attendance.AbstractSectionAttendanceSummarySubPage;

import java.util.ArrayList;
import java.util.List;

public class StoreMyActivityPage extends AbstractSectionAttendanceSummarySubPage {

	/**
	 * Id of the store whose attendance is listed; both requests use it.
	 */
	private final int storeId;

	public StoreMyActivityPage(@NonNull MainViewController _mainView, int _storeId) {
		super(_mainView);

		storeId = _storeId;
	}

	@NonNull
	@Override
	public AnalyticsContext getAnalyticsCurrentContext() {
		return AnalyticsContext.STORE_ATTENDANCE_SUMMARY;
	}

	@Override
	protected void getContentImpl(final ResultCallback<Pair<String, List<Object>>> _callback) {
		// The events request starts only after the store arrives, because the store's name becomes
		// the title. A null store or a null events list ends the chain with a null result.
		controller.getWebserviceAPISubController().getStore(storeId, new GetRequestCallBack<Store>() {
			@Override
			protected void requestResult(@Nullable final Store _store) {
				if (_store == null) {
					_callback.result(null);
				}
				else {
					controller.getWebserviceAPISubController().getAllAttendedEventsForStoreId(storeId, new GetRequestCallBack<ResourcesListResource<UnifiedAttendanceLog>>() {
						@Override
						protected void requestResult(@Nullable ResourcesListResource<UnifiedAttendanceLog> _eventsListRes) {
							if (_eventsListRes == null) {
								_callback.result(null);
							}
							else {
								// An empty provider list is passed, so only the store name and the
								// attendance logs shape the content.
								_callback.result(wsResponseToListContent(_store.name, _eventsListRes.resourcesList, new ArrayList<CampusServiceProvider>()));
							}
						}
					});
				}
			}

		});
	}
}

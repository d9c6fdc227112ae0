/*
 * Loads a campus service and the store to show for it, and hands both to the store page through a
 * Tuple3 callback. The overriding performGetStore first fetches the service by the id given at
 * construction. A missing service yields a null store, a null service and the HTTP code. Otherwise
 * the service's store_id picks the path: a positive id fetches the store, and any other value
 * builds a store from the service's own fields. Either way the store is flagged as a service.
 */
package com.jalladex.view.pages.campusservices;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.jalladex.studentlifemobileapi.resource.CampusService;
import com.jalladex.studentlifemobileapi.resource.Store;
import com.jalladex.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.jalladex.utils.ResultCallback2;
import com.jalladex.utils.tuple.Tuple3;
import com.jalladex.view.MainViewController;
import com.jalladex.view.store.StoreItemPage;

public class CampusServicePage extends StoreItemPage {
	
	private final int campusServiceId;
	private final CampusService campusService;
	
	public CampusServicePage(MainViewController mainView, int serviceId) {
		// The base page gets store id 0; the store is resolved instead through performGetStore
		// from the service id kept here.
		super(mainView, 0);
		this.campusServiceId = serviceId;
		this.campusService = null;
	}
	
	/**
	 * Never returns null. A fetched store is reused and only its isService flag is set, which
	 * changes the caller's object. A null store is replaced by a new one whose id is the service
	 * id and whose latitude and longitude are widened to double.
	 */
	@NonNull
	private Store createStoreWithService(@Nullable Store store, @NonNull CampusService service) {
		
		//This is a special case where a campus service has no store, but the application tries to open the campus service page.
		//To have a single logic path, in this case we will make fake store based on service data.
		
		int storeId = store == null ? service.id : store.id;
		if (store == null) {
			store = new Store(storeId, true, service.name, service.description, service.logo_url, service.has_event_attendance_log,
					(double) service.latitude, (double) service.longitude,
					service.location, service.room_info, service.address, service.phone, service.website, service.email);
		} else {
			store.isService = true;
		}
		
		return store;
	}
	
	private void performGetStore(@NonNull final CampusService service, @NonNull final ResultCallback2<Tuple3<Store, CampusService, Integer>> callback) {
		// A store_id of 0 or below means no linked store, so the store is built from the service
		// and the HTTP code slot is null because no request was made.
		if (service.store_id > 0) {
			controller.getWebserviceAPISubController().getStore(service.store_id, new GetRequestCallBack<Store>() {
				@Override
				protected void requestResult(@Nullable Store store, int httpCode, String message) {
					// A failed store request passes a null store here, so the page still gets a
					// store built from the service, paired with that request's HTTP code.
					callback.result(new Tuple3<Store, CampusService, Integer>(createStoreWithService(store, service), service, httpCode));
				}
			});
		} else {
			callback.result(new Tuple3<Store, CampusService, Integer>(createStoreWithService(null, service), service, null));
		}
	}
	
	@Override
	protected void performGetStore(@NonNull final ResultCallback2<Tuple3<Store, CampusService, Integer>> callback) {
		if (campusService == null) {
			controller.getWebserviceAPISubController().getCampusService(campusServiceId, new GetRequestCallBack<CampusService>() {
				@Override
				protected void requestResult(@Nullable CampusService service, int httpCode, String message) {
					// Without a service there is nothing to build a store from, so only the HTTP
					// code reaches the callback.
					if (service == null) {
						callback.result(new Tuple3<Store, CampusService, Integer>(null, null, httpCode));
					} else {
						performGetStore(service, callback);
					}
				}
			});
		} else {
			performGetStore(campusService, callback);
		}
	}
}

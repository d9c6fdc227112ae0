/*
 * Keeps the school and its persona list for the school selected from the client's first school
 * group, fetched in the background and handed to callers when ready. A fetch calls getSchoolById,
 * then getAllSchoolPersonas. finishUpdate stores the result in currentSchoolData, or drops it and
 * refetches when a newer client arrived meanwhile in pendingClientUpdate. isFetchingPersonas,
 * pendingClientUpdate and currentSchoolData are guarded by the SchoolPersonasCacher class monitor,
 * which all instances share. finishUpdate notifies on that monitor to wake callers waiting in
 * startActionWithPersonasList. Construction, school info changes and setSelectedSchoolId each
 * start a refetch.
 */
package com.jalladex.view.page.onboarding;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import app.chat.AppController;
import app.core.model.listener.ModelListener;
import com.jalladex.studentlifemobileapi.resource.Client;
import com.jalladex.studentlifemobileapi.resource.ResourcesListResource;
import com.jalladex.studentlifemobileapi.resource.School;
import com.jalladex.studentlifemobileapi.resource.SchoolPersona;
import com.jalladex.studentlifemobileapi.resource.SimpleSchool;
import com.jalladex.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.jalladex.studentlifemobileapi.resource.subresource.SchoolGroup;
import com.jalladex.utils.ResultCallback;
import com.jalladex.utils.GeneralUtils;
import com.jalladex.utils.tuple.Tuple3NN;
import com.jalladex.view.page.BasePage;

import java.util.List;

/**
 * This class helps keep a synchronization between personas and a school and does it "best-effort" in the background, making sure that the data fetched is up-to-date
 */
public class SchoolPersonasCacher {
	
	@NonNull
	private final AppController controller;
	
	/**
	 * Read once at construction, so a later sandbox setting change doesn't change which school
	 * group this instance uses.
	 */
	private final boolean usingSandbox;
	
	@NonNull
	private final BasePage parentPage;
	
	public SchoolPersonasCacher(@NonNull AppController _controller, @NonNull BasePage _parentPage) {
		controller = _controller;
		parentPage = _parentPage;
		
		usingSandbox = controller.getSettingsManager().isSandboxMode();
		
		// The listener is added before the first fetch, so a school info change from then on
		// triggers another update.
		parentPage.addModelListener(new ModelListener() {
			@Override
			public void onSchoolInfoChanged() {
				updateFromClient();
			}
		});
		
		updateFromClient();
	}
	
	@Nullable
	private Client pendingClientUpdate = null;
	
	/**
	 * Holds the school group id, the school and its personas. Null means there is no usable data,
	 * either because a fetch is running or because the last one failed.
	 */
	@Nullable
	private Tuple3NN<Integer, School, List<SchoolPersona>> currentSchoolData = null;
	private boolean isFetchingPersonas = false;
	
	/**
	 * Every failure path passes null here, so waiters wake with null. When a client is queued,
	 * isFetchingPersonas stays true and the fetch restarts with that client outside the lock.
	 */
	private void finishUpdate(@Nullable Tuple3NN<Integer, School, List<SchoolPersona>> schoolData) {
		Client pendingClientUpdate0;
		synchronized(SchoolPersonasCacher.class) {
			if (pendingClientUpdate == null) {
				isFetchingPersonas = false;
				currentSchoolData = schoolData;
				SchoolPersonasCacher.class.notifyAll();
				return;
			}
			pendingClientUpdate0 = pendingClientUpdate;
			pendingClientUpdate = null;
			
			currentSchoolData = null;
		}
	
		processWithClientUpdate(pendingClientUpdate0);
	}
	
	@Nullable
	private Integer selectedSchoolId = null;
	
	/**
	 * With one school it is returned whatever selectedSchoolId holds. With two schools and no
	 * selected id the result is null, so the fetch ends with null data.
	 */
	@Nullable
	private SimpleSchool getSelectedSchool(@NonNull List<SimpleSchool> _list) {
		Integer selectedSchoolId0 = selectedSchoolId;
		
		if (_list.isEmpty()) return null;
		
		// automatic selected if has only one school
		if (_list.size() == 1) return _list.get(0);
		
		if (selectedSchoolId0 == null) return null;
		
		for (SimpleSchool s : _list) {
			if (s.id == selectedSchoolId0) return s;
		}
		return null;
	}
	
	private void processWithClientUpdate(@NonNull Client client) {
		
		SchoolGroup schoolGroup;
		if (usingSandbox) schoolGroup = client.getFirstSandboxSchoolGroup();
		else schoolGroup = client.getFirstProdSchoolGroup();
		
		if (schoolGroup == null) {
			finishUpdate(null);
			return;
		}
		
		SimpleSchool selectedSchool = getSelectedSchool(schoolGroup.schools);
		if (selectedSchool == null) {
			finishUpdate(null);
			return;
		}
		
		SchoolGroup schoolGroup0 = schoolGroup;
		
		// The id stored in the result is the school group's id, not the school's. Both nested
		// callbacks end in finishUpdate, which clears isFetchingPersonas.
		controller.getWebserviceAPISubController().getSchoolById(selectedSchool.id, new GetRequestCallBack<School>() {
			@Override
			protected void requestResult(@Nullable School school) {
				if (school == null) {
					finishUpdate(null);
					return;
				}
				
				controller.getWebserviceAPISubController().getAllSchoolPersonas(selectedSchool.id, new GetRequestCallBack<ResourcesListResource<SchoolPersona>>() {
					@Override
					protected void requestResult(@Nullable ResourcesListResource<SchoolPersona> result) {
						if (result == null) {
							finishUpdate(null);
							return;
						}
						
						finishUpdate(new Tuple3NN<Integer, School, List<SchoolPersona>>(schoolGroup0.id, school, result.resourcesList));
					}
					
				});
			}
		});
	}
	
	private void updateFromClient() {
		updateFromClient(controller.getModel().getSchoolInfo().getClient());
	}
	private void updateFromClient(@Nullable Client _client) {
		// A null client is ignored and the cached data is kept.
		if(_client == null) return;
		
		synchronized(SchoolPersonasCacher.class) {
			// The cache is cleared first so callers never receive data for an older client. While
			// a fetch runs, only the latest client is queued, replacing any earlier queued one.
			currentSchoolData = null;
			if (isFetchingPersonas) {
				pendingClientUpdate = _client;
				return;
			}
			
			isFetchingPersonas = true;
		}
		processWithClientUpdate(_client);
	}
	
	public void setSelectedSchoolId(@Nullable Integer _selectedSchoolId) {
		// The new id takes effect through the fetch this starts, or through a queued client if a
		// fetch is already running.
		selectedSchoolId = _selectedSchoolId;
		updateFromClient();
	}
	
	/**
	 * The callback always runs on the UI thread and can receive null when no client exists or a
	 * fetch failed.
	 */
	public void startActionWithPersonasList(@NonNull final ResultCallback<Tuple3NN<Integer, School, List<SchoolPersona>>> _result) {
		controller.runOnTaskExecutor(new Runnable() {
			@Override
			public void run() {
				final Tuple3NN<Integer, School, List<SchoolPersona>> schoolDataResult;
				synchronized(SchoolPersonasCacher.class) {
					if (currentSchoolData == null) {
						if (isFetchingPersonas) {
							parentPage.setWaitViewVisible(true);
							// This blocks the executor thread until finishUpdate calls notifyAll
							// on the same class object.
							GeneralUtils.waitQuietly(SchoolPersonasCacher.class);
						} else {
							Client currentClient = controller.getModel().getSchoolInfo().getClient();
							if (currentClient != null) {
								isFetchingPersonas = true;
								processWithClientUpdate(currentClient);
								// processWithClientUpdate can finish synchronously, for example
								// with no school group, and clear the flag. The recheck avoids
								// waiting for a notify that has already happened.
								if (isFetchingPersonas) {
									parentPage.setWaitViewVisible(true);
									GeneralUtils.waitQuietly(SchoolPersonasCacher.class);
								}
							}
						}
					}
					schoolDataResult = currentSchoolData;
				}
				
				controller.getMainActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// The wait view is hidden even if it was never shown, so every call leaves
						// it hidden.
						parentPage.setWaitViewVisible(false);
						_result.result(schoolDataResult);
					}
				});
				
			}
		});
	}
	
}

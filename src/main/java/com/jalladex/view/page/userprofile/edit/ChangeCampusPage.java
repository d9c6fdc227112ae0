/*
 * Lets the signed-in user pick a different campus from the available schools and then a persona
 * for it. Tapping a row records the school, passes it to the persona cacher and enables Next only
 * when it differs from the user's current school. Next gets the school's personas through the
 * cacher and opens a persona selection page. That page's choice loads the school's app
 * configuration, saves the school and persona on the server, stores both in the model and opens
 * the home or campus guide page. The page closes itself whenever no schools are available or no
 * user is signed in.
 */
package com.jalladex.view.page.userprofile.edit;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ListView;

import com.jalladex.R;
import app.imaging.ImageLoader;
import com.jalladex.androidutils.view.listeners.ClickListener;
import com.jalladex.androidutils.view.listeners.ClickCallback;
import com.jalladex.controller.service.analytics.AnalyticsEvent2;
import com.jalladex.controller.service.analytics.AnalyticsContext;
import app.core.model.listener.ModelListener;
import com.jalladex.studentlifemobileapi.resource.AppConfiguration;
import com.jalladex.studentlifemobileapi.resource.School;
import com.jalladex.studentlifemobileapi.resource.SchoolPersona;
import com.jalladex.studentlifemobileapi.resource.SimpleSchool;
import com.jalladex.studentlifemobileapi.resource.User;
import com.jalladex.studentlifemobileapi.resource.request.edit.put.callback.PutRequestCallBack;
import com.jalladex.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.jalladex.utils.ResultCallback;
import com.jalladex.utils.tuple.Tuple3NN;
import com.jalladex.view.MainViewController;
import com.jalladex.view.page.SubPage;
import com.jalladex.view.page.campusguide.CampusGuidePage;
import com.jalladex.view.pages.home.HomePage;
import com.jalladex.view.subpages.userprofile.edit.PersonaSelectionPage;
import com.jalladex.view.page.onboarding.SchoolPersonasCacher;
import com.jalladex.view.uicomponents.UIBlocksAdapter;
import com.jalladex.view.uicomponents.uiblock.UIBlockListItemWithRoundImageAndRadio;

import java.util.List;

public class ChangeCampusPage extends SubPage {
	
	/**
	 * Fetches the personas of the selected school; each row tap passes the new id to it through
	 * setSelectedSchoolId.
	 */
	private final SchoolPersonasCacher schoolPersonasCacher;
	
	public ChangeCampusPage(@NonNull MainViewController _mainView) {
		super(_mainView);
		schoolPersonasCacher = new SchoolPersonasCacher(controller, this);
	}
	
	private void actionNextButtonClick(final ClickCallback _callback) {
		List<SimpleSchool> simpleSchools = controller.getAvailableSchools();
		final User user = controller.getSessionManager().getCurrentUser();
		
		// With schools and a user present, work happens only once a school id above zero is
		// selected; otherwise the page closes, as in refreshUIRun.
		if (!simpleSchools.isEmpty() && user != null) {
			if (currentlySelectedSchoolId > 0) {
				// With no persona selected in settings, Next completes without opening the persona
				// page.
				if (controller.getSettingsManager().getSelectedSchoolPersona() == null) {
					_callback.complete();
					return;
				}
				schoolPersonasCacher.startActionWithPersonasList(new ResultCallback<Tuple3NN<Integer, School, List<SchoolPersona>>>() {
					@Override
					public void result(@Nullable Tuple3NN<Integer, School, List<SchoolPersona>> selectedSchoolPersonaAndSchoolAndPersonasList) {
						// The persona page opens only when the cacher returns a result with a
						// non-empty persona list; the click callback completes either way.
						if (selectedSchoolPersonaAndSchoolAndPersonasList != null && !selectedSchoolPersonaAndSchoolAndPersonasList.get3().isEmpty()) {
							nextButtonClickStartPersonaSelection(selectedSchoolPersonaAndSchoolAndPersonasList.getSecond(), selectedSchoolPersonaAndSchoolAndPersonasList.get3());
						}
						_callback.complete();
					}
				});
			}
		} else {
			closeSubPage(); //exit the select school menu if our user does not have any current schools
			_callback.complete();
		}
	}
	
	private void nextButtonClickPerformSchoolAndPersonaSwitch(final @NonNull School _school, @NonNull final List<SchoolPersona> _schoolPersonasList, final int _schoolPersonaId,
			final @NonNull ResultCallback<User> _callback) {
		// The wait view stays up through both requests and is hidden only on a failure; on success
		// the next page opens instead.
		setWaitViewVisible(true);
		//Load the new app configuration
		controller.getWebserviceAPISubController().getAppConfiguration(_school.id, _schoolPersonaId, new GetRequestCallBack<AppConfiguration>() {
			@Override
			protected void requestResult(@Nullable final AppConfiguration _appConfiguration) {
				// A missing configuration stops here, so the user's school is never changed
				// without a configuration to load.
				if (_appConfiguration == null) {
					setWaitViewVisible(false);
				} else {
					//Edit the user to set the School and persona
					controller.getWebserviceAPISubController().putCurrentUserSchoolIdAndPersona(_school.id, _schoolPersonaId, new PutRequestCallBack<User>() {
						@Override
						protected void requestResult(@Nullable User _user) {
							// The persona page's callback gets the updated user, or null on
							// failure, before the model is touched.
							_callback.result(_user);
							if (_user == null) {
								setWaitViewVisible(false);
							} else {
								// The model changes only after the server accepts the change:
								// school and personas first, then the configuration.
								controller.getModel().getSchoolInfo().setSchoolAndPersonas(_school, _schoolPersonasList);
								controller.getModel().getSchoolInfo().setAppConfiguration(_appConfiguration);
								
								// Only an is_home_default_tab of exactly TRUE opens the home page;
								// false or null opens the campus guide.
								openPage(Boolean.TRUE.equals(_appConfiguration.is_home_default_tab) ? new HomePage(mainView) : new CampusGuidePage(mainView));
							}
						}
					});
				}
			}
		});
	}
	
	private void nextButtonClickStartPersonaSelection(final @NonNull School _school, final @NonNull List<SchoolPersona> _schoolPersonasList) {
		openPage(new PersonaSelectionPage(mainView, null, _schoolPersonasList) {
			@Override
			protected void performPersonaIdSelect(int _schoolPersonaId, @NonNull ResultCallback<User> _callback) {
				nextButtonClickPerformSchoolAndPersonaSwitch(_school, _schoolPersonasList, _schoolPersonaId, _callback);
			}
		});
	}
	
	@Override
	public @NonNull AnalyticsContext getAnalyticsCurrentContext() {
		return AnalyticsContext.USER_SCHOOL_SELECTION;
	}
	
	@Override
	protected int getLayoutID() {
		return R.layout.subpage_user_school_selection;
	}
	
	@Override
	protected int getTitleStringResId() {
		return R.string.my_campus;
	}
	
	private View nextButton;
	private UIBlocksAdapter listAdapter;
	
	@Override
	protected void initComponents(View v) {
		setWaitViewVisible(false);
		
		ListView listView = v.findViewById(R.id.subpage_user_school_selection_main_listview);
		listAdapter = new UIBlocksAdapter(controller.getMainActivity(), UIBlockListItemWithRoundImageAndRadio.Params.class);
		listView.setAdapter(listAdapter);
		
		nextButton = v.findViewById(R.id.subpage_user_school_selection_next_button);
		nextButton.setEnabled(false);
		nextButton.setOnClickListener(new ClickListener(AnalyticsEvent2.USER_SCHOOL_EDIT_NEXT) {
			@Override
			public void onClickImpl(View _v, ClickCallback _callback) {
				actionNextButtonClick(_callback);
			}
		});
	}
	
	/**
	 * -1 means nothing is chosen yet; refreshUIRun replaces any value of zero or less with the
	 * user's current school id.
	 */
	private int currentlySelectedSchoolId = -1;
	
	@Override
	protected void refreshUIRun() {
		List<SimpleSchool> simpleSchools = controller.getAvailableSchools();
		final User user = controller.getSessionManager().getCurrentUser();
		
		if (simpleSchools.isEmpty() || user == null) {
			closeSubPage(); //exit the select school menu if our user does not have any current schools
		} else {
			if (currentlySelectedSchoolId <= 0) currentlySelectedSchoolId = user.school_id;
			
			listAdapter.clear();
			
			for (final SimpleSchool simpleSchool : simpleSchools) {
				UIBlockListItemWithRoundImageAndRadio.Params params = new UIBlockListItemWithRoundImageAndRadio.Params(controller.getMainActivity());
				boolean isSelected = currentlySelectedSchoolId == simpleSchool.id;
				
				// Logos come through the tile image cache's URL lookup rather than straight from
				// logo_url.
				String imageUrl = controller.getCachedTileImagesSubController().getCachedImageUrl(simpleSchool.logo_url);
				
				params.setSelected(isSelected).
					setImage(new ImageLoader.ImageSource(imageUrl)).
					setTitleText(simpleSchool.name).
					setOnClickAction(new ClickListener(AnalyticsEvent2.ROW_SELECTION) {
					@Override
					public void onClickImpl(View v, ClickCallback callback) {
						currentlySelectedSchoolId = simpleSchool.id;
						// Next is enabled only for a school other than the user's current one, so
						// picking the current school again disables it.
						nextButton.setEnabled(user.school_id != currentlySelectedSchoolId);
						
						schoolPersonasCacher.setSelectedSchoolId(simpleSchool.id);
						
						callback.complete();
						
						// Rebuilds every row so the radio mark moves to the new selection.
						refreshUI();
					}
				});
				
				listAdapter.add(params);
			}
			
			listAdapter.notifyDataSetChanged();
		}
	}
	
	@Override
	public void viewAdded() {
		super.viewAdded();
		
		// The listener is added after the view is shown and refreshes the list on any model or
		// school info change.
		addModelListener(new ModelListener() {
			@Override
			public void onModelChanged() {
				refreshUI();
			}
			
			@Override
			public void onSchoolInfoChanged() {
				refreshUI();
			}
		});
		
		refreshUI();
	}
}

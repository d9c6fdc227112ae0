/*
 * Onboarding step that lists a client's schools, lets the user mark one, then loads that school's
 * personas and hands them to the persona selection step. refreshUIRun rebuilds every row from the
 * sandbox or production school list, highlighting the row whose id equals
 * currentlySelectedSchoolId in the school's branding colour. A row click stores the id here and in
 * the SchoolPersonasCacher, enables and tints the next button, then refreshes. Next asks the
 * cacher for the school and its personas, stores them in the model and starts persona selection.
 * Both back paths clear the chosen school and SSO registration data, and clear webkit cookies
 * unless keep-cookies is set.
 */
package com.jalladex.view.page.onboarding;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ListView;

import com.jalladex.R;
import com.jalladex.androidutils.AndroidUtils;
import com.jalladex.androidutils.app.AppBranding;
import com.jalladex.androidutils.view.drawables.RERFBGDrawable;
import com.jalladex.androidutils.view.listeners.REAOnClickListener;
import com.jalladex.androidutils.view.listeners.REAUIActionListenerCallback;
import com.jalladex.controller.service.analytics.AppAction;
import com.jalladex.controller.service.analytics.AppContext;
import com.jalladex.controller.service.session.listener.RESessionManagerAdapter;
import com.jalladex.controller.service.settings.RESettingsAdapter;
import com.jalladex.model.listener.REModelAdapter;
import com.jalladex.studentlifemobileapi.resource.Client;
import com.jalladex.studentlifemobileapi.resource.School;
import com.jalladex.studentlifemobileapi.resource.SchoolPersona;
import com.jalladex.studentlifemobileapi.resource.SimpleSchool;
import com.jalladex.utils.Callback;
import com.jalladex.utils.Utils;
import com.jalladex.utils.tuple.Tuple3NN;
import com.jalladex.view.MainView;
import com.jalladex.view.page.AbstractSubPage;
import com.jalladex.view.uicomponents.REUIBlockArrayAdapter;
import com.jalladex.view.uicomponents.uiblock.UIBlockListItemWithSelectableButton;

import java.util.List;

class OnBoardingSchoolSelectionSubPage extends AbstractSubPage {
	
	@NonNull
	private final Client client;
	
	/**
	 * Shared between row clicks, which set its selected school id, and the next button, which asks
	 * it for the result.
	 */
	private final SchoolPersonasCacher personasFetcher;
	private REUIBlockArrayAdapter mainListAdapter;
	
	private View nextButton;

	/**
	 * Stays null until the first row click, so no row is highlighted at first.
	 */
	@Nullable
	private Integer currentlySelectedSchoolId;

	/**
	 * Resolved once in the constructor and used as every unselected row's background.
	 */
	private final int unselectedColor;

	OnBoardingSchoolSelectionSubPage(@NonNull MainView mainView, @NonNull Client client) {
		super(mainView);
		
		this.client = client;
		
		personasFetcher = new SchoolPersonasCacher(controller, this);
		
		unselectedColor = AndroidUtils.getColor(controller.getMainActivity(), R.color.white);
	}
	
	@Override
	protected void actionBackButton(REAUIActionListenerCallback callback) {
		// Same reset as interceptBackButtonAction, so both back paths leave no school or SSO data
		// behind.
		controller.getModel().getSchoolInfo().setSchool(null, null);
		controller.getModel().getUserContent().setTemporarySSORegistrationData(null);
		if (!controller.getSettingsManager().isKeepCookies()) {
			AndroidUtils.clearWebkitCookies(controller.getMainActivity());
		}
		super.actionBackButton(callback);
	}
	
	@Override
	@NonNull 
	public AppContext getAnalyticsCurrentContext() {
		return AppContext.ONBOARDING_SCHOOL_SELECTION;
	}
	
	@Override
	public int getInAnimation() {
		return 0;
	}
	
	@Override
	protected int getLayoutID() {
		return R.layout.subpage_onboarding_school_selection;
	}
	
	@Override
	public int getOutAnimation() {
		if (controller.getSettingsManager().isCurrentSchoolPersonaVisitor()) {
			return 4;
		}
		return 1;
	}
	
	@Override
	protected int getTitleStringResId() {
		return R.string.get_started;
	}
	
	@Override
	protected void initComponents(View mainView) {

		setWaitViewVisible(false);
		
		final ListView listView = (ListView) mainView.findViewById(R.id.subpage_onboarding_school_selection_listview);
		listView.setDivider(null);
		listView.setDividerHeight(0);
		
		// The override returns false for every position, so rows react only through the click
		// actions set on their params in refreshUIRun.
		mainListAdapter = new REUIBlockArrayAdapter(controller.getMainActivity(), UIBlockListItemWithSelectableButton.Params.class) {
			
			@Override
			protected boolean ollIsEnabled(int pos) {
				return false;
			}
			
		};
		listView.setAdapter(mainListAdapter);
		
		nextButton = mainView.findViewById(R.id.subpage_onboarding_school_selection_next_button);
		nextButton.setOnClickListener(new REAOnClickListener(AppAction.ONBOARDING_SETUP_NEXT) {
			
			@Override
			public void onClickImpl(View view, final REAUIActionListenerCallback callback) {
				// The tuple's second and third items are the school and its persona list; the
				// first is not used here.
				personasFetcher.startActionWithPersonasList(new Callback<Tuple3NN<Integer,School,List<SchoolPersona>>>() {
					@Override
					public void result(@Nullable Tuple3NN<Integer, School, List<SchoolPersona>> result) {
						if (result != null) {
							// The school must be stored before startPersonasSelection, because
							// performSelectPersona reads it from the model and skips the visitor
							// sign-in dialog when it is null.
							controller.getModel().getSchoolInfo().setSchool(result.get2(), result.get3());
							OnBoardingSchoolPersonaSelectionSubPage.startPersonasSelection(controller, result.get3());
						}
						// Completed for null results too, so the click action always finishes.
						callback.onUIActionCompleted();
					}
				});
			}
		});
		
		// Stays disabled until a row is clicked, since the cacher needs a selected school id.
		nextButton.setEnabled(false);
		
		addModelListener(new REModelAdapter() {
			@Override
			public void cachedTileImagesUpdated() {
				refreshUI();
			}
		});
		
		addSessionManagerListener(new RESessionManagerAdapter() {
			
			@Override
			public void connectionStateChanged() {
				// Same rule as the persona page: connection state 2 closes the page without
				// animation.
				if (controller.getSessionManager().getConnectionState() == 2) {
					closeSubPageWithoutAnimation();
				}
			}
			
		});
		
		addSettingsListener(new RESettingsAdapter() {
			
			@Override
			public void selectedSchoolPersonaChanged() {
				if (controller.getSettingsManager().isCurrentSchoolPersonaVisitor()) {
					closeSubPage();
				}
			}
		});
		
		refreshUI();
	}

	@Override
	public boolean interceptBackButtonAction() {
		// The system back path repeats the reset done in actionBackButton.
		controller.getModel().getSchoolInfo().setSchool(null, null);
		controller.getModel().getUserContent().setTemporarySSORegistrationData(null);
		if (!controller.getSettingsManager().isKeepCookies()) {
			AndroidUtils.clearWebkitCookies(controller.getMainActivity());
		}
		return super.interceptBackButtonAction();
	}

	@Override
	protected void refreshUIRun() {
		super.refreshUIRun();

		// Rows are rebuilt from scratch on every refresh, which is how the highlight moves to a
		// newly clicked school.
		mainListAdapter.clear();
		
		List<SimpleSchool> schools;
		if (controller.getSettingsManager().isSandboxMode()) {
			schools = client.getSandboxSchools();
		}else {
			schools = client.getProdSchools();
		}

		// A null school list leaves the adapter empty, and the next button can then never be
		// enabled.
		if (schools != null) {
			for (final SimpleSchool s : schools) {
				// The app's UI-control branding colour is passed as the fallback for the school's
				// branding_color string.
				int brandingColorParsed = AndroidUtils.parseColor(s.branding_color, AppBranding.getBrandingColorForUIControl(controller.getMainActivity()));
				
				mainListAdapter.add(new UIBlockListItemWithSelectableButton.Params(controller.getMainActivity())
							.setSelected(Utils.isObjectsEqual(currentlySelectedSchoolId, s.id))
							.setSelectedTextColor(Color.WHITE)
							.setUnselectedTextColor(AndroidUtils.getColor(controller.getMainActivity(), R.color.gray))
							.setSelectedBGColor(brandingColorParsed)
							.setUnselectedBGColor(unselectedColor)
							.setTitleText(s.name)
							.setOnClickAction(new REAOnClickListener(AppAction.ROW_SELECTION) {
								
								@Override
								public void onClickImpl(View view, REAUIActionListenerCallback callback) {
									// The id is stored both here and in the cacher: the field
									// drives the row highlight and the cacher drives the later
									// persona fetch.
									currentlySelectedSchoolId = s.id;
									personasFetcher.setSelectedSchoolId(s.id);
									
									nextButton.setEnabled(true);
									
									Drawable bgDrawable = nextButton.getBackground();
									// The button is tinted only when its background is an
									// RERFBGDrawable; otherwise it keeps its current colour.
									if (bgDrawable instanceof RERFBGDrawable) {
										((RERFBGDrawable)bgDrawable).setBackgroundColor(AndroidUtils.parseColor(s.branding_color, AppBranding.getBrandingColorForUIControl(controller.getMainActivity())));
										nextButton.postInvalidate();
									}
									
									callback.onUIActionCompleted();
									
									// Rebuilds the rows so the clicked school is drawn selected
									// and the previous one unselected.
									refreshUI();
								}
							}));
			}	
		}
		
		mainListAdapter.notifyDataSetChanged();
	}
}

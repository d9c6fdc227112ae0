/*
 * Lets the user pick a school persona during onboarding, or picks it without asking when there is
 * no choice to make. startPersonasSelection drops personas with login_requirement -1 while
 * temporary SSO registration data exists; if none remain nothing happens, one remaining is applied
 * at once, and two or more open this page with the filtered list. Selection changes in the list
 * adapter re-run refreshUI, which enables the next button, and pressing next applies the persona
 * through performSelectPersona. The page closes itself on a settings update once the selected
 * persona is a visitor, when the connection state is 2, or when its list is empty.
 */
package com.jalladex.view.page.onboarding;

import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ListView;

import com.jalladex.R;
import com.jalladex.androidutils.view.listeners.ClickListener;
import com.jalladex.androidutils.view.listeners.ClickCallback;
import com.jalladex.androidutils.view.uicomponents.REButton;
import app.chat.AppController;
import com.jalladex.controller.service.analytics.AnalyticsEvent2;
import com.jalladex.controller.service.analytics.AnalyticsContext;
import com.jalladex.controller.service.session.listeners.ConnectionListener2;
import com.jalladex.controller.service.sandbox.SandboxListener;
import com.jalladex.studentlifemobileapi.resource.School;
import com.jalladex.studentlifemobileapi.resource.SchoolPersona;
import com.jalladex.view.MainViewController;
import com.jalladex.view.page.SubPage;
import com.jalladex.view.pages.login.signin.VisitorSignInDialog;
import com.jalladex.view.page.userprofile.settings.SchoolPersonaArrayAdapter;

import java.util.ArrayList;
import java.util.List;

public class OnBoardingSchoolPersonaSelectionSubPage extends SubPage {
	
	private SchoolPersonaArrayAdapter mainArrayAdapter;
	
	private REButton nextButton;
	
	@NonNull
	private final List<SchoolPersona> schoolPersonas = new ArrayList<>();
	
	private OnBoardingSchoolPersonaSelectionSubPage(@NonNull MainViewController mainView, @NonNull List<SchoolPersona> schoolPersonas) {
		super(mainView);
		
		// The SSO state is read once here, so the page's list is fixed at construction and does
		// not follow later changes to that data.
		boolean isInTemporarySSOState = controller.getModel().getUserContent().getTemporarySSORegistrationData() != null;
		
		// Same filter as in startPersonasSelection; for example, with SSO data present, [A(-1),
		// B(0)] keeps only B.
		for (SchoolPersona sp : schoolPersonas) {
			if (sp.login_requirement == -1) { // personas with login requirement -1 are hidden while in temporary SSO state
				if (!isInTemporarySSOState) {
					this.schoolPersonas.add(sp);
				}
			}
			else {
				this.schoolPersonas.add(sp);
			}
		}
	}
	
	@NonNull
	private SchoolPersonaArrayAdapter createArrayAdapter() {
		// The anonymous subclass hooks selection changes so each one re-runs refreshUI, which is
		// what enables the next button.
		return new SchoolPersonaArrayAdapter(controller, mainView, schoolPersonas) {
			
			@Override
			protected void currentlySelectedSchoolPersonaChanged() {
				refreshUI();
			}
		};
	}
	
	private static void performSelectPersona(@NonNull AppController controller, @NonNull SchoolPersona schoolPersona) {
		
		// The persona is stored in settings first, so it stays selected even when the early return
		// below skips the sign-in dialog.
		controller.getSettingsManager().setSelectedSchoolPersona(schoolPersona);
		if (schoolPersona.login_requirement == 1) {
			
			Integer currentSchoolGroupId = controller.getCurrentSchoolGroupId();
			School school        = controller.getModel().getSchoolInfo().getSchool();
			MainViewController mainView           = controller.getMainView();
			
			// Without a school group id or a school in the model, no dialog is shown.
			if (currentSchoolGroupId == null || school == null) {
				return;
			}
			
			mainView.showPage(new VisitorSignInDialog(mainView, currentSchoolGroupId, school));
		}
	}
	
	/**
	 * Opens the persona selection page, or selects the persona directly when only one is available
	 */
	public static void startPersonasSelection(@NonNull AppController controller, @NonNull List<SchoolPersona> schoolPersonas) {
		// Filtering goes into a new list, leaving the caller's list untouched.
		final List<SchoolPersona> finalSchoolPersonas = new ArrayList<>();
		
		boolean isInTemporarySSOState = controller.getModel().getUserContent().getTemporarySSORegistrationData() != null;
		
		for (SchoolPersona sp : schoolPersonas) {
			if (sp.login_requirement == -1) { // personas with login requirement -1 are hidden while in temporary SSO state
				if (!isInTemporarySSOState) {
					finalSchoolPersonas.add(sp);
				}
			}
			else {
				finalSchoolPersonas.add(sp);
			}
		}
		
		
		// An empty result after filtering neither opens the page nor changes the selected persona.
		if (finalSchoolPersonas.isEmpty()) {
			return;
		}
		
		MainViewController mainView           = controller.getMainView();
		
		// Example in SSO state: [A(-1), B(0), C(1)] becomes [B, C] and the page opens, while
		// [A(-1), C(1)] becomes [C], which is applied directly and opens the visitor sign-in
		// dialog.
		if (finalSchoolPersonas.size() > 1) {
			mainView.showPage(new OnBoardingSchoolPersonaSelectionSubPage(mainView, finalSchoolPersonas));
		}
		else {
			performSelectPersona(controller, finalSchoolPersonas.get(0));					
		}
	}
	
	@Override
	@NonNull 
	public AnalyticsContext getAnalyticsCurrentContext() {
		return AnalyticsContext.ONBOARDING_SCHOOL_PERSONA_SELECTION;
	}
	
	@Override
	public int getInAnimation() {
		return 0;
	}
	
	@Override
	protected int getLayoutID() {
		return R.layout.subpage_onboarding_school_persona_selection;
	}
	
	@Override
	public int getOutAnimation() {
		// Evaluated when the page closes, so the animation depends on the persona selected at that
		// moment.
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
		
		ListView listView = (ListView) mainView.findViewById(R.id.subpage_onboarding_school_persona_selection_listview);
		listView.setDivider(null);
		listView.setDividerHeight(0);
		
		nextButton = (REButton) mainView.findViewById(R.id.subpage_onboarding_school_persona_selection_next_button);
		nextButton.setOnClickListener(new ClickListener(AnalyticsEvent2.ONBOARDING_SCHOOL_PERSONA_VALIDATION) {
			@Override
			public void onClickImpl(View view, ClickCallback callback) {
				
				// With nothing selected the click does nothing and reports no analytics result.
				SchoolPersona persona = mainArrayAdapter.getCurrentlySelectedSchoolPersona();
				if (persona == null) {
					return;
				}
				
				performSelectPersona(controller, persona);
				// The analytics result carries the persona id and is reported only after the
				// persona has been applied.
				callback.result(AnalyticsEvent2.ONBOARDING_SCHOOL_PERSONA_VALIDATION, null, persona.id);
			}
		});
		
		// Both the adapter and nextButton must be assigned before refreshUIRun runs, since it
		// dereferences both.
		mainArrayAdapter = createArrayAdapter();
		
		listView.setAdapter(mainArrayAdapter);
		
		addSettingsListener(new SandboxListener() {
			
			@Override
			public void onServiceUpdated() {
				if (controller.getSettingsManager().isCurrentSchoolPersonaVisitor()) {
					closeSubPage();
				}
			}
		});
		
		addSessionManagerListener(new ConnectionListener2() {
			
			@Override
			public void onConnectionStateChanged() {
				refreshUI();
			}
		});
		
		refreshUI();
	}
	
	@Override
	protected void refreshUIRun() {
		
		// Closing happens before the adapter is touched, and the return skips the button and list
		// updates.
		if (controller.getSessionManager().getConnectionState() == 2) {
			closeSubPageWithoutAnimation();
			return;
		}
		
		SchoolPersona currentlySelectedSchoolPersona = mainArrayAdapter.getCurrentlySelectedSchoolPersona();
		nextButton.setEnabled(currentlySelectedSchoolPersona != null);
		
		// Redraws the rows so the selection highlight follows the adapter's current choice.
		mainArrayAdapter.notifyDataSetChanged();
	}
	
	@Override
	public void viewAdded() {
		super.viewAdded();
	
		// Guard for a page built with no personas: it closes as soon as its view is added.
		if (schoolPersonas.isEmpty()) {
			closeSubPage();
		}
	}
}

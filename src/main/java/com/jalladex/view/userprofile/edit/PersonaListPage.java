/*
 * Lists a school's personas through SchoolPersonaArrayAdapter and enables Next only while a
 * persona is chosen. The chosen persona is the one tapped in the list, else the one passed in as
 * selected. Next hands the persona's id to the subclass's loadPage with the wait view shown. The
 * page closes only when the callback returns a non-null user. Any selection change in the adapter
 * calls refreshUI, which updates the button and redraws the list.
 */
package com.jalladex.view.userprofile.edit;

import android.view.View;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dub.app.ou.R;
import com.jalladex.androidutils.view.listeners.ClickCallback;
import com.jalladex.androidutils.view.listeners.ClickListener;
import com.jalladex.controller.service.analytics.AnalyticsContext;
import com.jalladex.controller.service.analytics.AnalyticsEvent2;
import com.jalladex.studentlifemobileapi.resource.SchoolPersona;
import com.jalladex.studentlifemobileapi.resource.User;
import com.jalladex.utils.ResultCallback;
import com.jalladex.view.MainViewController;
import com.jalladex.view.page.SubPage;
import com.jalladex.view.page.userprofile.settings.SchoolPersonaArrayAdapter;

import java.util.List;

/**
 * Lists a school's personas; Next loads the app for the chosen one through {@link #loadPage}, and
 * the page closes once that succeeds.
 */
public abstract class PersonaListPage extends SubPage {

	@NonNull private final List<SchoolPersona> personas;
	/**
	 * Used when nothing has been tapped yet, so a persona preselected by the caller makes Next
	 * usable right away.
	 */
	@Nullable private final SchoolPersona selectedPersona;
	private SchoolPersonaArrayAdapter adapter;
	private View nextButton;

	protected PersonaListPage(@NonNull MainViewController mainView, @Nullable SchoolPersona selectedPersona, @NonNull List<SchoolPersona> personas) {
		super(mainView);
		this.selectedPersona = selectedPersona;
		this.personas = personas;
	}

	/** Loads the app for the chosen persona; the callback gets the updated user, or null. */
	protected abstract void loadPage(int personaId, @NonNull ResultCallback<User> callback);

	@Override
	protected int getLayoutID() {
		return R.layout.subpage_onboarding_school_persona_selection;
	}

	@Override
	protected int getTitleStringResId() {
		return R.string.get_started;
	}

	@Override
	@NonNull
	public AnalyticsContext getAnalyticsCurrentContext() {
		return AnalyticsContext.ONBOARDING_SCHOOL_PERSONA_SELECTION;
	}

	@Override
	protected void initComponents(View rootView) {
		ListView listView = (ListView) rootView.findViewById(R.id.subpage_onboarding_school_persona_selection_listview);
		// The adapter reports selection changes through this override, which keeps the Next
		// button's enabled state in step.
		adapter = new SchoolPersonaArrayAdapter(controller, mainView, personas) {
			@Override
			protected void currentlySelectedSchoolPersonaChanged() {
				refreshUI();
			}
		};
		listView.setAdapter(adapter);
		nextButton = rootView.findViewById(R.id.subpage_onboarding_school_persona_selection_next_button);
		nextButton.setOnClickListener(new ClickListener(AnalyticsEvent2.ONBOARDING_SCHOOL_PERSONA_VALIDATION) {
			@Override
			public void onClickImpl(View view, @NonNull ClickCallback callback) {
				SchoolPersona persona = chosenPersona();
				// The click is completed before loading starts, so the button's own handling ends
				// at once. The wait view then covers the load.
				callback.complete();
				// A missing persona does nothing. Normally the disabled button prevents this.
				if (persona == null) {
					return;
				}
				setWaitViewVisible(true);
				loadPage(persona.id, new ResultCallback<User>() {
					@Override
					public void result(@Nullable User user) {
						setWaitViewVisible(false);
						// A null user hides the wait view and leaves the page open, so the user
						// can pick again and retry.
						if (user != null) {
							closeSubPage();
						}
					}
				});
			}
		});
		// The first refresh sets the button state for the preselected persona before any tap.
		refreshUI();
	}

	/** The persona tapped in the list, else the one given as selected. */
	@Nullable
	private SchoolPersona chosenPersona() {
		SchoolPersona persona = adapter.getCurrentlySelectedSchoolPersona();
		return persona != null ? persona : selectedPersona;
	}

	@Override
	protected void refreshUIRun() {
		nextButton.setEnabled(chosenPersona() != null);
		// Redraws the rows so the list shows the current selection.
		adapter.notifyDataSetChanged();
	}
}

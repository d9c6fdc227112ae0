/*
 * Shows the school's personas as a radio list and saves the one the user picks. The constructor
 * copies the given list, leaving out personas whose login_requirement is -1, and records the id
 * selected at page open. Tapping a row stores that persona in currentlySelectedSchoolPersona,
 * rebuilds the list and enables the update button only when the choice differs from the opening
 * one. The update button passes the chosen id to performPersonaIdSelect, then closes the page on
 * success or hides the wait view on failure. refreshUIRun uses listAdapter and updateButton, which
 * initComponents creates, so it must run after initComponents.
 */
package com.jalladex.view.subpages.userprofile.edit;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ListView;

import com.jalladex.R;
import com.jalladex.androidutils.view.listeners.ClickListener;
import com.jalladex.androidutils.view.listeners.ClickCallback;
import com.jalladex.controller.service.analytics.AnalyticsEvent2;
import com.jalladex.controller.service.analytics.AnalyticsContext;
import com.jalladex.studentlifemobileapi.resource.SchoolPersona;
import com.jalladex.studentlifemobileapi.resource.User;
import com.jalladex.studentlifemobileapi.resource.request.edit.put.callback.PutRequestCallBack;
import com.jalladex.utils.ResultCallback;
import com.jalladex.view.MainViewController;
import com.jalladex.view.page.SubPage;
import com.jalladex.view.uicomponents.UIBlocksAdapter;
import com.jalladex.view.uicomponents.uiblock.UIBlockListItemWithRoundImageAndRadio;

import java.util.ArrayList;
import java.util.List;

public class PersonaSelectionPage extends SubPage {
	
	@NonNull
	private final List<SchoolPersona> schoolPersonasList;
	/**
	 * Id of the persona selected when the page opened, or -1 when none was given; a row tap
	 * enables the update button only if it picks a different id.
	 */
	private final int initiallySelectedSchoolPersonaId;
	
	/**
	 * Replaced on each row tap; stays null only when no persona was given and no row has been
	 * tapped.
	 */
	@Nullable
	private SchoolPersona currentlySelectedSchoolPersona;
	
	public PersonaSelectionPage(MainViewController _mainView, @Nullable SchoolPersona _currentlySelectedSchoolPersona, @NonNull List<SchoolPersona> _schoolPersonasList) {
		super(_mainView);
		currentlySelectedSchoolPersona = _currentlySelectedSchoolPersona;
		initiallySelectedSchoolPersonaId = _currentlySelectedSchoolPersona == null ? -1 : _currentlySelectedSchoolPersona.id;
		
		schoolPersonasList = new ArrayList<>();
		for (SchoolPersona schoolPersona : _schoolPersonasList) {
			// Skips personas whose login_requirement is -1; the caller's list is left as it was,
			// since a new list is filled.
			if (schoolPersona.login_requirement == -1) continue;
			
			schoolPersonasList.add(schoolPersona);
		}
	}
	
	/**
	 * Subclasses can replace the save; this version only updates the persona and passes the user,
	 * or null on failure, to the callback.
	 */
	protected void performPersonaIdSelect(int _schoolPersonaId, final @NonNull ResultCallback<User> _callback) {
		controller.getWebserviceAPISubController().putCurrentUserSchoolPersonaId(_schoolPersonaId, new PutRequestCallBack<User>() {
			@Override
			protected void requestResult(@Nullable User _user) {
				_callback.result(_user);
			}
		});
	}
	
	@Override
	public @NonNull AnalyticsContext getAnalyticsCurrentContext() {
		return AnalyticsContext.SCHOOL_PERSONA_USER_EDIT;
	}
	
	@Override
	protected int getLayoutID() {
		return R.layout.subpage_user_school_persona_selection;
	}
	
	@Override
	protected int getTitleStringResId() {
		return R.string.my_experience;
	}
	
	private View updateButton;
	private UIBlocksAdapter listAdapter;
	
	@Override
	protected void initComponents(View v) {
		setWaitViewVisible(false);
		
		ListView listView = v.findViewById(R.id.subpage_user_school_persona_selection_main_listview);
		updateButton = v.findViewById(R.id.subpage_user_school_persona_selection_update_button);
		
		listAdapter = new UIBlocksAdapter(controller.getMainActivity(), UIBlockListItemWithRoundImageAndRadio.Params.class);
		listView.setAdapter(listAdapter);
		
		updateButton.setEnabled(false);
		updateButton.setOnClickListener(new ClickListener(AnalyticsEvent2.USER_SCHOOL_PERSONA_EDIT_UPDATE) {
			@Override
			public void onClickImpl(View _v, ClickCallback _callback) {
				// Reads the field into a local once, so the null check and the id sent to the save
				// are from the same persona.
				final SchoolPersona persona = currentlySelectedSchoolPersona;
				if (persona == null) return;
				
				setWaitViewVisible(true);
				
				performPersonaIdSelect(persona.id, new ResultCallback<User>() {
					@Override
					public void result(@Nullable User _user) {
						// A null user means the save failed: the wait view is hidden and the page
						// stays open, so the user can retry; otherwise the page closes.
						if (_user == null) setWaitViewVisible(false);
						else closeSubPage();
					}
				});
				
				// The click completes as soon as the request is sent, not when the answer arrives.
				_callback.complete();
			}
		});
		
		refreshUI();
	}
	
	@Override
	protected void refreshUIRun() {
		// The whole list is rebuilt on each refresh, so the radio marks always follow
		// currentlySelectedSchoolPersona.
		listAdapter.clear();
		
		// With no selection, -1 is compared against each persona's id.
		final int currentSchoolPersonaId = currentlySelectedSchoolPersona == null ? -1 : currentlySelectedSchoolPersona.id;
		
		for (final SchoolPersona schoolPersona : schoolPersonasList) {
			boolean isSelected = currentSchoolPersonaId == schoolPersona.id;
			
			UIBlockListItemWithRoundImageAndRadio.Params params = new UIBlockListItemWithRoundImageAndRadio.Params(controller.getMainActivity());
			params.setSelected(isSelected).
				setTitleText(schoolPersona.name).
				setOnClickAction(new ClickListener(AnalyticsEvent2.ROW_SELECTION) {
				@Override
				public void onClickImpl(View v, ClickCallback callback) {
					currentlySelectedSchoolPersona = schoolPersona;
					// Example: if the page opened on id 5, tapping the row with id 7 enables the
					// button and tapping id 5 again disables it.
					updateButton.setEnabled(schoolPersona.id != initiallySelectedSchoolPersonaId);
					
					callback.complete();
					
					refreshUI();
				}
			});
			
			listAdapter.add(params);
		}
		
		listAdapter.notifyDataSetChanged();
	}
}

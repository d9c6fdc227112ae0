/*
 * Shows the signed-in user's primary and secondary email addresses. Each address is flagged as
 * verified or not, and as matching the school's official suffixes or not. A button to add a school
 * email appears when the school lists suffixes. initComponents wires that button, builds the list
 * adapter and registers a session listener; both session callbacks call refreshUI, and
 * refreshUIRun rebuilds the whole list from the current user each time. viewAdded asks the web
 * service for the current user by id. The static getVerifiedSchoolEmail lets other code pick a
 * verified address on the school's domain without opening the page.
 */
package com.jalladex.view.page.userprofile.edit;

import android.annotation.SuppressLint;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ListView;

import com.jalladex.R;
import app.imaging.ViewUtils;
import com.jalladex.androidutils.view.listeners.ClickListener;
import com.jalladex.androidutils.view.listeners.ClickCallback;
import com.jalladex.androidutils.view.uicomponents.REButton;
import app.chat.AppController;
import com.jalladex.controller.service.analytics.AnalyticsEvent2;
import com.jalladex.controller.service.analytics.AnalyticsContext;
import com.jalladex.controller.service.session.listeners.ConnectionListener2;
import com.jalladex.studentlifemobileapi.resource.School;
import com.jalladex.studentlifemobileapi.resource.User;
import com.jalladex.studentlifemobileapi.resource.subresource.UserSecondaryEmail;
import com.jalladex.utils.GeneralUtils;
import com.jalladex.view.MainViewController;
import com.jalladex.view.page.SubPage;
import com.jalladex.view.page.userprofile.settings.AddSchoolEmailSubPage;
import com.jalladex.view.uicomponents.UIBlocksAdapter;
import com.jalladex.view.uicomponents.uiblock.UIBListSectionTitle;
import com.jalladex.view.uicomponents.uiblock.UIBUserAccountEmail;

import java.util.List;

public class EmailSettingsSubPage extends SubPage {
	
	/**
	 * Set once at construction and used by refreshUIRun for the official-email flags.
	 * initComponents reads the school from the model instead, to decide on the add button.
	 */
	@NonNull
	private final School school;
	
	public EmailSettingsSubPage(@NonNull MainViewController _mainView, @NonNull School _school) {
		super(_mainView);
		school = _school;
	}
	
	/**
	 * An empty suffix list opens nothing. initComponents only wires this action when the list is
	 * non-empty, so this guard is a second check.
	 */
	private void actionAddSchoolEmail(List<String> emailSuffixes) {
		if (emailSuffixes.isEmpty()) return;
		
		openPage(new AddSchoolEmailSubPage(mainView, emailSuffixes));
	}
	
	/**
	 * Returns the primary address when it matches the school and primary_email_verified is set.
	 * Otherwise it returns the first secondary address that matches and has status 1. It returns
	 * null when the model has no school, the session has no user, or no address qualifies. Because
	 * the primary is tested first, a verified primary on the school domain wins over a verified
	 * secondary. Because isSchoolOfficialEmail accepts anything when the school lists no suffixes,
	 * any verified address qualifies in that case.
	 */
	public static @Nullable String getVerifiedSchoolEmail(@NonNull AppController _controller) {
		School school = _controller.getModel().getSchoolInfo().getSchool();
		User user = _controller.getSessionManager().getCurrentUser();
		if (school == null || user == null) return null;
		
		if (isSchoolOfficialEmail(school, user.email) && user.primary_email_verified) {
			return user.email;
		}
		for (UserSecondaryEmail secondaryEmailObj : user.secondary_emails) {
			if (isSchoolOfficialEmail(school, secondaryEmailObj.secondary_email) && secondaryEmailObj.status == 1) {
				return secondaryEmailObj.secondary_email;
			}
		}
		return null;
	}
	
	private static boolean isSchoolOfficialEmail(final @Nullable School school, final @Nullable String email) {
		if (school == null) return true;
		
		if (school.official_email_suffixes.isEmpty()) {
			return true;
		}
		if (GeneralUtils.isEmpty(email)) {
			return false;
		}
		for (String suffix : school.official_email_suffixes) {
			if (GeneralUtils.toLowerCase(email).endsWith(GeneralUtils.toLowerCase(suffix))) {
				return true;
			}
		}
		return false;
	}
	
	@Override
	public @NonNull AnalyticsContext getAnalyticsCurrentContext() {
		return AnalyticsContext.USER_ACCOUNT_EMAILS;
	}
	
	@Override
	protected int getLayoutID() {
		return R.layout.subpage_user_account_emails;
	}
	
	@Override
	protected int getTitleStringResId() {
		return R.string.account_email_addresses;
	}
	
	/**
	 * Created in initComponents, which must run before refreshUIRun uses it.
	 */
	private UIBlocksAdapter emailAddressesAdapter;
	
	@Override
	@SuppressLint("InflateParams")
	protected void initComponents(View v) {
		final ListView listview = v.findViewById(R.id.subpage_user_account_emails_listview);
		
		// The school is read from the model at setup and captured by the click listener, so the
		// suffixes offered are those present when the page was built.
		final School school = controller.getModel().getSchoolInfo().getSchool();
		REButton addSchoolEmailButton = v.findViewById(R.id.subpage_user_account_emails_add_school_email_button);
		if (school == null || school.official_email_suffixes.isEmpty()) {
			addSchoolEmailButton.setVisibility(View.GONE);
		} else {
			addSchoolEmailButton.setOnClickListener(new ClickListener(AnalyticsEvent2.ADD_EMAIL) {
				@Override
				public void onClickImpl(View _v, ClickCallback _callback) {
					actionAddSchoolEmail(school.official_email_suffixes);
					_callback.complete();
				}
			});
		}
		
		// Reports every item group as disabled, so list rows are not selected through the list
		// itself; secondary rows carry their own click listeners instead.
		emailAddressesAdapter = new UIBlocksAdapter(controller.getMainActivity(), UIBListSectionTitle.Params.class, UIBUserAccountEmail.Params.class) {
			@Override
			protected boolean isItemEnabled(int groupId) { return false; }
		};
		listview.setAdapter(emailAddressesAdapter);
		
		addSessionManagerListener(new ConnectionListener2() {
			@Override
			public void onSessionChanged() {
				refreshUI();
			}
			
			@Override
			public void onSessionStateChanged(boolean _isCurrentUserModificationOngoing) {
				refreshUI();
			}
		});
		
		refreshUI();
	}
	
	@Override
	protected void refreshUIRun() {
		// The wait view follows the session's current-user modification flag, so it shows while a
		// change such as a removal is in progress.
		setWaitViewVisible(controller.getSessionManager().isCurrentUserModificationOnGoing());
		
		User currentUser = controller.getSessionManager().getCurrentUser();
		
		// The list is emptied on every refresh and rebuilt from scratch; with no current user it
		// stays empty.
		emailAddressesAdapter.clear();
		
		if (currentUser != null) {
			emailAddressesAdapter.notifyDataSetChanged();
			
			emailAddressesAdapter.add(new UIBListSectionTitle.Params(controller.getMainActivity()).setTitleTextResId(R.string.primary_email));
			emailAddressesAdapter.add(new UIBUserAccountEmail.Params(controller.getMainActivity()).setEmail(currentUser.email).setVerifiedEmail(currentUser.primary_email_verified).setSchoolOfficialEmail(isSchoolOfficialEmail(school, currentUser.email)));
			
			// The secondary section title is added only when there are secondary addresses. Each
			// secondary row gets a click that asks for confirmation before removing that address.
			if (!currentUser.secondary_emails.isEmpty()) {
				emailAddressesAdapter.add(new UIBListSectionTitle.Params(controller.getMainActivity()).setTitleTextResId(R.string.secondary_emails));
				for (final UserSecondaryEmail secondaryEmailObj : currentUser.secondary_emails) {
					emailAddressesAdapter.add(new UIBUserAccountEmail.Params(controller.getMainActivity()).setEmail(secondaryEmailObj.secondary_email).setVerifiedEmail(secondaryEmailObj.status == 1).setSchoolOfficialEmail(isSchoolOfficialEmail(school, secondaryEmailObj.secondary_email)).
							setOnClickListener(new ClickListener(AnalyticsEvent2.ROW_SELECTION) {
						@Override
						public void onClickImpl(View _v, ClickCallback _callback) {
							ViewUtils.showDialogAsync(new ViewUtils.DialogBuilder(controller.getMainActivity()).
								setMessageRes(R.string.remove_email_confirmation_question).
								setYesText(R.string.remove).
								setNoText(R.string.no).
								setYesRunnable(new Runnable() {
								@Override
								public void run() {
									// secondaryEmailObj is final per loop pass, so each dialog
									// removes the address of the row that was tapped.
									controller.getWebserviceAPISubController().putCurrentUserSecondaryEmailRemove(secondaryEmailObj.secondary_email);
								}
							}));
							// The click completes as soon as the dialog is requested, not when the
							// user answers it.
							_callback.complete();
						}
					}));
				}
			}
		}
		
		emailAddressesAdapter.notifyDataSetChanged();
	}
	
	@Override
	public void viewAdded() {
		super.viewAdded();
		// The refetch is sent with a null callback, so this code does not wait on the fetch.
		controller.getWebserviceAPISubController().getUserFromId(controller.getSessionManager().getUserId(), null);
	}
	
}

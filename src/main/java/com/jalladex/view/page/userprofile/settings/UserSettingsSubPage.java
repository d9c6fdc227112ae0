/*
 * Builds the settings screen from eight option groups stacked in a UIBlocksContainer, and rebuilds
 * the options of every group from the current session, school and settings state each time
 * refreshUIRun runs. initComponents creates the groups once and registers session and model
 * listeners that call refreshUI. It then triggers the first refresh, because refreshUIRun writes
 * into every group field and needs them to exist. Each option pairs a text with a ClickListener
 * tagged with an analytics event, and most handlers open a sub page, show a dialog or change state
 * and then call complete on the callback. A group whose conditions fail still receives a Params,
 * just with no options added to it.
 */
package com.jalladex.view.page.userprofile.settings;

import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.View;

import com.jalladex.R;
import app.ui.WhiteLabelConfig;
import app.imaging.ViewUtils;
import com.jalladex.androidutils.view.listeners.ClickListener;
import com.jalladex.androidutils.view.listeners.ClickCallback;
import app.chat.AppController;
import com.jalladex.controller.service.analytics.AnalyticsEvent2;
import com.jalladex.controller.service.analytics.AnalyticsContext;
import com.jalladex.controller.service.session.listeners.ConnectionListener2;
import app.school.cache.SchoolInfoCache;
import app.core.model.listener.ModelListener;
import com.jalladex.studentlifemobileapi.resource.Client;
import com.jalladex.studentlifemobileapi.resource.School;
import com.jalladex.studentlifemobileapi.resource.SchoolPersona;
import com.jalladex.studentlifemobileapi.resource.User;
import com.jalladex.view.MainViewController;
import com.jalladex.view.page.SubPage;
import com.jalladex.view.page.campusguide.CampusGuidePage;
import com.jalladex.view.pages.login.signin.VisitorSignInDialog;
import com.jalladex.view.pages.onboarding.school.SchoolSelectionPage;
import com.jalladex.view.page.userprofile.edit.EmailSettingsSubPage;
import com.jalladex.view.page.userprofile.settings.notifications.NotificationSettingsSubPage;
import com.jalladex.view.userprofile.edit.EditProfileSubPage;
import com.jalladex.view.userprofile.edit.LicensesSubPage;
import com.jalladex.view.userprofile.edit.PrivacySettingsSubPage;
import com.jalladex.view.uicomponents.uiblock.UIBSettingsOption;
import com.jalladex.view.uicomponents.uiblock.UIBSettingsOptionsGroup;
import com.jalladex.view.uicomponents.uiblock.UIBlocksContainer;

import java.util.List;

public class UserSettingsSubPage extends SubPage {
	
	public UserSettingsSubPage(MainViewController mainView) {
		super(mainView);
	}
	
	@Override
	@NonNull
	public AnalyticsContext getAnalyticsCurrentContext() {
		return AnalyticsContext.SETTINGS;
	}

	@Override
	public int getLayoutID() {
		return R.layout.subpage_user_settings;
	}
	
	@Override
	protected int getTitleStringResId() {
		return R.string.settings;
	}

	/**
	 * The order these fields are declared in differs from the order in which initComponents adds
	 * the groups to the container; that add order is the one the container receives.
	 */
	private UIBSettingsOptionsGroup devGroup;
	private UIBSettingsOptionsGroup accountGroup;
	private UIBSettingsOptionsGroup appGroup;
	private UIBSettingsOptionsGroup otherGroup;
	private UIBSettingsOptionsGroup changeExpGroup;
	private UIBSettingsOptionsGroup signInGroup;
	private UIBSettingsOptionsGroup logoutGroup;
	private UIBSettingsOptionsGroup appEnvsGroup;
	
	@Override
	public void initComponents(View rootView) {
		// The cast assumes the layout returned by getLayoutID holds a UIBlocksContainer under this
		// id.
		UIBlocksContainer uiblock = (UIBlocksContainer)rootView.findViewById(R.id.subpage_user_settings_uiblock);
		
		// Groups are added in the order dev, account, app, other, sign-in, change experience,
		// environments, logout, so sign-in comes before change experience.
		devGroup = uiblock.addUIBlockItem(controller.getMainActivity(), UIBSettingsOptionsGroup.class);
		accountGroup = uiblock.addUIBlockItem(controller.getMainActivity(), UIBSettingsOptionsGroup.class);
		appGroup = uiblock.addUIBlockItem(controller.getMainActivity(), UIBSettingsOptionsGroup.class);
		otherGroup = uiblock.addUIBlockItem(controller.getMainActivity(), UIBSettingsOptionsGroup.class);
		signInGroup = uiblock.addUIBlockItem(controller.getMainActivity(), UIBSettingsOptionsGroup.class);
		changeExpGroup = uiblock.addUIBlockItem(controller.getMainActivity(), UIBSettingsOptionsGroup.class);
		appEnvsGroup = uiblock.addUIBlockItem(controller.getMainActivity(), UIBSettingsOptionsGroup.class);
		logoutGroup = uiblock.addUIBlockItem(controller.getMainActivity(), UIBSettingsOptionsGroup.class);
		
		// A connection state equal to 2 closes this page instead of refreshing it. Any session
		// change or change in session state rebuilds the options, so login-dependent entries and
		// the wait view follow the session.
		addSessionManagerListener(new ConnectionListener2() {
			
			@Override
			public void onConnectionStateChanged() {
				if (controller.getSessionManager().getConnectionState() == 2)
					closeSubPage();
			}
			
			@Override
			public void onSessionChanged() {
				refreshUI();
			}
			@Override
			public void onSessionStateChanged(boolean isOnGoing) {
				refreshUI();
			}
			
		});
		// Changes to school info or to the model also rebuild the options, because persona counts
		// and the client feed into the visibility flags.
		addModelListener(new ModelListener() {
			
			@Override
			public void onSchoolInfoChanged() {
				refreshUI();
			}
			
			@Override
			public void onModelChanged() {
				refreshUI();
			}

		});
		
		// The first refresh runs only after the groups exist and both listeners are registered.
		refreshUI();
	}
	
	/**
	 * Does nothing when no school is selected. Otherwise it clears the school, personas and saved
	 * persona before opening any page, so the new pages see no school. SchoolSelectionPage is
	 * opened after CampusGuidePage, which makes it the last page opened.
	 */
	private void actionChangeAcccountType() {
		if (controller.getModel().getSchoolInfo().getSchool() == null)
			return;
		
		controller.getModel().getSchoolInfo().setSchoolAndPersonas(null, null);
		controller.getSettingsManager().setSelectedSchoolPersona(null);
		
		openPage(new CampusGuidePage(mainView));
		openPage(new SchoolSelectionPage(mainView));
	}

	@Override
	protected void refreshUIRun() {
		// The base refresh runs first, then every group is rebuilt from scratch.
		super.refreshUIRun();
		
		User currentUser = controller.getSessionManager().getCurrentUser();
		SchoolInfoCache schoolInfo = controller.getModel().getSchoolInfo();
		Client client = schoolInfo.getClient();
		
		List<SchoolPersona> schoolPersonas = schoolInfo.getPersonas();
		
		boolean loggedIn = (currentUser != null);
		// True in sandbox mode, or for a logged-in user with access_level of at least 1 whose
		// client has a sandbox school. For example, a user with access_level 0 outside sandbox
		// mode gets false.
		boolean showAppEnvsOption = (controller.getSettingsManager().isSandboxMode() || (currentUser != null && currentUser.access_level >= 1 && client != null && client.getFirstSandboxSchool() != null));
		// When personas is null or holds one entry, the available-school count decides. For
		// example, one persona and two available schools gives true.
		boolean moreThanOneSchool = (schoolPersonas != null && schoolPersonas.size() > 1) || controller.getAvailableSchools().size() > 1;
		boolean forbidLoginForCurrentSchoolPersona = controller.getSettingsManager().isCurrentSchoolPersonaLoginForbidden();
		
		UIBSettingsOptionsGroup.Params devParams = new UIBSettingsOptionsGroup.Params(controller.getMainActivity());
		// The dev entry shows for white-label builds or for users flagged is_dev, and its label is
		// a literal rather than a resource.
		if (WhiteLabelConfig.isWhiteLabel || (currentUser != null && currentUser.is_dev)) {
			devParams.addOption(new UIBSettingsOption.Params(controller.getMainActivity()).setText("Dev Console").setOnClickAction(new ClickListener(AnalyticsEvent2.UNDEFINED) {
				
				@Override
				public void onClickImpl(final View view, final ClickCallback actionListenerCallback) {
					// The console is shown first and then toggled.
					controller.getDevConsole().showConsole();
					controller.getDevConsole().toggleConsole();
				}
				
			}));
		}
		
		UIBSettingsOptionsGroup.Params accountParams = new UIBSettingsOptionsGroup.Params(controller.getMainActivity());
		// Account entries need a logged-in user; otherwise this group gets an empty Params.
		if (loggedIn) {
			
			accountParams.addOption(new UIBSettingsOption.Params(controller.getMainActivity()).setTextResId(R.string.edit_profile).setOnClickAction(new ClickListener(AnalyticsEvent2.EDIT_PROFILE_BUTTON) {
				
				@Override
				public void onClickImpl(final View view, final ClickCallback actionListenerCallback) {
					parent.openPage(new EditProfileSubPage(mainView));
					actionListenerCallback.complete();
				}

			}));
			
			accountParams.addOption(new UIBSettingsOption.Params(controller.getMainActivity()).setTextResId(R.string.account_email_addresses).setOnClickAction(new ClickListener(AnalyticsEvent2.USER_PROFILE_MANAGE_EMAILS) {
				
				@Override
				public void onClickImpl(final View view, final ClickCallback actionListenerCallback) {
					// The email page is built for the current school. With no school the handler
					// returns without opening a page or calling complete.
					School school = controller.getModel().getSchoolInfo().getSchool();
					if (school == null)
						return; //safety
					
					parent.openPage(new EmailSettingsSubPage(mainView, school));
					actionListenerCallback.complete();
				}

			}));
		}
		
		UIBSettingsOptionsGroup.Params appParams = new UIBSettingsOptionsGroup.Params(controller.getMainActivity());
		
		// Notifications and privacy are both shown only when a user is logged in.
		if (loggedIn) {
			appParams.addOption(new UIBSettingsOption.Params(controller.getMainActivity()).setTextResId(R.string.notifications).setOnClickAction(new ClickListener(AnalyticsEvent2.NOTIFICATIONS_BUTTON) {
				
				@Override
				public void onClickImpl(final View view, final ClickCallback actionListenerCallback) {
					actionClickNotificationsOption();
					actionListenerCallback.complete();
				}

			}));
		}
		if (loggedIn) {
			appParams.addOption(new UIBSettingsOption.Params(controller.getMainActivity()).setTextResId(R.string.privacy).setOnClickAction(new ClickListener(AnalyticsEvent2.PRIVACY_SETTINGS_BUTTON) {
				
				@Override
				public void onClickImpl(final View view, final ClickCallback actionListenerCallback) {
					actionClickPrivacyOption();
					actionListenerCallback.complete();
				}

			}));
		}
		
		UIBSettingsOptionsGroup.Params otherParams = new UIBSettingsOptionsGroup.Params(controller.getMainActivity());
		
		// The help, about and licenses entries are added on every refresh, whatever the login
		// state.
		otherParams.addOption(new UIBSettingsOption.Params(controller.getMainActivity()).setTextResId(R.string.help_feedback).setOnClickAction(new ClickListener(AnalyticsEvent2.QUESTIONS_BUTTON) {
			
			@Override
			public void onClickImpl(final View view, final ClickCallback actionListenerCallback) {
				AppController.sendSupportEmail(controller.getMainActivity());
				actionListenerCallback.complete();
			}

		}));
		
		otherParams.addOption(new UIBSettingsOption.Params(controller.getMainActivity()).setTextResId(R.string.about).setOnClickAction(new ClickListener(AnalyticsEvent2.SETTINGS_VERSION_BUTTON) {
			
			@Override
			public void onClickImpl(final View view, final ClickCallback actionListenerCallback) {
				actionClickVersionInformationOption();
				actionListenerCallback.complete();
			}

		}));
		
		otherParams.addOption(new UIBSettingsOption.Params(controller.getMainActivity()).setTextResId(R.string.licenses).setOnClickAction(new ClickListener(AnalyticsEvent2.UNDEFINED) {
			
			@Override
			public void onClickImpl(final View view, final ClickCallback actionListenerCallback) {
				openPage(new LicensesSubPage(mainView));
				actionListenerCallback.complete();
			}

		}));
		
		UIBSettingsOptionsGroup.Params signInParams = new UIBSettingsOptionsGroup.Params(controller.getMainActivity());
		
		// Sign-in is offered only to a visitor, and only when the settings do not forbid login for
		// the current school persona.
		if (!loggedIn && !forbidLoginForCurrentSchoolPersona) {
			signInParams.addOption(new UIBSettingsOption.Params(controller.getMainActivity()).setTextResId(R.string.sign_in).setOnClickAction(new ClickListener(AnalyticsEvent2.SETTINGS_SIGNIN_BUTTON) {
				
				@Override
				public void onClickImpl(final View view, final ClickCallback actionListenerCallback) {
					actionClickSignInOption();
					actionListenerCallback.complete();
				}

			}));
		}
		
		UIBSettingsOptionsGroup.Params changeExpParams = new UIBSettingsOptionsGroup.Params(controller.getMainActivity());
		
		// Changing experience needs a logged-out user plus more than one persona or available
		// school.
		if (!loggedIn && moreThanOneSchool) {
			changeExpParams.addOption(new UIBSettingsOption.Params(controller.getMainActivity()).setTextResId(R.string.change_experience).setOnClickAction(new ClickListener(AnalyticsEvent2.CHANGE_ACCOUNT_TYPE) {
						
				@Override
				public void onClickImpl(final View view, final ClickCallback actionListenerCallback) {
					actionChangeAcccountType();
					actionListenerCallback.complete();
				}
				
			}));
		}
		
		UIBSettingsOptionsGroup.Params appEnvsParams = new UIBSettingsOptionsGroup.Params(controller.getMainActivity());
		
		if (showAppEnvsOption) {
			appEnvsParams.addOption(new UIBSettingsOption.Params(controller.getMainActivity()).setTextResId(R.string.app_environment).setOnClickAction(new ClickListener(AnalyticsEvent2.APP_ENVIRONMENT) {
					
				@Override
				public void onClickImpl(final View view, final ClickCallback actionListenerCallback) {
					actionClickAppEnvsOption();
					actionListenerCallback.complete();
				}
				
			}));
		}
		
		UIBSettingsOptionsGroup.Params logoutParams = new UIBSettingsOptionsGroup.Params(controller.getMainActivity());
		if (loggedIn) {
			// Logout is styled with centered text coloured with the red colour resource.
			logoutParams.addOption(new UIBSettingsOption.Params(controller.getMainActivity()).setTextResId(R.string.logout).setTextGravity(Gravity.CENTER).setTextColor(ViewUtils.getColor(controller.getMainActivity(), R.color.red)).setOnClickAction(new ClickListener(AnalyticsEvent2.LOGOUT_BUTTON) {
								
				@Override
				public void onClickImpl(final View view, final ClickCallback actionListenerCallback) {
					actionClickLogoutOption();
					actionListenerCallback.complete();
				}
						
			}));
		}
		
		// Every group is given its Params on each refresh, empty ones included, so entries from an
		// earlier state are replaced.
		devGroup.setParams(devParams);
		accountGroup.setParams(accountParams);
		appGroup.setParams(appParams);
		otherGroup.setParams(otherParams);
		signInGroup.setParams(signInParams);
		changeExpGroup.setParams(changeExpParams);
		appEnvsGroup.setParams(appEnvsParams);
		logoutGroup.setParams(logoutParams);
		
		// The wait view shows while the session reports a change to the current user in progress.
		setWaitViewVisible(controller.getSessionManager().isCurrentUserModificationOnGoing());
	}
	
	private void actionClickAppEnvsOption() {
		parent.openPage(new AppEnvironmentSubPage(mainView));
	}
	
	/**
	 * Nothing happens until the user confirms. Only the yes button runs the logout, and logOut
	 * runs before reinitialize, so the activity rebuilds after the session has been logged out.
	 */
	private void actionClickLogoutOption() {
		Runnable okRunnable = new Runnable() {

			@Override
			public void run() {
				controller.getSessionManager().logOut();
				controller.getMainActivity().reinitialize();
			}

		};

		ViewUtils.DialogBuilder logoutDialogParams = new ViewUtils.DialogBuilder(controller.getMainActivity())
		.setMessageRes(R.string.logout_question)
		.setYesText(R.string.yes)
		.setNoText(R.string.no)
		.setYesRunnable(okRunnable);

		ViewUtils.showDialogAsync(logoutDialogParams);
	}
	
	private void actionClickNotificationsOption() {
		parent.openPage(new NotificationSettingsSubPage(mainView));
	}
	
	private void actionClickPrivacyOption() {
		parent.openPage(new PrivacySettingsSubPage(mainView));
	}

	private void actionClickSignInOption() {
		VisitorSignInDialog.show(mainView);
	}
	
	private void actionClickVersionInformationOption() {
		// This opens the page through this page's own openPage, while the other handlers call
		// parent.openPage.
		openPage(new VersionInformationSubPage(mainView));
	}
}

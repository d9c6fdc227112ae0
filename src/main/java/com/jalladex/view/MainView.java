/*
 * Builds the app's main screen on the activity: a page stack container, two bottom tab bars (one
 * for wide screens, one otherwise) and a progress bar manager. It then subscribes to model,
 * activity, session and settings events so the pages react to them. Every page change, and every
 * move to the background, writes the open page stack to view-state preferences. Construction reads
 * that stack back, or opens the campus guide and onboarding pages when there is no user and no
 * visitor persona. Connection errors become dialogs chosen by error code, and static banners hide
 * after a delay unless a newer banner replaced them.
 */
package com.jalladex.view;

import android.app.Activity;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.TextView;

import com.jalladex.R;
import com.jalladex.REAppConstants;
import com.jalladex.androidutils.AndroidUtils;
import com.jalladex.androidutils.Fonts;
import com.jalladex.androidutils.app.AppBranding;
import com.jalladex.controller.REController;
import com.jalladex.controller.mainactivity.MainActivity;
import com.jalladex.controller.mainactivity.listener.MainActivityAdapter;
import com.jalladex.controller.mainactivity.listener.MainActivityListener;
import com.jalladex.controller.service.analytics.AppAction;
import com.jalladex.controller.service.analytics.AppContext;
import com.jalladex.controller.service.session.listener.RESessionManagerAdapter;
import com.jalladex.controller.service.settings.RESettingsAdapter;
import com.jalladex.model.REModel;
import com.jalladex.model.listener.REModelAdapter;
import com.jalladex.studentlifemobileapi.resource.School;
import com.jalladex.utils.Utils;
import com.jalladex.utils.app.controller.service.analytics.IAnalyticsAppScreen;
import com.jalladex.view.page.AbstractPage;
import com.jalladex.view.page.AbstractRootPage;
import com.jalladex.view.page.attendance.RatingSubPage;
import com.jalladex.view.page.campusguide.CampusGuidePage;
import com.jalladex.view.page.campusguide.EmergencyNotificationSubPage;
import com.jalladex.view.page.login.LoginSubPage;
import com.jalladex.view.page.login.registration.RegistrationSubPage;
import com.jalladex.view.page.onboarding.AbstractUserOnBoardingSubPage;
import com.jalladex.view.page.onboarding.OnBoardingHomePage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class MainView {
	
	/**
	 * Milliseconds the banner stays visible before its timer hides it; Timer.schedule takes a
	 * delay in milliseconds, so 5000 is five seconds.
	 */
	private static final long ERROR_BANNER_SHOW_DURATION = 5000;
	
	public static final String LOGIN_UI_KEY = "loginSubpage";
	
	/**
	 * Preferences key under which saveUIState stores the serialized page stack; restoreUIStateRun
	 * reads it and kill(true) removes it.
	 */
	private static final String OPENED_PAGES = "openedPages";
	
	/**
	 * Shared by every banner in the process. Each shown banner takes a new value, and a pending
	 * hide acts only if the counter still equals the value it captured, so an older banner's timer
	 * cannot hide a newer one. It is read and written only inside UI-thread runnables.
	 */
	private static long bannerCount = 0;
	
	private final REController controller;
	
	private final MainViewProgressBarManager progressBarManager;
	
	/**
	 * Found by id in the layout inflated by the constructor; other classes in the package read it
	 * directly, others through getPagesContainer.
	 */
	@NonNull
	final MainViewPagesContainer pagesContainer;
	/**
	 * Both tab bars receive every root page and accessibility update, whichever of them
	 * updateUIOrientation has made visible.
	 */
	private final MainViewBottomTabsManager bottomTabsNormal;
	private final MainViewBottomTabsManager bottomTabsLarge;

	/**
	 * Kept in fields so kill can pass the same instances to the matching remove methods.
	 */
	private final REModelAdapter m_modelListener;
	private final MainActivityListener m_mainActivityListener;
	private final RESessionManagerAdapter m_reSessionManagerListener;
	private final RESettingsAdapter m_reSettingsListener;

	public MainView(REController controller) {
		this.controller = controller;
		progressBarManager = new MainViewProgressBarManager(controller.getMainActivity());
		// The layout must be set before the findViewById lookups below, which would otherwise find
		// no views; the progress display starts right after inflating, before pages are set up.
		this.controller.getMainActivity().setContentView(R.layout.main_view);
		progressBarManager.startDisplay();
		pagesContainer = (MainViewPagesContainer) this.controller.getMainActivity().findViewById(R.id.main_view_pages_container);
		bottomTabsNormal = new MainViewBottomTabsManager(this, R.id.main_view_tabs_container_normal);
		bottomTabsLarge = new MainViewBottomTabsManager(this, R.id.main_view_tabs_container_large);

		// Each open or close refreshes tab accessibility and saves the stack at once, so the
		// stored list tracks the container after every change, not only on exit.
		pagesContainer.setPageChangeListener(new MainViewPagesContainer.MainViewPagesContainerPageChangeListener() {
			@Override
			public void pageClosed(AbstractPage page) {
				bottomTabsNormal.updateAccessibilityState();
				bottomTabsLarge.updateAccessibilityState();
				((REModel) MainView.this.controller.getModel()).notifyPageClosed(page);
				saveUIState();
			}
			@Override
			public void pageOpened() {
				bottomTabsNormal.updateAccessibilityState();
				bottomTabsLarge.updateAccessibilityState();
				saveUIState();
			}
			@Override
			public void rootPageOpened(Class<? extends AbstractRootPage> rootPageClass) {
				bottomTabsNormal.rootPageChanged(rootPageClass);
				bottomTabsLarge.rootPageChanged(rootPageClass);
				saveUIState();
			}
		});
		
		// Fonts are applied recursively to the container's views as they exist at this point.
		Fonts.applyFontsToViewRec(this.controller.getMainActivity(), pagesContainer);

		m_modelListener = new REModelAdapter() {
			@Override
			public void emergencyAnnouncementAppeared() {
				// Passing false opens the emergency page through openPageAsAutomaticAction, which
				// records an automatic-open analytics event; init passes true instead.
				showEmergencyNotificationPageIfNeeded(false);
			}
		};
		this.controller.getModel().addREModelListener(m_modelListener);
		
		m_mainActivityListener = new MainActivityAdapter() {
			@Override
			public void activityForegroundStatusChanged(boolean foreground) {
				// Read before branching and may be null when no page is open, in which case the
				// background event records a null context.
				AbstractPage currentTopPage = pagesContainer.getTopPage();
				if (foreground) {
					REController.recordNewAppEvent(MainView.this.controller.getMainActivity(), AppContext.BACKGROUND, AppAction.ACTIVE_FROM_BACKGROUND, 3);
				} else {
					REController.recordNewAppEvent(MainView.this.controller.getMainActivity(), (currentTopPage == null)? null : currentTopPage.getAnalyticsCurrentContext(), AppAction.INACTIVE_TO_BACKGROUND, null);
					// Saving on background as well as on page changes stores the latest stack
					// before the activity leaves the front.
					saveUIState();
				}
				// On return to the foreground the top page is told it is displayed again and a
				// forced rating prompt may follow; both are skipped when no page is open.
				if (foreground && currentTopPage != null) {
					currentTopPage.viewDisplayed();
					RatingSubPage.promptForForcedRatingIfNeeded(MainView.this);
				}
			}
		};
		this.controller.getMainActivity().addMainActivityListener(m_mainActivityListener);
		
		// The container runs this on orientation changes, so the tab bar choice follows the new
		// screen width.
		pagesContainer.setOnOrientationChangeRunnable(new Runnable() {
			@Override
			public void run() {
				updateUIOrientation();
			}
		});
		
		updateUIOrientation();
		
		m_reSessionManagerListener = new RESessionManagerAdapter() {
			@Override
			public void connectionErrorOccurred(int connErrorConstant, Object connErrotDetails) {
				// The dialog and the page reset are both posted through runOnUiThread, the dialog
				// first. Unless the login page is on top, the campus guide and then onboarding are
				// opened, the same pair restoreUIStateRun opens for a fresh start.
				showAppropriateConnectionErrorDialog(connErrorConstant, connErrotDetails);
				MainView.this.controller.getMainActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (!(getPagesContainer().getTopPage() instanceof LoginSubPage)) {
							openPage(new CampusGuidePage(MainView.this));
							openPage(new OnBoardingHomePage(MainView.this));
						}
					}
				});
			}

			@Override
			public void connectionStateChanged() {
				// State 0 silently swaps the root for the campus guide, state 2 may prompt
				// onboarding, and any other state does nothing.
				if (MainView.this.controller.getSessionManager().getConnectionState() == 0) {
					silentlyReplaceRootPageWith(new CampusGuidePage(MainView.this));
				} else if (MainView.this.controller.getSessionManager().getConnectionState() == 2) {
					AbstractUserOnBoardingSubPage.promptForUserOnBoardingIfNeeded(MainView.this, true);
				}
			}

			@Override
			public void networkErrorOccurred() {
				MainView.this.controller.getMainActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// The toast appears only while isFrontActivity reports true.
						if (MainView.this.controller.getMainActivity().isFrontActivity()) {
							AndroidUtils.showShortToastMessage(MainView.this.controller.getMainActivity(), R.string.network_error_message);
						}
					}
				});
			}

			@Override
			public void userVerifyErrorOccurred() {
				MainView.this.controller.actionPromptOnUserRegularActionVerifyError();
			}
		};
		this.controller.getSessionManager().addSessionManagerListener(m_reSessionManagerListener);
		
		m_reSettingsListener = new RESettingsAdapter() {
			@Override
			public void selectedSchoolPersonaChanged() {
				// A persona change can change the login-forbidden check in updateUIOrientation, so
				// the tab visibility is recomputed on the UI thread.
				MainView.this.controller.getMainActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						updateUIOrientation();
					}
				});
			}
		};
		this.controller.getSettingsManager().addRESettingsListener(m_reSettingsListener);
		
		
		restoreUIStateRun();//this will restore the previously closed screens
	}

	private void restoreUIStateRun() {
		// Fresh start when there is no current user and either no selected persona or a persona
		// that is not a visitor. A signed-out visitor persona takes the else branch and restores
		// the saved stack. There, onboarding is opened on top when no school id is in use.
		if (controller.getSessionManager().getCurrentUser() == null && (controller.getSettingsManager().getSelectedSchoolPersona() == null || !controller.getSettingsManager().isCurrentSchoolPersonaVisitor())) {
			openPage(new CampusGuidePage(this));
			openPage(new OnBoardingHomePage(this));
		} else {
			final boolean isUserSignedIn = (controller.getSessionManager().getUsedSchoolId() != null);
			List<AbstractPage> restoredUIState =
					PageFactory.getPagesListFromString(this, controller.getViewStatePreferences().getString(OPENED_PAGES, null));
			// Pages open in list order; each openPage goes through runOnUiThread, which keeps that
			// order.
			for (AbstractPage page : restoredUIState) {
				openPage(page);
			}
			if (!isUserSignedIn) {
				openPage(new OnBoardingHomePage(MainView.this));
			}
		}
	}

	private void saveUIState() {
		// Returning early leaves any previously stored list in place instead of overwriting it.
		if (pagesContainer.getCurrentRootPage() == null) return;//nothing to save without a root page
		
		SharedPreferences.Editor loginPrefsEditor = controller.getViewStatePreferences().edit();
		List<AbstractPage> pagesList = pagesContainer.getPagesList();
		// The stored string holds the reverse of getPagesList; restoreUIStateRun opens pages in
		// the order PageFactory returns them, so both orders must be kept in step.
		List<AbstractPage> pagesListReversed = new ArrayList<>(pagesList);//pages are stored in the reverse order of getPagesList()
		Collections.reverse(pagesListReversed);
		loginPrefsEditor.putString(OPENED_PAGES, PageFactory.pagesListToString(pagesListReversed));
		// commit writes synchronously; its boolean result is not checked here.
		loginPrefsEditor.commit();
	}
	
	private void showAppropriateConnectionErrorDialog(int connectionErrorRe, Object connectionErrorDetailsRe) {
		final MainActivity activity = controller.getMainActivity();
		// Signed-in status is taken on the calling thread before posting, so the dialog reflects
		// the user when the error occurred rather than after later session changes.
		final boolean wasUserSignedIn = controller.getSessionManager().getCurrentUser() != null;
		
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				showAppropriateConnectionErrorDialogRun(activity, connectionErrorRe, connectionErrorDetailsRe, wasUserSignedIn);
			}
		});
	}
	
	private void showAppropriateConnectionErrorDialogRun(final MainActivity activity, int connectionErrorRe, Object connectionErrorDetailsRe, final boolean wasUserSignedIn) {
		AndroidUtils.REDialogParams dialog;
		// Codes 1, 5 and 6 build a dialog that is shown at the end; code 4 hands off to the
		// controller and returns; any other code shows nothing. Code 1 offers signing in again to
		// a signed-in user, otherwise password recovery for the cached email.
		switch (connectionErrorRe) {
		case 1:
			if (wasUserSignedIn) {
				dialog = new AndroidUtils.REDialogParams(activity)
				.setTitle(R.string.account_connection_expired)
				.setMessage(R.string.account_connection_expired_message_click_signin_to_sign_back_in)
				.setYesOptionText(R.string.sign_in).setNoOptionText(R.string.cancel).setYesActionRunnable(new Runnable() {
					@Override
					public void run() {
						RegistrationSubPage.actionStartSignIn(MainView.this);
					}
				});
			} else {
				dialog = new AndroidUtils.REDialogParams(activity)
				.setTitle(R.string.invalid_email_or_password)
				.setMessage(R.string.error_bad_credentials_with_email)
				.setYesOptionText(R.string.recover).setNoOptionText(R.string.no).setYesActionRunnable(new Runnable() {
					@Override
					public void run() {
						LoginSubPage.actionRecoverPasswordForEmail(controller, controller.getCachedUserEmailAddress());
					}
				});
			}
			break;
		case 5:
			dialog = new AndroidUtils.REDialogParams(controller.getMainActivity())
			.setMessage(R.string.cannot_connect_to_different_school)
			.setYesOptionText(R.string.contact_support).setNoOptionText(R.string.ok).setYesActionRunnable(new Runnable() {
				@Override
				public void run() {
					controller.startMail(REAppConstants.getSupportEmail(activity));
				}
			});
			break;
		// The details object counts only when it is a School. A non-empty Android app URL gives a
		// download option, otherwise a contact-support option.
		case 6: {
			final School concernedSchool;
			if (connectionErrorDetailsRe instanceof School) {
				concernedSchool = (School) connectionErrorDetailsRe;
			} else {
				concernedSchool = null;
			}
			
			if (concernedSchool != null && !Utils.isStringNullOrEmpty(concernedSchool.app_url_android)) {
				dialog = new AndroidUtils.REDialogParams(controller.getMainActivity())
				.setMessage(R.string.cannot_connect_to_white_labeled_school)
				.setYesOptionText(R.string.download)
				.setNoOptionText(R.string.ok)
				.setYesActionRunnable(new Runnable() {
					@Override
					public void run() {
						// Failures opening the URL are caught and printed, so the click handler
						// does not throw.
						try {
							controller.openUrlWithSystemDefault(concernedSchool.app_url_android);
						} catch (Throwable e) {
							e.printStackTrace();
						}
					}
				});
			} else {
				dialog = new AndroidUtils.REDialogParams(controller.getMainActivity())
				.setMessage(R.string.cannot_connect_to_white_labeled_school)
				.setYesOptionText(R.string.contact_support)
				.setNoOptionText(R.string.ok)
				.setYesActionRunnable(new Runnable() {
					@Override
					public void run() {
						controller.startMail(REAppConstants.getSupportEmail(activity));
					}
				});
			}
			
			// The code 6 dialog is shown here. Only with dev options enabled is a second,
			// info-only dialog assigned to dialog and shown by the shared call at the end;
			// otherwise the method returns so nothing is shown twice.
			AndroidUtils.showREDialog(dialog);
			if (REAppConstants.DEV_OPTIONS_ENABLED) {
				// Example: a school with name A and id 7 gives "A (7)"; with no school the text is
				// empty.
				final String infoStr = concernedSchool == null? "" : concernedSchool.name + " (" + concernedSchool.id + ")";
				AndroidUtils.REDialogParams dialog2 = new AndroidUtils.REDialogParams(controller.getMainActivity())
				.setMessage("Dev option message: " + infoStr);
				dialog = dialog2;
			} else {
				return;
			}
		}
		break;
		case 4:
			controller.actionPromptOnUserSignInVerifyError();
			return;
		default:
			return;
		}
		
	AndroidUtils.showREDialog(dialog);
}

private void showEmergencyNotificationPageIfNeeded(boolean finishLoadingIfRequired) {
	// Nothing opens unless the model reports a current emergency announcement; true opens the page
	// plainly, false records an automatic-open event.
	if (controller.getModel().getUserContent().getCurrentEmergencyAnnouncement() != null) {
		if (finishLoadingIfRequired) openPage(new EmergencyNotificationSubPage(this));
		else openPageAsAutomaticAction(new EmergencyNotificationSubPage(this));
	}
}

public static void showNotificationPopup(Activity activity, String strToNotify, Runnable runnableToRun) {
	showPopupTextView(activity, strToNotify, runnableToRun);
}

private static void showPopupTextView(final Activity activity, final String strToNotify, final Runnable runnableToRun) {
	final View containerView = activity.findViewById(R.id.main_notification_container);
	final View iconView = activity.findViewById(R.id.main_notification_icon_view);
	final TextView notificationTextView = (TextView) activity.findViewById(R.id.main_notification_textview);
	final View closeView = activity.findViewById(R.id.main_notification_close_button);
	
	// If any banner view is missing from the activity, the text falls back to a short toast.
	// Otherwise, on the UI thread, the banner is filled, shown and given the branding color;
	// clicking it runs the optional runnable, and both the close button and the timer call the
	// same hide runnable.
	if (containerView != null && iconView != null && closeView != null && notificationTextView != null) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Example: banner A takes count 1 and banner B, shown two seconds later, takes 2.
				// A's timer fires at five seconds, sees 2 not equal to 1 and returns without
				// hiding. B's timer hides the banner at seven seconds.
				bannerCount++;
				long bannerCountInstance = bannerCount;
				notificationTextView.setText(strToNotify);
				closeView.setVisibility(View.VISIBLE);
				containerView.setVisibility(View.VISIBLE);
				int color = AppBranding.getBrandingColorForUIControl(activity);
				containerView.setBackgroundColor(color);
				iconView.setBackgroundResource(R.drawable.ic_action_info);
				containerView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (runnableToRun != null) runnableToRun.run();
					}
				});
				final long bannerCountInstance1 = bannerCountInstance;
				final Timer bannerTimer = new Timer();
				
				// hides the banner only if no newer banner was shown in the meantime
				final Runnable hideNotificationRunnable = new Runnable() {
					@Override
					public void run() {
						// The timer runs on its own thread, so the check and the view changes are
						// moved to the UI thread; the container is looked up again rather than
						// captured.
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if (bannerCountInstance1 != bannerCount) return;
								View containerView = activity.findViewById(R.id.main_notification_container);
								if (containerView != null) {
									containerView.setVisibility(View.GONE);
								}
								// Timer.cancel discards the scheduled task, so a close-button hide
								// stops the later timed hide, and after a timed hide it ends the
								// timer's thread.
								bannerTimer.cancel();
							}
						});
					}
				};
				
				closeView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						hideNotificationRunnable.run();
					}
				});
				
				bannerTimer.schedule(new TimerTask() {
					public void run() {
						hideNotificationRunnable.run();
					}
				}, ERROR_BANNER_SHOW_DURATION);
			}
		});
	} else {
		AndroidUtils.showShortToastMessage(activity, strToNotify);
	}
}

private void updateUIOrientation() {
	// Returning early leaves both bars hidden without the width check.
	if (controller.getSettingsManager().isCurrentSchoolPersonaLoginForbidden() && controller.getSessionManager().getCurrentUser() == null) {//tabs are hidden when login is forbidden and we are not signed in
		bottomTabsLarge.getRootView().setVisibility(View.GONE);
		bottomTabsNormal.getRootView().setVisibility(View.GONE);
		return ;
	}
	
	// The screen width in pixels is compared with 512 dp converted by dipToPixels. Example: with a
	// 2.0 density conversion the threshold is 1024 px, so a 1080 px wide screen shows the large
	// tabs and a 720 px screen shows the normal tabs.
	boolean tabletSize = (AndroidUtils.getScreenWidth(controller.getMainActivity()) > AndroidUtils.dipToPixels(controller.getMainActivity(), 512));
	bottomTabsLarge.getRootView().setVisibility(tabletSize ? View.VISIBLE : View.GONE);
	bottomTabsNormal.getRootView().setVisibility(tabletSize ? View.GONE : View.VISIBLE);
}

public REController getController() {
	return controller;
}

public <T extends AbstractPage> T getPageWithClass(Class<T> pageClass) {
	return pagesContainer.getPageWithClass(pageClass);
}

@NonNull
public MainViewPagesContainer getPagesContainer() {
	return pagesContainer;
}

public MainViewProgressBarManager getProgressBarManager() {
	return progressBarManager;
}

/**
 * Startup prompts kept out of the constructor. The emergency page opens plainly with no
 * automatic-open event, then onboarding may be prompted with false, then a forced rating prompt.
 */
public void init() {
	showEmergencyNotificationPageIfNeeded(true);
	AbstractUserOnBoardingSubPage.promptForUserOnBoardingIfNeeded(this, false);
	RatingSubPage.promptForForcedRatingIfNeeded(this);
}

/**
 * Removes the four listeners the constructor added and kills the container and both tab bars. With
 * clearSavedState true it also deletes the saved stack, so the next restore finds no stored
 * string.
 */
public void kill(boolean clearSavedState) {
	controller.getModel().removeREModelListener(m_modelListener);
	controller.getMainActivity().removeMainActivityListener(m_mainActivityListener);
	controller.getSessionManager().removeSessionManagerListener(m_reSessionManagerListener);
	controller.getSettingsManager().removeRESettingsListener(m_reSettingsListener);
	pagesContainer.kill();
	bottomTabsNormal.kill();
	bottomTabsLarge.kill();

	if (clearSavedState) {
		SharedPreferences.Editor loginPrefsEditor = controller.getViewStatePreferences().edit();
		loginPrefsEditor.remove(OPENED_PAGES);
		loginPrefsEditor.commit();
	}
}

/**
 * The container may first consume back. Otherwise the top page is closed, and only when nothing
 * could be closed does an exit question appear, running onConfirmClose on yes.
 */
public void onBackPressed(Runnable onConfirmClose) {
	if (pagesContainer.interceptBackButtonAction()) {
		return;
	}
	if (!pagesContainer.closeTopPage()) {
		AndroidUtils.showREDialog(new AndroidUtils.REDialogParams(controller.getMainActivity())
		.setMessage(R.string.exit_app_question)
		.setYesOptionText(R.string.yes).setNoOptionText(R.string.no).setYesActionRunnable(onConfirmClose));
	}
}

/**
 * Every page open is posted through runOnUiThread, so session and model listeners on other threads
 * can call this.
 */
public void openPage(final AbstractPage page) {
	controller.getMainActivity().runOnUiThread(new Runnable() {
		@Override
		public void run() {
			pagesContainer.openPage(page);
		}
	});
}

public void openPageAsAutomaticAction(final AbstractPage page) {
	controller.getMainActivity().runOnUiThread(new Runnable() {
		@Override
		public void run() {
			// The analytics context is read before and after the open within the same UI-thread
			// run, so the event records the change of screen this open caused.
			IAnalyticsAppScreen oldContext = controller.getCurrentAnalyticsContext();
			pagesContainer.openPage(page);
			IAnalyticsAppScreen newContext = controller.getCurrentAnalyticsContext();
			
			controller.recordNewAppEvent(controller.getMainActivity(), oldContext, AppAction.AUTOMATIC_PAGE_OPEN, newContext, null);
		}
	});
}

public void silentlyReplaceRootPageWith(final AbstractRootPage rootPage) {
	controller.getMainActivity().runOnUiThread(new Runnable() {
		@Override
		public void run() {
			// Posted to the UI thread like the other page operations; connectionStateChanged uses
			// this for state 0.
			MainView.this.getPagesContainer().silentlyReplaceRootPageWith(rootPage);
		}
	});
}
}

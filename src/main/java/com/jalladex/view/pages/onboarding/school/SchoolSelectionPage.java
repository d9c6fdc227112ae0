/*
 * Shows a full-screen onboarding home with the school's branding, name and buttons, and sends the
 * user on to persona selection, sign-in or a school chooser. initComponents binds the views and
 * registers sandbox, model and connection listeners; the model and connection listeners re-run
 * refreshUI, while the sandbox listener closes the page for a visitor persona. refreshUI fills the
 * views and rewires the buttons. The get-started button asks the personas cacher for a result, and
 * startOnBoardingFlowRun branches on the persona count or, with no result, on the client and its
 * school list. On every path a non-null click callback is completed.
 */
package com.jalladex.view.pages.onboarding.school;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import com.jalladex.R;
import app.ui.WhiteLabelConfig;
import app.imaging.ViewUtils;
import app.branding.BrandingStore;
import com.jalladex.androidutils.view.listeners.ClickListener;
import com.jalladex.androidutils.view.listeners.ClickCallback;
import com.jalladex.androidutils.view.uicomponents.webimageview.WebImageView;
import com.jalladex.controller.service.analytics.AnalyticsEvent2;
import com.jalladex.controller.service.analytics.AnalyticsContext;
import com.jalladex.controller.service.session.listeners.ConnectionListener2;
import com.jalladex.controller.service.sandbox.SandboxListener;
import app.core.model.listener.ModelListener;
import com.jalladex.studentlifemobileapi.resource.Client;
import com.jalladex.studentlifemobileapi.resource.IntegrationData;
import com.jalladex.studentlifemobileapi.resource.School;
import com.jalladex.studentlifemobileapi.resource.SchoolPersona;
import com.jalladex.studentlifemobileapi.resource.SimpleSchool;
import com.jalladex.utils.ResultCallback;
import com.jalladex.utils.tuple.Tuple3NN;
import com.jalladex.view.MainViewController;
import com.jalladex.view.page.SubPage;
import com.jalladex.view.page.onboarding.OnBoardingSchoolPersonaSelectionSubPage;
import com.jalladex.view.page.onboarding.SchoolPersonasCacher;
import com.jalladex.view.pages.login.signin.VisitorSignInDialog;
import com.jalladex.view.welcome.school.WelcomeSchoolSelectionPage;

import java.util.List;

public class SchoolSelectionPage extends SubPage {

	private View mainContainer;

	private WebImageView schoolBrandingImageView;
	private WebImageView schoolLogoImageView;
	private TextView schoolNameTextView;

	private View exitTestEnvButton;
	private View getStartedButton;
	private View loginButton;

	/**
	 * Built with the controller and this page; startOnBoardingFlow uses it to fetch the school and
	 * its persona list.
	 */
	private final SchoolPersonasCacher schoolPersonasCacher;

	public SchoolSelectionPage(@NonNull MainViewController _mainView) {
		super(_mainView);

		schoolPersonasCacher = new SchoolPersonasCacher(controller, this);

	}

	@Override
	public AnalyticsContext getAnalyticsCurrentContext() {
		return AnalyticsContext.ONBOARDING_HOME;
	}

	@Override
	public boolean isFullScreen() {
		return true;
	}

	@Override
	public int getOutAnimation() {
		List<SchoolPersona> schoolPersonasList = controller.getModel().getSchoolInfo().getPersonas();
		// Returns 4 when there are zero or one personas or no persona is selected, and -1
		// otherwise; for example, three personas with one selected give -1.
		if (schoolPersonasList == null || schoolPersonasList.isEmpty() || schoolPersonasList.size() == 1 || controller.getSettingsManager().getSelectedSchoolPersona() == null)
			return 4;
		else
			return -1;
	}

	@Override
	public int getInAnimation() {
		return -1;
	}

	@Override
	protected int getLayoutID() {
		return R.layout.subpage_onboarding_home;
	}

	@Override
	protected void initComponents(View _rootView) {

		schoolBrandingImageView = (WebImageView) _rootView.findViewById(R.id.subpage_onboarding_home_school_branding_image);
		mainContainer = _rootView.findViewById(R.id.subpage_onboarding_main_container);
		schoolLogoImageView = (WebImageView) _rootView.findViewById(R.id.subpage_onboarding_home_school_logo);
		schoolNameTextView = (TextView) _rootView.findViewById(R.id.subpage_onboarding_home_school_name_textview);

		exitTestEnvButton = _rootView.findViewById(R.id.subpage_onboarding_home_exit_test_env_button);
		getStartedButton = _rootView.findViewById(R.id.subpage_onboarding_home_get_started_button);
		loginButton = _rootView.findViewById(R.id.subpage_onboarding_home_login_button);
		View devButton = _rootView.findViewById(R.id.subpage_onboarding_home_dev_button);

		// The dev button is shown and wired only in a white-label package; otherwise it keeps its
		// layout visibility and has no handler.
		if (WhiteLabelConfig.isWhiteLabelPackage(controller.getMainActivity())) {
			devButton.setVisibility(View.VISIBLE);
			devButton.setOnClickListener(new ClickListener(AnalyticsEvent2.UNDEFINED) {

				@Override
				public void onClickImpl(View _view, ClickCallback _callback) {
					controller.getDevConsole().showConsole();
				}

			});
		}

		addSettingsListener(new SandboxListener() {

			@Override
			public void onServiceUpdated() {
				// After a sandbox service update, a visitor persona is not kept on this page.
				if (controller.getSettingsManager().isCurrentSchoolPersonaVisitor()) {
					closeSubPage();
				}
			}

		});

		// Both model callbacks and the connection callback below funnel into refreshUI, so the
		// page always redraws from the current model and session state.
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

		addSessionManagerListener(new ConnectionListener2() {

			@Override
			public void onConnectionStateChanged() {

				refreshUI();
			}
		});

		// Initial draw, so the views are filled before any listener fires.
		refreshUI();
	}

	@Override
	protected void refreshUIRun() {

		if (controller.getSessionManager().getConnectionState() == 2) {
			closeSubPage(); // current user should not be allowed to get to on-boarding steps
			return;
		}

		boolean hasClientId = WhiteLabelConfig.getClientId(controller.getMainActivity()) != null;
		Client client = controller.getModel().getSchoolInfo().getClient();

		if (client == null && hasClientId) { // if we do NOT have a client object BUT we do have a client ID
			// Returns before any click handler is set, so on a first pass the buttons stay unwired
			// behind the wait view until a later school-info or model change brings the client and
			// refreshes again.
			setWaitViewVisible(true);
			return;
		}

		boolean sandboxTestEnv = controller.getSettingsManager().isSandboxMode();

		// Background is the branding colour at 80% alpha.
		mainContainer.setBackgroundColor(ViewUtils.withAlpha(BrandingStore.getBrandingColor(controller.getMainActivity()), 0.8f));

		// The branding image is only set when a client exists; without one it keeps whatever it
		// already shows.
		if (client != null) {
			schoolBrandingImageView.setBitmapUrl(controller.getCachedTileImagesSubController().getCachedImageUrl(Client.getBrandingLogoURL(client, sandboxTestEnv)));
		}

		schoolLogoImageView.getImageView().setImageResource(R.mipmap.ic_launcher);

		// With no client the app label is used and login is always shown; with a client its own
		// flag decides.
		if (client == null) {
			schoolNameTextView.setText(WhiteLabelConfig.getAppLabel(controller.getMainActivity()));
			loginButton.setVisibility(View.VISIBLE);
		} else {
			schoolNameTextView.setText(Client.getBrandingName(client, sandboxTestEnv));
			loginButton.setVisibility(client.has_login_button_on_welcome_page ? View.VISIBLE : View.GONE);
		}

		exitTestEnvButton.setVisibility(sandboxTestEnv ? View.VISIBLE : View.GONE);
		// Handlers are replaced on every refresh, so each click sees the current controller state
		// rather than the state at first draw.
		exitTestEnvButton.setOnClickListener(new ClickListener(AnalyticsEvent2.ONBOARDING_EXIT_TEST_ENV) {

			@Override
			public void onClickImpl(View _view, ClickCallback _callback) {
				controller.setSandboxEnabled(false);
				_callback.complete();
			}
		});
		getStartedButton.setOnClickListener(new ClickListener(AnalyticsEvent2.ONBOARDING_GET_STARTED) {

			@Override
			public void onClickImpl(View _view, ClickCallback _callback) {
				// Cached integrated-app auth data is cleared before onboarding starts.
				controller.setCachedIntegratedAppAuthData(null);
				startOnBoardingFlow(_callback);
			}
		});
		loginButton.setOnClickListener(new ClickListener(AnalyticsEvent2.SIGN_IN_BUTTON) {

			@Override
			public void onClickImpl(View _view, ClickCallback _callback) {
				// Signing in from here clears the chosen persona and cached auth data before the
				// dialog opens.
				controller.getSettingsManager().setSelectedSchoolPersona(null);
				controller.setCachedIntegratedAppAuthData(null);
				VisitorSignInDialog.show(mainView);
				_callback.complete();
			}
		});

		setWaitViewVisible(false);
	}

	/**
	 * The callback may be null; the cacher's result, which may also be null, is handed to
	 * startOnBoardingFlowRun.
	 */
	public void startOnBoardingFlow(@Nullable final ClickCallback _callback) {
		schoolPersonasCacher.startActionWithPersonasList(new ResultCallback<Tuple3NN<Integer, School, List<SchoolPersona>>>() {

			@Override
			public void result(@Nullable Tuple3NN<Integer, School, List<SchoolPersona>> result) {
				startOnBoardingFlowRun(result, _callback);
			}
		});
	}

	@UiThread
	private void startOnBoardingFlowRun(@Nullable Tuple3NN<Integer, School, List<SchoolPersona>> result, @Nullable ClickCallback _callback) {

		if (result != null) {

			// The fetched school and personas are stored in the model before branching, so later
			// pages read them from there.
			controller.getModel().getSchoolInfo().setSchoolAndPersonas(result.getSecond(), result.get3());

			List<SchoolPersona> list = result.get3();

			// Zero personas clears the selection and closes; two or more opens persona selection;
			// exactly one is selected automatically. For example, one persona with
			// login_requirement 0 is selected and the page closes, while login_requirement 1 opens
			// the sign-in dialog with the result's integer and school.
			if (list.size() < 1) {
				controller.getSettingsManager().setSelectedSchoolPersona(null);
				closeSubPage();
			} else if (list.size() >= 2) {
				OnBoardingSchoolPersonaSelectionSubPage.startPersonasSelection(controller, list);
			} else {
				SchoolPersona schoolPersona = list.get(0);
				controller.getSettingsManager().setSelectedSchoolPersona(schoolPersona);

				if (schoolPersona.login_requirement == 1) {
					openPage(new VisitorSignInDialog(mainView, result.getFirst(), result.getSecond()));
				} else {
					closeSubPage();
				}
			}

		} else {
			// No result from the cacher: fall back on the client already in the model.
			Client client = controller.getModel().getSchoolInfo().getClient();

			// Without a client, a white-label package opens a school picker whose selection stores
			// the client and integrations and closes this page; in every case the callback
			// completes and the method returns here.
			if (client == null) {
				if (WhiteLabelConfig.isWhiteLabelPackage(controller.getMainActivity())) {
					openPage(new com.jalladex.view.subpages.userprofile.edit.SchoolSelectionPage(controller.getMainView()) {

						@Override
						protected void schoolSelected(@NonNull Client _client, @NonNull School _school, @NonNull List<IntegrationData> _integratedAppDataSharingList) {

							controller.getModel().getSchoolInfo().setClientAndIntegrations(_client, _integratedAppDataSharingList);
							closeSubPage();
						}
					});
				}

				if (_callback != null) {
					_callback.complete();
				}

				return;
			}

			// The school list follows the current sandbox setting.
			List<SimpleSchool> list = controller.getSettingsManager().isSandboxMode() ? client.getSandboxSchools() : client.getProdSchools();

			// A missing or empty list completes the callback and returns without opening any page.
			if (list == null || list.isEmpty()) {
				if (_callback != null) {
					_callback.complete();
				}
				return;
			}

			// After opening the welcome school chooser, control falls through to the completion
			// below.
			openPage(new WelcomeSchoolSelectionPage(mainView, client));
		}

		if (_callback != null) {
			_callback.complete();
		}
	}
}

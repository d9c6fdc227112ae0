/*
 * A developer console drawn over the main view. A floating button set opens a paged panel with
 * three pages: a tools page, a filterable log list, and a snapshot of the app's cached client,
 * school, user and session data. showConsole must run first, because it installs the Logger
 * listener that appends to the shared static entry list and builds the views once through
 * setupConsoleViews; toggleConsole and hideConsole then only switch visibility. The lists are
 * rebuilt only when refresh is pressed or the filter changes, by posting refreshLogLists to the UI
 * thread, which works on a locked copy of the entries. Several tools rewrite the white-label
 * overrides or the forced language and then restart or end the app.
 */
package app.chat;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.res.Configuration;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dub.app.ou.R;
import com.jalladex.androidutils.view.listeners.CheckedChangeListener;
import com.jalladex.androidutils.view.listeners.ClickCallback;
import com.jalladex.androidutils.view.listeners.ClickListener;
import com.jalladex.androidutils.view.listeners.ItemClickHandler;
import com.jalladex.androidutils.view.listeners.LongClickListener;
import com.jalladex.androidutils.view.uicomponents.OnOffOptionView;
import com.jalladex.androidutils.view.uicomponents.listview.ListElementData;
import com.jalladex.androidutils.view.uicomponents.listview.ListElementViews;
import com.jalladex.androidutils.view.uicomponents.listview.ItemListAdapter;
import com.jalladex.controller.service.EventUploader;
import com.jalladex.controller.service.analytics.AnalyticsEvent2;
import com.jalladex.studentlifemobileapi.SLMAPIWebServiceCaller;
import com.jalladex.studentlifemobileapi.resource.AbstractResource;
import com.jalladex.studentlifemobileapi.resource.AppConfiguration;
import com.jalladex.studentlifemobileapi.resource.Client;
import com.jalladex.studentlifemobileapi.resource.IntegrationData;
import com.jalladex.studentlifemobileapi.resource.School;
import com.jalladex.studentlifemobileapi.resource.SchoolPersona;
import com.jalladex.studentlifemobileapi.resource.Session;
import com.jalladex.studentlifemobileapi.resource.User;
import com.jalladex.studentlifemobileapi.resource.factory.DataMutator;
import com.jalladex.studentlifemobileapi.resource.factory.ResourceFactory;
import com.jalladex.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.jalladex.utils.ResultCallback2;
import com.jalladex.utils.ResultCallback;
import com.jalladex.utils.GeneralUtils;
import com.jalladex.utils.tuple.Pair;
import com.jalladex.view.MainViewController;
import com.jalladex.view.page.campusguide.CampusGuidePage;
import com.jalladex.view.page.SubPage;
import com.jalladex.view.subpages.checkin.CheckinPage;
import com.jalladex.view.login.LoginSubPage;
import com.jalladex.view.devtools.RichTextTestPage;
import com.jalladex.view.subpages.userprofile.edit.PersonaSelectionPage;
import com.jalladex.view.subpages.userprofile.edit.SchoolSelectionPage;
import com.jalladex.view.subpages.welcome.school.SchoolWelcomePage;
import com.jalladex.view.uicomponents.UserRowFactory;
import com.jalladex.androidutils.view.uicomponents.tabview.REViewPagerWrapper;

import app.ui.WhiteLabelConfig;
import app.ui.WhiteLabelConfig.WhiteLabelOverride;
import app.imaging.ViewUtils.DialogBuilder;
import app.imaging.ViewUtils.MultiChoiceBuilder;
import app.imaging.ViewUtils.MultiChoiceStyle;
import app.imaging.ViewUtils.MultiChoiceItem;
import app.core.logging.Logger;
import app.core.logging.Logger.LogCategory;
import app.core.logging.Logger.LogEntry;
import app.core.logging.Logger.LogListener;
import app.school.cache.AppContext;
import app.school.cache.SchoolInfoCache;

import static app.imaging.ViewUtils.copyToClipboard;
import static app.imaging.ViewUtils.dpToPx;
import static app.imaging.ViewUtils.hideKeyboard;
import static app.imaging.ViewUtils.showDialogAsync;
import static app.imaging.ViewUtils.showMultiChoice;
import static app.imaging.ViewUtils.showNumberInput;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DevConsolePage extends BasePage {

	/**
	 * Formats each entry's timestamp for the title of its log row.
	 */
	@SuppressLint("SimpleDateFormat")
	private final SimpleDateFormat		timestampFormat	= new SimpleDateFormat("yyyy_MM_dd_HH:mm:ss");
	private REViewPagerWrapper			pager;
	private View						headerButtons;
	private View						buttonsContainer		= null;
	
	/**
	 * Category shown in the log list; null shows entries of every category.
	 */
	private LogCategory				levelFilter		= null;

	private ItemListAdapter<LogEntry>	logAdapter;
	private ListView								logList;
	/**
	 * Static, so entries collected through one page's Logger listener are shared by all instances.
	 * Every read or write takes this list's monitor, because onLog appends to it while the UI side
	 * copies or clears it.
	 */
	private final static List<LogEntry>	logEntries	= new ArrayList<LogEntry>();

	DevConsolePage(final AppController appController, final AppContext appContext) {
		super(appController, appContext);
	}

	/**
	 * Wraps a category with its display label for the filter spinner; null becomes the "No filter"
	 * item. The toString override returns the label, or "" when it is null, and that is the text
	 * the simple list layout shows for the item.
	 */
	@NonNull
	private Pair<String, LogCategory> createFilterItem(final LogCategory level) {
		final String name = level == null? "No filter" : level.name();
		return new Pair<String, LogCategory>(name, level) {
			@NonNull @Override public String toString() {
				final String label = getFirst();
				return label == null? "" : label;
			}
		};
	}

	/**
	 * Builds the multi-line text of the "App Data Summary" row. The environment name always comes
	 * first, then one line per non-null argument, and the user adds both its id and its persona
	 * id. Example: client id 12, school null, user 7 with persona id 3 and no persona gives the
	 * ENV line, then "Client ID: 12", "User ID: 7" and "User Persona ID: 3".
	 */
	@NonNull
	private String describeAppState(@Nullable final Client client, @Nullable final School school, @Nullable final User user, @Nullable final SchoolPersona persona) {
		final StringBuilder res = new StringBuilder();
		res.append("ENV: ").append(WhiteLabelConfig.getEnvName(appController.getMainActivity()));
		if (client != null)  res.append("\nClient ID: ").append(client.id);
		if (school != null)  res.append("\nSchool ID: ").append(school.id);
		if (user != null) {  res.append("\nUser ID: ").append(user.id); 
						     res.append("\nUser Persona ID: ").append(user.school_persona_id); }

		if (persona != null) res.append("\nCurrent persona: ").append(persona.name).append(" (").append(persona.id).append(")");

		return res.toString();
	}


	/**
	 * Asks for a numeric school id for the chosen override. The typed text goes to a
	 * SchoolIdCallback bound to this page and that override, and the OK and cancel labels come
	 * from the platform resources.
	 */
	private void promptSchoolId(final WhiteLabelOverride override) {
		final DialogBuilder dialog = new DialogBuilder(appController.getMainActivity());
		dialog.setInputType(InputType.TYPE_CLASS_NUMBER);
		dialog.setNoText(android.R.string.cancel);
		dialog.setYesText(android.R.string.ok);
		dialog.setInputHint("School ID?");
		dialog.setInputCallback(new SchoolIdCallback(this, override));
		showDialogAsync(dialog);
	}

	/**
	 * Persists the chosen override and client id (both null for the generic default), then
	 * reinitializes the main activity and exits the app. The exit runnable signs the user out and
	 * resets the device identifier. Any failure is only printed, so the user sees nothing.
	 */
	private void applySchoolOverride(@Nullable final WhiteLabelOverride override, @Nullable final Integer clientId) {
		try {
			WhiteLabelConfig.writeOverrides(appController.getMainActivity(), override, clientId);
			// Captured before reinitialize, so the exit runnable uses these instances rather than
			// whatever the controller returns afterwards.
			final AppContext appData = appController.getServiceHub();
			final EventUploader eventUploader = appController.getSessionService();
			appController.getMainActivity().reinitialize();
			appController.getMainActivity().exitApp(new Runnable() {@Override public void run() { appData.onUserLogout();  eventUploader.resetDeviceIdentifier();}});
		} catch (final Throwable t) {
			t.printStackTrace();
		}
	}

	/**
	 * Turns the typed school id into a client id before applying the override. Empty or null input
	 * skips the lookup and applies the override with a null client id. Otherwise the school is
	 * fetched from the override's own API URL and key. If the school is missing or has no
	 * client_id, a message is shown and the method returns without writing anything. Example:
	 * input "42" for a school with client_id 5 applies the override with client id 5.
	 */
	private void resolveSchoolAndApply(final WhiteLabelOverride override, @Nullable final String schoolIdStr) {
		Integer clientId = null;
		if (!GeneralUtils.isEmpty(schoolIdStr)) {
			final int schoolId = Integer.parseInt(schoolIdStr);
			final GetRequestCallBack<School> api = new GetRequestCallBack<School>();
			appController.getWebserviceAPISubController().fetchSchool(override.apiEnvUrl, override.apiKey, schoolId, api);
			// waitAndGetResult holds this thread until the fetch finishes, so the branches below
			// see the final result.
			final School res = SLMAPIWebServiceCaller.SLMAPIRequestResult.getResource(api.waitAndGetResult());
			if (res == null) {
				final DialogBuilder dialog = new DialogBuilder(appController.getMainActivity());
				dialog.setMessage("School not found");
				showDialogAsync(dialog);
				return;
			} else {
				clientId = res.client_id;
				if (clientId == null) {
					final DialogBuilder dialog = new DialogBuilder(appController.getMainActivity());
					dialog.setMessage("This school doesn't have a client id associated T_T");
					showDialogAsync(dialog);
					return;
				}
			}
		}
		applySchoolOverride(override, clientId);
	}

	// Lets SchoolIdTask run the private school lookup
	static void applySchoolIdInput(final DevConsolePage page, final WhiteLabelOverride override, final String schoolIdStr) {
		page.resolveSchoolAndApply(override, schoolIdStr);
	}

	/**
	 * Changes the gravity of the view's parent within its LinearLayout. The parent's layout params
	 * must be LinearLayout.LayoutParams, or the cast throws.
	 */
	private void setParentGravity(final View view, final int gravity) {
		final View viewParent = (View) view.getParent();
		final LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) viewParent.getLayoutParams();
		layoutParams.gravity = gravity;
		viewParent.setLayoutParams(layoutParams);
	}

	/**
	 * Places the floating button set from two offsets. The x offset is negative for left, zero for
	 * centered and positive for right; the y offset runs from -2 to 2 and is negative for top,
	 * zero for centered and positive for bottom. Only the arrows that lead to another position are
	 * shown. The side buttons are hidden while y is 0; up shows for y 0 or 1, and down for y -1 or
	 * 0. Example: (-1, 0) gives LEFT|CENTER_VERTICAL, hides both side buttons and shows both up
	 * and down.
	 */
	@SuppressLint("RtlHardcoded")
	private void updateNavigationLayout(final View buttonsContainer, final View leftButton, final View rightButton, final View upButton, final View downButton, final int xOffset, final int yOffset) {
		final int yGravity = yOffset == 0? Gravity.CENTER_VERTICAL : yOffset < 0? Gravity.TOP : Gravity.BOTTOM;
		setParentGravity(leftButton, yGravity);
		setParentGravity(rightButton, yGravity);

		//Adjust buttonsContainer gravity
		final FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) buttonsContainer.getLayoutParams();
		final int xGravity = xOffset == 0? Gravity.CENTER_HORIZONTAL : xOffset < 0? Gravity.LEFT : Gravity.RIGHT;
		layoutParams.gravity = yGravity | xGravity;

		//Adjust buttonsContainer margin
		layoutParams.topMargin = yOffset > -2? (int) dpToPx(appController.getMainActivity(), 48f) : 0;
		layoutParams.bottomMargin = yOffset < 2? (int) dpToPx(appController.getMainActivity(), 48f) : 0;

		leftButton.setVisibility(yOffset != 0 && xOffset >= 0? View.VISIBLE : View.GONE);
		rightButton.setVisibility(yOffset != 0 && xOffset <= 0? View.VISIBLE : View.GONE);

		upButton.setVisibility(yOffset > -1 && yOffset < 2? View.VISIBLE : View.GONE);
		downButton.setVisibility(yOffset < 1 && yOffset > -2? View.VISIBLE : View.GONE);

		buttonsContainer.setLayoutParams(layoutParams);
	}

	/**
	 * Moves the signed-in user to another school. It fetches that school's client and
	 * integrations, stores them in the school info cache, then fetches the school's personas and
	 * opens PersonaSelectionPage with the pair's first element and its list. A null id, no
	 * signed-in user or a null client result ends the chain with nothing changed.
	 */
	private void switchSchool(final Integer schoolId) {
		if(schoolId == null) {
			return;
		}
		// Taken before the async calls so the persona callback opens its page on this controller.
		final MainViewController mainViewController = appController.getMainView();
		if (appController.getSessionManager().getCurrentUser() == null) {
			return;
		}

		appController.getWebserviceAPISubController().fetchClientInfo(null, schoolId, null, new ResultCallback<Pair<Client, List<IntegrationData>>>() {
			@Override
			public void result(@Nullable Pair<Client, List<IntegrationData>> newSchoolInfo) {
				if (newSchoolInfo == null) {
					return;
				}
				appController.getModel().getSchoolInfo().setClientAndIntegrations(newSchoolInfo.getFirst(), newSchoolInfo.getSecond());
				// Nested inside the first callback, so personas are fetched only after the client
				// info has been stored.
				appController.getWebserviceAPISubController().fetchSchoolPersonas(schoolId.intValue(), new ResultCallback2<Pair<SchoolPersona, List<SchoolPersona>>>() {
					@Override
					public void result(@NonNull Pair<SchoolPersona, List<SchoolPersona>> personas) {
						mainViewController.showPage(new PersonaSelectionPage(mainViewController, personas.getFirst(), personas.getSecond()));
					}
				});
			}
		});
	}

	/**
	 * Gives the text for the detail dialog and the clipboard of an app data row. Resources become
	 * JSON through toJSONString(1) and pairs become their second element's string. Any other
	 * object, or a serialization failure, gives "???".
	 */
	private static String describeObject(final Object obj) {
		if (!(obj instanceof AbstractResource)) {
			if (obj instanceof Pair) {
				return  ((Pair<?, ?>) obj).getSecond().toString();
			}
			return "???";
		}

		try {
			return ((AbstractResource)obj).toJSONString(1);
		} catch (final Throwable t) {
			t.printStackTrace();
			return "???";
		}
	}

	/**
	 * Edits the global ResourceFactory.DATA_MUTATOR in a multi-line text dialog, prefilled with
	 * the current mutator's string or empty if none is set.
	 */
	private void showDataMutatorDialog()
	{
		final DataMutator dataMutator = ResourceFactory.DATA_MUTATOR;
		final DialogBuilder dialogBuilder = new DialogBuilder(appController.getMainActivity());
		dialogBuilder.setTitle("Data mutator");
		dialogBuilder.setNoText("Cancel");
		dialogBuilder.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
		dialogBuilder.setInputText(dataMutator == null? "" : dataMutator.toString());
		dialogBuilder.setInputCallback(new ResultCallback<String>() {
			@Override
			public void result(@Nullable final String input) {
				// A null result leaves the mutator as it is; an empty string clears it; anything
				// else is parsed with DataMutator.fromString.
				if (input == null) return;
				if ("".equals(input)) {
					ResourceFactory.DATA_MUTATOR = null;
				} else {
					try {
						ResourceFactory.DATA_MUTATOR = DataMutator.fromString(input);
					} catch (final Throwable t) {
						// On a parse failure the previous mutator stays in place and the exception
						// message is shown; concatenating with "" shows "null" when the message is
						// null.
						final DialogBuilder errorDialog = new DialogBuilder(appController.getMainActivity());
						errorDialog.setMessage("" + t.getMessage());
						showDialogAsync(errorDialog);
					}
				}
			}
		});
		showDialogAsync(dialogBuilder);
	}

	/**
	 * Dev-only. Closes the panel through toggleConsole, then asks for a school id and passes it to
	 * switchSchool.
	 */
	private void changeSchoolById(){
		if (!checkDevUser()) return;
		toggleConsole();
		showNumberInput(appController.getMainActivity(), "School ID?", new ResultCallback2<Integer>() {
			@Override public void result(@NonNull final Integer val) { switchSchool(val);}
		});
	}

	/**
	 * Dev-only. Closes the panel and opens a school search page; picking a school closes that page
	 * and switches to the chosen school.
	 */
	private void changeSchoolBySearch(){
		if (!checkDevUser()) return;
		toggleConsole();
		final MainViewController mainViewController = appController.getMainView();
		mainViewController.showPage(new SchoolSelectionPage(mainViewController) {
			@Override
			protected void schoolSelected(@Nullable final Client client, @Nullable final School school, @NonNull final List<IntegrationData> integrationData) {
				// The search page closes before the check, so a null school just returns to the
				// previous view without switching.
				closeSubPage();
				if (school == null) return;
				switchSchool(school.id);
			}
		});
	}

	/**
	 * Lists "Generic app default" followed by each override from WhiteLabelConfig.getOverrides.
	 * The default applies immediately with a null override and client id; an override first goes
	 * through promptSchoolId.
	 */
	private void showOverwriteWlConfigDialog() {
		// Ensures the dev files directory exists before the override list is built.
		WhiteLabelConfig.ensureDevFilesDir(appController.getMainActivity());

		final MultiChoiceBuilder multiChoiceDialog = new MultiChoiceBuilder(appController.getMainActivity(), MultiChoiceStyle.MULTI_CHOICE_DIALOG_STYLE_CENTERED);


		{
			final MultiChoiceItem multiChoiceItem = multiChoiceDialog.addItem(AnalyticsEvent2.UNDEFINED);
			multiChoiceItem.setText("Generic app default");
			multiChoiceItem.setAction(new Runnable() {
				@Override
				public void run() {
					applySchoolOverride(null, null);
				}
			});
		}

		for (final WhiteLabelOverride override : WhiteLabelConfig.getOverrides(appController.getMainActivity())) {
			final MultiChoiceItem multiChoiceItem = multiChoiceDialog.addItem(AnalyticsEvent2.UNDEFINED);
			multiChoiceItem.setText(override.name);
			multiChoiceItem.setAction(new Runnable() {
				@Override
				public void run() {
					promptSchoolId(override);
				}
			});
		}

		showMultiChoice(multiChoiceDialog);
	}

	/**
	 * Returns true only for a signed-in user whose is_dev flag is set. Otherwise it shows "User is
	 * not signed in" or "User is not dev" and returns false.
	 */
	private boolean checkDevUser() {
		final User user = appController.getSessionManager().getCurrentUser();
		final String r = user == null? "User is not signed in" : !user.is_dev? "User is not dev" : null;
		if (r != null) {
			final DialogBuilder dialog = new DialogBuilder(appController.getMainActivity());
			dialog.setMessage(r);
			showDialogAsync(dialog);
		}
		return r == null;
	}

	/**
	 * Finds the console views and attaches every listener. buttonsContainer is assigned only near
	 * the end, so once it is set the early return keeps later calls from attaching listeners
	 * twice.
	 */
	private void setupConsoleViews() {
		if (buttonsContainer != null) return;


		//View container
		final View view = appController.getMainView().getPagesContainer().findViewById(R.id.component_dev_console_container);

		//Header
		headerButtons = view.findViewById(R.id.dev_console_header_buttons_container);
		
		//Pager
		pager = (REViewPagerWrapper)view.findViewById(R.id.component_dev_console_pager);
		pager.setOnPageChangeListener(null);
		pager.setTabColors(0xFF000000, 0xFF888888);
		{
			//Close button
			view.findViewById(R.id.dev_console_header_close_button).setOnClickListener(new ClickListener(AnalyticsEvent2.UNDEFINED) {
				@Override public void onClickImpl(final View v, @NonNull final ClickCallback clickCallback) {
					toggleConsole();
				}
			});
		}
		{
			//Refresh button
			final View refreshButton = view.findViewById(R.id.dev_console_header_refresh_button);
			// A click rebuilds the lists from the entries collected so far; a long press clears
			// them first, so the log list comes back empty.
			refreshButton.setOnClickListener(new ClickListener(AnalyticsEvent2.UNDEFINED) {
				@Override public void onClickImpl(final View v, @NonNull final ClickCallback clickCallback) {
					synchronized (logEntries) {
						scheduleLogRefresh();
					}
				}
			});
			refreshButton.setOnLongClickListener(new LongClickListener(AnalyticsEvent2.UNDEFINED) {
				@Override public boolean onLongClickImpl(final View v, final ClickCallback clickCallback) {
					synchronized (logEntries) {
						logEntries.clear();
						scheduleLogRefresh();
						return true;
					}
				}
			});
		}

		//Page 0
		{
			final View infoPage = pager.getPageView(0);

			{
				//Overwrite WL config
				final TextView overwriteWLConfig = (TextView) infoPage.findViewById(R.id.dev_console_overwrite_wl_config_button);
				overwriteWLConfig.setText("Overwrite WL config");
				overwriteWLConfig.setOnClickListener(new ClickListener(AnalyticsEvent2.UNDEFINED) {
					@Override public void onClickImpl(final View v, @NonNull final ClickCallback clickCallback) {
						showOverwriteWlConfigDialog();
					}
				});
			}

			{
				//Change user school by id
				final TextView changeAccount = (TextView) infoPage.findViewById(R.id.dev_console_change_school_by_id);
				changeAccount.setText("Change user school by id");
				changeAccount.setOnClickListener(new ClickListener(AnalyticsEvent2.UNDEFINED) {
					@Override public void onClickImpl(final View v, @NonNull final ClickCallback clickCallback) {
						changeSchoolById();
					}
				});
			}

			{
				//Change user school by name
				final TextView changeAccount = (TextView) infoPage.findViewById(R.id.dev_console_change_school_by_search);
				changeAccount.setText("Change user school by name");
				changeAccount.setOnClickListener(new ClickListener(AnalyticsEvent2.UNDEFINED) {
					@Override public void onClickImpl(final View v, @NonNull final ClickCallback clickCallback) {
						changeSchoolBySearch();
					}
				});
			}

			{
				//Go to login page
				final TextView changeAccount = (TextView) infoPage.findViewById(R.id.dev_console_open_login_page);
				changeAccount.setText("Open login page");
				changeAccount.setOnClickListener(new ClickListener(AnalyticsEvent2.UNDEFINED) {
					@Override public void onClickImpl(final View v, @NonNull final ClickCallback clickCallback) {
						// Works only with no signed-in user, that is, a user id of 0. It clears
						// the selected persona and shows the campus guide, school welcome and
						// login pages in that order, so the login page is the last one shown.
						if (appController.getUserId() != 0) {
							final DialogBuilder dialog = new DialogBuilder(appController.getMainActivity());
							dialog.setMessage("User already signed in");
							showDialogAsync(dialog);
							return;
						}
						toggleConsole();
						final MainViewController mainViewController = appController.getMainView();
						appController.getSettingsManager().setSelectedSchoolPersona((SchoolPersona) null);
						mainViewController.showPage(new CampusGuidePage(mainViewController));
						mainViewController.showPage(new SchoolWelcomePage(mainViewController));
						mainViewController.showPage(new LoginSubPage(mainViewController));
					}
				});
			}

			{
				//Start console on app launch
				final OnOffOptionView startConsoleOnAppLaunchSwitch = (OnOffOptionView) infoPage.findViewById(R.id.dev_console_start_console_on_app_launch);
				startConsoleOnAppLaunchSwitch.setText("Start console on app launch");
				// These switches start from the stored settings and write each change straight
				// back.
				startConsoleOnAppLaunchSwitch.setChecked(appController.getSettingsManager().isStartDevConsoleOnAppLaunch());
				startConsoleOnAppLaunchSwitch.setOnCheckedChangeListener(new CheckedChangeListener(AnalyticsEvent2.UNDEFINED) {
					@Override protected void onCheckedChangedImpl(final CompoundButton compoundButton, final boolean isChecked, final ClickCallback clickCallback) {
						appController.getSettingsManager().setStartDevConsoleOnAppLaunch(isChecked);
					}
				});
			}
			{
				//Keep cookies
				final OnOffOptionView keepCookiesCheckSwitch = (OnOffOptionView) infoPage.findViewById(R.id.dev_console_keep_cookies_check_switch);
				keepCookiesCheckSwitch.setText("Keep cookies");
				keepCookiesCheckSwitch.setChecked(appController.getSettingsManager().isKeepCookies());
				keepCookiesCheckSwitch.setOnCheckedChangeListener(new CheckedChangeListener(AnalyticsEvent2.UNDEFINED) {
					@Override protected void onCheckedChangedImpl(final CompoundButton compoundButton, final boolean isChecked, final ClickCallback clickCallback) {
						appController.getSettingsManager().setKeepCookies(isChecked);
					}
				});
			}
			{
				//Enable webcontents debugging
				final OnOffOptionView enableWebviewDebugSwitch = (OnOffOptionView) infoPage.findViewById(R.id.dev_console_enable_webview_debugging_check_switch);
				enableWebviewDebugSwitch.setText("Enable Webview Debugging");
				enableWebviewDebugSwitch.setOnCheckedChangeListener(new CheckedChangeListener(AnalyticsEvent2.UNDEFINED) {
					@SuppressLint("NewApi")
					@Override protected void onCheckedChangedImpl(final CompoundButton compoundButton, final boolean isChecked, final ClickCallback clickCallback) {
						// Any throwable from the call is printed and its message shown in a
						// dialog.
						try {
							WebView.setWebContentsDebuggingEnabled(isChecked);
						} catch (final Throwable t) {
							t.printStackTrace();
							showDialogAsync(new DialogBuilder((Activity) appController.getMainActivity()).setMessage(String.valueOf(t.getMessage())));
						}
					}
				});
			}

			{
				//Use integration dev env
				final OnOffOptionView integrationDevEnvSwitch = (OnOffOptionView) infoPage.findViewById(R.id.dev_console_integration_dev_env_switch);
				integrationDevEnvSwitch.setText("Integration dev env");
				integrationDevEnvSwitch.setChecked(appController.getSettingsManager().isIntegrationDevEnv());
				integrationDevEnvSwitch.setOnCheckedChangeListener(new CheckedChangeListener(AnalyticsEvent2.UNDEFINED) {
					@Override protected void onCheckedChangedImpl(final CompoundButton compoundButton, final boolean isChecked, final ClickCallback clickCallback) {
						appController.getSettingsManager().setIntegrationDevEnv(integrationDevEnvSwitch.isChecked());
					}
				});
			}

			{
				//Force French
				final OnOffOptionView forceFrench = (OnOffOptionView) infoPage.findViewById(R.id.dev_console_force_french_switch);
				forceFrench.setText("Enforce French");
				// Checked when the enforced locale stored by WhiteLabelConfig is exactly "fr-FR".
				forceFrench.setChecked("fr-FR".equals(WhiteLabelConfig.getEnforcedLocale(appController.getMainActivity())));
				forceFrench.setOnCheckedChangeListener(new CheckedChangeListener(AnalyticsEvent2.UNDEFINED) {
					@Override protected void onCheckedChangedImpl(final CompoundButton compoundButton, final boolean isChecked, final ClickCallback clickCallback) {
						// The switch has already flipped when this runs. Yes writes the choice and
						// ends the process; No or dismissing the dialog reverts the switch.
						final String text = isChecked? "Enable \"Force French language\"?" : "Disable \"Force French language\"?";

						final CheckedChangeListener thizz = this;
						final Runnable cancel = new Runnable() {
							@Override
							public void run() {
								// The listener is detached while reverting, so setChecked does not
								// call this handler again and open a second dialog; it is then
								// reattached.
								forceFrench.setOnCheckedChangeListener(null);
								forceFrench.setChecked(!isChecked);
								forceFrench.setOnCheckedChangeListener(thizz);
							}
						};

						final DialogBuilder dialog = new DialogBuilder(appController.getMainActivity());
						dialog.setMessage(text);
						dialog.setNoText("Cancel");
						dialog.setYesText("Yes");
						dialog.setYesRunnable(new Runnable() {
							@Override public void run() {
								try {
									// Writes "fr-FR", or null to remove the forced language, then
									// stops the service and ends the process with System.exit(0),
									// so the app has to be started again.
									WhiteLabelConfig.writeForcedLanguage(appController.getMainActivity(), isChecked? "fr-FR" : null);
									appController.getMainActivity().getService().stopSelf();
									System.exit(0);
								} catch (final Throwable t) {
									t.printStackTrace();
								}
							}
						});
						dialog.setNoRunnable(cancel);
						dialog.setCancelRunnable(cancel);
						showDialogAsync(dialog);
					}
				});
			}

			{
				//Trigger rating delay
				final TextView triggerRatingDelayTextView = (TextView) infoPage.findViewById(R.id.dev_console_checkin_rating_delay);
				// Shows and edits the static CheckinPage.CHECKIN_TIME_TO_RATE_SECONDS. The new
				// value applies to later reads of that field and is not persisted here.
				triggerRatingDelayTextView.setText("Checkin rating delay: " + CheckinPage.CHECKIN_TIME_TO_RATE_SECONDS);
				triggerRatingDelayTextView.setOnClickListener(new ClickListener(AnalyticsEvent2.UNDEFINED) {
					@Override
					public void onClickImpl(final View v, @NonNull final ClickCallback clickCallback) {
						showNumberInput(appController.getMainActivity(),"Delay in seconds", new ResultCallback2<Integer>() {
							@Override
							public void result(@NonNull Integer val) {
								CheckinPage.CHECKIN_TIME_TO_RATE_SECONDS = val;
								triggerRatingDelayTextView.setText("Checkin rating delay: " + CheckinPage.CHECKIN_TIME_TO_RATE_SECONDS);
							}
						});
					}
				});
			}

			{
				//Font scale
				final List<Integer> fontScales = new ArrayList<Integer>();
				// Font scale choices from 70% to 200% in steps of 5, which makes 27 entries.
				for (int i = 70; i <= 200; i += 5) {
					fontScales.add(i);
				}

				final TextView fontScaleTextView = (TextView) infoPage.findViewById(R.id.dev_console_font_scale);
				// Shows the current configuration scale as a truncated percentage, for example 1.5
				// gives 150%.
				fontScaleTextView.setText("Font scale: " + ((int)(appController.getMainActivity().getResources().getConfiguration().fontScale * 100)) + "%");
				fontScaleTextView.setOnClickListener(new ClickListener(AnalyticsEvent2.UNDEFINED) {
					@Override
					public void onClickImpl(final View v, @NonNull final ClickCallback clickCallback) {
						final MultiChoiceBuilder multiChoiceDialog = new MultiChoiceBuilder(appController.getMainActivity(), MultiChoiceStyle.MULTI_CHOICE_DIALOG_STYLE_CENTERED);
						multiChoiceDialog.setTitle("Font scale: ");
						for (final int fontScale : fontScales) {
							final MultiChoiceItem multiChoiceItem = multiChoiceDialog.addItem(AnalyticsEvent2.UNDEFINED);
							multiChoiceItem.setText(fontScale + "%");
							multiChoiceItem.setAction(new Runnable() {
								@Override
								public void run() {
									final Configuration config = appController.getMainActivity().getResources().getConfiguration();
									// Choosing 125 sets fontScale to 1.25 and pushes the
									// configuration to the activity's resources; the label is then
									// read back from the updated configuration.
									config.fontScale = fontScale / 100f;
									config.setTo(config);
									appController.getMainActivity().getResources().updateConfiguration(config, appController.getMainActivity().getResources().getDisplayMetrics());
									fontScaleTextView.setText("Font scale: " + ((int)(appController.getMainActivity().getResources().getConfiguration().fontScale * 100)) + "%");
								}
							});
						}
						showMultiChoice(multiChoiceDialog);
					}
				});
			}

			{
				//Force close top page
				final TextView forceCloseTextView = (TextView) infoPage.findViewById(R.id.dev_console_force_close_top_page);
				forceCloseTextView.setText("Force close top page");
				forceCloseTextView.setOnClickListener(new ClickListener(AnalyticsEvent2.UNDEFINED) {
					@Override
					public void onClickImpl(final View v, @NonNull final ClickCallback clickCallback) {
						// Closes the page currently on top of the pages container, if there is
						// one.
						final com.jalladex.view.page.BasePage topPage = appController.getMainView().getPagesContainer().getTopPage();
						if (topPage != null) topPage.closeSubPage();
					}
				});
			}

			{
				//Data mutator
				final TextView mockDataTextView = (TextView) infoPage.findViewById(R.id.dev_console_data_mocker);
				mockDataTextView.setText("Data mutator");
				mockDataTextView.setOnClickListener(new ClickListener(AnalyticsEvent2.UNDEFINED) {
					@Override
					public void onClickImpl(final View v, @NonNull final ClickCallback clickCallback) {
						final String environment = WhiteLabelConfig.getEnvName(appController.getMainActivity());
						// Allowed only when the environment name is "STG". With no mutator set,
						// the editor opens at once. Otherwise the current mutator is shown, with
						// Change to edit it and Clear to remove it.
						if (!"STG".equals(environment)) {
							final DialogBuilder dialog = new DialogBuilder(appController.getMainActivity());
							dialog.setMessage("You must be in the staging environment to use that feature.");
							showDialogAsync(dialog);
							return;
						}

						final DataMutator dataMutator = ResourceFactory.DATA_MUTATOR;
						if (dataMutator == null) {
							showDataMutatorDialog();
						} else {
							final DialogBuilder dialogBuilder = new DialogBuilder(appController.getMainActivity());
							dialogBuilder.setTitle("Data mutator");
							dialogBuilder.setMessage(dataMutator.toString());
							dialogBuilder.setNoText("Cancel");
							dialogBuilder.setYesText("Change");
							dialogBuilder.setYesRunnable(new Runnable() {
								@Override
								public void run() {
									showDataMutatorDialog();
								}
							});
							dialogBuilder.setCancelText("Clear");
							dialogBuilder.setCancelRunnable(new Runnable() {
								@Override
								public void run() {
									ResourceFactory.DATA_MUTATOR = null;
								}
							});
							showDialogAsync(dialogBuilder);
						}
					}
				});
			}

			{
				//Rich Text Renderer
				final TextView richTextRendererTextView = (TextView) infoPage.findViewById(R.id.dev_console_rich_text_renderer);
				richTextRendererTextView.setText("Rich Text Renderer");
				richTextRendererTextView.setOnClickListener(new ClickListener(AnalyticsEvent2.UNDEFINED) {
					@Override public void onClickImpl(final View v, @NonNull final ClickCallback clickCallback) {
						final RichTextTestPage page = new RichTextTestPage(appController.getMainView());
						appController.getMainView().showPage(page);
						// The page is shown first, then the panel is closed so the page is
						// visible.
						toggleConsole();
					}
				});
			}

		}
		
		//Page 1
		final ListView filterList = (ListView)pager.getPageView(1);
		{
			// The spinner becomes a header row of the page-1 list, with "No filter" first and then
			// each LogCategory in declaration order. Choosing one sets levelFilter and rebuilds
			// the lists.
			final Spinner spinner = new Spinner(appController.getMainActivity());
			final LogCategory[] values = LogCategory.values();
			final List<Pair<String, LogCategory>> adapterItems = new ArrayList<Pair<String, LogCategory>>();
			adapterItems.add(createFilterItem(null));
			for (final LogCategory level : values) {
				adapterItems.add(createFilterItem(level));
			}

			final ItemListAdapter<Pair<String, LogCategory>> adapter = new ItemListAdapter<Pair<String, LogCategory>>(appController.getMainActivity(), android.R.layout.simple_list_item_1, adapterItems);
			spinner.setAdapter(adapter);
			spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override public void onItemSelected(final AdapterView<?> parent, final View view, final int position, final long id) {
					final Pair<String, LogCategory> item = adapter.getItem(position);
					levelFilter = item.getSecond();
					synchronized (logEntries) {
						scheduleLogRefresh();
					}
				}
				@Override public void onNothingSelected(final AdapterView<?> parent) {}
			});
			filterList.addHeaderView(spinner);
		}
		
		// Builds the row view for a log entry. The title is the category plus the formatted
		// timestamp and the subtitle is the message, wrapped to at most 20 lines with a wrapping
		// row height. Error entries and null entries are drawn in red, all others in black.
		logAdapter = new ItemListAdapter<LogEntry>(appController.getMainActivity(), android.R.layout.simple_list_item_1) { 
			@NonNull @Override public View getItemView(final int position, final View convertView, final ViewGroup parent) {
				final LogEntry logEntry = getItem(position);
				String title;
				String subtitle;
				if (logEntry == null) {
					title = "Null entry";
					subtitle = "-";
				} else {
					title = logEntry.category.name() + " - " + timestampFormat.format(new Date(logEntry.timestamp));
					subtitle = logEntry.message;
				}
				final ListElementData elementData = new ListElementData();
				elementData.setTitle(title);
				elementData.setSubtitle(subtitle);
				final ListElementViews.ElementViewHolder h = UserRowFactory.createRowViewHolder(appController, convertView, parent, elementData);
				
				h.shortDescriptionText.setSingleLine(false);
				h.shortDescriptionText.setMaxLines(20);
				h.shortDescriptionText.setTextColor(logEntry == null || logEntry.isError? 0xFFFF0000 : 0xFF000000);
				h.rootView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;

				return h.rootView;
			}
		};
		
		filterList.setAdapter(logAdapter);
		filterList.setOnItemClickListener(new ItemClickHandler(AnalyticsEvent2.UNDEFINED) {
			@Override protected void onItemClickImpl(final AdapterView<?> parent, final View view, final int position, final long id, final ClickCallback clickCallback) {
				// Positions include the spinner header, so the header count is subtracted to get
				// the adapter index. A tap shows the message in a dialog; a long press copies it.
				final LogEntry logEntry = logAdapter.getItem(position - filterList.getHeaderViewsCount());
				final DialogBuilder dialog = new DialogBuilder(appController.getMainActivity());
				dialog.setMessage(logEntry.message);
				showDialogAsync(dialog);
			}
		});
		filterList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override public boolean onItemLongClick(final AdapterView<?> parent, final View view, final int position, final long id) {
				final LogEntry logEntry = logAdapter.getItem(position - filterList.getHeaderViewsCount());
				copyToClipboard(appController.getMainActivity(), logEntry.message);
				return true;
			}
		});

		//Page 2
		logList = (ListView)pager.getPageView(2);


		//Navigation
		buttonsContainer = view.findViewById(R.id.dev_console_buttons_container);
		// Shared mutable x and y offsets of the floating button set, starting at (0, -2), centered
		// horizontally and flush with the top. The array lets the click listeners below change
		// them.
		final int[] offset = new int[] {0, -2};
		{
			final View leftButton = view.findViewById(R.id.dev_console_left_button);
			final View rightButton = view.findViewById(R.id.dev_console_right_button);
			final View upButton = view.findViewById(R.id.dev_console_up_button);
			final View downButton = view.findViewById(R.id.dev_console_down_button);

			upButton.setOnClickListener(new ClickListener(AnalyticsEvent2.UNDEFINED) {
				@Override public void onClickImpl(final View v, @NonNull final ClickCallback clickCallback) {
					// Up and down move y by one step. updateNavigationLayout hides them at the
					// ends, so these buttons keep y within -2..2.
					offset[1]--;
					updateNavigationLayout(buttonsContainer, leftButton, rightButton, upButton, downButton, offset[0], offset[1]);
				}
			});

			downButton.setOnClickListener(new ClickListener(AnalyticsEvent2.UNDEFINED) {
				@Override public void onClickImpl(final View v, @NonNull final ClickCallback clickCallback) {
					offset[1]++;
					updateNavigationLayout(buttonsContainer, leftButton, rightButton, upButton, downButton, offset[0], offset[1]);
				}
			});

			// Moving sideways also moves y when it is not 0. Arriving at x 0 pushes y one step
			// further from 0, and leaving x 0 pulls it one step toward 0. Example: from (0, -2)
			// left gives (-1, -1), turning the flush-top center into the top-left corner with a
			// margin; right then returns to (0, -2).
			leftButton.setOnClickListener(new ClickListener(AnalyticsEvent2.UNDEFINED) {
				@Override public void onClickImpl(final View v, @NonNull final ClickCallback clickCallback) {
					offset[0]--;
					if (offset[1] != 0) {
						if (offset[0] == 0) {
							if (offset[1] < 0) offset[1]--;
							else               offset[1]++;
						} else {
							if (offset[1] < 0) offset[1]++;
							else			   offset[1]--;
						}
					}
					updateNavigationLayout(buttonsContainer, leftButton, rightButton, upButton, downButton, offset[0], offset[1]);
				}
			});

			// Mirror of the left button, with x increasing.
			rightButton.setOnClickListener(new ClickListener(AnalyticsEvent2.UNDEFINED) {
				@Override public void onClickImpl(final View v, @NonNull final ClickCallback clickCallback) {
					offset[0]++;
					if (offset[1] != 0) {
						if (offset[0] == 0) {
							if (offset[1] < 0) offset[1]--;
							else               offset[1]++;
						} else {
							if (offset[1] < 0) offset[1]++;
							else			   offset[1]--;
						}
					}
					updateNavigationLayout(buttonsContainer, leftButton, rightButton, upButton, downButton, offset[0], offset[1]);
				}
			});
		}
		{
			//Open button
			final View openConsoleButton = view.findViewById(R.id.dev_console_open_button);
			// A tap switches between the panel and the floating buttons; a long press hides the
			// console entirely.
			openConsoleButton.setOnClickListener(new ClickListener(AnalyticsEvent2.UNDEFINED) {
				@Override public void onClickImpl(final View v, @NonNull final ClickCallback clickCallback) {
					toggleConsole();
				}
			});
			openConsoleButton.setOnLongClickListener(new LongClickListener(AnalyticsEvent2.UNDEFINED) {
				@Override public boolean onLongClickImpl(final View v, final ClickCallback clickCallback) {
					hideConsole();
					return true;
				}
			});
		}
	}

	/**
	 * Posts refreshLogLists to the UI thread, so callers need not be on it.
	 */
	private void scheduleLogRefresh() {
		appController.getMainActivity().runOnUiThread(new Runnable() {
			@Override public void run() { refreshLogLists(); }
		});
	}
	
	//Must be called from the UI thread
	private void refreshLogLists() {
		// Copies the entries under the lock and rebuilds from the copy, so entries the Logger
		// listener appends during the rebuild do not disturb the loop.
		final List<LogEntry> logCopy;
		synchronized (logEntries) {logCopy = new ArrayList<LogEntry>(logEntries);}

		//Refresh log entry list
		{
			logAdapter.clear();
			for (final LogEntry entry : logCopy) {
				// With a filter set, only entries of exactly that category are kept.
				if (levelFilter != null && entry.category != levelFilter) {
					continue;
				}
				logAdapter.add(entry);
			}
			logAdapter.notifyDataSetChanged();
		}

		//Refresh app data list
		{
			// The app data page gets a fresh adapter on every refresh. Its rows are a summary
			// pair, the cached client, school, configuration, user, session and persona, the
			// device identifier, and a pair holding the FCM registration id.
			final List<Object> data = new ArrayList<Object>();

			final SchoolInfoCache appData = appController.getModel().getSchoolInfo();

			final Client client = appData.getClient();
			final School school = appData.getSchool();
			final AppConfiguration config = appData.getAppConfiguration();
			final User user = appController.getSessionManager().getCurrentUser();
			final SchoolPersona currentPersona = appController.getSettingsManager().getSelectedSchoolPersona();
			final Session currentSession = appController.getSessionManager().getCurrentSession();



			data.add(new Pair<String, Object>("App Data Summary", describeAppState(client, school, user, currentPersona)));
			data.add(client);
			data.add(school);
			data.add(config);
			data.add(user);
			data.add(currentSession);
			data.add(currentPersona);
			data.add(appController.getSessionService().getDeviceIdentifier());
			data.add(new Pair<String, Object>("FCM Registration ID", appController.getMainActivity().getService().getFcmRegistrationId()));

			// Null values are removed so no row is null; walking backwards keeps remove(i) from
			// shifting items not yet checked.
			for (int i = data.size() - 1; i >= 0; --i) {
				if (data.get(i) == null) data.remove(i);
			}

			final ItemListAdapter<Object> adapter = new ItemListAdapter<Object>(appController.getMainActivity(), android.R.layout.simple_list_item_1, data) {
				@NonNull @Override public View getItemView(final int position, final View convertView, final ViewGroup parent) {
					final Object obj = getItem(position);
					final String name;
					String content;

					// Resources take their class name as title and their JSON as subtitle; pairs
					// take their first and second elements as strings. Any other type shows "???"
					// and "PARSE ERROR".
					if (obj instanceof AbstractResource) {
						name = obj.getClass().getSimpleName();
						try {
							content = ((AbstractResource)obj).toJSONString(1);
						} catch (final Throwable t) {
							t.printStackTrace();
							content = "PARSE ERROR";
						}
					} else if (obj instanceof Pair){
						name = ((Pair<?, ?>) obj).getFirst().toString();
						try {
							content = ((Pair<?, ?>) obj).getSecond().toString();
						} catch (final Throwable t) {
							t.printStackTrace();
							content = "PARSE ERROR";
						}
					} else {
						name = "???";
						content = "PARSE ERROR";
					}

					final ListElementData elementData = new ListElementData();
					elementData.setTitle(name);
					elementData.setSubtitle(content);
					final ListElementViews.ElementViewHolder elementHolder = UserRowFactory.createRowViewHolder(appController, convertView, parent, elementData);
					elementHolder.shortDescriptionText.setSingleLine(false);
					elementHolder.shortDescriptionText.setMaxLines(20);
					elementHolder.rootView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;

					return elementHolder.rootView;
				}
			};

			logList.setAdapter(adapter);

			// A tap shows describeObject's text in a dialog and a long press copies the same text;
			// failures are only printed.
			logList.setOnItemClickListener(new ItemClickHandler(AnalyticsEvent2.UNDEFINED) {
				@Override protected void onItemClickImpl(final AdapterView<?> parent, final View view, final int position, final long id, final ClickCallback clickCallback) {
					try {
						final DialogBuilder dialog = new DialogBuilder(appController.getMainActivity());
						dialog.setMessage(describeObject((adapter.getItem(position))));
						showDialogAsync(dialog);
					} catch (final Throwable t) {
						t.printStackTrace();
					}
				}
			});

			logList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
				@Override public boolean onItemLongClick(final AdapterView<?> parent, final View view, final int position, final long id) {
					try {
						copyToClipboard(appController.getMainActivity(), describeObject((adapter.getItem(position))));
					} catch (final Throwable t) {
						t.printStackTrace();
					}
					return true;
				}
			});
		}
	}

	/**
	 * Stops collecting logs, drops the collected entries and hides all three console views;
	 * showConsole has to be called again to bring them back. Logger.verboseLevel is left as it was
	 * set.
	 */
	private void hideConsole() {
		Logger.listener = null;

		synchronized (logEntries) {logEntries.clear();}
		headerButtons.setVisibility(View.GONE);
		pager.setVisibility(View.GONE);
		buttonsContainer.setVisibility(View.GONE);
	}

	/**
	 * Sets Logger.verboseLevel to 2 and installs a listener that appends every entry to
	 * logEntries. It builds the views on the first call and shows the floating buttons; the panel
	 * opens through toggleConsole.
	 */
	public void showConsole() {
		Logger.verboseLevel      = 2;
		Logger.listener = new LogListener() {
			@Override
			public void onLog(final LogEntry entry) {
				synchronized (logEntries) { logEntries.add(entry); }
			}
		};

		setupConsoleViews();
		buttonsContainer.setVisibility(View.VISIBLE);
	}

	/**
	 * Swaps between the floating buttons and the panel (header plus pager), depending on whether
	 * the header is visible; the keyboard is hidden first. setupConsoleViews must have run, since
	 * headerButtons and pager are null until then.
	 */
	public void toggleConsole() {
		hideKeyboard(appController.getMainActivity(), pager);
		if (headerButtons.getVisibility() == View.VISIBLE) {
			buttonsContainer.setVisibility(View.VISIBLE);
			headerButtons.setVisibility(View.GONE);
			pager.setVisibility(View.GONE);
		} else {
			buttonsContainer.setVisibility(View.GONE);
			headerButtons.setVisibility(View.VISIBLE);
			pager.setVisibility(View.VISIBLE);
		}
	}
}

/*
 * Runs an in-app developer console that collects log entries, shows app state as JSON, and offers
 * debug actions such as switching school, overriding the white-label config or forcing French.
 * startDevConsole must run first: it installs a log receiver that appends every log entry to the
 * shared static LOGS_LIST, then builds the UI once and shows a small floating button cluster.
 * toggleDevConsole swaps that cluster for the full console, a three-page pager holding misc
 * actions, the filterable log list and the JSON object list. refreshLogsListView posts to the UI
 * thread, snapshots LOGS_LIST under its lock, and rebuilds both lists from the snapshot and the
 * current model, session and settings.
 */
package com.jalladex.controller;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.jalladex.R;
import com.jalladex.REAppConstants;
import com.jalladex.REAppConstants.WLOverrideEntry;
import com.jalladex.androidutils.AndroidUtils;
import com.jalladex.androidutils.AndroidUtils.REDialogParams;
import com.jalladex.androidutils.AndroidUtils.REMultiChoiceDialogParams;
import com.jalladex.androidutils.view.listeners.REAOnCheckListener;
import com.jalladex.androidutils.view.listeners.REAOnClickListener;
import com.jalladex.androidutils.view.listeners.REAOnItemClickListener;
import com.jalladex.androidutils.view.listeners.REAOnLongClickListener;
import com.jalladex.androidutils.view.listeners.REAUIActionListenerCallback;
import com.jalladex.androidutils.view.uicomponents.OnOffOptionView;
import com.jalladex.androidutils.view.uicomponents.listview.REArrayAdapter;
import com.jalladex.androidutils.view.uicomponents.listview.SimpleListElementDisplay.SLEDParams;
import com.jalladex.androidutils.view.uicomponents.listview.SimpleListElementDisplay.SimpleListElementViewHolder;
import com.jalladex.androidutils.view.uicomponents.tabview.REViewPagerWrapper;
import com.jalladex.controller.REController.BGTaskParams;
import com.jalladex.controller.service.AnalyticsManager;
import com.jalladex.controller.service.analytics.AppAction;
import com.jalladex.logs.RELogsManager;
import com.jalladex.logs.RELogsManager.LogCategory;
import com.jalladex.logs.RELogsManager.LogEntry;
import com.jalladex.logs.RELogsManager.RELogsReceiver;
import com.jalladex.model.REModel;
import com.jalladex.model.SchoolInfoSubModel;
import com.jalladex.studentlifemobileapi.resource.AbstractResource;
import com.jalladex.studentlifemobileapi.resource.AppConfiguration;
import com.jalladex.studentlifemobileapi.resource.Client;
import com.jalladex.studentlifemobileapi.resource.IntegrationData;
import com.jalladex.studentlifemobileapi.resource.School;
import com.jalladex.studentlifemobileapi.resource.SchoolPersona;
import com.jalladex.studentlifemobileapi.resource.Session;
import com.jalladex.studentlifemobileapi.resource.User;
import com.jalladex.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.jalladex.studentlifemobileapi.resource.request.get.callback.GetRequestCallBackAsyncWrapper;
import com.jalladex.utils.Callback;
import com.jalladex.utils.CallbackNN;
import com.jalladex.utils.Utils;
import com.jalladex.utils.tuple.Tuple2;
import com.jalladex.utils.tuple.Tuple2NN;
import com.jalladex.view.MainView;
import com.jalladex.view.page.AbstractPage;
import com.jalladex.view.page.attendance.RatingSubPage;
import com.jalladex.view.page.campusguide.CampusGuidePage;
import com.jalladex.view.page.login.LoginSubPage;
import com.jalladex.view.page.onboarding.OnBoardingHomePage;
import com.jalladex.view.page.userprofile.settings.SelectSchoolSubpage;
import com.jalladex.view.page.userprofile.settings.UserSchoolPersonaEditSubPage;
import com.jalladex.view.uicomponents.REListElementDisplay;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DevConsoleSubController extends AbstractSubController {

	/**
	 * Shared by every instance and filled by the log receiver from whatever thread logs, so every
	 * read, write and clear synchronizes on this list itself.
	 */
	private static final List<LogEntry> LOGS_LIST = new ArrayList<LogEntry>();

	/**
	 * Formats each log entry's time for its list title as year_month_day_hours:minutes:seconds; in
	 * the shown code it is only used while building list rows.
	 */
	@SuppressLint("SimpleDateFormat")
	private final SimpleDateFormat sdf = new SimpleDateFormat("yyyy_MM_dd_HH:mm:ss");

	// UI
	private View headerButtonsContainer;
	private REViewPagerWrapper viewPager;
	/**
	 * Staying null means the UI has not been built yet; initUIIfNotInitialized checks this field
	 * to decide whether to build it.
	 */
	private View devButtonsContainer = null;

	/**
	 * Created once during UI setup; each refresh clears it and re-adds the filtered snapshot of
	 * LOGS_LIST.
	 */
	private REArrayAdapter<LogEntry> logsListAdapter;
	/**
	 * Page 2 of the pager; unlike the log list, it gets a brand new adapter on every refresh.
	 */
	private ListView jsonObjsListView;

	/**
	 * Null means no filter, so every category is shown; set by the spinner that heads the log
	 * list.
	 */
	private LogCategory currentlySelectedLogCategoryFilter = null;

	DevConsoleSubController(REController controller, REModel model) {
		super(controller, model);
	}

	/**
	 * Compared against the enforced locale to set the French switch, and written as the language
	 * override when that switch is confirmed on.
	 */
	private static final String FRENCH_ENFORCED_LOCALE = "fr-FR";

	/**
	 * Does nothing, so logout leaves the log receiver, the collected logs and the built views as
	 * they are.
	 */
	@Override
	void kill(boolean isLogout) {
	}

	/**
	 * Raises the log verbosity, installs the receiver that feeds LOGS_LIST, builds the UI on first
	 * call, and shows only the floating buttons. Any receiver set earlier is replaced.
	 */
	public void startDevConsole() {
		RELogsManager.LOGS_VERBOSE_LEVEL = 2;

		// The receiver only appends under the list lock; it does not touch the UI, so new logs
		// appear only after a refresh.
		RELogsManager.LOGS_RECEIVER = new RELogsReceiver() {
			@Override
			public void logReceived(LogEntry _log) {
				synchronized (LOGS_LIST) {
					LOGS_LIST.add(_log);
				}
			}
		};

		initUIIfNotInitialized();

		devButtonsContainer.setVisibility(View.VISIBLE);
	}

	/**
	 * Wires every console view once; later calls return at once because devButtonsContainer is
	 * assigned near the end of this method.
	 */
	private void initUIIfNotInitialized() {

		if (devButtonsContainer != null)
			return;

		// All console views are looked up inside this container, which lives in the main view's
		// pages container.
		View devContainer = controller.getMainView().getPagesContainer().findViewById(R.id.component_dev_console_container);

		headerButtonsContainer = devContainer.findViewById(R.id.dev_console_header_buttons_container);

		viewPager = (REViewPagerWrapper) devContainer.findViewById(R.id.component_dev_console_pager);

		viewPager.setOnPageChangeListener(null);
		viewPager.setTabsColors(Color.BLACK, Color.GRAY);

		// The close button collapses the console back to the floating buttons rather than shutting
		// it down.
		devContainer.findViewById(R.id.dev_console_header_close_button).setOnClickListener(new REAOnClickListener(AppAction.UNDEFINED) {
			@Override
			public void onClickImpl(View v, REAUIActionListenerCallback onActionLaunchResult) {
				toggleDevConsole();
			}
		});

		View refreshButton = devContainer.findViewById(R.id.dev_console_header_refresh_button);

		refreshButton.setOnClickListener(new REAOnClickListener(AppAction.UNDEFINED) {
			@Override
			public void onClickImpl(View v, REAUIActionListenerCallback onActionLaunchResult) {
				synchronized (LOGS_LIST) {
					refreshLogsListView();
				}
			}
		});

		// Long-pressing refresh empties the collected logs and then redraws, so the log page shows
		// only the header spinner.
		refreshButton.setOnLongClickListener(new REAOnLongClickListener(AppAction.UNDEFINED) {
			@Override
			public boolean onLongClickImpl(View v, REAUIActionListenerCallback onActionLaunchResult) {
				synchronized (LOGS_LIST) {
					LOGS_LIST.clear();
					refreshLogsListView();
					return true;
				}
			}
		});

		// Page 0 holds the misc action buttons and switches; pages 1 and 2 are taken below.
		View miscView = viewPager.getInflatedPageView(0);

		TextView devWLConfigOverwriteView = (TextView) miscView.findViewById(R.id.dev_console_overwrite_wl_config_button);
		devWLConfigOverwriteView.setText("Overwrite WL config");
		devWLConfigOverwriteView.setOnClickListener(new REAOnClickListener(AppAction.UNDEFINED) {
			@Override
			public void onClickImpl(View v, REAUIActionListenerCallback onActionLaunchResult) {
				actionOverwriteWLConfig();
			}
		});

		TextView devChangeSchoolByIDView = (TextView) miscView.findViewById(R.id.dev_console_change_school_by_id);
		devChangeSchoolByIDView.setText("Change user school by id");
		devChangeSchoolByIDView.setOnClickListener(new REAOnClickListener(AppAction.UNDEFINED) {
			@Override
			public void onClickImpl(View v, REAUIActionListenerCallback onActionLaunchResult) {
				actionChangeUserSchoolById();
			}
		});
		TextView devChangeSchoolBySearchView = (TextView) miscView.findViewById(R.id.dev_console_change_school_by_search);
		devChangeSchoolBySearchView.setText("Change user school by name");
		devChangeSchoolBySearchView.setOnClickListener(new REAOnClickListener(AppAction.UNDEFINED) {
			@Override
			public void onClickImpl(View v, REAUIActionListenerCallback onActionLaunchResult) {
				actionChangeUserSchoolBySearch();
			}
		});

		TextView devOpenLoginPageView = (TextView) miscView.findViewById(R.id.dev_console_open_login_page);
		devOpenLoginPageView.setText("Open login page");
		devOpenLoginPageView.setOnClickListener(new REAOnClickListener(AppAction.UNDEFINED) {
			@Override
			public void onClickImpl(View v, REAUIActionListenerCallback onActionLaunchResult) {
				// A non-zero connection state is treated as signed in, which blocks opening the
				// login flow.
				if (controller.getSessionManager().getConnectionState() != 0) {
					AndroidUtils.showREDialog(new REDialogParams(controller.getMainActivity()).setMessage("User already signed in"));
					return;
				}
				// Closes the console, clears the selected persona, then opens three pages in order
				// so the login page ends up on top of onboarding, with the campus guide beneath
				// both.
				toggleDevConsole();
				MainView mainView = controller.getMainView();
				controller.getSettingsManager().setSelectedSchoolPersona(null);
				mainView.openPage(new CampusGuidePage(mainView));
				mainView.openPage(new OnBoardingHomePage(mainView));
				mainView.openPage(new LoginSubPage(mainView));
			}
		});

		// This switch and the cookie switch start from the stored setting and write every change
		// straight back to it.
		OnOffOptionView devStartConsoleOnLaunchView = (OnOffOptionView) miscView.findViewById(R.id.dev_console_start_console_on_app_launch);
		devStartConsoleOnLaunchView.setText("Start console on app launch");
		devStartConsoleOnLaunchView.setChecked(controller.getSettingsManager().isStartDevConsoleOnAppLaunch());
		devStartConsoleOnLaunchView.setOnCheckedChangeListener(new REAOnCheckListener(AppAction.UNDEFINED) {
			@Override
			protected void onCheckedChangedImpl(CompoundButton buttonView, boolean isChecked, REAUIActionListenerCallback onActionLaunchResult) {
				controller.getSettingsManager().setStartDevConsoleOnAppLaunch(isChecked);
			}
		});

		OnOffOptionView devKeepCookiesView = (OnOffOptionView) miscView.findViewById(R.id.dev_console_keep_cookies_check_switch);
		devKeepCookiesView.setText("Keep cookies");
		devKeepCookiesView.setChecked(controller.getSettingsManager().isKeepCookies());
		devKeepCookiesView.setOnCheckedChangeListener(new REAOnCheckListener(AppAction.UNDEFINED) {
			@Override
			protected void onCheckedChangedImpl(CompoundButton buttonView, boolean isChecked, REAUIActionListenerCallback onActionLaunchResult) {
				controller.getSettingsManager().setKeepCookies(isChecked);
			}
		});

		OnOffOptionView devEnableWebviewDebuggingView = (OnOffOptionView) miscView.findViewById(R.id.dev_console_enable_webview_debugging_check_switch);
		devEnableWebviewDebuggingView.setText("Enable Webview Debugging");
		// This switch is not seeded from any stored value, and its change is not saved. Any
		// throwable from the WebView call is printed and shown as a toast instead of reaching the
		// listener caller.
		devEnableWebviewDebuggingView.setOnCheckedChangeListener(new REAOnCheckListener(AppAction.UNDEFINED) {
			@SuppressLint("NewApi")
			@Override
			protected void onCheckedChangedImpl(CompoundButton buttonView, boolean isChecked, REAUIActionListenerCallback onActionLaunchResult) {
				try {
					WebView.setWebContentsDebuggingEnabled(isChecked);
				} catch (Throwable e) {
					e.printStackTrace();
					AndroidUtils.showShortToastMessage(controller.getMainActivity(), e.getMessage());
				}
			}
		});

		OnOffOptionView devIntegrationDevEnvView = (OnOffOptionView) miscView.findViewById(R.id.dev_console_integration_dev_env_switch);
		devIntegrationDevEnvView.setText("Integration dev env");
		devIntegrationDevEnvView.setChecked(controller.getSettingsManager().isIntegrationDevEnvForDevUser());
		devIntegrationDevEnvView.setOnCheckedChangeListener(new REAOnCheckListener(AppAction.UNDEFINED) {
			@Override
			protected void onCheckedChangedImpl(CompoundButton buttonView, boolean isChecked, REAUIActionListenerCallback onActionLaunchResult) {
				controller.getSettingsManager().setIntegrationDevEnvForDevUser(devIntegrationDevEnvView.isChecked());
			}
		});

		OnOffOptionView forceFrenchView = (OnOffOptionView) miscView.findViewById(R.id.dev_console_force_french_switch);
		forceFrenchView.setText("Enforce French");
		// Shown as on only when the enforced locale string equals the French tag.
		forceFrenchView.setChecked(FRENCH_ENFORCED_LOCALE.equals(REAppConstants.getEnforcedLocale(controller.getMainActivity())));
		forceFrenchView.setOnCheckedChangeListener(new REAOnCheckListener(AppAction.UNDEFINED) {
			@Override
			protected void onCheckedChangedImpl(CompoundButton buttonView, boolean isChecked, REAUIActionListenerCallback onActionLaunchResult) {

				// Changing the switch asks for confirmation. Yes stores the override, stops the
				// service and exits the process, so the new language takes effect on the next
				// launch. Cancel or No restores the previous state.
				String message = isChecked ? "Enable \"Force French language\"?" : "Disable \"Force French language\"?";

				// Kept so that cancelRunnable can reattach this same listener after flipping the
				// switch back.
				final REAOnCheckListener thisListener = this;

				// reverts the switch without triggering this listener again
				Runnable cancelRunnable = new Runnable() {
					@Override
					public void run() {
						forceFrenchView.setOnCheckedChangeListener(null);
						forceFrenchView.setChecked(!isChecked);
						forceFrenchView.setOnCheckedChangeListener(thisListener);
					}
				};

				AndroidUtils.showREDialog(new REDialogParams(controller.getMainActivity()).setMessage(message)
						.setCancelOptionText("Cancel").setYesOptionText("Yes").setYesActionRunnable(new Runnable() {
					@Override
					public void run() {
						try {
							REAppConstants.setLanguageOverride(isChecked ? FRENCH_ENFORCED_LOCALE : null);
							controller.getMainActivity().getService().stopSelf();
							System.exit(0);
						} catch (Throwable t) {
							t.printStackTrace();
						}
					}
				}).setCancelActionRunnable(cancelRunnable).setNoActionRunnable(cancelRunnable));
			}
		});

		// Tapping asks for a pixel count, applies it to the pages container and updates the label;
		// the label starts from the container's current value.
		TextView subPaneMinWidthTextView = (TextView) miscView.findViewById(R.id.dev_console_sub_pane_min_width);
		subPaneMinWidthTextView.setText("Sub pane px threshold: " + controller.getMainView().getPagesContainer().getMinSubPaneWidth());
		subPaneMinWidthTextView.setOnClickListener(new REAOnClickListener(AppAction.UNDEFINED) {
			@Override
			public void onClickImpl(View v, REAUIActionListenerCallback onActionLaunchResult) {
				AndroidUtils.showNumberInputDialog(controller.getMainActivity(), "Threshold in pixels", new CallbackNN<Integer>() {
					@Override
					public void result(@NonNull Integer _pixels) {
						controller.getMainView().getPagesContainer().setMinSubPaneWidth(_pixels);
						subPaneMinWidthTextView.setText("Sub pane px threshold: " + _pixels);
					}
				});
			}
		});

		// Writes a static field on RatingSubPage, so the new delay applies to every rating page
		// for the rest of the process but is not stored anywhere.
		TextView checkinRatingDelayTextView = (TextView) miscView.findViewById(R.id.dev_console_checkin_rating_delay);
		checkinRatingDelayTextView.setText("Checkin rating delay: " + RatingSubPage.CHECKIN_TIME_TO_RATE_SECONDS);
		checkinRatingDelayTextView.setOnClickListener(new REAOnClickListener(AppAction.UNDEFINED) {
			@Override
			public void onClickImpl(View v, REAUIActionListenerCallback onActionLaunchResult) {
				AndroidUtils.showNumberInputDialog(controller.getMainActivity(), "Delay in seconds", new CallbackNN<Integer>() {
					@Override
					public void result(@NonNull Integer _seconds) {
						RatingSubPage.CHECKIN_TIME_TO_RATE_SECONDS = _seconds;
						checkinRatingDelayTextView.setText("Checkin rating delay: " + RatingSubPage.CHECKIN_TIME_TO_RATE_SECONDS);
					}
				});
			}
		});

		// Closes whatever page is on top, if any, even when the console is open over it.
		TextView devCloseTopPageView = (TextView) miscView.findViewById(R.id.dev_console_force_close_top_page);
		devCloseTopPageView.setText("Force close top page");
		devCloseTopPageView.setOnClickListener(new REAOnClickListener(AppAction.UNDEFINED) {
			@Override
			public void onClickImpl(View v, REAUIActionListenerCallback onActionLaunchResult) {
				AbstractPage topPage = controller.getMainView().getPagesContainer().getTopPage();
				if (topPage != null)
					topPage.closeSubPage();
			}
		});

		// Page 1 is the log ListView itself; the filter spinner is added to it as a header.
		ListView logsListView = (ListView) viewPager.getInflatedPageView(1);

		Spinner logsFilterSpinner = new Spinner(controller.getMainActivity());

		LogCategory[] logLevels = LogCategory.values();
		// Entry 0 is the null No filter choice, followed by one entry per category in declaration
		// order. Spinner position p therefore maps to category p-1, and position 0 maps to no
		// filter.
		List<Tuple2<String, LogCategory>> spinnerEntries = new ArrayList<>();
		spinnerEntries.add(createSpinnerAdapterEntry(null));
		for (LogCategory logCategory : logLevels) {
			spinnerEntries.add(createSpinnerAdapterEntry(logCategory));
		}

		final REArrayAdapter<Tuple2<String, LogCategory>> logsFilterSpinnerAdapter = new REArrayAdapter<Tuple2<String, LogCategory>>(controller.getMainActivity(),
				android.R.layout.simple_list_item_1, spinnerEntries);

		logsFilterSpinner.setAdapter(logsFilterSpinnerAdapter);

		// Each selection stores the chosen category, or null, and redraws the logs with that
		// filter.
		logsFilterSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				Tuple2<String, LogCategory> tuple = logsFilterSpinnerAdapter.getItem(position);
				currentlySelectedLogCategoryFilter = tuple.get2();
				synchronized (LOGS_LIST) {
					refreshLogsListView();
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				//ignore
			}
		});

		// The header occupies list position 0, which is why the click handlers below subtract the
		// header count to find the adapter index.
		logsListView.addHeaderView(logsFilterSpinner);

		// Each row's title is the category name and formatted time, and its body is the log text
		// of up to 20 lines. Warnings and null entries are drawn in red; a null entry shows
		// placeholder text.
		logsListAdapter = new REArrayAdapter<LogEntry>(controller.getMainActivity(), android.R.layout.simple_list_item_1) {
			@SuppressWarnings("deprecation")
			@SuppressLint("NewApi")
			@NonNull
			@Override
			public View ollGetView(int position, View convertView, ViewGroup parent) {
				LogEntry logEntry = getItem(position);

				SLEDParams.Builder params = new SLEDParams.Builder();

				if (logEntry == null) {
					params.setTitle("Null entry").setLongDescription("-");
				} else {
					params.setTitle(logEntry.logCategory.name() + " - " + sdf.format(new Date(logEntry.logTime))).setLongDescription(logEntry.logStr);
				}

				SimpleListElementViewHolder holder = REListElementDisplay.getViewHolderForListAdapter(controller, convertView, parent, params);
				holder.longDescriptionTextView.setSingleLine(false);
				holder.longDescriptionTextView.setMaxLines(20);
				holder.longDescriptionTextView.setTextColor(logEntry == null || logEntry.isWarning ? Color.RED : Color.BLACK);
				holder.rootView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;

				return holder.rootView;
			}
		};
		logsListView.setAdapter(logsListAdapter);

		logsListView.setOnItemClickListener(new REAOnItemClickListener(AppAction.UNDEFINED) {
			@Override
			protected void onItemClickImpl(AdapterView<?> adapterView, View v, int position, long id,
					REAUIActionListenerCallback onActionLaunchResult) {
				// Converts the list position to an adapter index, e.g. position 3 with one header
				// becomes entry 2, and shows that entry's full text in a dialog.
				LogEntry logEntry = logsListAdapter.getItem(position - logsListView.getHeaderViewsCount());

				AndroidUtils.showREDialog(new REDialogParams(controller.getMainActivity()).setMessage(logEntry.logStr));
			}
		});

		logsListView.setOnItemLongClickListener(new OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// Same position mapping as the click handler; a long press shares the entry text
				// instead of showing it.
				LogEntry logEntry = logsListAdapter.getItem(position - logsListView.getHeaderViewsCount());

				controller.actionShareText(logEntry.logStr);

				return true;
			}
		});

		// Page 2; its adapter and item listeners are set in refreshLogsListViewRun.
		jsonObjsListView = (ListView) viewPager.getInflatedPageView(2);

		// Assigned only after all the wiring above, so the early return in this method triggers
		// only once setup has got this far.
		devButtonsContainer = devContainer.findViewById(R.id.dev_console_buttons_container);

		// One-element arrays let the button listeners change the cluster's position. h is -1 for
		// left, 0 for centre, 1 for right. v is -2 for flush top, -1 for top, 0 for middle, 1 for
		// bottom, 2 for flush bottom. Start is (h 0, v -2), top centre with no top margin.
		final int[] hDirection = { 0 };
		final int[] vDirection = { -2 };

		final View buttonLeft = devContainer.findViewById(R.id.dev_console_left_button);
		final View buttonRight = devContainer.findViewById(R.id.dev_console_right_button);
		final View buttonUp = devContainer.findViewById(R.id.dev_console_up_button);
		final View buttonDown = devContainer.findViewById(R.id.dev_console_down_button);

		buttonUp.setOnClickListener(new REAOnClickListener(AppAction.UNDEFINED) {
			@Override
			public void onClickImpl(View v, REAUIActionListenerCallback onActionLaunchResult) {
				// Up and down step v by one. updateButtonsContainer shows up only at v 0 or 1 and
				// down only at v -1 or 0, so these steps keep v between -2 and 2.
				vDirection[0]--;
				updateButtonsContainer(devButtonsContainer, buttonLeft, buttonRight, buttonUp, buttonDown, hDirection[0], vDirection[0]);
			}
		});

		buttonDown.setOnClickListener(new REAOnClickListener(AppAction.UNDEFINED) {
			@Override
			public void onClickImpl(View v, REAUIActionListenerCallback onActionLaunchResult) {
				vDirection[0]++;
				updateButtonsContainer(devButtonsContainer, buttonLeft, buttonRight, buttonUp, buttonDown, hDirection[0], vDirection[0]);
			}
		});

		buttonLeft.setOnClickListener(new REAOnClickListener(AppAction.UNDEFINED) {
			@Override
			public void onClickImpl(View v, REAUIActionListenerCallback onActionLaunchResult) {
				// Moving left also moves v. Entering the centre column pushes v outward to ±2,
				// flush with the edge; leaving the centre column pulls v back toward ±1. Example:
				// from (0,-2), left gives h -1 and v -1, top-left with a top margin. From (1,1),
				// left gives h 0 and v 2, bottom centre flush.
				hDirection[0]--;

				if (vDirection[0] != 0) {
					if (hDirection[0] == 0) {
						if (vDirection[0] < 0)
							vDirection[0]--;
						else
							vDirection[0]++;
					} else if (vDirection[0] < 0)
						vDirection[0]++;
					else
						vDirection[0]--;
				}

				updateButtonsContainer(devButtonsContainer, buttonLeft, buttonRight, buttonUp, buttonDown, hDirection[0], vDirection[0]);
			}
		});

		buttonRight.setOnClickListener(new REAOnClickListener(AppAction.UNDEFINED) {
			@Override
			public void onClickImpl(View v, REAUIActionListenerCallback onActionLaunchResult) {
				// Mirror of the left handler. Example: from (-1,1), right gives h 0 and v 2; from
				// (0,-2), right gives h 1 and v -1.
				hDirection[0]++;

				if (vDirection[0] != 0) {
					if (hDirection[0] == 0) {
						if (vDirection[0] < 0)
							vDirection[0]--;
						else
							vDirection[0]++;
					} else if (vDirection[0] < 0)
						vDirection[0]++;
					else
						vDirection[0]--;
				}

				updateButtonsContainer(devButtonsContainer, buttonLeft, buttonRight, buttonUp, buttonDown, hDirection[0], vDirection[0]);
			}
		});

		View devOpenConsoleButton = devContainer.findViewById(R.id.dev_console_open_button);
		devOpenConsoleButton.setOnClickListener(new REAOnClickListener(AppAction.UNDEFINED) {
			@Override
			public void onClickImpl(View v, REAUIActionListenerCallback onActionLaunchResult) {
				// A tap on the floating open button toggles the console; a long press shuts it
				// down completely.
				toggleDevConsole();
			}
		});
		devOpenConsoleButton.setOnLongClickListener(new REAOnLongClickListener(AppAction.UNDEFINED) {
			@Override
			public boolean onLongClickImpl(View v, REAUIActionListenerCallback onActionLaunchResult) {
				shutDownDevConsole();
				return true;
			}
		});
	}

	@NonNull
	private Tuple2<String, LogCategory> createSpinnerAdapterEntry(LogCategory _logCategory) {
		final String displayedText = _logCategory == null ? "No filter" : _logCategory.name();

		return new Tuple2<String, RELogsManager.LogCategory>(displayedText, _logCategory) {
			@Override
			public String toString() {
				return get1();
			}
		};
	}

	@SuppressLint("RtlHardcoded")
	private void updateButtonsContainer(View devButtonsContainer, View buttonLeft, View buttonRight, View buttonUp, View buttonDown, int hDirection, int vDirection) {
		int verticalGravity = vDirection == 0 ? Gravity.CENTER_VERTICAL : vDirection < 0 ? Gravity.TOP : Gravity.BOTTOM;

		setViewParentLLVGravity(buttonLeft, verticalGravity);
		setViewParentLLVGravity(buttonRight, verticalGravity);

		FrameLayout.LayoutParams rlLayoutParams = (FrameLayout.LayoutParams) devButtonsContainer.getLayoutParams();

		int horizontalGravity = hDirection == 0 ? Gravity.CENTER_HORIZONTAL : hDirection < 0 ? Gravity.LEFT : Gravity.RIGHT;
		rlLayoutParams.gravity = verticalGravity | horizontalGravity;

		// A 48dp margin keeps the cluster off an edge, except at v -2 (no top margin) and v 2 (no
		// bottom margin). Example: v -1 gives top gravity with a 48dp top margin.
		rlLayoutParams.topMargin = vDirection <= -2 ? 0 : (int) AndroidUtils.dipToPixels(controller.getMainActivity(), 48);
		rlLayoutParams.bottomMargin = vDirection >= 2 ? 0 : (int) AndroidUtils.dipToPixels(controller.getMainActivity(), 48);

		// Left and right are hidden in the middle rows. Each is also hidden when the cluster is
		// already on that side, e.g. h -1 hides left.
		buttonLeft.setVisibility(vDirection == 0 || hDirection < 0 ? View.GONE : View.VISIBLE);
		buttonRight.setVisibility(vDirection == 0 || hDirection > 0 ? View.GONE : View.VISIBLE);

		// Up is visible only at v 0 or 1 and down only at v -1 or 0, so neither shows at the flush
		// positions ±2.
		buttonUp.setVisibility(vDirection <= -1 || vDirection >= 2 ? View.GONE : View.VISIBLE);
		buttonDown.setVisibility(vDirection >= 1 || vDirection <= -2 ? View.GONE : View.VISIBLE);

		devButtonsContainer.setLayoutParams(rlLayoutParams);

	}

	/**
	 * Sets gravity on the view's parent within its own parent, which requires that parent's layout
	 * params to be LinearLayout params or the cast throws.
	 */
	private void setViewParentLLVGravity(View _view, int _gravity) {
		View parentView = (View) _view.getParent();
		LinearLayout.LayoutParams layoutParams = (android.widget.LinearLayout.LayoutParams) parentView.getLayoutParams();
		layoutParams.gravity = _gravity;
		parentView.setLayoutParams(layoutParams);
	}

	private void actionOverwriteWLConfig() {
		// The dialog opens only through the permissions manager, which runs
		// actionOverwriteWLConfigRun once permission request 2 is satisfied.
		controller.getMainActivity().getPermissionsManager().runActionWithPermission(2, true,
				new Runnable() {
					@Override
					public void run() {
						actionOverwriteWLConfigRun();
					}
				});
	}

	private void actionOverwriteWLConfigRun() {
		// Makes sure the override folder exists, then offers Generic app default, which clears the
		// override with nulls, plus one choice per available override, each of which asks for a
		// school ID before switching.
		REAppConstants.attemptCreateWLOverrideFolderIfNotExisting();

		REMultiChoiceDialogParams params = new REMultiChoiceDialogParams(controller.getMainActivity(), 0);

		params.addChoice(AppAction.UNDEFINED).setName("Generic app default").setRunnable(new Runnable() {
			@Override
			public void run() {
				performWLOverrideAction(null, null);
			}
		});

		for (WLOverrideEntry e : REAppConstants.getAvailableWLOverrides()) {
			params.addChoice(AppAction.UNDEFINED).setName(e.name).setRunnable(new Runnable() {
				@Override
				public void run() {
					promptForSchoolIDWithOverride(e);
				}
			});
		}

		AndroidUtils.showMultiChoiceDialog(params);
	}

	private void actionChangeUserSchoolById() {
		// Only a signed-in dev user may switch. The console closes before the number prompt so the
		// dialog is not hidden behind it.
		if (!checkCanUserSwitchSchoolAndDisplayErrorMessage())
			return;

		toggleDevConsole();

		AndroidUtils.showNumberInputDialog(controller.getMainActivity(), "School ID?", new CallbackNN<Integer>() {
			@Override
			public void result(@NonNull Integer _result) {
				actionDevSwitchToSchoolById(_result);
			}
		});
	}

	private void actionChangeUserSchoolBySearch() {
		if (!checkCanUserSwitchSchoolAndDisplayErrorMessage())
			return;

		toggleDevConsole();

		MainView mainView = controller.getMainView();
		// The picker closes itself on any selection; a null school is dropped, while a chosen
		// school goes to the same switch path as entering an ID.
		mainView.openPage(new SelectSchoolSubpage(mainView) {
			@Override
			protected void schoolSelected(@Nullable Client _newClient, @Nullable School _newSchool, @NonNull List<IntegrationData> _newIntegrationsData) {
				closeSubPage();
				if (_newSchool == null)
					return;

				actionDevSwitchToSchoolById(_newSchool.id);
			}
		});
	}

	private void actionDevSwitchToSchoolById(final Integer _schoolId) {
		// Stops silently when there is no ID or no signed-in user. Otherwise it fetches the
		// school's client and integrations, stores them in the school info model, then updates the
		// user's school, and finally opens the persona editor with the returned persona and the
		// persona list.
		if (_schoolId == null)
			return;

		final MainView mainView = controller.getMainView();
		if (controller.getSessionManager().getCurrentUser() == null)
			return;

		controller.getWebserviceAPISubController().getClient(null, _schoolId, new Callback<Tuple2NN<Client, List<IntegrationData>>>() {
			@Override
			public void result(@Nullable Tuple2NN<Client, List<IntegrationData>> _clientAndIntegrations) {
				// A null result, presumably a failed fetch, ends the flow without changing the
				// model.
				if (_clientAndIntegrations == null)
					return;

				controller.getModel().getSchoolInfo().setClient(_clientAndIntegrations.get1(), _clientAndIntegrations.get2());
				controller.getWebserviceAPISubController().putCurrentUserSchoolIdDev(_schoolId,
						new CallbackNN<Tuple2NN<SchoolPersona, List<SchoolPersona>>>() {
							@Override
							public void result(@NonNull Tuple2NN<SchoolPersona, List<SchoolPersona>> _personas) {
								mainView.openPage(new UserSchoolPersonaEditSubPage(mainView, _personas.get1(), _personas.get2()));
							}
						});
			}
		});
	}

	private boolean checkCanUserSwitchSchoolAndDisplayErrorMessage() {
		// Returns true only for a signed-in user whose is_dev flag is set; in every other case it
		// shows the reason in a dialog and returns false.
		User currentUser = controller.getSessionManager().getCurrentUser();
		String errorMessage = null;
		if (currentUser == null) {
			errorMessage = "User is not signed in";
		} else if (!currentUser.is_dev) {
			errorMessage = "User is not dev";
		}

		if (errorMessage != null) {
			AndroidUtils.showREDialog(new REDialogParams(controller.getMainActivity()).setMessage(errorMessage));
		}

		return errorMessage == null;

	}

	/**
	 * Stores the override, then logs out and exits. The model and analytics manager are fetched
	 * before logout so the exit runnable can reset the model and clear the analytics device ID
	 * afterwards. Any throwable is only printed.
	 */
	private void performWLOverrideAction(@Nullable WLOverrideEntry _entry, @Nullable Integer _schoolId) {
		try {
			REAppConstants.setWLOverride(_entry, _schoolId);

			final REModel model = controller.getModelImpl();
			final AnalyticsManager analyticsManager = controller.getAnalyticsManager();

			controller.getMainActivity().actionLogout();//still login out first
			controller.getMainActivity().actionLogoutAndExit(new Runnable() {
				@Override
				public void run() {
					model.onUserLogout();
					analyticsManager.clearLocalDeviceIdentifier();//clears the analytics local storage id
				}
			});
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	private void promptForSchoolIDWithOverride(final WLOverrideEntry _wlOverrideEntry) {
		// Builds a numeric text prompt. Its result, which may be empty, is handled on a background
		// task with a loading dialog because actionSwitchToEnvAndSchool blocks on a network call.
		REDialogParams params = new REDialogParams(controller.getMainActivity());
		params.setTextInputType(InputType.TYPE_CLASS_NUMBER);
		params.setCancelOptionText(android.R.string.cancel);
		params.setYesOptionText(android.R.string.ok);
		params.setInputTextHint("School ID?");
		params.setOutputTextCallback(new Callback<String>() {
			@Override
			public void result(@Nullable final String _schoolIdInputString) {
				controller.runTaskInBackgroundWithWaitDialog(new BGTaskParams().setMessageTextResId(R.string.loading).setTaskRunnable(new Runnable() {
					@Override
					public void run() {
						actionSwitchToEnvAndSchool(_wlOverrideEntry, _schoolIdInputString);
					}
				}));
			}
		});
		AndroidUtils.showREDialog(params);
	}

	private void actionSwitchToEnvAndSchool(WLOverrideEntry _wlOverrideEntry, @Nullable String _schoolIdInputString) {

		// Empty or null input leaves clientId null, so the override is applied without a school.
		// Otherwise the school is fetched from the override's own API URL and key, and this thread
		// blocks in waitAndGetResult until the request finishes.
		Integer clientId = null;
		if (!Utils.isStringNullOrEmpty(_schoolIdInputString)) {
			int result = Integer.parseInt(_schoolIdInputString);
			GetRequestCallBackAsyncWrapper schoolCallback = new GetRequestCallBackAsyncWrapper<>(new GetRequestCallBack<>());
			controller.getWebserviceAPISubController().getSchoolOnOtherEnv(_wlOverrideEntry.apiEnvUrl, _wlOverrideEntry.apiKey, result, schoolCallback);
			School school = (School) schoolCallback.waitAndGetResult().get1();
			if (school == null) {
				AndroidUtils.showREDialog(new REDialogParams(controller.getMainActivity()).setMessage("School not found"));
				return;
			}

			// The school's client_id, not the school ID typed in, is what gets passed on to
			// performWLOverrideAction. A missing school or a missing client ID stops the flow with
			// a dialog.
			clientId = school.client_id;
			if (clientId == null) {
				AndroidUtils.showREDialog(new REDialogParams(controller.getMainActivity()).setMessage("This school doesn't have a client id associated T_T"));
				return;
			}
		}

		performWLOverrideAction(_wlOverrideEntry, clientId);
	}

	/**
	 * Uses the header's visibility as the state. When the header is visible, the console collapses
	 * to the floating buttons; otherwise it expands to the header and pager. Requires
	 * startDevConsole to have built the UI, or these fields are null.
	 */
	public void toggleDevConsole() {
		if (headerButtonsContainer.getVisibility() == View.VISIBLE) {
			devButtonsContainer.setVisibility(View.VISIBLE);
			headerButtonsContainer.setVisibility(View.GONE);
			viewPager.setVisibility(View.GONE);
		} else {
			devButtonsContainer.setVisibility(View.GONE);
			headerButtonsContainer.setVisibility(View.VISIBLE);
			viewPager.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Detaches the receiver so logging no longer fills the list, drops the collected logs and
	 * hides every console view. The views stay built, so a later startDevConsole only shows the
	 * floating buttons again.
	 */
	private void shutDownDevConsole() {
		RELogsManager.LOGS_RECEIVER = null;

		synchronized (LOGS_LIST) {
			LOGS_LIST.clear();
		}

		headerButtonsContainer.setVisibility(View.GONE);
		viewPager.setVisibility(View.GONE);
		devButtonsContainer.setVisibility(View.GONE);
	}

	private void refreshLogsListView() {
		// Adapter and view changes are posted to the UI thread. Callers that hold the LOGS_LIST
		// lock release it before this runnable runs, and the runnable takes the lock again itself.
		controller.getMainActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				refreshLogsListViewRun();
			}
		});
	}

	private void refreshLogsListViewRun() {
		List<LogEntry> logListCopy;
		// Copies the list under the lock so the rebuild below runs on a snapshot, and loggers are
		// not held up while views are recreated.
		synchronized (LOGS_LIST) {
			logListCopy = new ArrayList<LogEntry>(LOGS_LIST);
		}

		//LOGS
		logsListAdapter.clear();
		// With a filter set, only entries whose category is exactly that filter are kept; with
		// null, all entries are kept.
		for (LogEntry logEntry : logListCopy) {
			if (currentlySelectedLogCategoryFilter == null || logEntry.logCategory == currentlySelectedLogCategoryFilter) {
				logsListAdapter.add(logEntry);
			}
		}
		logsListAdapter.notifyDataSetChanged();

		//JSON
		List<Object> jsonObjsList = new ArrayList<Object>();

		SchoolInfoSubModel schoolInfo = controller.getModel().getSchoolInfo();
		Client client = schoolInfo.getClient();
		School school = schoolInfo.getSchool();
		AppConfiguration appConfig = schoolInfo.getAppConfiguration();
		User user = controller.getSessionManager().getCurrentUser();
		SchoolPersona persona = controller.getSettingsManager().getSelectedSchoolPersona();
		Session session = controller.getSessionManager().getCurrentSession();

		jsonObjsList.add(new Tuple2NN<String, String>("App Data Summary", buildSummaryString(client, school, user, persona)));

		jsonObjsList.add(client);
		jsonObjsList.add(school);
		jsonObjsList.add(appConfig);
		jsonObjsList.add(user);
		jsonObjsList.add(session);
		jsonObjsList.add(persona);

		jsonObjsList.add(new Tuple2NN<String, String>("FCM Registration ID", controller.getMainActivity().getService().getFCMRegistrationId()));
		jsonObjsList.add(new Tuple2NN<String, Integer>("Analytics Device ID", controller.getMainActivity().getService().getAnalyticsManager().getDeviceIdentifierId()));

		// Walks backwards so each removal does not shift the indexes still to be checked, dropping
		// any model object that is currently null.
		for (int i = jsonObjsList.size() - 1; i >= 0; i--)
			if (jsonObjsList.get(i) == null)
				jsonObjsList.remove(i);

		// A fresh adapter per refresh. Resources are shown by simple class name and JSON text, and
		// tuples by label and value. Anything else, or a failed conversion, shows PARSE ERROR.
		final REArrayAdapter<Object> jsonObjectsAdapter = new REArrayAdapter<Object>(controller.getMainActivity(), android.R.layout.simple_list_item_1, jsonObjsList) {
			@SuppressWarnings("deprecation")
			@SuppressLint("NewApi")
			@NonNull
			@Override
			public View ollGetView(int position, View convertView, ViewGroup parent) {
				Object obj = getItem(position);

				String jsonName;
				String jsonContentStr;
				String fileDebugPrefix = "???";

				if (obj instanceof AbstractResource) {
					jsonName = obj.getClass().getSimpleName();

					try {
						jsonContentStr = ((AbstractResource) obj).toJSONString(1);
					} catch (Throwable t) {
						t.printStackTrace();
						jsonContentStr = "PARSE ERROR";
					}
				} else if (obj instanceof Tuple2NN) {
					jsonName = ((Tuple2NN<?, ?>) obj).get1().toString();
					try {
						jsonContentStr = ((Tuple2NN<?, ?>) obj).get2().toString();
					} catch (Throwable t) {
						t.printStackTrace();
						jsonContentStr = "PARSE ERROR";
					}
				} else {
					jsonName = fileDebugPrefix;

					jsonContentStr = "PARSE ERROR";
				}

				SLEDParams.Builder params = new SLEDParams.Builder();

				params.setTitle(jsonName).setLongDescription(jsonContentStr);

				SimpleListElementViewHolder holder = REListElementDisplay.getViewHolderForListAdapter(controller, convertView, parent, params);
				holder.longDescriptionTextView.setSingleLine(false);
				holder.longDescriptionTextView.setMaxLines(20);
				holder.rootView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;

				return holder.rootView;
			}
		};

		jsonObjsListView.setAdapter(jsonObjectsAdapter);

		// Tap shows and long press shares the full text from getItemFullString; any throwable in
		// either handler is only printed.
		jsonObjsListView.setOnItemClickListener(new REAOnItemClickListener(AppAction.UNDEFINED) {
			@Override
			protected void onItemClickImpl(AdapterView<?> adapterView, View v, int position, long id, REAUIActionListenerCallback onActionLaunchResult) {
				try {
					AndroidUtils.showREDialog(new REDialogParams(controller.getMainActivity()).setMessage(getItemFullString(jsonObjectsAdapter.getItem(position))));
				} catch (Throwable t) {
					t.printStackTrace();
				}
			}
		});

		jsonObjsListView.setOnItemLongClickListener(new OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				try {
					controller.actionShareText(getItemFullString(jsonObjectsAdapter.getItem(position)));
				} catch (Throwable t) {
					t.printStackTrace();
				}

				return true;
			}
		});
	}

	@NonNull
	private String buildSummaryString(@Nullable Client client, @Nullable School school, @Nullable User user, @Nullable SchoolPersona persona) {
		StringBuilder stb = new StringBuilder();
		stb.append("ENV: ").append(REAppConstants.getWSEnvPrefix(controller.getMainActivity()));
		if (client != null)
			stb.append("\n").append("Client ID: ").append(client.id);
		if (school != null)
			stb.append("\n").append("School ID: ").append(school.id);
		if (user != null)
			stb.append("\n").append("User ID: ").append(user.id).append("\n").append("User Persona ID: ").append(user.school_persona_id);
		if (persona != null)
			stb.append("\n").append("Current persona: ").append(persona.name).append(" (").append(persona.id).append(")");
		return stb.toString();
	}

	/**
	 * Returns JSON text for resources, the second element for tuples and "???" for anything else
	 * or for a failed JSON conversion.
	 */
	private static String getItemFullString(Object obj) {
		String objStr;
		if (obj instanceof AbstractResource) {
			try {
				objStr = ((AbstractResource) obj).toJSONString(1);
			} catch (Throwable t) {
				t.printStackTrace();
				objStr = "???";
			}
		} else if (obj instanceof Tuple2NN) {
			objStr = ((Tuple2NN<?, ?>) obj).get2().toString();
		} else {
			objStr = "???";
		}
		return objStr;
	}
}

/*
 * Lets a new user pick a school from the client's sandbox or production list, then continues to
 * persona selection. Tapping a row records the school id and passes it to SchoolPersonasCacher.
 * The tap enables and tints the next button and rebuilds the list so that only the picked row is
 * highlighted. Next asks the cacher for the school and its personas. When it gets a result, the
 * page stores them in the model and opens persona selection. Going back undoes the school, sandbox
 * and cookie state. Model, session and settings listeners refresh the page or close it.
 */
package com.jalladex.view.welcome.school;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dub.app.ou.R;
import com.jalladex.androidutils.view.drawables.ColorableDrawable;
import com.jalladex.androidutils.view.listeners.ClickCallback;
import com.jalladex.androidutils.view.listeners.ClickListener;
import com.jalladex.controller.service.analytics.AnalyticsContext;
import com.jalladex.controller.service.analytics.AnalyticsEvent2;
import com.jalladex.controller.service.session.listeners.ConnectionListener2;
import com.jalladex.controller.service.sandbox.SandboxListener;
import com.jalladex.studentlifemobileapi.resource.Client;
import com.jalladex.studentlifemobileapi.resource.School;
import com.jalladex.studentlifemobileapi.resource.SchoolPersona;
import com.jalladex.studentlifemobileapi.resource.SimpleSchool;
import com.jalladex.utils.GeneralUtils;
import com.jalladex.utils.ResultCallback;
import com.jalladex.utils.tuple.Tuple3NN;
import com.jalladex.view.MainViewController;
import com.jalladex.view.page.SubPage;
import com.jalladex.view.page.onboarding.OnBoardingSchoolPersonaSelectionSubPage;
import com.jalladex.view.page.onboarding.SchoolPersonasCacher;
import com.jalladex.view.uicomponents.UIBlocksAdapter;
import com.jalladex.view.uicomponents.uiblock.UIBlockListItemWithSelectableButton;
import app.branding.BrandingStore;
import app.imaging.ViewUtils;
import app.core.model.listener.ModelListener;

import java.util.List;

public class WelcomeSchoolSelectionPage extends SubPage {
	
	/**
	 * The adapter is created in initComponents, so refreshUIRun relies on initComponents having
	 * run first.
	 */
	private UIBlocksAdapter adapter;

	private final int backgroundColor;
	
	private View nextButton;
	
	private final @NonNull Client client;
	
	/**
	 * This is null until a row is tapped, so at first no row is highlighted and next stays
	 * disabled.
	 */
	private @Nullable Integer selectedSchoolId;
	
	private final SchoolPersonasCacher nextHandler;
	
	public WelcomeSchoolSelectionPage(final @NonNull MainViewController controller, final @NonNull Client client) {
		super(controller);
		
		this.client  = client;
		
		// The cacher receives the school id from row taps and loads the personas when next is
		// pressed.
		nextHandler = new SchoolPersonasCacher(this.controller, this);
		
		backgroundColor = ViewUtils.getColor(this.controller.getMainActivity(), R.color.white);
	}
	
	@Override
	protected int getLayoutID() {
		return R.layout.subpage_welcome_school_selection;
	}

	@Override
	protected void initComponents(View mainView) {
		setWaitViewVisible(false);
		
		final ListView listView = (ListView) mainView.findViewById(R.id.subpage_welcome_school_selection_listview);
		listView.setDivider(null);
		listView.setDividerHeight(0);

		adapter = new UIBlocksAdapter(controller.getMainActivity(), UIBlockListItemWithSelectableButton.Params.class) {
			@Override protected boolean isItemSeparatorVisible(final int position) { return false; }
		};
		listView.setAdapter(adapter);
		
		nextButton = mainView.findViewById(R.id.subpage_welcome_school_selection_next_button);
		nextButton.setOnClickListener(new ClickListener(AnalyticsEvent2.WELCOME_SETUP_NEXT) {
			@Override
			public void onClickImpl(final View v, final @NonNull ClickCallback callback) {
				nextHandler.startActionWithPersonasList(new ResultCallback<Tuple3NN<Integer, School, List<SchoolPersona>>>() {
					@Override
					public void result(@Nullable final Tuple3NN<Integer, School, List<SchoolPersona>> result) {
						// A null result skips storing and navigation, but the click callback is
						// still completed so the button can finish its click.
						if (result != null) {
							controller.getModel().getSchoolInfo().setSchoolAndPersonas(result.getSecond(), result.get3());
							OnBoardingSchoolPersonaSelectionSubPage.startPersonasSelection(controller, result.get3());
						}
						
						callback.complete();
					}
				});
			}
		});
		// The button starts disabled and is enabled only by a row tap, so the cacher always has a
		// selected school id when next is pressed.
		nextButton.setEnabled(false);
		
		addModelListener(new ModelListener() {
			@Override
			public void onModelChanged() {
				refreshUI();
			}
		});
		
		addSessionManagerListener(new ConnectionListener2() {
			@Override
			public void onConnectionStateChanged() {
				// session state 2 means this page is no longer needed
				if (controller.getSessionManager().getConnectionState() == 2) {
					closeSubPageWithoutAnimation();
				}
			}
		});
		
		addSettingsListener(new SandboxListener() {
			@Override
			public void onServiceUpdated() {
				// A visitor persona means the user does not need to choose a school, so the page
				// closes with the normal animation.
				if (controller.getSettingsManager().isCurrentSchoolPersonaVisitor()) {
					closeSubPage();
				}
			}
		});
		
		refreshUI();
	}
	
	@Override
	protected int getTitleStringResId() {
		return R.string.get_started;
	}
	
	@Override
	public boolean interceptBackButtonAction() {
		// Both back paths do the same reset: clear the school and personas, drop the sandbox
		// client, and clear cookies unless the settings say to keep them. Only then does the
		// superclass handle the back action.
		controller.getModel().getSchoolInfo().setSchoolAndPersonas((School) null, (List) null);
		
		controller.getSettingsManager().setSandboxClient(null);
		if (!controller.getSettingsManager().isKeepCookies()) {
			ViewUtils.clearCookies(controller.getMainActivity());
		}
		
		return super.interceptBackButtonAction();
	}
	
	@Override
	protected void actionBackButton(final @NonNull ClickCallback callback) {
		controller.getModel().getSchoolInfo().setSchoolAndPersonas((School) null, (List) null);
		
		controller.getSettingsManager().setSandboxClient(null);
		if (!controller.getSettingsManager().isKeepCookies()) {
			ViewUtils.clearCookies(controller.getMainActivity());
		}
		
		super.actionBackButton(callback);
	}
	
	@Override
	protected void refreshUIRun() {
		super.refreshUIRun();
		
		adapter.clear();
		
		// The settings' sandbox mode decides which list is shown. A null list leaves the adapter
		// empty after clear.
		final List<SimpleSchool> schoolsList = controller.getSettingsManager().isSandboxMode() ? client.getSandboxSchools() : client.getProdSchools();
		
		if (schoolsList != null) {
			for (final SimpleSchool school : schoolsList) {
				// A school's own branding color is used when it parses; otherwise the app branding
				// color applies. The same fallback tints the next button on tap.
				final int selectedColor = ViewUtils.parseColor(school.branding_color, BrandingStore.getBrandingColor(controller.getMainActivity()));
				adapter.add(new UIBlockListItemWithSelectableButton.Params(controller.getMainActivity())
						.setSelected(GeneralUtils.equalsNullSafe(selectedSchoolId, school.id))
						.setSelectedTextColor(Color.WHITE).setUnselectedTextColor(ViewUtils.getColor(controller.getMainActivity(), R.color.gray))
						.setSelectedBGColor(selectedColor).setUnselectedBGColor(backgroundColor)
						.setButtonText(school.name)
						.setOnClickListener(new ClickListener(AnalyticsEvent2.ROW_SELECTION) {
							@Override
							public void onClickImpl(final View v, final @NonNull ClickCallback callback) {
								// Example: tapping a school with id 7 stores 7 here and in the
								// cacher. The refreshUI at the end rebuilds every row, and only
								// rows whose id equals 7 are marked selected.
								selectedSchoolId = school.id;
								
								nextHandler.setSelectedSchoolId(school.id);
								
								nextButton.setEnabled(true);
								
								final Drawable buttonBackground = nextButton.getBackground();
								if (buttonBackground instanceof ColorableDrawable) {
									((ColorableDrawable)buttonBackground).setColor(ViewUtils.parseColor(school.branding_color, BrandingStore.getBrandingColor(controller.getMainActivity())));
									// postInvalidate makes the button redraw with the new tint.
									nextButton.postInvalidate();
								}
								
								callback.complete();
								
								refreshUI();
							}
						})
				);
			}
		}
		
		adapter.notifyDataSetChanged();
	}
	
	@Override
	public int getOutAnimation() {
		// The exit animation depends on whether the current school persona is a visitor.
		return controller.getSettingsManager().isCurrentSchoolPersonaVisitor() ? 4 : 1;
	}
	
	@Override
	public int getInAnimation() {
		return 0;
	}
	
	@Override
	public @NonNull AnalyticsContext getAnalyticsCurrentContext() {
		return AnalyticsContext.WELCOME_SCHOOL_SELECTION;
	}
	
}

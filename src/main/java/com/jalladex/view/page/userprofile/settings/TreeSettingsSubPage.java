/*
 * Abstract settings page laid out as a tree: a bold root on/off toggle, with a separator and a
 * container of child settings that are shown only while the root is checked. Subclasses supply the
 * root's initial state and react to its changes through the two abstract methods, and may fill
 * settingsChildrenContainer with child rows. After each root change the base class recomputes the
 * visibility of the children.
 */
package com.jalladex.view.page.userprofile.settings;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.jalladex.R;
import android.graphics.Typeface;
import com.jalladex.androidutils.view.listeners.CheckedChangeListener;
import com.jalladex.androidutils.view.listeners.ClickCallback;
import com.jalladex.androidutils.view.uicomponents.OnOffOptionView;
import com.jalladex.controller.service.analytics.AnalyticsEvent2;
import com.jalladex.view.MainViewController;
import com.jalladex.view.page.SubPage;

public abstract class TreeSettingsSubPage extends SubPage {
	
	protected OnOffOptionView rootOnOffSettingsView;
	protected LinearLayout settingsChildrenContainer;
	private View settingsSeparatorContainer;
	
	protected TreeSettingsSubPage(MainViewController mainView) {
		super(mainView);
	}
	
	@Override
	public final int getLayoutID() {
		return R.layout.subpage_tree_settings;
	}
	
	protected abstract boolean isInitiallyGlobalChecked();
	protected abstract void onGlobalChecked(boolean isChecked);
	
	@Override
	protected void initComponents(View v) {
		rootOnOffSettingsView = (OnOffOptionView) v.findViewById(R.id.subpage_tree_root_settings_onoffsettingsview);
		rootOnOffSettingsView.getTextView().setTypeface(Typeface.DEFAULT_BOLD);
		
		// The initial state is set before the listener is attached, so it never calls
		// onGlobalChecked.
		rootOnOffSettingsView.setChecked(isInitiallyGlobalChecked());
		
		settingsSeparatorContainer = v.findViewById(R.id.subpage_tree_settings_separator_container);
		
		settingsChildrenContainer = (LinearLayout) v.findViewById(R.id.subpage_tree_settings_children_container);
		
		rootOnOffSettingsView.setOnCheckedChangeListener(new CheckedChangeListener(AnalyticsEvent2.TREE_GLOBAL_TOGGLE) {
			@Override
			protected void onCheckedChangedImpl(CompoundButton buttonView, boolean isChecked, ClickCallback listenerCallback) {
				// The subclass reacts first; only then are the children shown or hidden to match
				// the new state.
				onGlobalChecked(isChecked);
				adjustTreeChildrenVisibility();
				listenerCallback.complete();
			}
		});
		
		// Makes the initial visibility match the initial check state, since the listener has not
		// fired yet.
		adjustTreeChildrenVisibility();
	}
	
	/**
	 * Checked gives VISIBLE and unchecked gives GONE, applied to both the separator and the
	 * children container so they never disagree.
	 */
	protected void adjustTreeChildrenVisibility() {
		int visibility = rootOnOffSettingsView.isChecked() ? View.VISIBLE : View.GONE;
		settingsSeparatorContainer.setVisibility(visibility);
		settingsChildrenContainer.setVisibility(visibility);
	}
	
	
}

/*
 * Binds a group of settings options inside a LinearLayout container. setParams clears the
 * container and hides the whole block when the option list is empty. Otherwise it creates one
 * UIBSettingsOption per entry through UIBlocksContainer, binds that entry's params to it and
 * appends its inflated view, in list order.
 */
package com.jalladex.view.uicomponents.uiblock;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.LinearLayout;

import com.jalladex.R;
import com.jalladex.controller.mainactivity.MainActivity;

import java.util.ArrayList;
import java.util.List;

public class UIBSettingsOptionsGroup extends AbstractUIB<UIBSettingsOptionsGroup.Params> {
	
	private LinearLayout mainContainer;
	
	UIBSettingsOptionsGroup(@NonNull MainActivity context) {
		super(context);
	}
	
	@Override
	protected int getLayoutResId() {
		return R.layout.component_ui_block_settings_options_group;
	}
	
	@Override
	protected void initView(View view) {
		mainContainer = (LinearLayout) view.findViewById(R.id.component_ui_block_settings_option_group_container);
	}
	
	@Override
	public void setParams(@NonNull Params params) {
		
		// Clearing first makes each setParams call rebuild the children from scratch, so repeated
		// calls do not pile up options.
		mainContainer.removeAllViews();
		
		if (params.optionsList.isEmpty()) {
			setVisible(false);
			return;
		}
		else setVisible(true);
		
		for (AbstractUIBText.Params optionParams : params.optionsList) {
			// The cast relies on this block's context being a MainActivity, as its constructor
			// requires.
			UIBSettingsOption settingsOption = UIBlocksContainer.createUIBlock((MainActivity) context, UIBSettingsOption.class);
			settingsOption.setParams(optionParams);
			
			mainContainer.addView(settingsOption.getInflatedView());
		}
	}
	
	
	
	public static final class Params extends AbstractUIBParams<UIBSettingsOptionsGroup> {
		
		/**
		 * Final and created empty, so addOption only appends: entries keep insertion order, and
		 * duplicates are kept.
		 */
		@NonNull final List<AbstractUIBText.Params<UIBSettingsOption>> optionsList = new ArrayList<>();
		
		public Params(@NonNull Context context) {
			super(context);
		}
		
		public Params addOption(@NonNull AbstractUIBText.Params<UIBSettingsOption> params) {
			optionsList.add(params);
			return this;
		}
		
	}
	
}

/*
 * A settings option is a text block with its own layout, whose content is shown in the view with
 * the option button id. Its constructor takes a MainActivity, and Params adds nothing to the text
 * block's parameters.
 */
package com.jalladex.view.uicomponents.uiblock;

import android.content.Context;
import android.support.annotation.NonNull;

import com.jalladex.R;
import com.jalladex.controller.mainactivity.MainActivity;

public class UIBSettingsOption extends AbstractUIBText {
	
	UIBSettingsOption(@NonNull MainActivity context) {
		super(context);
	}
	
	@Override
	protected int getLayoutResId() {
		return R.layout.component_ui_block_settings_option;
	}
	
	@Override
	protected int getContentTextViewId() {
		return R.id.component_ui_block_settings_option_button;
	}
	
	
	public static final class Params extends AbstractUIBText.Params<UIBSettingsOption> {
		
		public Params(@NonNull Context context) {
			super(context);
		}
		
	}
	
}

/*
 * Person row whose text is set directly through setText rather than through Params, which holds
 * nothing of its own. The icon is tinted with the branding colour once, when initView finds the
 * views.
 */
package com.jalladex.view.uicomponents.uiblock;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import app.branding.BrandingStore;

import com.dub.app.ou.R;

/**
 * Row with a person icon and a name or label (a course's instructor, a calendar's "Members"
 * button); clickable when the page sets a listener.
 */
public class UIBPerson extends AbstractUIB<UIBPerson.Params> {

	private ImageView iconView;
	private TextView textView;

	public UIBPerson(@NonNull Context context) {
		super(context);
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.component_ui_block_person;
	}

	@Override
	protected void initView(@NonNull View view) {
		iconView = view.findViewById(R.id.component_ui_block_person_icon);
		textView = view.findViewById(R.id.component_ui_block_person_text);
		// The colour is read at inflation only, so a later branding change does not reach an
		// existing row.
		iconView.setImageTintList(ColorStateList.valueOf(BrandingStore.getBrandingColor(context)));
	}

	public void setText(@StringRes int textResId) {
		// textView is only assigned in initView, so getInflatedView is called before it is used;
		// the String overload does the same.
		getInflatedView();
		textView.setText(textResId);
	}

	public void setText(@Nullable String text) {
		getInflatedView();
		textView.setText(text);
	}

	public static final class Params extends AbstractUIBParams<UIBPerson> {
		public Params(@NonNull Context context) {
			super(context);
		}
	}
}

/*
 * Binds a list section heading: setParams sets the title from a string resource or a string, and
 * shows the right-hand button only when the params carry both a label resource and a click
 * listener. When the button is shown, its label, branding text colour, listener and optional
 * accessibility description are all set together.
 */
package com.jalladex.view.uicomponents.uiblock;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import app.branding.BrandingStore;

import com.dub.app.ou.R;
import com.jalladex.androidutils.view.listeners.ClickListener;

/**
 * Section title of a list, with an optional action button on the right ("View all", "Edit").
 */
public class UIBListSectionTitle extends AbstractUIB<UIBListSectionTitle.Params> {

	private TextView titleTextView;
	private TextView actionButton;

	public UIBListSectionTitle(@NonNull Context context) {
		super(context);
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.component_ui_block_list_section_title;
	}

	@Override
	protected void initView(@NonNull View view) {
		titleTextView = view.findViewById(R.id.component_ui_block_list_section_title_text);
		actionButton = view.findViewById(R.id.component_ui_block_list_section_title_action_button);
	}

	@Override
	public void setParams(@NonNull Params params) {
		super.setParams(params);
		// Both the resource id and the string are passed; which one is shown is left to
		// setTextViewText.
		setTextViewText(titleTextView, params.titleTextResId, params.titleText);
		// The button shows only with both a label and an action.
		if (params.actionButtonTextResId == null || params.actionButtonAction == null) {
			actionButton.setVisibility(View.GONE);
			// Dropping the listener keeps a hidden button from still running an earlier action
			// when the block is given new params; e.g. a label with no action leaves the button
			// gone and inert.
			actionButton.setOnClickListener(null);
		}
		else {
			actionButton.setVisibility(View.VISIBLE);
			actionButton.setText(params.actionButtonTextResId);
			actionButton.setTextColor(BrandingStore.getBrandingColor(context));
			actionButton.setOnClickListener(params.actionButtonAction);
			// Without a description resource the description is set to null rather than left over
			// from earlier params.
			actionButton.setContentDescription(params.actionButtonContentDescriptionTextResId == null ? null
					: context.getString(params.actionButtonContentDescriptionTextResId));
		}
	}

	public static final class Params extends AbstractUIBParams<UIBListSectionTitle> {
		@Nullable String titleText;
		/**
		 * Resource form of the title; it may be set along with titleText.
		 */
		@Nullable @StringRes Integer titleTextResId;
		@Nullable @StringRes Integer actionButtonTextResId;
		@Nullable @StringRes Integer actionButtonContentDescriptionTextResId;
		/**
		 * Needed, together with actionButtonTextResId, for the button to appear.
		 */
		@Nullable ClickListener actionButtonAction;

		public Params(@NonNull Context context) {
			super(context);
		}

		public Params setTitleText(@Nullable String titleText) {
			this.titleText = titleText;
			return this;
		}

		public Params setTitleTextResId(@Nullable @StringRes Integer titleTextResId) {
			this.titleTextResId = titleTextResId;
			return this;
		}

		public Params setActionButtonText(@Nullable @StringRes Integer textResId) {
			this.actionButtonTextResId = textResId;
			return this;
		}

		public Params setActionButtonAction(@Nullable ClickListener action) {
			this.actionButtonAction = action;
			return this;
		}

		public Params setActionButtonContentDescriptionTextResId(@Nullable @StringRes Integer textResId) {
			this.actionButtonContentDescriptionTextResId = textResId;
			return this;
		}
	}
}

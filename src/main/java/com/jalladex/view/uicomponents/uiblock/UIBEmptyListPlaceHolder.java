/*
 * Fills an empty list section with a title and an optional action button coloured with the
 * branding colour. setParams takes the title from a resource id or a string through
 * setTextViewText, and decides the button's state on each call. So rebinding with fewer values
 * hides a button that an earlier call showed. Params is a chained builder with four nullable
 * fields, all unset by default.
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
 * Stands in for an empty list section (e.g. "Nothing scheduled"), with an optional action button
 * ("Add") that starts filling it.
 */
public class UIBEmptyListPlaceHolder extends AbstractUIB<UIBEmptyListPlaceHolder.Params> {

	private TextView titleTextView;
	private TextView actionButton;

	public UIBEmptyListPlaceHolder(@NonNull Context context) {
		super(context);
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.component_ui_block_empty_list_placeholder;
	}

	@Override
	protected void initView(@NonNull View view) {
		titleTextView = view.findViewById(R.id.component_ui_block_empty_list_placeholder_title);
		actionButton = view.findViewById(R.id.component_ui_block_empty_list_placeholder_action_button);
	}

	@Override
	public void setParams(@NonNull Params params) {
		super.setParams(params);
		setTextViewText(titleTextView, params.titleTextResId, params.titleText);
		// The button shows only with both a label and an action.
		if (params.actionButtonTextResId == null || params.actionButtonAction == null) {
			// Gone rather than invisible, so the hidden button takes no space.
			actionButton.setVisibility(View.GONE);
			// Dropping the listener keeps an earlier action from firing on a reused block.
			actionButton.setOnClickListener(null);
		}
		else {
			actionButton.setVisibility(View.VISIBLE);
			actionButton.setText(params.actionButtonTextResId);
			// The branding colour is read again on each bind.
			actionButton.setTextColor(BrandingStore.getBrandingColor(context));
			actionButton.setOnClickListener(params.actionButtonAction);
		}
	}

	public static final class Params extends AbstractUIBParams<UIBEmptyListPlaceHolder> {
		@Nullable String titleText;
		@Nullable @StringRes Integer titleTextResId;
		@Nullable @StringRes Integer actionButtonTextResId;
		@Nullable ClickListener actionButtonAction;

		public Params(@NonNull Context context) {
			super(context);
		}

		public Params setTitleText(@Nullable String titleText) {
			this.titleText = titleText;
			return this;
		}

		/**
		 * Both the id and the text may be set; setTextViewText receives both and picks which one
		 * shows.
		 */
		public Params setTitleTextResId(@Nullable @StringRes Integer titleTextResId) {
			this.titleTextResId = titleTextResId;
			return this;
		}

		/**
		 * Null here hides the button even when an action is set.
		 */
		public Params setActionButtonText(@Nullable @StringRes Integer textResId) {
			this.actionButtonTextResId = textResId;
			return this;
		}

		public Params setActionButtonAction(@Nullable ClickListener action) {
			this.actionButtonAction = action;
			return this;
		}
	}
}

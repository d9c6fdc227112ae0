/*
 * Binds a section header that shows a title and a count badge. initView finds both text views.
 * setParams sets the title from a string resource id or plain text through setTextViewText,
 * applies the all-caps flag, and hands the count to ViewUtils.setBadgeText. Params is a chainable
 * builder that defaults to a count of zero and no caps.
 */
package com.jalladex.view.uicomponents.uiblock;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import app.imaging.ViewUtils;

import com.dub.app.ou.R;

public class UIBListSectionTitleWithRawCount extends AbstractUIB<UIBListSectionTitleWithRawCount.Params> {
	
	private TextView titleTextView;
	private TextView countTextView;
	
	UIBListSectionTitleWithRawCount(@NonNull Context context) {
		super(context);
	}
	
	@Override
	protected int getLayoutResId() {
		return R.layout.component_ui_block_list_section_title_with_badge_count;
	}
	
	@Override
	protected void initView(@NonNull View view) {
		titleTextView = (TextView) view.findViewById(R.id.component_ui_block_list_section_title_with_badge_count_title_text);
		countTextView = (TextView) view.findViewById(R.id.component_ui_block_list_section_title_with_badge_count_count_text);
	}
	
	@Override
	public void setParams(@NonNull Params params) {
		super.setParams(params);
		// Both the resource id and the literal text are passed, and setTextViewText decides which
		// one is shown.
		setTextViewText(titleTextView, params.titleTextResId, params.titleText);
		titleTextView.setAllCaps(params.titleAllCaps);
		
		// The raw int is passed unchanged; how zero or large counts look is decided by
		// setBadgeText.
		ViewUtils.setBadgeText(countTextView, params.count);
	}
	
	
	public static final class Params extends AbstractUIBParams<UIBListSectionTitleWithRawCount> {
		
		@Nullable @StringRes Integer titleTextResId;
		@Nullable String titleText;
		/**
		 * Stays 0 when setCount is never called.
		 */
		int count = 0;
		boolean titleAllCaps = false;
		
		public Params(@NonNull Context context) {
			super(context);
		}
		
		public Params setTitleTextResId(@Nullable Integer titleTextResId) {
			this.titleTextResId = titleTextResId;
			return this;
		}
		
		public Params setTitleText(@Nullable String titleText) {
			this.titleText = titleText;
			return this;
		}
		
		public Params setCount(int count) {
			this.count = count;
			return this;
		}
		
		public Params setTitleAllCaps(boolean allCaps) {
			this.titleAllCaps = allCaps;
			return this;
		}
	}
	
}

package com.jalladex.view.page.userprofile.settings;

import android.support.annotation.Nullable;
import android.text.InputFilter;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.jalladex.R;
import app.imaging.ViewUtils;
import com.jalladex.androidutils.view.listeners.ClickCallback;
import com.jalladex.androidutils.view.listeners.SimpleTextWatcher;
import com.jalladex.utils.ResultCallback;
import com.jalladex.view.MainView;
import com.jalladex.view.page.AbstractSubPage;

/**
 * Transparent sub-page for editing one text value with a length cap and an optional
 * remaining-character counter.
 */
public abstract class AbstractTextFieldValueEditSubPage extends AbstractSubPage {
	private EditText editText;
	private TextView charCountTextView;
	
	private final String initialText;
	private final int maxCharCount;
	private final boolean showCounter;
	@Nullable
	private final Integer hintTextResId;
	
	public AbstractTextFieldValueEditSubPage(MainView mainView, String initialText, @Nullable Integer hintTextResId, int maxCharCount, boolean showCounter) {
		super(mainView);
		this.initialText = initialText;
		this.hintTextResId = hintTextResId;
		this.maxCharCount = maxCharCount;
		this.showCounter = showCounter;
	}

	@Override
	public int getLayoutID() {
		return R.layout.subpage_edit_text_field;
	}
	
	@Override
	public void initComponents(View rootView) {
		editText = (EditText) rootView.findViewById(R.id.subpage_update_status_edittext);
		// The length filter caps input at maxCharCount, so the counter never goes below zero from
		// typing.
		editText.setFilters(new InputFilter[] {new InputFilter.LengthFilter(maxCharCount)});
		
		if (hintTextResId != null) {
			editText.setHint(hintTextResId);
		}
		
		// Setting the initial text after the filter means it is cut to maxCharCount as well.
		ViewUtils.setTextSafe(editText, initialText);
		
		charCountTextView = (TextView) rootView.findViewById(R.id.subpage_update_status_remaining_char_count_textview);
		
		if (showCounter) {
			editText.addTextChangedListener(new SimpleTextWatcher() {
				@Override
				public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
					updateCharCountTextViewText();
				}
			});
		}else {
			charCountTextView.setVisibility(View.GONE);
		}
		
		// Run once even when the counter is hidden, so the counter text matches the initial text;
		// e.g. max 140 with 20 initial chars shows 120.
		updateCharCountTextViewText();
		
		setWaitViewVisible(false);
	}
	
	private void updateCharCountTextViewText() {
		// Remaining characters equal the cap minus the current length.
		charCountTextView.setText(Integer.toString(maxCharCount - editText.getText().length()));
	}
	
	@Override
	public void viewAdded() {
		super.viewAdded();
		ViewUtils.showKeyboard(controller.getMainActivity(), editText);
	}

	@Override
	public boolean isTransparent() {
		return true;
	}
	
	@Override
	protected void actionValidateButton(ClickCallback listenerCallback) {
		setWaitViewVisible(true);
		// Newlines become spaces, so the saved value is always a single line.
		setTextAction(editText.getText().toString().replaceAll("\n", " "), new ResultCallback<Void>() {
			@Override
			public void result(@Nullable Void param) {
				closeSubPage();
				listenerCallback.complete();
			}
		});
	}
	
	protected abstract void setTextAction(String newText, ResultCallback<Void> callback);
	
}

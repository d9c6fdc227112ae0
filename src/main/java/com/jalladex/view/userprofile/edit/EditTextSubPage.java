/*
 * Runs a one-field editor whose behaviour comes from Params. initComponents caps the input length,
 * sets single or multiple lines, the hint and the initial text, and keeps a counter of remaining
 * characters. On validate, a blank value is ignored unless allowed. Otherwise newlines become
 * spaces and the text goes to the Params callback together with a completion callback. Only that
 * completion closes the page and releases the button. With no Params callback, the page completes
 * and closes at once.
 */
package com.jalladex.view.userprofile.edit;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.InputFilter;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.jalladex.R;
import app.imaging.ViewUtils;
import com.jalladex.androidutils.view.listeners.ClickCallback;
import com.jalladex.androidutils.view.listeners.SimpleTextWatcher;
import com.jalladex.controller.service.analytics.AnalyticsContext;
import com.jalladex.utils.GeneralUtils;
import com.jalladex.utils.ResultCallback;
import com.jalladex.utils.ResultCallback2;
import com.jalladex.utils.tuple.Pair;
import com.jalladex.view.MainViewController;
import com.jalladex.view.page.SubPage;

/**
 * Transparent sub-page for editing one text value with a length cap and a remaining-character
 * counter; what it edits, how, and where the value goes come from its {@link Params}.
 */
public class EditTextSubPage extends SubPage {

	/** What the page edits: texts, limits, analytics context and the callback that saves. */
	public static class Params {
		@NonNull final AnalyticsContext analyticsContext;
		@Nullable String initialText;
		@Nullable Integer hintTextResId;
		@Nullable Integer titleResId;
		/**
		 * The default cap is 140 characters. It drives both the input filter and the
		 * remaining-count shown.
		 */
		int maxCharCount = 140;
		boolean multiline = false;
		boolean allowEmpty = false;
		/**
		 * Receives the new text paired with the completion to call once it is stored. While it is
		 * pending, the wait view stays shown.
		 */
		@Nullable ResultCallback2<Pair<String, ResultCallback<Void>>> callback;

		public Params(@NonNull AnalyticsContext analyticsContext) {
			this.analyticsContext = analyticsContext;
		}

		public void setText(@Nullable String text) { initialText = text; }
		public void setHintRes(int resId) { hintTextResId = resId; }
		public void setTitleRes(int resId) { titleResId = resId; }
		public void setMaxLength(int maxLength) { maxCharCount = maxLength; }
		public void setMultiline(boolean multiline) { this.multiline = multiline; }
		public void setAllowEmpty(boolean allowEmpty) { this.allowEmpty = allowEmpty; }
		/** Gets the new text and a callback to call once it is saved, which closes the page. */
		public void setCallback(@Nullable ResultCallback2<Pair<String, ResultCallback<Void>>> callback) { this.callback = callback; }
	}

	private EditText editText;
	private TextView charCountTextView;
	
	@NonNull private final Params params;
	/**
	 * The initial text, hint and cap are copied from params when the page is built. Multiline,
	 * allowEmpty, title and callback are read from params later, when they are used.
	 */
	private final String initialText;
	private final int maxCharCount;
	private final boolean showCounter = true;
	@Nullable
	private final Integer hintTextResId;
	
	public EditTextSubPage(MainViewController mainView, @NonNull Params params) {
		super(mainView);
		this.params = params;
		this.initialText = params.initialText;
		this.hintTextResId = params.hintTextResId;
		this.maxCharCount = params.maxCharCount;
	}

	@NonNull
	@Override
	public AnalyticsContext getAnalyticsCurrentContext() {
		return params.analyticsContext;
	}

	@Override
	protected int getTitleStringResId() {
		// Gives 0 when no title resource was set.
		return params.titleResId == null ? 0 : params.titleResId;
	}

	@Override
	public int getLayoutID() {
		return R.layout.subpage_edit_text_field;
	}
	
	@Override
	public void initComponents(View rootView) {
		editText = (EditText) rootView.findViewById(R.id.subpage_update_status_edittext);
		// The length filter stops typing beyond the cap, so the remaining count shown by the
		// counter does not drop below zero through typing.
		editText.setFilters(new InputFilter[] {new InputFilter.LengthFilter(maxCharCount)});
		editText.setSingleLine(!params.multiline);
		
		if (hintTextResId != null) {
			editText.setHint(hintTextResId);
		}
		
		ViewUtils.setTextSafe(editText, initialText);
		
		charCountTextView = (TextView) rootView.findViewById(R.id.subpage_update_status_remaining_char_count_textview);
		
		if (showCounter) {
			// The counter is refreshed on every text change.
			editText.addTextChangedListener(new SimpleTextWatcher() {
				@Override
				public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
					updateCharCountTextViewText();
				}
			});
		}else {
			charCountTextView.setVisibility(View.GONE);
		}
		
		// Fills the counter once before any edit. For example, with a cap of 140 and an initial
		// text of 25 characters, it shows "115".
		updateCharCountTextViewText();
		
		setWaitViewVisible(false);
	}
	
	private void updateCharCountTextViewText() {
		// Remaining characters are the cap minus the current length. For example, 140 − 140 shows
		// "0".
		charCountTextView.setText(Integer.toString(maxCharCount - editText.getText().length()));
	}
	
	@Override
	public void viewAdded() {
		super.viewAdded();
		// The keyboard is shown here, after the view is attached, so that editText can take the
		// input.
		ViewUtils.showKeyboard(controller.getMainActivity(), editText);
	}

	@Override
	public boolean isTransparent() {
		return true;
	}
	
	@Override
	protected void actionValidateButton(final ClickCallback listenerCallback) {
		// An empty value is not saved unless the params allow it.
		if (!params.allowEmpty && GeneralUtils.isBlank(editText.getText().toString())) {
			// Completing here releases the button but leaves the page open with the text
			// unchanged.
			listenerCallback.complete();
			return;
		}
		// The wait view stays up until the callback's completion closes the page.
		setWaitViewVisible(true);
		// Newlines are flattened before saving. For example, "line one\nline two" is sent as "line
		// one line two".
		setTextAction(editText.getText().toString().replaceAll("\n", " "), new ResultCallback<Void>() {
			@Override
			public void result(@Nullable Void param) {
				closeSubPage();
				listenerCallback.complete();
			}
		});
	}
	
	private void setTextAction(String newText, ResultCallback<Void> callback) {
		if (params.callback == null) {
			// With no Params callback, the completion runs at once, so the page closes without
			// storing anything.
			callback.result(null);
		}
		else {
			params.callback.result(new Pair<String, ResultCallback<Void>>(newText, callback));
		}
	}
	
}

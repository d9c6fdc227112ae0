/*
 * Declares the search header block: initView looks up the back button and edit text by the ids
 * each subclass returns, and the public id getters let a search controller find the other views of
 * the same layout.
 */
package com.jalladex.view.uicomponents.uiblock;

import android.content.Context;
import android.view.View;
import android.widget.EditText;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;

/**
 * Search header block: back button, search field, progress spinner and clear button. The view
 * ids are given for a {@link com.jalladex.androidutils.view.search.SearchController}.
 */
public abstract class AbstractUIBSearchField extends AbstractUIB<AbstractUIBSearchField.Params> {

	public View backButton;
	public EditText editText;

	protected AbstractUIBSearchField(@NonNull Context context) {
		super(context);
	}

	/**
	 * Only the back button and edit text are kept as fields; the progress bar and clear button are
	 * left to whoever reads their ids from the getters below.
	 */
	@Override
	protected void initView(@NonNull View view) {
		backButton = view.findViewById(getBackButtonViewId());
		editText = view.findViewById(getEditTextViewId());
	}

	@IdRes
	protected abstract int getBackButtonViewId();

	@IdRes
	public abstract int getEditTextViewId();

	@IdRes
	public abstract int getProgressbarViewId();

	@IdRes
	public abstract int getClearSearchButtonViewId();

	public static final class Params extends AbstractUIBParams<AbstractUIBSearchField> {
		public Params(@NonNull Context context) {
			super(context);
		}
	}
}

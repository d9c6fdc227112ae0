package com.jalladex.view.uicomponents.uiblock;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.imaging.ViewUtils;

import com.jalladex.utils.GeneralUtils;

/**
 * A UI block: a small view (row, title, button...) inflated from {@link #getLayoutResId()} and
 * filled from its {@link AbstractUIBParams}. Blocks are made by {@link UIBlocksContainer}; a block
 * is kept in its view's tag so list rows can be recycled.
 *
 * @param <P> the block's params class
 */
public abstract class AbstractUIB<P extends AbstractUIBParams> {

	@NonNull protected final Context context;
	protected View rootView;
	@Nullable protected P params;

	protected AbstractUIB(@NonNull Context context) {
		this.context = context;
	}

	@LayoutRes
	protected abstract int getLayoutResId();

	/** Looks up the block's views in its freshly inflated layout. */
	protected abstract void initView(@NonNull View view);

	/** Inflates the layout (once) and binds the views. */
	final void inflate(@Nullable ViewGroup parent) {
		// Inflating again would replace the views initView bound.
		if (rootView != null) return;
		// attachToRoot is false: the caller adds the view to its parent.
		rootView = ViewUtils.getLayoutInflater(context).inflate(getLayoutResId(), parent, false);
		// The tag lets a recycled row view give back its block.
		rootView.setTag(this);
		initView(rootView);
	}

	@NonNull
	public View getInflatedView() {
		// Without a parent, the layout root's layout_ attributes are not applied.
		if (rootView == null) inflate(null);
		return rootView;
	}

	/** Shows the params; the base keeps them and sets the block's click listener. */
	public void setParams(@NonNull P params) {
		this.params = params;
		setOnClickListener(params.onClickListener);
		// A null colour leaves the current background as it is.
		if (params.backgroundColor != null) getInflatedView().setBackgroundColor(params.backgroundColor);
	}

	/** Click on the whole block; null makes it not clickable. */
	public void setOnClickListener(@Nullable View.OnClickListener listener) {
		final View v = getInflatedView();
		v.setOnClickListener(listener);
		// A null listener does not undo the clickable state a previous listener set, so it is
		// cleared here.
		if (listener == null) v.setClickable(false);
	}

	public void setVisibility(int visibility) {
		getInflatedView().setVisibility(visibility);
	}

	public void setVisible(boolean visible) {
		getInflatedView().setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	/** Shows the resource text, else the text; hides the view when both are missing or empty. */
	protected static void setTextViewText(@Nullable TextView textView, @Nullable Integer textResId, @Nullable CharSequence text) {
		if (textView == null) return;
		// A resource id wins over the text; an empty text counts as missing.
		if (textResId != null) {
			textView.setText(textResId);
			textView.setVisibility(View.VISIBLE);
		}
		else if (text != null && !GeneralUtils.isEmpty(text.toString())) {
			textView.setText(text);
			textView.setVisibility(View.VISIBLE);
		}
		else {
			textView.setText(null);
			textView.setVisibility(View.GONE);
		}
	}
}

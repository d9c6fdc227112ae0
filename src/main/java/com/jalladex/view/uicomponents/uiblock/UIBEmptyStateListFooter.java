/*
 * Builds an empty-state footer with an optional icon, a title and a body hint, and can tie its
 * minimum height to a given ListView. setParams binds the views and moves listSizeListener from
 * any earlier list to the new one. The listener then calls fitListHeight whenever the list's
 * height changes, so the footer's minimum height follows the list. parentListView is the state
 * these three parts share.
 */
package com.jalladex.view.uicomponents.uiblock;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import com.dub.app.ou.R;

/**
 * Empty-state footer of a list: icon, title and hint text. Given its list, it takes the list's
 * height so the hint sits in the middle of the empty list.
 */
public class UIBEmptyStateListFooter extends AbstractUIB<UIBEmptyStateListFooter.Params> {

	private ImageView iconView;
	private TextView titleTextView;
	private TextView bodyTextView;
	/**
	 * Null when no list is tied; both the listener and fitListHeight check it.
	 */
	@Nullable private ListView parentListView;
	/**
	 * A single listener instance is kept so the same object can be removed later.
	 */
	private final View.OnLayoutChangeListener listSizeListener = new View.OnLayoutChangeListener() {
		@Override
		public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
			// Only a height change refits. For example, going from bottom 800 to bottom 1200 with
			// top 0 sets the footer's minimum height to 1200, while a move or a width change does
			// nothing.
			if (bottom - top != oldBottom - oldTop) fitListHeight();
		}
	};

	public UIBEmptyStateListFooter(@NonNull Context context) {
		super(context);
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.component_ui_block_empty_state_list_footer;
	}

	@Override
	protected void initView(@NonNull View view) {
		iconView = view.findViewById(R.id.component_ui_block_empty_state_icon);
		titleTextView = view.findViewById(R.id.component_ui_block_empty_state_title);
		bodyTextView = view.findViewById(R.id.component_ui_block_empty_state_body);
	}

	@Override
	public void setParams(@NonNull Params params) {
		super.setParams(params);
		// With no icon the view is gone, so it takes no space.
		if (params.iconImageResId == null) iconView.setVisibility(View.GONE);
		else {
			iconView.setVisibility(View.VISIBLE);
			iconView.setImageResource(params.iconImageResId);
		}
		setTextViewText(titleTextView, params.hintTitleTextResId, null);
		// Both the resource id and the text are passed; setTextViewText decides which one shows.
		setTextViewText(bodyTextView, params.hintBodyTextResId, params.hintBodyText);
		// Detaching from the earlier list first stops that list from resizing this footer. If the
		// new list is the same one, it also keeps the listener from being added twice.
		if (parentListView != null) parentListView.removeOnLayoutChangeListener(listSizeListener);
		parentListView = params.parentListView;
		if (parentListView != null) {
			parentListView.addOnLayoutChangeListener(listSizeListener);
			// Fits once now, because the listener fires only on later layout changes.
			fitListHeight();
		}
	}

	public void setHintBodyText(@StringRes int textResId) {
		getInflatedView();
		setTextViewText(bodyTextView, textResId, null);
	}

	private void fitListHeight() {
		// Reads the list's current height, which is 0 before the list's first layout; the listener
		// corrects it once the list is measured.
		if (parentListView != null) getInflatedView().setMinimumHeight(parentListView.getHeight());
	}

	public static final class Params extends AbstractUIBParams<UIBEmptyStateListFooter> {
		@Nullable @DrawableRes Integer iconImageResId;
		@Nullable @StringRes Integer hintTitleTextResId;
		@Nullable @StringRes Integer hintBodyTextResId;
		@Nullable CharSequence hintBodyText;
		@Nullable ListView parentListView;

		public Params(@NonNull Context context) {
			super(context);
		}

		public Params setIconImageResId(@Nullable @DrawableRes Integer iconImageResId) {
			this.iconImageResId = iconImageResId;
			return this;
		}

		public Params setHintTitleText(@Nullable @StringRes Integer textResId) {
			this.hintTitleTextResId = textResId;
			return this;
		}

		public Params setHintBodyText(@Nullable @StringRes Integer textResId) {
			this.hintBodyTextResId = textResId;
			return this;
		}

		/** A one-line hint: the body text with no title. */
		public Params setHintText(@Nullable @StringRes Integer textResId) {
			// Writes the same field as setHintBodyText, so whichever of the two is called last
			// wins.
			this.hintBodyTextResId = textResId;
			return this;
		}

		/** A one-line hint given as text, for a message formatted with values. */
		public Params setHintText(@Nullable CharSequence text) {
			// Kept in hintBodyText, apart from the resource id; setParams passes both to
			// setTextViewText.
			this.hintBodyText = text;
			return this;
		}

		/** The list this footer ends; the footer fills the list's height. */
		public Params setParentListView(@Nullable ListView listView) {
			this.parentListView = listView;
			return this;
		}
	}
}

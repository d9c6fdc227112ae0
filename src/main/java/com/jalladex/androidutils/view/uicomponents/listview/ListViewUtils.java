package com.jalladex.androidutils.view.uicomponents.listview;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.imaging.ViewUtils;

import com.dub.app.ou.R;
import com.jalladex.androidutils.view.listeners.ClickListener;
import com.jalladex.utils.GeneralUtils;

/**
 * Views shown in place of list content: an empty list, or a message such as a load error that
 * can be tapped (e.g. to retry).
 */
public final class ListViewUtils {

	private ListViewUtils() {
	}

	/** Icon, title and message (each optional); tapping it runs onClick when given. */
	@NonNull
	public static View createMessageView(@NonNull Activity activity, @Nullable @DrawableRes Integer iconResId, @Nullable String title,
										 @Nullable String message, @Nullable ClickListener onClick) {
		// Inflated without a parent, so the caller sets the layout params. PaginatedListAdapter
		// gives it list-footer params.
		final View view = ViewUtils.getLayoutInflater(activity).inflate(R.layout.component_ui_block_empty_state_list_footer, null, false);
		final ImageView icon = view.findViewById(R.id.component_ui_block_empty_state_icon);
		// GONE, not INVISIBLE, so a missing icon leaves no gap.
		if (iconResId == null) icon.setVisibility(View.GONE);
		else icon.setImageResource(iconResId);
		setText((TextView) view.findViewById(R.id.component_ui_block_empty_state_title), title);
		setText((TextView) view.findViewById(R.id.component_ui_block_empty_state_body), message);
		// Without onClick no listener is set, and the view takes no taps.
		if (onClick != null) view.setOnClickListener(onClick);
		return view;
	}

	/** The view of an empty list; same parts as {@link #createMessageView}. */
	@NonNull
	public static View createEmptyView(@NonNull Activity activity, @Nullable @DrawableRes Integer iconResId, @Nullable String title,
									   @Nullable String message, @Nullable ClickListener onClick) {
		return createMessageView(activity, iconResId, title, message, onClick);
	}

	private static void setText(@NonNull TextView view, @Nullable String text) {
		view.setText(text);
		// Hidden when GeneralUtils.isEmpty(text) holds, so a missing title or message leaves no
		// blank line.
		view.setVisibility(GeneralUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
	}
}

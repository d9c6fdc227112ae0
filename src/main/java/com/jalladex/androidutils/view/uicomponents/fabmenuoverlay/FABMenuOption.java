/*
 * Holds one floating-action-button menu entry (icon, colour, label text, action and analytics tag)
 * and a view holder that binds it to a row layout. When the row is clicked it runs the entry's
 * action, completes the click callback and then runs the optional runnable installed through the
 * package-private setter. The holder's view lookups are field initializers, which run right after
 * the superclass constructor returns, so they rely on rootView already being set by then.
 */
package com.jalladex.androidutils.view.uicomponents.fabmenuoverlay;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.imaging.ImageLoader;
import com.jalladex.androidutils.R;
import com.jalladex.androidutils.view.drawables.RERFBGDrawable;
import com.jalladex.androidutils.view.listeners.ClickListener;
import com.jalladex.androidutils.view.listeners.ClickCallback;
import com.jalladex.androidutils.view.uicomponents.AbstractActivityViewHolder;
import com.jalladex.androidutils.view.uicomponents.AbstractViewHolder;
import com.jalladex.androidutils.view.uicomponents.ViewWithFlatScaledBackground;
import com.jalladex.utils.analytics.client.api.model.AnalyticsAction;

public class FABMenuOption {
	private final int iconResId;
	private final int color;
	private final int textResId;
	/**
	 * Not final and may stay null; it is set after construction by code in this package.
	 */
	private Runnable onOptionClickedRunnable;
	@NonNull
	private final Runnable actionRunnable;
	@NonNull
	private final AnalyticsAction analyticsAction;

	public FABMenuOption(int iconResId, int color, int textResId, @NonNull Runnable onClickRunnable, @NonNull AnalyticsAction analyticsAction) {
		this.iconResId = iconResId;
		this.color = color;
		this.textResId = textResId;
		this.actionRunnable = onClickRunnable;
		this.analyticsAction = analyticsAction;
	}

	/**
	 * Package-private, so only classes in this package can hook into clicks.
	 */
	void setOnOptionClickedRunnable(@Nullable Runnable onOptionClickedRunnable) {
		this.onOptionClickedRunnable = onOptionClickedRunnable;
	}
	
	public static class FABMenuOptionViewHolder extends AbstractActivityViewHolder<FABMenuOption> {
		/**
		 * Runs after super(activity, container) returns and before the rest of this constructor.
		 */
		public final TextView nameTextView = (TextView) rootView.findViewById(R.id.component_fab_menu_overlay_item_textview);
		public final ViewWithFlatScaledBackground circleView = (ViewWithFlatScaledBackground) rootView.findViewById(R.id.component_fab_menu_overlay_item_circle_view);
		public final ViewWithFlatScaledBackground iconView = (ViewWithFlatScaledBackground) rootView.findViewById(R.id.component_fab_menu_overlay_item_icon_view);

		public FABMenuOptionViewHolder(@NonNull Activity activity, ViewGroup container) {
			super(activity, container);
			
			RERFBGDrawable drawable = RERFBGDrawable.createRoundDarkBgNoBorder(rootView.findViewById(R.id.component_fab_menu_overlay_item_front_view), false);
			drawable.setRippleMinRadiusDip(4);
			drawable.setRippleMaxRadiusDip(24);
			drawable.setBackgroundRoundingRadiusDip(24);
			
		}

		public static View getViewHolderRootView(Activity activity, ViewGroup parentForStyle, View convertView, FABMenuOption item) {
			return AbstractViewHolder.getViewHolderRootView(FABMenuOptionViewHolder.class, activity, parentForStyle, convertView, item);
		}

		@Override
		protected int getLayoutResId() {
			return R.layout.component_fab_menu_overlay_item;
		}

		@Override
		public void setViewHolderContent(final FABMenuOption _item) {
			nameTextView.setText(_item.textResId);
			circleView.setPaintColor(_item.color);
			// The pressed colour equals the normal colour, so the circle itself does not change
			// when pressed.
			circleView.setPaintPressedColor(_item.color);
			ImageLoader.loadResourceAsync(rootView.getContext(), iconView, _item.iconResId);

			// A new listener is set on every bind and replaces the previous one, so a reused row
			// acts for the item it shows now.
			rootView.setOnClickListener(new ClickListener(_item.analyticsAction) {
				@Override
				public void onClickImpl(View v, ClickCallback callback) {
					_item.actionRunnable.run();
					callback.complete();
					// Checked because the setter accepts null and may never be called.
					if (_item.onOptionClickedRunnable != null) {
						_item.onOptionClickedRunnable.run();
					}
				}
			});
		}
	}
}

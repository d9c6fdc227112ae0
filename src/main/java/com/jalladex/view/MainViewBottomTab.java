package com.jalladex.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;

import app.branding.BrandingStore;
import app.imaging.ViewUtils;

import com.dub.app.ou.R;

/**
 * One tab of the bottom tab bar: an icon (solid and branding-coloured when selected, outlined
 * and grey otherwise) with an unread-count badge in its corner. In layouts the icons are given by
 * the app:tabSelectedIcon / app:tabIcon attributes.
 */
public class MainViewBottomTab extends FrameLayout {

	/**
	 * The tab attributes are read by name from this namespace, straight from the AttributeSet.
	 */
	private static final String APP_NS = "http://schemas.android.com/apk/res-auto";

	@NonNull private final ImageView iconView;
	@NonNull private final TextView badgeView;
	@DrawableRes private int selectedIconRes;
	@DrawableRes private int unselectedIconRes;
	private boolean selectedRendering;

	public MainViewBottomTab(Context context) {
		this(context, null);
	}

	public MainViewBottomTab(Context context, AttributeSet attrs) {
		super(context, attrs);
		final float density = getResources().getDisplayMetrics().density;
		iconView = new ImageView(context);
		// The icon is 28 dp square and centred; at a density of 2.0 that is 56 by 56 pixels.
		addView(iconView, new LayoutParams((int) (28 * density), (int) (28 * density), Gravity.CENTER));
		badgeView = new TextView(context);
		badgeView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
		badgeView.setTextColor(0xFFFFFFFF);
		badgeView.setGravity(Gravity.CENTER);
		badgeView.setMinWidth((int) (16 * density));
		badgeView.setBackgroundResource(R.drawable.main_view_tab_badge_background);
		final LayoutParams badgeLp = new LayoutParams(LayoutParams.WRAP_CONTENT, (int) (16 * density), Gravity.CENTER);
		// With centre gravity these margins shift the badge 14 dp right and 14 dp up, half the
		// icon size, so it sits on the icon's top-right corner.
		badgeLp.leftMargin = (int) (14 * density);
		badgeLp.bottomMargin = (int) (14 * density);
		addView(badgeView, badgeLp);
		badgeView.setVisibility(INVISIBLE);
		if (attrs != null) {
			selectedIconRes = attrs.getAttributeResourceValue(APP_NS, "tabSelectedIcon", 0);
			// Without tabIcon both states use the selected icon; with neither attribute both stay
			// 0.
			unselectedIconRes = attrs.getAttributeResourceValue(APP_NS, "tabIcon", selectedIconRes);
		}
		setClickable(true);
		refreshAppearance();
	}

	/** Icons shown when the tab is selected and when it is not. */
	public void setIcons(@DrawableRes int selectedIconRes, @DrawableRes int unselectedIconRes) {
		this.selectedIconRes = selectedIconRes;
		this.unselectedIconRes = unselectedIconRes;
		refreshAppearance();
	}

	public void setSelectedRendering(boolean selected) {
		this.selectedRendering = selected;
		setSelected(selected);
		refreshAppearance();
	}

	/** Unread count in the badge ("9+" above 9); 0 hides it. */
	public void setBadge(@NonNull Context context, int count) {
		ViewUtils.setBadgeText(badgeView, count);
	}

	/** Re-applies the icon and colours (e.g. after the branding colour changed). */
	public void refreshAppearance() {
		final int icon = selectedRendering ? selectedIconRes : unselectedIconRes;
		// A resource of 0 means no icon, so the current image is kept; the tint is applied anyway.
		if (icon != 0) iconView.setImageResource(icon);
		iconView.setImageTintList(ColorStateList.valueOf(selectedRendering ? BrandingStore.getBrandingColor(getContext())
				: ViewUtils.getColor(getContext(), R.color.ui_block_row_faint_text)));
	}
}

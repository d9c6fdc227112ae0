package com.jalladex.androidutils.view.uicomponents;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.graphics.drawable.DrawerArrowDrawable;
import androidx.drawerlayout.widget.DrawerLayout;

/**
 * Drawer layout that owns the icon of the button opening it: a menu icon that turns into an arrow
 * as the drawer slides open, and back as it closes.
 */
public class REDrawerLayout extends DrawerLayout {

	@NonNull private final DrawerArrowDrawable drawerDrawable;

	public REDrawerLayout(@NonNull Context context) {
		this(context, null);
	}

	public REDrawerLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
		drawerDrawable = new DrawerArrowDrawable(context);
		// Any drawer of this layout moves the icon.
		addDrawerListener(new SimpleDrawerListener() {
			@Override
			public void onDrawerSlide(@NonNull View drawerView, float slideOffset) {
				// slideOffset runs from 0 (closed, menu icon) to 1 (open, arrow).
				drawerDrawable.setProgress(slideOffset);
			}
		});
	}

	/** Icon for the button that opens this drawer; it follows the drawer's position. */
	@NonNull
	public Drawable getAssociatedDrawerDrawable() {
		// The same instance on every call, so all callers share one icon.
		return drawerDrawable;
	}
}

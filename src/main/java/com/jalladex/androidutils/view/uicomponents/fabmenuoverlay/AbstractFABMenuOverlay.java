/*
 * Floating menu overlay built in code: init adds a full-size veil, an options column and a round
 * 56dp button, in that order, so the button draws above the rest. All opening and closing goes
 * through setMenuOpen, which shows or hides the veil and options, rotates the button by 45
 * degrees, updates its description and swaps its click listener. Subclasses supply the icon, the
 * description texts and the analytics actions. These are read in init, during the superclass
 * constructor, so they must not depend on subclass fields.
 */
package com.jalladex.androidutils.view.uicomponents.fabmenuoverlay;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.StringRes;

import app.branding.BrandingStore;
import app.imaging.ViewUtils;
import com.jalladex.androidutils.view.listeners.ClickCallback;
import com.jalladex.androidutils.view.listeners.ClickListener;
import com.jalladex.utils.analytics.client.api.model.AnalyticsAction;

import java.util.List;

/**
 * Floating action button in the bottom-right corner that opens a menu of options above it over a
 * pale veil. While open, the button turns its icon into a cross and closes the menu; a tap on the
 * veil or on an option (after its action) closes it too. Closed, only the button takes touches.
 */
public abstract class AbstractFABMenuOverlay extends FrameLayout {
	private static final int VEIL_COLOR = 0xE6FFFFFF;

	private View veilView;
	private LinearLayout optionsContainer;
	/**
	 * Package-private: code in this package can read the button.
	 */
	ImageView openButton;
	/**
	 * Both listeners are built once and swapped in by setMenuOpen, so each tap reports the action
	 * of the state it was made in.
	 */
	private ClickListener openClickListener;
	private ClickListener closeClickListener;
	private boolean menuOpen = false;

	public AbstractFABMenuOverlay(Context context) {
		super(context);
		init(context);
	}

	public AbstractFABMenuOverlay(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public AbstractFABMenuOverlay(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context);
	}

	@TargetApi(21)
	public AbstractFABMenuOverlay(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		init(context);
	}

	@DrawableRes protected abstract int getOpenButtonDrawableResId();
	@StringRes protected abstract int getContentDescriptionOpenTextResId();
	@StringRes protected abstract int getContentDescriptionCloseTextResId();
	@NonNull protected abstract AnalyticsAction getAnalyticsAppActionOpenButton();
	@NonNull protected abstract AnalyticsAction getAnalyticsAppActionCloseButton();
	@NonNull protected abstract AnalyticsAction getAnalyticsAppActionCloseClickOutside();

	private ClickListener createOpenClickListener() {
		return new ClickListener(getAnalyticsAppActionOpenButton()) {
			@Override
			public void onClickImpl(View v, ClickCallback callback) {
				setMenuOpen(true);
				callback.complete();
			}
		};
	}

	private ClickListener createCloseClickListener() {
		return new ClickListener(getAnalyticsAppActionCloseButton()) {
			@Override
			public void onClickImpl(View v, ClickCallback callback) {
				setMenuOpen(false);
				callback.complete();
			}
		};
	}

	private void init(Context context) {
		veilView = new View(context);
		optionsContainer = new LinearLayout(context);
		openButton = new ImageView(context);
		openClickListener = createOpenClickListener();
		closeClickListener = createCloseClickListener();
		// Margin and size in pixels, rounded from 16dp and 56dp for the display density.
		final int margin = Math.round(ViewUtils.dpToPx(context, 16f));
		final int buttonSize = Math.round(ViewUtils.dpToPx(context, 56f));

		veilView.setBackgroundColor(VEIL_COLOR);
		// Tapping the veil closes the menu and reports the click-outside action, not the
		// close-button one.
		veilView.setOnClickListener(new ClickListener(getAnalyticsAppActionCloseClickOutside()) {
			@Override
			public void onClickImpl(View v, ClickCallback callback) {
				setMenuOpen(false);
				callback.complete();
			}
		});
		addView(veilView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		optionsContainer.setOrientation(LinearLayout.VERTICAL);
		optionsContainer.setGravity(Gravity.END);
		final LayoutParams optionsParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.END);
		optionsParams.rightMargin = margin;
		// Puts the options' bottom edge on the button's top edge. At density 2, margin is 32 and
		// size 112, so the button spans 32 to 144 px from the bottom and the options start at 144.
		optionsParams.bottomMargin = margin + buttonSize;
		addView(optionsContainer, optionsParams);

		final GradientDrawable circle = new GradientDrawable();
		circle.setShape(GradientDrawable.OVAL);
		circle.setColor(BrandingStore.getBrandingColor(context));
		openButton.setBackground(circle);
		openButton.setScaleType(ImageView.ScaleType.CENTER);
		openButton.setImageResource(getOpenButtonDrawableResId());
		// Elevation casts a shadow and raises the button above siblings without elevation.
		openButton.setElevation(ViewUtils.dpToPx(context, 6f));
		final LayoutParams buttonParams = new LayoutParams(buttonSize, buttonSize, Gravity.BOTTOM | Gravity.END);
		buttonParams.rightMargin = margin;
		buttonParams.bottomMargin = margin;
		addView(openButton, buttonParams);

		// Starts closed, so the veil and options are hidden and the open listener is installed.
		setMenuOpen(false);
	}

	/** Replaces the menu's options; each closes the menu after running its action. */
	public void setFABMenuOptionList(@NonNull Activity activity, @NonNull List<FABMenuOption> options) {
		// Old option views are cleared, so each call replaces the list instead of adding to it.
		optionsContainer.removeAllViews();
		// One runnable is shared by all options. It goes through closeMenu, so a menu already
		// closed stays as it is.
		final Runnable closeRunnable = new Runnable() {
			@Override
			public void run() {
				closeMenu();
			}
		};
		for (FABMenuOption option : options) {
			option.setOnOptionClickedRunnable(closeRunnable);
			optionsContainer.addView(FABMenuOption.FABMenuOptionViewHolder.getViewHolderRootView(activity, optionsContainer, null, option));
		}
	}

	public boolean isMenuOpen() {
		return menuOpen;
	}

	/** Closes the menu without reporting an action (e.g. on back); nothing happens when closed. */
	public void closeMenu() {
		if (menuOpen) {
			setMenuOpen(false);
		}
	}

	private void setMenuOpen(boolean open) {
		// Every piece of open state is set together, so the description and listener match what is
		// shown: while open, the description names closing and a tap closes.
		menuOpen = open;
		veilView.setVisibility(open ? View.VISIBLE : View.GONE);
		optionsContainer.setVisibility(open ? View.VISIBLE : View.GONE);
		openButton.setRotation(open ? 45f : 0f);
		openButton.setContentDescription(getContext().getString(open ? getContentDescriptionCloseTextResId() : getContentDescriptionOpenTextResId()));
		openButton.setOnClickListener(open ? closeClickListener : openClickListener);
	}
}

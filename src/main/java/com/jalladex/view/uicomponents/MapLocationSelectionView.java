/*
 * Shows the place chosen in an edit form, with buttons to select and clear it. initialize inflates
 * the layout and finds the address text and the three buttons. showLocation, clear and
 * setSelectionButtonEnabled use those views, so initialize must run before any of them. The
 * buttons do not hold the runnables themselves; they read onSelect and onUnselect at click time.
 * So the runnables can be set before or after initialize and swapped at any time, and a null
 * runnable makes a tap do nothing.
 */
package com.jalladex.view.uicomponents;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dub.app.ou.R;
import com.jalladex.utils.GeneralUtils;

import app.chat.AppController;

/**
 * The location row of an edit form: the chosen place (or a "select location" button when there is
 * none) and a button that clears it.
 */
public class MapLocationSelectionView extends LinearLayout {
	/**
	 * These four views are null until initialize finds them.
	 */
	private TextView addressText;
	private View selectButton;
	/**
	 * Second select button, visible only while a place is shown; it runs the same onSelect as the
	 * first.
	 */
	private View selectButton2;
	private View unselectButton;
	@Nullable
	private Runnable onSelect;
	@Nullable
	private Runnable onUnselect;

	public MapLocationSelectionView(Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	/** Inflates the row; the buttons run the runnables set below */
	public void initialize(@NonNull Activity activity) {
		// Removes any earlier content, so calling initialize again does not leave two copies of
		// the layout.
		removeAllViews();
		LayoutInflater.from(activity).inflate(R.layout.component_selected_map_location, this, true);
		addressText = findViewById(R.id.component_selected_map_location_address_textview);
		selectButton = findViewById(R.id.component_selected_map_location_select_button);
		selectButton2 = findViewById(R.id.component_selected_map_location_select_button2);
		unselectButton = findViewById(R.id.component_selected_map_location_unselect_button);
		// One listener serves both select buttons.
		OnClickListener select = new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (onSelect != null) {
					onSelect.run();
				}
			}
		};
		selectButton.setOnClickListener(select);
		selectButton2.setOnClickListener(select);
		unselectButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (onUnselect != null) {
					onUnselect.run();
				}
			}
		});
	}

	public void setOnClickSelectLocationRunnable(@Nullable Runnable runnable) {
		this.onSelect = runnable;
	}

	public void setOnClickUnSelectLocationRunnable(@Nullable Runnable runnable) {
		this.onUnselect = runnable;
	}

	/** Shows the place, or the select button when there is no address */
	public void showLocation(@NonNull AppController controller, @Nullable String address, @Nullable Double latitude, @Nullable Double longitude) {
		// Visibility depends only on the address; latitude and longitude do not affect it.
		boolean hasLocation = !GeneralUtils.isEmpty(address);
		addressText.setText(hasLocation ? address : "");
		addressText.setVisibility(hasLocation ? VISIBLE : GONE);
		// Example: with a null address, the text, second select button and clear button are hidden
		// and only the first select button shows; with an address the reverse.
		selectButton.setVisibility(hasLocation ? GONE : VISIBLE);
		selectButton2.setVisibility(hasLocation ? VISIBLE : GONE);
		unselectButton.setVisibility(hasLocation ? VISIBLE : GONE);
	}

	public void setSelectionButtonEnabled(boolean enabled) {
		// All three buttons are enabled or disabled together, including the clear button.
		selectButton.setEnabled(enabled);
		selectButton2.setEnabled(enabled);
		unselectButton.setEnabled(enabled);
	}

	/** Empties the shown place (the select button shows again) */
	public void clear() {
		// Leaves the same state as showLocation with no address.
		addressText.setText("");
		addressText.setVisibility(GONE);
		selectButton.setVisibility(VISIBLE);
		selectButton2.setVisibility(GONE);
		unselectButton.setVisibility(GONE);
	}
}

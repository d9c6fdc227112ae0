package com.jalladex.view.uicomponents.uiblock;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.branding.BrandingStore;
import app.chat.AppController;

import com.dub.app.ou.R;
import com.jalladex.utils.GeneralUtils;

import java.util.Locale;

/**
 * Where an event, class or store is: a pin, the place name (or "Show on map" when only the
 * coordinates are known) and a tap that opens the maps app there. Coordinates 0,0 mean "not
 * set", as the API sends them. Hidden when there is neither a name nor coordinates. Pages call
 * {@link #kill(UIBLocation)} when they are closed.
 */
public class UIBLocation extends AbstractUIB<UIBLocation.Params> {

	private ImageView iconView;
	private TextView textView;
	@Nullable private AppController controller;

	public UIBLocation(@NonNull Context context) {
		super(context);
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.component_ui_block_location;
	}

	@Override
	protected void initView(@NonNull View view) {
		iconView = view.findViewById(R.id.component_ui_block_location_icon);
		textView = view.findViewById(R.id.component_ui_block_location_text);
		iconView.setImageTintList(ColorStateList.valueOf(BrandingStore.getBrandingColor(context)));
	}

	/** Shows the place; the controller's activity opens the map on a tap. */
	public void setLocationInfo(@NonNull AppController controller, @Nullable String locationString, double latitude, double longitude) {
		// Inflating first makes sure textView exists before it is used.
		getInflatedView();
		this.controller = controller;
		// Only exactly 0,0 counts as unset. A point with one zero coordinate, e.g. 0,12.5, still
		// counts as coordinates.
		final boolean hasCoordinates = latitude != 0 || longitude != 0;
		final boolean hasText = !GeneralUtils.isEmpty(locationString);
		if (!hasText && !hasCoordinates) {
			textView.setText(null);
			setOnClickListener(null);
			setVisible(false);
			return;
		}
		textView.setText(hasText ? locationString : context.getString(R.string.uib_location_show_on_map));
		// Locale.US keeps a dot as the decimal mark, e.g. latitude 51.5 becomes "51.500000" (%f
		// gives six decimals). A comma locale would give "51,500000", which breaks the geo URI's
		// comma separator.
		final Uri uri = hasCoordinates
				? Uri.parse(String.format(Locale.US, "geo:%f,%f?q=%f,%f", latitude, longitude, latitude, longitude))
				: Uri.parse("geo:0,0?q=" + Uri.encode(locationString));
		setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openMap(uri);
			}
		});
		setVisible(true);
	}

	private void openMap(@NonNull Uri uri) {
		// The controller's main activity is used while one is set. After kill, the view's own
		// context is used.
		final Context starter = controller != null ? controller.getMainActivity() : context;
		try {
			starter.startActivity(new Intent(Intent.ACTION_VIEW, uri));
		}
		catch (ActivityNotFoundException e) {
			e.printStackTrace();
		}
	}

	/** Releases the block of a closed page (null-safe): no more taps, no controller kept. */
	public static void kill(@Nullable UIBLocation block) {
		if (block == null) return;
		// Dropping the controller stops the block from holding on to its activity.
		block.controller = null;
		// The listener is only touched when the view was inflated.
		if (block.rootView != null) block.setOnClickListener(null);
	}

	public static final class Params extends AbstractUIBParams<UIBLocation> {
		public Params(@NonNull Context context) {
			super(context);
		}
	}
}

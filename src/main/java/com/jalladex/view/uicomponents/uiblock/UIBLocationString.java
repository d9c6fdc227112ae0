/*
 * Address row built on the contact-row base: setParams turns the params into a maps URI and hands
 * it, with the address text, to bind. Coordinates take precedence over the address, the address
 * alone gives a search query, and with neither the URI is null.
 */
package com.jalladex.view.uicomponents.uiblock;

import android.content.Context;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dub.app.ou.R;
import com.jalladex.utils.GeneralUtils;

import java.util.Locale;

/**
 * Address row; with coordinates, a tap opens the map at them.
 */
public class UIBLocationString extends AbstractUIBContactRow<UIBLocationString.Params> {

	public UIBLocationString(@NonNull Context context) {
		super(context);
	}

	@Override
	protected int getIconResId() {
		return R.drawable.ui_icon_location;
	}

	@Override
	public void setParams(@NonNull Params params) {
		super.setParams(params);
		Uri uri = null;
		// Both coordinates must be set; with one missing the address is used. Unlike UIBLocation,
		// 0,0 counts as coordinates here. Locale.US keeps the decimal point a dot, e.g. 45.5 and
		// -73.6 give geo:45.500000,-73.600000?q=45.500000,-73.600000.
		if (params.latitude != null && params.longitude != null)
			uri = Uri.parse(String.format(Locale.US, "geo:%f,%f?q=%f,%f", params.latitude, params.longitude, params.latitude, params.longitude));
		else if (!GeneralUtils.isEmpty(params.locationString))
			uri = Uri.parse("geo:0,0?q=" + Uri.encode(params.locationString));
		bind(params.locationString, uri);
	}

	public static final class Params extends AbstractUIBParams<UIBLocationString> {
		@Nullable String locationString;
		@Nullable Double latitude;
		@Nullable Double longitude;

		public Params(@NonNull Context context) {
			super(context);
		}

		public Params setLocationString(@Nullable String locationString) {
			this.locationString = locationString;
			return this;
		}

		public Params setLatLng(@Nullable Double latitude, @Nullable Double longitude) {
			this.latitude = latitude;
			this.longitude = longitude;
			return this;
		}
	}
}

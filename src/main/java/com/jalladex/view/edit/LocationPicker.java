/*
 * Keeps the address and coordinates chosen on a form and mirrors them in a
 * MapLocationSelectionView. The constructor seeds the state from saved values, wires the view's
 * select button to open a map sub-page whose result comes back through setLocation, and wires the
 * unselect button to clear the state the same way. setLocation is the one path that updates both
 * the fields and the view.
 */
package com.jalladex.view.edit;

import app.chat.AppController;
import app.imaging.ViewUtils;

import android.content.Context;
import android.view.View;

import com.jalladex.utils.GeneralUtils;
import com.jalladex.view.MainViewController;
import com.jalladex.view.page.map.SelectMapLocationSubPage;
import com.jalladex.view.page.BasePage;
import com.jalladex.view.uicomponents.MapLocationSelectionView;

public class LocationPicker {
	private final MapLocationSelectionView locationView;
	private final AppController            pageContext;

	private String selectedAddress   = null;
	private Double selectedLatitude  = null;
	private Double selectedLongitude = null;

	public LocationPicker(final MainViewController mainView, final BasePage page, View rootLayout, int locationViewResId,
			String savedAddress, Double savedLatitude, Double savedLongitude) {
		pageContext = mainView.getController();

		// An empty address or a coordinate of exactly 0 counts as no saved value and stays null.
		if (!GeneralUtils.isEmpty(savedAddress)) {
			selectedAddress = savedAddress;
		}
		if (savedLatitude != null && 0 != savedLatitude.doubleValue()) {
			selectedLatitude = savedLatitude;
		}
		if (savedLongitude != null && 0 != savedLongitude.doubleValue()) {
			selectedLongitude = savedLongitude;
		}

		locationView = rootLayout.findViewById(locationViewResId);
		locationView.initialize(mainView.getController().getMainActivity());
		locationView.setOnClickSelectLocationRunnable(new Runnable() {

			@Override
			public void run() {
				// The keyboard is hidden before the map page opens; the chosen position arrives in
				// positionSelected and goes through setLocation.
				ViewUtils.hideKeyboard((Context) mainView.getController().getMainActivity(), rootLayout);
				page.openPage(new SelectMapLocationSubPage(mainView) {

					@Override
					protected void positionSelected(String address, double latitude, double longitude) {
						setLocation(address, latitude, longitude);
					}
				});
			}
		});

		locationView.setOnClickUnSelectLocationRunnable(new Runnable() {

			@Override
			public void run() {
				setLocation(null, null, null);
			}
		});

		// Has to run after locationView is assigned above, since setLocation draws into it.
		setLocation(selectedAddress, selectedLatitude, selectedLongitude);
	}

	public String getLocationName() {
		return selectedAddress;
	}

	public void setLocation(String address, Double latitude, Double longitude) {
		selectedAddress = address;
		selectedLatitude = latitude;
		selectedLongitude = longitude;

		locationView.showLocation(pageContext, address, latitude, longitude);
	}

	public void setSelectionEnabled(boolean enabled) {
		locationView.setSelectionButtonEnabled(enabled);
	}

	public Double getLatitude() {
		return selectedLatitude;
	}

	public Double getLongitude() {
		return selectedLongitude;
	}

	/**
	 * Only the view is cleared; the stored address and coordinates keep their values.
	 */
	public void clearLocation() {
		locationView.clear();

	}
}

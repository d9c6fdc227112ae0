package com.jalladex.androidutils.view.spinners;

import android.content.Context;
import android.view.View;

import com.jalladex.androidutils.view.uidatainfo.UIMultiIntegerChoiceFromSpinnerInfo;
import com.jalladex.utils.analytics.client.api.model.AnalyticsAction;

/**
 * An integer choice spinner (labels and values from two resource arrays) inside a labelled row:
 * a tap anywhere on the row opens the spinner.
 */
public class LabeledValueSpinner extends UIMultiIntegerChoiceFromSpinnerInfo {

	public LabeledValueSpinner(Context context, View rootView, int containerId, int spinnerId, int stringsResourceId, int valuesResourceId, AnalyticsAction action) {
		super(context, rootView, spinnerId, stringsResourceId, valuesResourceId, action);
		// The container is optional. Without it, only the spinner itself opens the list.
		View container = rootView.findViewById(containerId);
		if (container != null) {
			container.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A disabled spinner also ignores taps on its row.
					if (getSpinner().isEnabled()) {
						getSpinner().performClick();
					}
				}
			});
		}
	}
}

/*
 * A spinner choice whose values come from an integer-array resource, boxed into Integer[] in
 * resource order, so position i in the string array maps to the i-th integer.
 */
package com.jalladex.androidutils.view.uidatainfo;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;

import com.jalladex.utils.analytics.client.api.model.AnalyticsAction;

public class UIMultiIntegerChoiceFromSpinnerInfo extends UIMultiChoiceFromSpinnerInfo<Integer> {

    public UIMultiIntegerChoiceFromSpinnerInfo(Context context, View rootView, int spinnerId,
                                               int stringsResourceId, int valuesResourceId, AnalyticsAction _action) {
        super(context, rootView, spinnerId, stringsResourceId, valuesResourceId, _action);
    }

    @Override
    protected Integer[] createValuesArray(Resources resources, int valuesResourceId) {
        // A resource with no entries yields an empty array.
        int[] resourceIntValues = resources.getIntArray(valuesResourceId);
        Integer[] values = new Integer[resourceIntValues.length];
        for (int i = 0; i < resourceIntValues.length; i++) {
            values[i] = resourceIntValues[i];
        }
        return values;
    }
}

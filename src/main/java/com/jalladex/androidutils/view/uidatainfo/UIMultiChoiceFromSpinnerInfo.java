/*
 * Binds a Spinner to two parallel arrays: display strings, and the values those positions stand
 * for. A selection change from the user calls selectedValueChanged and reports the new position to
 * analytics. A selection made through selectIndexForValue is meant to raise neither.
 * getSelectedValue maps the spinner position straight to the values array, so both arrays must
 * share length and order.
 */
package com.jalladex.androidutils.view.uidatainfo;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;

import app.imaging.ViewUtils;
import com.jalladex.androidutils.app.controller.analytics.tracking.EventTracker;
import com.jalladex.utils.analytics.client.api.model.AnalyticsAction;

public abstract class UIMultiChoiceFromSpinnerInfo<T> {

    private final Spinner spinner;

    private final T[] values;
    private final String[] strings;

    /**
     * Starts at 0, matching the spinner's first position, so an initial selection event for
     * position 0 returns early.
     */
    private int lastSelectedIndex = 0;
    /**
     * Set by selectIndexForValue and cleared at the end of selectIndex.
     */
    private boolean ignoreItemSelectionEvents = false;

    /**
     * To be called at init if you know the internal values at build time
     */
    UIMultiChoiceFromSpinnerInfo(Context context, View rootView, int spinnerId, int stringsResourceId, int valuesResourceId,
                                 final AnalyticsAction _action) {
        // Package-private: this constructor is only for subclasses that can build values through
        // createValuesArray.
        spinner = (Spinner) rootView.findViewById(spinnerId);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                if (ignoreItemSelectionEvents) {
                    return;
                }
                // Ignores reselecting the current position, including the echo of a selection made
                // in code.
                if (pos == lastSelectedIndex)
                    return;
                lastSelectedIndex = pos;
                selectedValueChanged();
                EventTracker.reportViewWithCode(spinner, _action, pos);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        strings = context.getResources().getStringArray(stringsResourceId);
        // The values must line up one-to-one with the strings loaded above.
        values = createValuesArray(context.getResources(), valuesResourceId);

        spinner.setAdapter(ViewUtils.createSpinnerAdapter(context, strings));
    }

    /**
     * To be called at init if you already have the internal values of the spinner
     */
    public UIMultiChoiceFromSpinnerInfo(Context context, View rootView, int spinnerId, String[] strings, T[] values,
                                        final AnalyticsAction _action) {
        spinner = (Spinner) rootView.findViewById(spinnerId);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                if (ignoreItemSelectionEvents) {
                    return;
                }
                if (pos == lastSelectedIndex)
                    return;
                lastSelectedIndex = pos;
                selectedValueChanged();
                EventTracker.reportViewWithCode(spinner, _action, pos);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        this.strings = strings;
        this.values = values;

        spinner.setAdapter(ViewUtils.createSpinnerAdapter(context,
                this.strings));
    }

    protected abstract T[] createValuesArray(Resources resources, int valuesResourceId);  //must create an array matching the specified valuesResourceId

    public T getSelectedValue() {
        // Uses the spinner position directly as the index into values.
        return values[spinner.getSelectedItemPosition()];
    }

    public Spinner getSpinner() {
        return spinner;
    }

    protected void selectedValueChanged() {
    }

    public void selectIndex(int index) {
        if (index != -1 && index < spinner.getCount()) {
            spinner.setSelection(index);
            // Stores the index so that, when the listener later sees this position, it returns
            // early without reporting.
            lastSelectedIndex = index;
        }
        // Cleared even when the index was rejected, so a failed lookup does not leave events
        // suppressed.
        ignoreItemSelectionEvents = false;
    }

    public void selectIndexForValue(T value) {
        ignoreItemSelectionEvents = true;
        int index = -1;
        // Finds the first equal entry with equals; example: values {5, 10, 15} and value 10 give
        // index 1, while a value that is not found gives -1 and the selection is kept.
        for (int i = 0; i < values.length; i++) {
            if (value.equals(values[i])) {
                index = i;
                break;
            }
        }
        selectIndex(index);
    }

    public void setEnabled(boolean enabled) {
        spinner.setEnabled(enabled);
    }
}

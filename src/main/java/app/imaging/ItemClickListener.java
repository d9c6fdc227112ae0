/*
 * Handles a tap on a multi-choice dialog row: it resolves the page context, runs the row's action
 * if one is set, then reports the row's analytics callback with its color value.
 */
package app.imaging;

import android.view.View;

import app.imaging.ViewUtils.MultiChoiceAdapter;
import app.imaging.ViewUtils.MultiChoiceItem;

import com.jalladex.androidutils.app.controller.analytics.tracking.EventTracker;
import com.jalladex.utils.analytics.client.api.model.AnalyticsPageContext;

class ItemClickListener implements View.OnClickListener {
    final MultiChoiceAdapter adapter;
    final MultiChoiceItem item;

    ItemClickListener(MultiChoiceAdapter adapter, MultiChoiceItem item) {
        this.adapter = adapter;
        this.item = item;
    }

    @Override
    public void onClick(View v) {
        final AnalyticsPageContext context = EventTracker.resolveForContext(adapter.builder.activity);

        // Only rows with an action mark the shared clicked flag and close the dialog; rows without
        // one report the tap but leave the dialog open.
        if (item.action != null) {
            item.action.run();
            adapter.clicked[0] = true;
            adapter.dialog.dismiss();
        }

        EventTracker.reportWithSourceAndCode(adapter.builder.activity, context, item.callback, item.colorValue);
    }
}

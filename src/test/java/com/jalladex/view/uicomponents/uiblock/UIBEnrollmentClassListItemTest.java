/*
 * Checks that a row view reused for another enrollment class is rebound fully: its radio button
 * tag moves to the new class, its checked state is cleared and its visibility follows the new
 * params, so a page looking rows up by tag never sees the old class or a stale check.
 */
package com.jalladex.view.uicomponents.uiblock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import android.view.View;
import android.widget.RadioButton;

import androidx.appcompat.app.AppCompatActivity;

import com.dub.app.ou.R;
import com.jalladex.middlewareapi.resource.EnrollmentClass;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Enrollment pages find a row's class through its radio button tag to check and uncheck rows.
 */
@RunWith(RobolectricTestRunner.class)
public class UIBEnrollmentClassListItemTest {

    @Test
    public void recycledRowCarriesItsNewClassAndStartsUnchecked() throws Exception {
        final AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        final EnrollmentClass first = new EnrollmentClass(new JSONObject("{\"classNo\":\"1001\",\"subject\":\"MATH\",\"classSection\":\"001\"}"));
        final EnrollmentClass second = new EnrollmentClass(new JSONObject("{\"classNo\":\"1002\",\"subject\":\"MATH\",\"classSection\":\"002\"}"));

        // A null view makes getAsViewHolder inflate a new row.
        final AbstractUIB row = UIBlocksContainer.getAsViewHolder(activity,
                new UIBEnrollmentClassListItem.Params(activity).setEnrollment(first).setRadioButtonVisible(true), null);
        final RadioButton radio = row.getInflatedView().findViewById(R.id.enrollment_list_item_radio_button);
        assertSame(first, radio.getTag(R.id.enrollment_list_item_radio_button));
        assertEquals(View.VISIBLE, radio.getVisibility());
        // Checked by hand so that the rebind below has to clear it.
        radio.setChecked(true);

        // The same inflated view is passed back, so radio still points at its button; these params
        // leave the radio hidden.
        UIBlocksContainer.getAsViewHolder(activity, new UIBEnrollmentClassListItem.Params(activity).setEnrollment(second), row.getInflatedView());
        assertSame(second, radio.getTag(R.id.enrollment_list_item_radio_button));
        assertFalse(radio.isChecked());
        assertEquals(View.GONE, radio.getVisibility());
    }
}

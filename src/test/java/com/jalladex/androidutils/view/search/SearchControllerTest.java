/*
 * Builds a SearchController on a text field and holds every search request open, so the test
 * controls when results arrive; it checks that a result for outdated text is not shown and that
 * the current text is searched when it arrives.
 */
package com.jalladex.androidutils.view.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.jalladex.utils.ResultCallback;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SearchControllerTest {

    @Test
    public void textTypedDuringARequestIsSearchedOnceTheStaleResultArrives() {
        final AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        final LinearLayout root = new LinearLayout(activity);
        final EditText field = new EditText(activity);
        // The controller is given the field by id, so the field needs one and must sit inside
        // root.
        field.setId(android.view.View.generateViewId());
        root.addView(field);

        final List<String> searched = new ArrayList<>();
        final List<ResultCallback<List<String>>> pending = new ArrayList<>();
        final List<List<String>> shown = new ArrayList<>();
        // The controller is not kept; it works through the field's text changes. performSearch
        // records each text and keeps its callback so results can be answered later and in any
        // order.
        new SearchController<String>(activity, root, 2, field.getId(), -1, -1) {
            @Override
            protected void performSearch(String searchText, ResultCallback<List<String>> resultCallback) {
                searched.add(searchText);
                pending.add(resultCallback);
            }

            @Override
            protected void onSearchResults(List<String> resultList) {
                shown.add(resultList);
            }
        };

        field.setText("ab");
        field.setText("abc");
        // Answering the "ab" request while the field holds "abc" shows nothing; "abc" is searched
        // instead, adding the callback at pending index 1.
        pending.get(0).result(Collections.singletonList("stale"));

        assertEquals(Arrays.asList("ab", "abc"), searched);
        assertTrue(shown.isEmpty());

        // The answer for the current text is shown, exactly once.
        pending.get(1).result(Collections.singletonList("fresh"));
        assertEquals(Collections.singletonList(Collections.singletonList("fresh")), shown);
    }
}

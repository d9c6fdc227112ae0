/*
 * Builds dialogs through ViewUtils on a live activity, clicks one control in each and checks,
 * through the names recorded by the runnables, that just that control's action ran and that the
 * dialog closed.
 */
package app.imaging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.dub.app.ou.R;
import com.jalladex.controller.service.analytics.AnalyticsEvent2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ViewUtilsDialogTest {

    private AppCompatActivity activity;
    /**
     * Names of the runnables that ran, in order; assertions compare the whole list, so an extra or
     * missing run fails.
     */
    private final List<String> ran = new ArrayList<>();

    @Before
    public void setUp() {
        // setup drives the activity through create, start and resume so dialogs have a window to
        // attach to.
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    }

    /**
     * Returns a runnable that appends the given name to ran when run.
     */
    private Runnable record(final String name) {
        return new Runnable() {
            @Override
            public void run() {
                ran.add(name);
            }
        };
    }

    @Test
    public void multiChoiceClickRunsTheClickedItemOnlyAndDismisses() {
        final ViewUtils.MultiChoiceBuilder builder = new ViewUtils.MultiChoiceBuilder(activity, ViewUtils.MultiChoiceStyle.MULTI_CHOICE_DIALOG_STYLE_CENTERED);
        builder.addItem(AnalyticsEvent2.UNDEFINED).setText(android.R.string.copy).setAction(record("copy"));
        builder.addItem(AnalyticsEvent2.UNDEFINED).setText(android.R.string.cut).setAction(record("cut"));
        ViewUtils.showMultiChoice(builder);
        // Idling the main looper runs any posted work, so the dialog exists before getLatestDialog
        // reads it.
        shadowOf(Looper.getMainLooper()).idle();

        final AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        final ListView list = dialog.findViewById(R.id.dialog_multi_choice_listview);
        // Building the view for position 1 gives the "cut" row; clicking it fires that item's
        // action.
        list.getAdapter().getView(1, null, list).performClick();

        assertEquals(Collections.singletonList("cut"), ran);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void yesButtonRunsYesRunnableOnly() {
        final ViewUtils.DialogBuilder builder = new ViewUtils.DialogBuilder(activity);
        builder.setMessage("Delete?");
        builder.setYesText(android.R.string.ok);
        builder.setNoText(android.R.string.cancel);
        builder.setYesRunnable(record("yes"));
        builder.setNoRunnable(record("no"));
        ViewUtils.showDialogAsync(builder);
        shadowOf(Looper.getMainLooper()).idle();

        final AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.dialog_content_yes_button).performClick();
        // Idling again lets any work posted by the click finish before the assertions.
        shadowOf(Looper.getMainLooper()).idle();

        // Only "yes" is listed, so the no runnable never ran.
        assertEquals(Collections.singletonList("yes"), ran);
        assertFalse(dialog.isShowing());
    }
}

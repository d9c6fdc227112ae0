/*
 * Exercises UIBlocksContainer in two ways: blocks added to a live container, where separators and
 * bottom docking decide the child order, and getAsViewHolder, which either rebinds the block
 * attached to a passed view or makes a new one when the block kind differs.
 */
package com.jalladex.view.uicomponents.uiblock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.dub.app.ou.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UIBlocksContainerTest {

    private AppCompatActivity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    }

    @Test
    public void dockedBlockStaysLastAndSeparatorFollowsItsBlock() {
        final UIBlocksContainer container = new UIBlocksContainer(activity);
        // Added first but docked at the bottom, so the blocks added later are placed before it.
        final UIBButton docked = container.addUIBlockItem(activity, UIBButton.class, new UIBlocksContainer.UIBAddParams().setBottomDocked(true));
        final UIBDescription first = container.addUIBlockItem(activity, UIBDescription.class, new UIBlocksContainer.UIBAddParams().setSeparatorAfter(true));
        final UIBWebLink second = container.addUIBlockItem(activity, UIBWebLink.class);

        // Three blocks plus the one separator after the first.
        assertEquals(4, container.getChildCount());
        assertSame(first.getInflatedView(), container.getChildAt(0));
        // The separator is told apart from the blocks by its null tag.
        assertTrue(container.getChildAt(1).getTag() == null); // the separator line
        assertSame(second.getInflatedView(), container.getChildAt(2));
        assertSame(docked.getInflatedView(), container.getChildAt(3));
    }

    @Test
    public void listRowIsReusedOnlyForTheSameBlockKind() {
        final AbstractUIB row = UIBlocksContainer.getAsViewHolder(activity, new UIBImageRowItem.Params(activity).setTitle("Ada"), null);
        assertTrue(row instanceof UIBImageRowItem);

        // Same kind with its own view passed back: the same block object is returned and rebound,
        // so the title reads Bob.
        final AbstractUIB reused = UIBlocksContainer.getAsViewHolder(activity, new UIBImageRowItem.Params(activity).setTitle("Bob"), row.getInflatedView());
        assertSame(row, reused);
        assertEquals("Bob", ((TextView) reused.getInflatedView().findViewById(R.id.component_ui_block_base_row_item_title)).getText().toString());

        // A different kind does not reuse the block of the passed view and returns a new one.
        final AbstractUIB other = UIBlocksContainer.getAsViewHolder(activity, new UIBListSectionTitle.Params(activity).setTitleText("Events"), row.getInflatedView());
        assertNotSame(row, other);
        assertTrue(other instanceof UIBListSectionTitle);
    }
}

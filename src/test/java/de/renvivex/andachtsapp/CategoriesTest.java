/*
 * Robolectric tests of the category grid and the item list it opens. Before each test the main
 * activity starts fresh and switches to drawer entry 2, the grid, so every test begins there with
 * the title "Kategorien". The first test walks grid → category list → home button → grid and
 * checks the title, the up button and the tile image on each step. The second test opens the
 * Advent list and toggles its filter buttons one by one. After each click it compares the item ids
 * on screen, read through StartTest.shownIds.
 */
package de.renvivex.andachtsapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import de.renvivex.andachtsapp.activities.ActivityMain;
import de.renvivex.andachtsapp.fragments.FragmentCategories;
import de.renvivex.andachtsapp.fragments.FragmentItemList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * The category grid, a category's list with its up button, and the list's filters.
 */
@RunWith(RobolectricTestRunner.class)
public class CategoriesTest {

    /**
     * Reassigned in setUp, so each test drives its own activity and no screen state carries over
     * from another test.
     */
    private ActivityMain mMain;

    @Before
    public void setUp() throws Exception {
        mMain = AppRunner.startFresh().get();
        AppRunner.drawer(mMain, 2);
    }

    /**
     * Reads the text of one tile title inside a grid row. Each row holds a left and a right tile
     * with their own title ids, and the id must name a TextView or the cast fails.
     */
    private String title(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void theGridShowsCategoriesWithItemsAndOpensTheirLists() throws Exception {
        ViewGroup grid = mMain.findViewById(R.id.categories_container);
        // Four categories in two rows of two give Advent, Alltag, Gebet and Musik in reading
        // order.
        assertEquals(2, grid.getChildCount());
        assertEquals("Advent", title(grid.getChildAt(0), R.id.categories_item_left_title));
        assertEquals("Alltag", title(grid.getChildAt(0), R.id.categories_item_right_title));
        assertEquals("Gebet", title(grid.getChildAt(1), R.id.categories_item_left_title));
        assertEquals("Musik", title(grid.getChildAt(1), R.id.categories_item_right_title));

        // Row 1's left tile is Gebet, so the list that opens must carry that title, an up button
        // and Gebet's items 101, 108 and 109.
        grid.getChildAt(1).findViewById(R.id.categories_item_left).performClick();
        AppRunner.idle(500);
        assertEquals(FragmentItemList.class, AppRunner.content(mMain).getClass());
        assertEquals("Gebet", mMain.getSupportActionBar().getTitle().toString());
        assertTrue(mMain.isShowingUpButton());
        assertEquals(List.of(101, 108, 109), StartTest.shownIds(mMain));

        // the default picture drawn on the first visit comes back when the memory cache has let it go
        AppRunner.setStatic(com.squareup.picasso.Picasso.class, "singleton", null);
        // Pressing the home menu item while the up button shows leads back to the grid, which
        // drops the up button and restores the drawer title.
        shadowOf(mMain).clickMenuItem(android.R.id.home);
        AppRunner.idle(500);
        assertEquals(FragmentCategories.class, AppRunner.content(mMain).getClass());
        assertEquals("Kategorien", mMain.getSupportActionBar().getTitle().toString());
        assertFalse(mMain.isShowingUpButton());
        ImageView image = mMain.findViewById(R.id.categories_item_left_image);
        // Passes only once the first tile's ImageView holds a drawable again after the Picasso
        // singleton was cleared above.
        AppRunner.idleUntil(() -> image.getDrawable() != null);
    }

    /**
     * Clicks one filter toggle and returns the ids shown afterwards. The filters are toggles, so
     * clicking the same one twice restores the earlier list, as the two video clicks below show.
     */
    private List<Integer> filter(int id) {
        mMain.findViewById(id).performClick();
        return StartTest.shownIds(mMain);
    }

    @Test
    public void filtersHideAndShowRows() {
        ((ViewGroup) mMain.findViewById(R.id.categories_container)).getChildAt(0)
                .findViewById(R.id.categories_item_left).performClick();
        AppRunner.idle(500);
        assertEquals(View.VISIBLE, mMain.findViewById(R.id.filter_layout).getVisibility());
        // Advent shows 101, 103, 105 and 106. Turning video off hides only 103, and turning it on
        // again brings it back.
        assertEquals(List.of(101, 103, 105, 106), StartTest.shownIds(mMain));
        assertEquals(List.of(101, 105, 106), filter(R.id.filter_video));
        assertEquals(List.of(101, 103, 105, 106), filter(R.id.filter_video));
        // an audio item with text stays while the text filter is on
        assertEquals(List.of(101, 103, 105, 106), filter(R.id.filter_audio));
        // With audio already off, turning text off leaves only the video row 103. Turning audio
        // back on adds 106, and turning purchase off drops 106 again.
        assertEquals(List.of(103), filter(R.id.filter_text));
        assertEquals(List.of(103, 106), filter(R.id.filter_audio));
        assertEquals(List.of(103), filter(R.id.filter_purchase));
    }
}

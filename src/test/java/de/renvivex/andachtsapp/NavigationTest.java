/*
 * Tests the main activity's drawer, the back button, the screen restored after a restart, and the
 * search bar. Each test starts the activity fresh. The drawer is driven by index through
 * AppRunner.drawer, and each index is checked against its fragment class and action bar title. A
 * process reset followed by a new start shows which screen, and which category list, the activity
 * brings back. The home icon is told apart by the resource entry name its drawable was created
 * from.
 */
package de.renvivex.andachtsapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;
import androidx.slidingpanelayout.widget.SlidingPaneLayout;

import de.renvivex.andachtsapp.activities.ActivityMain;
import de.renvivex.andachtsapp.fragments.FragmentCategories;
import de.renvivex.andachtsapp.fragments.FragmentImprint;
import de.renvivex.andachtsapp.fragments.FragmentItemList;
import de.renvivex.andachtsapp.fragments.FragmentPurchasePacks;
import de.renvivex.andachtsapp.fragments.FragmentSettings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

/**
 * The drawer, its screens and the search bar.
 */
@RunWith(RobolectricTestRunner.class)
public class NavigationTest {

    private ActivityMain mMain;

    @Before
    public void setUp() throws Exception {
        mMain = AppRunner.startFresh().get();
    }

    private String title() {
        return mMain.getSupportActionBar().getTitle().toString();
    }

    /**
     * The name of the action bar's home button picture.
     */
    private String navigationIcon() {
        // The toolbar's navigation drawable is mapped back to its resource entry name, so
        // "ic_drawer" and "ic_ab_back_material" can be compared as strings.
        Toolbar bar = mMain.findViewById(R.id.action_bar);
        return mMain.getResources().getResourceEntryName(shadowOf(bar.getNavigationIcon()).getCreatedFromResId());
    }

    @Test
    public void backOpensTheDrawerThenAsksBeforeLeaving() {
        SlidingPaneLayout drawer = mMain.findViewById(R.id.drawer_layout);
        assertFalse(drawer.isOpen());
        // The first back press opens the drawer instead of leaving. computeScroll moves the
        // sliding pane on so isOpen shows the finished slide.
        mMain.onBackPressed();
        AppRunner.idle(1000);
        drawer.computeScroll();
        assertTrue(drawer.isOpen());
        // With the drawer open, back shows the exit dialog, and its positive button finishes the
        // activity.
        mMain.onBackPressed();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(mMain.getString(R.string.exit_dialog_message), shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppRunner.idle(100);
        assertTrue(mMain.isFinishing());
    }

    @Test
    public void eachDrawerEntryOpensItsScreenAndTheLastComesBack() throws Exception {
        // Each entry gives the drawer index, the fragment class and the title. The list ends with
        // the imprint at index 6, so the restart that follows must bring back the imprint.
        Object[][] entries = {{2, FragmentCategories.class, "Kategorien"}, {4, FragmentItemList.class, "Favoriten"},
                {5, FragmentPurchasePacks.class, "Andachtspakete"}, {7, FragmentSettings.class, "Einstellungen"},
                {1, FragmentItemList.class, "Andachten"}, {6, FragmentImprint.class, "Kontakt / Impressum"}};
        for (Object[] entry : entries) {
            AppRunner.drawer(mMain, (Integer) entry[0]);
            assertEquals(entry[1], AppRunner.content(mMain).getClass());
            assertEquals(entry[2], title());
        }
        AppRunner.resetProcess();
        mMain = AppRunner.start(null).get();
        assertEquals(FragmentImprint.class, AppRunner.content(mMain).getClass());

        // Opening a category from the grid swaps the drawer icon for the back arrow. Back returns
        // to the grid with the drawer icon again.
        AppRunner.drawer(mMain, 2);
        assertEquals("ic_drawer", navigationIcon());
        mMain.findViewById(R.id.categories_item_left).performClick();
        AppRunner.idle(500);
        assertEquals("ic_ab_back_material", navigationIcon());
        mMain.onBackPressed();
        AppRunner.idle(500);
        assertEquals(FragmentCategories.class, AppRunner.content(mMain).getClass());
        assertEquals("ic_drawer", navigationIcon());
        // After Advent is opened and the process restarts, the Advent list comes back with its
        // title and items 101, 103, 105 and 106.
        mMain.findViewById(R.id.categories_item_left).performClick();
        AppRunner.idle(500);
        AppRunner.resetProcess();
        mMain = AppRunner.start(null).get();
        assertEquals("Advent", title());
        assertEquals(List.of(101, 103, 105, 106), StartTest.shownIds(mMain));
    }

    /**
     * Sets the query and fires the search editor action, as the keyboard's search key would. It
     * then returns the ids shown.
     */
    private List<Integer> search(String term) {
        EditText query = mMain.findViewById(R.id.search_query);
        query.setText(term);
        query.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        AppRunner.idle(500);
        return StartTest.shownIds(mMain);
    }

    @Test
    public void searchListsItemsHoldingTheTerm() {
        // Drawer entry 0 is search. It shows the search bar and puts the focus in the query field.
        AppRunner.drawer(mMain, 0);
        assertEquals(View.VISIBLE, mMain.findViewById(R.id.search_layout).getVisibility());
        assertTrue(mMain.findViewById(R.id.search_query).hasFocus());
        // Matching ignores case: "LICHT" finds 101 and "senn" finds 105 and 106. The two-letter
        // term "Li" lists nothing, although 101's title contains it.
        assertEquals(List.of(101), search("LICHT"));
        assertEquals(List.of(105, 106), search("senn"));
        assertEquals(List.of(109), search("Hirte"));
        assertEquals(List.of(), search("Li"));
    }
}

/*
 * Tests the purchase packs screen at drawer entry 5 and the basket icon on paid items. A pack
 * button does nothing until IabHelper.recordPurchase marks the pack as bought. After that, paid
 * rows show their media icon, and the pack button opens a list of the pack's items. Each test
 * starts the main activity fresh.
 */
package de.renvivex.andachtsapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import de.renvivex.andachtsapp.activities.ActivityMain;
import de.renvivex.andachtsapp.data.NavigationItem;
import de.renvivex.andachtsapp.managers.DataManager;
import de.renvivex.andachtsapp.fragments.FragmentItemList;
import de.renvivex.andachtsapp.fragments.FragmentPurchasePacks;
import de.renvivex.andachtsapp.util.IabHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * The purchase packs and the baskets of paid items, against the billing stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {

    private ActivityMain mMain;

    @Before
    public void setUp() throws Exception {
        mMain = AppRunner.startFresh().get();
    }

    /**
     * Searches only the rows the ListView has laid out as children, matching the title text. It
     * fails with an AssertionError naming the pack if none matches.
     */
    private View packRow(String title) {
        ListView list = mMain.findViewById(R.id.list_purchase_packs);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (((TextView) row.findViewById(R.id.purchase_item_title)).getText().toString().equals(title)) {
                return row;
            }
        }
        throw new AssertionError("no pack " + title);
    }

    /**
     * Returns the resource id that the row button's drawable was created from, so icons can be
     * compared with R.drawable ids.
     */
    private int buttonIcon(int itemID) {
        ImageView button = AppRunner.row(mMain, itemID).findViewById(R.id.button);
        return shadowOf(button.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void packsAnswerUnpaidUntilAPurchaseIsRecorded() {
        AppRunner.drawer(mMain, 5);
        ListView list = mMain.findViewById(R.id.list_purchase_packs);
        assertEquals(2, list.getAdapter().getCount());
        View advent = packRow("Vier Wochen Advent");
        packRow("Psalmen für jeden Tag");
        assertEquals("Vier Andachten für die Adventszeit.", ((TextView) advent.findViewById(R.id.purchase_item_text)).getText().toString());

        // For an unbought pack, the button leaves the packs screen in place and starts no
        // activity.
        advent.findViewById(R.id.purchase_item_button).performClick();
        AppRunner.idle(500);
        assertEquals(FragmentPurchasePacks.class, AppRunner.content(mMain).getClass());
        assertNull(shadowOf(mMain).getNextStartedActivity());

        // The Advent list is opened again after the purchase so its rows are drawn anew. Item 105
        // loses its basket, and 106 shows the audio icon.
        mMain.onNavigationDrawerItemSelected(new NavigationItem(NavigationItem.Type.CATEGORY, -1, "Advent", 1));
        AppRunner.idle(500);
        assertEquals(R.drawable.ico_basket, buttonIcon(105));
        IabHelper.recordPurchase("pack_advent");
        mMain.onNavigationDrawerItemSelected(new NavigationItem(NavigationItem.Type.CATEGORY, -1, "Advent", 1));
        AppRunner.idle(500);
        assertNotEquals(R.drawable.ico_basket, buttonIcon(105));
        assertEquals(R.drawable.ico_audio, buttonIcon(106));

        // Item 108 has no in-app product id, which fits its absence from the pack list of 105 and
        // 106 below.
        assertNull(DataManager.getInstance().getItemByID(108).getIapIDdroid());
        AppRunner.drawer(mMain, 5);
        // Once bought, the pack's button opens a list of the pack's items, 105 and 106.
        packRow("Vier Wochen Advent").findViewById(R.id.purchase_item_button).performClick();
        AppRunner.idle(500);
        assertEquals(FragmentItemList.class, AppRunner.content(mMain).getClass());
        assertEquals(List.of(105, 106), StartTest.shownIds(mMain));
    }
}

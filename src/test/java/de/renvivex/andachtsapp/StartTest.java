package de.renvivex.andachtsapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import de.renvivex.andachtsapp.activities.ActivityMain;
import de.renvivex.andachtsapp.data.Item;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void setUp() throws Exception {
        AppRunner.resetProcess();
        AppRunner.backend();
    }

    @Test
    public void startShowsTodaysItemsOfTheDefaultDiocese() throws Exception {
        ActivityMain main = AppRunner.start(null).get();
        assertEquals("Andachten", main.getSupportActionBar().getTitle().toString());
        ListView list = main.findViewById(R.id.list);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals(101, ((Item) list.getAdapter().getItem(0)).getItemID() == 101 ? 101 : ((Item) list.getAdapter().getItem(1)).getItemID());
    }
}

/*
 * Tests DataManager's item ordering and its JSON export and import round trips for items,
 * categories, confessions and dioceses. Gson parses literal JSON into the data classes. Every
 * round trip is checked by comparing the Gson serialisation of what went in with what was read
 * back. setUp resets the process and binds the DataManager singleton to the Robolectric
 * application before each test.
 */
package de.renvivex.andachtsapp;

import static org.junit.Assert.assertEquals;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import de.renvivex.andachtsapp.data.Category;
import de.renvivex.andachtsapp.data.Confession;
import de.renvivex.andachtsapp.data.Diocese;
import de.renvivex.andachtsapp.data.Item;
import de.renvivex.andachtsapp.managers.DataManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DataModelTest {

    /**
     * One Gson instance builds the inputs and serialises both sides of each comparison. Comparing
     * toJson strings checks every serialised field without relying on equals in the data classes.
     */
    private final Gson mGson = new Gson();
    private DataManager mManager;

    @Before
    public void setUp() throws Exception {
        AppRunner.resetProcess();
        mManager = DataManager.getInstance();
        mManager.setContext(RuntimeEnvironment.getApplication());
    }

    /**
     * The anonymous TypeToken subclasses at the call sites keep the list's element type, which
     * erasure would otherwise lose.
     */
    private <T> List<T> parse(String json, TypeToken<List<T>> type) {
        return mGson.fromJson(json, type.getType());
    }

    @Test
    public void setItemsKeepsPastItemsNewestFirst() {
        // Item 2 lies far in the future and is dropped. The rest come back newest first: item 3
        // (its +02:00 offset puts it at 10:00 UTC in 2021), then item 1 (2020), then item 4
        // (2019).
        List<Item> items = parse("[{itemID:1,date:'2020-03-01T00:00:00Z'},{itemID:2,date:'2999-01-01T00:00:00Z'},"
                + "{itemID:3,date:'2021-05-01T12:00:00+02:00'},{itemID:4,date:'2019-01-01T00:00:00Z'}]", new TypeToken<List<Item>>() {});
        mManager.setItems(items);
        List<Integer> ids = new ArrayList<>();
        for (Item i : mManager.getItems()) {
            ids.add(i.getItemID());
        }
        assertEquals(List.of(3, 1, 4), ids);
    }

    @Test
    public void exportedListsReadBackEqual() {
        // The item fills nearly every field, including a non-ASCII title and a catID array, so a
        // field that export or import loses or mangles shows up in the string comparison.
        List<Item> items = parse("[{itemID:7,title:'Ä',subtitle:'s',contentType:'audio',text:'t',keywords:'k',author:'a',"
                + "catID:[1,2],date:'2020-03-01T06:30:00Z',iapIDdroid:'pack',downloadURL:'http://x/a.mp3',"
                + "contentURL:'http://x/a.mp3',confessionID:1,entityID:3}]", new TypeToken<List<Item>>() {});
        mManager.exportItemsJSON(items, "items.json");
        assertEquals(mGson.toJson(items), mGson.toJson(mManager.importItemsJSON("items.json")));

        // Advent is given second but read back first, so getCategories does not keep the input
        // order.
        mManager.setCategories(parse("[{catID:2,title:'Gebet',imageURL:''},{catID:1,title:'Advent'}]", new TypeToken<List<Category>>() {}));
        assertEquals("Advent", mManager.getCategories().get(0).getTitle());
        mManager.exportCategoriesJSON("categories.json");
        // The comparison uses the manager's stored list rather than the parsed input, because
        // setCategories changed the order.
        assertEquals(mGson.toJson(mManager.getCategories()), mGson.toJson(mManager.importCategoriesJSON("categories.json")));

        mManager.setConfessions(parse("[{confessionID:1,title:'Evangelisch'}]", new TypeToken<List<Confession>>() {}));
        mManager.exportConfessionsJSON("confessions.json");
        assertEquals(mGson.toJson(mManager.getConfessions()), mGson.toJson(mManager.importConfessionsJSON("confessions.json")));

        // The impressum fields use underscored JSON names, which the round trip must write and
        // read under the same names.
        mManager.setDioceses(parse("[{entityID:3,confessionID:2,title:'Bistum',impressum:'i',impressum_mail:'m',impressum_phone:'p'}]",
                new TypeToken<List<Diocese>>() {}));
        mManager.exportDiocesesJSON("dioceses.json");
        assertEquals(mGson.toJson(mManager.getDioceses()), mGson.toJson(mManager.importDiocesesJSON("dioceses.json")));
    }
}

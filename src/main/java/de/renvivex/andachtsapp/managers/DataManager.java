/*
 * Holds the app's in-memory content in a lazily created singleton: items, categories, confessions,
 * dioceses, favorites and the chosen diocese. loadData fetches confessions, dioceses and
 * categories through Retrofit, polls until the first two arrive, then fetches items for the chosen
 * diocese. Each successful response is also written as JSON to a private file, and importFiles and
 * the import methods read these files back on a later run. setItems derives the recent dates and
 * the purchase packs from the item list. setContext must come before any loading, import or
 * export, and items must be set before the query methods run.
 */
package de.renvivex.andachtsapp.managers;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.util.Log;

import com.google.gson.Gson;

import de.renvivex.andachtsapp.R;
import de.renvivex.andachtsapp.data.Categories;
import de.renvivex.andachtsapp.data.CategoriesResult;
import de.renvivex.andachtsapp.data.Category;
import de.renvivex.andachtsapp.data.Confession;
import de.renvivex.andachtsapp.data.Confessions;
import de.renvivex.andachtsapp.data.ConfessionsResult;
import de.renvivex.andachtsapp.data.Diocese;
import de.renvivex.andachtsapp.data.Dioceses;
import de.renvivex.andachtsapp.data.DiocesesResult;
import de.renvivex.andachtsapp.data.Item;
import de.renvivex.andachtsapp.data.Items;
import de.renvivex.andachtsapp.data.ItemsResult;
import de.renvivex.andachtsapp.webservice.WebService;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import retrofit.Callback;
import retrofit.ErrorHandler;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Stores all items, categories and favorites
 *
 */
public class DataManager {
    public static final String TAG = DataManager.class.getSimpleName();

    /**
     * Created on the first getInstance call and never replaced; getInstance(true) only clears its
     * items.
     */
    private static DataManager instance = null;

    private Context mContext;
    /**
     * Stays null until setItems runs; the query methods iterate it directly, so calling them
     * earlier throws a NullPointerException.
     */
    private List<Item> items = null;
    private List<Item> favorites = new ArrayList<Item>();
    private List<Category> categories = null;
    /**
     * The up to seven latest distinct item dates, in ascending order, rebuilt by prepareDates on
     * every setItems.
     */
    private List<Date> dates = new ArrayList<Date>();
    /**
     * Maps each non-empty in-app purchase sku to the items that carry it; preparePurchasePacks
     * rebuilds it.
     */
    private HashMap<String, ArrayList<Item>> mPurchasePacks = new HashMap<String, ArrayList<Item>>();
    private List<Confession> confessions = null;
    private List<Diocese> dioceses = null;
    /**
     * Filled lazily by getChosenDiocese; items are requested for its entity and confession ids.
     */
    private Diocese mChosenDiocese;
    /**
     * One shared calendar that splits item dates into year, month and day; each date query
     * overwrites its time.
     */
    private Calendar mCalendar = Calendar.getInstance();
    private Gson mGson = new Gson();

    /**
     * Clearing items makes isReady false until items are loaded or imported again, while
     * categories, dioceses, confessions and favorites stay as they were.
     */
    public static DataManager getInstance(Boolean force) {
        if (force && instance != null) {
            instance.items = null;
            return DataManager.getInstance();
        } else {
            return DataManager.getInstance();
        }
    }

    public static DataManager getInstance() {
        if (instance == null) {
            instance = new DataManager();
        }
        return instance;
    }

    /**
     * Collects the items whose category id list contains catID, in the order of items; an item
     * that lists the same id twice is added twice.
     */
    public List<Item> getItemsByCategory(int catID) {
        ArrayList<Item> result = new ArrayList<Item>();
        for (Item i : items) {
            for (int id : i.getCatID()) {
                if (id == catID) {
                    result.add(i);
                }
            }
        }
        return result;
    }

    /**
     * m is compared with Calendar.MONTH, which counts from zero, so an item in March matches only
     * m=2. The time of day is ignored.
     */
    public List<Item> getItemsByDate(int y, int m, int d) {
        ArrayList<Item> result = new ArrayList<Item>();

        for (Item i : items) {
            mCalendar.setTime(i.getDate());

            if (mCalendar.get(Calendar.YEAR) == y
                    && mCalendar.get(Calendar.MONTH) == m
                    && mCalendar.get(Calendar.DAY_OF_MONTH) == d) {
                result.add(i);
            }
        }

        return result;
    }

    /**
     * Uses the same day test as getItemsByDate, but returns at the first match instead of building
     * a list.
     */
    public boolean hasItemsForDate(int y, int m, int d) {
        for (Item i : items) {
            mCalendar.setTime(i.getDate());

            if (mCalendar.get(Calendar.YEAR) == y
                    && mCalendar.get(Calendar.MONTH) == m
                    && mCalendar.get(Calendar.DAY_OF_MONTH) == d) {
                return true;
            }
        }
        return false;
    }

    /**
     * Gives the same result as getItemsByDate.
     */
    public List<Item> getItemsForDate(int y, int m, int d) {
        ArrayList<Item> result = new ArrayList<Item>();

        for (Item i : items) {
            mCalendar.setTime(i.getDate());

            if (mCalendar.get(Calendar.YEAR) == y
                    && mCalendar.get(Calendar.MONTH) == m
                    && mCalendar.get(Calendar.DAY_OF_MONTH) == d) {
                result.add(i);
            }
        }
        return result;
    }

    /**
     * Terms of two characters or fewer give an empty list, so "ab" finds nothing and "abc" starts
     * matching. Matching is a case-insensitive substring search over title, subtitle, keywords,
     * text and author.
     */
    public List<Item> getItemsBySearchTerm(String term) {
        List<Item> result = new ArrayList<Item>();

        if (term.length() <= 2) {
            return result;
        }

        term = term.toLowerCase();

        for (Item i : items) {
            if (i.getTitle().toLowerCase().contains(term)
                    || i.getSubtitle().toLowerCase().contains(term)
                    || i.getKeywords().toLowerCase().contains(term)
                    || i.getText().toLowerCase().contains(term)
                    || i.getAuthor().toLowerCase().contains(term)) {
                result.add(i);
            }
        }
        return result;
    }

    /**
     * Exact, case-sensitive comparison with each item's sku; sku itself must not be null, because
     * equals is called on it.
     */
    public List<Item> getItemsBySku(String sku) {
        List<Item> result = new ArrayList<Item>();

        for (Item i : items) {
            if (sku.equals(i.getIapIDdroid())) {
                result.add(i);
            }
        }

        return result;
    }

    /**
     * Linear search that returns null when no category has the id.
     */
    public Category getCategoryById(int id) {
        for (Category c : categories) {
            if (c.getCatID() == id) {
                return c;
            }
        }
        return null;
    }

    /**
     * Linear search that returns null when no item has the id.
     */
    public Item getItemByID(int id) {
        for (Item i : items) {
            if (i.getItemID() == id) {
                return i;
            }
        }
        return null;
    }

    /**
     * True only after all four lists are set, whether by the network callbacks or by importFiles.
     */
    public boolean isReady() {
        return items != null && categories != null && dioceses != null && confessions != null;
    }

    /**
     * Sorting, dropping items dated after now, then reversing leaves the list in descending
     * natural order of Item with no future entries. The list passed in is changed in place and
     * kept as the items field. The dates and packs are rebuilt last, because both read the new
     * items field.
     */
    public void setItems(List<Item> items) {
        Collections.sort(items);

        // entferne items, die in der zukunft liegen
        Iterator<Item> it = items.iterator();
        while (it.hasNext()) {
            // A new Date is created for each item, so the cutoff is the moment of each check.
            if (it.next().getDate().getTime() > new Date().getTime()) {
                it.remove();
            }
        }
        Collections.reverse(items);
        this.items = items;

        prepareDates();
        preparePurchasePacks();
    }

    public List<Item> getItems() {
        return this.items;
    }

    /**
     * Example: items on ten distinct dates give a sorted list of ten, and subList keeps the last
     * seven, which are the latest. Two Dates collapse into one only when they are equal to the
     * millisecond.
     */
    private void prepareDates() {
        // Entfernen aller Dopplungen von Daten aus der List
        HashSet<Date> set = new HashSet<Date>();
        for (Item i : items) {
            set.add(i.getDate());
        }
        dates = new ArrayList<Date>(set);
        Collections.sort(dates);

        if (dates.size() > 7) {
            dates = dates.subList(dates.size() - 7, dates.size());
        }
    }

    private void preparePurchasePacks() {
        // Clearing first keeps items from an earlier setItems out of the map; null and empty skus
        // are skipped.
        mPurchasePacks.clear();

        for (Item i : items) {
            String sku = i.getIapIDdroid();
            if (sku != null && !sku.equals("")) {
                if (mPurchasePacks.containsKey(sku)) {
                    mPurchasePacks.get(sku).add(i);
                } else {
                    ArrayList<Item> packs = new ArrayList<Item>();
                    packs.add(i);
                    mPurchasePacks.put(sku, packs);
                }
            }
        }
    }

    /**
     * Sorts the given list in place by Category's natural order and keeps it.
     */
    public void setCategories(List<Category> categories) {
        Collections.sort(categories);
        this.categories = categories;
    }

    /**
     * Calls getItemsByCategory once per category, so the cost grows with the number of categories
     * times the number of items.
     */
    public List<Category> getCategoriesWithItems() {
        List<Category> temp = new ArrayList<Category>();

        for (Category c : categories) {
            List<Item> items = getItemsByCategory(c.getCatID());
            if (items.size() > 0) {
                temp.add(c);
            }
        }
        return temp;
    }

    public List<Category> getCategories() {
        return this.categories;
    }

    /**
     * Keeps favorites in descending natural order, the same order setItems leaves items in.
     */
    public void setFavorites(List<Item> favorites) {
        Collections.sort(favorites);
        Collections.reverse(favorites);
        this.favorites = favorites;
    }

    public List<Item> getFavorites() {
        return this.favorites;
    }

    /**
     * Returns an empty list when no diocese is chosen. It reads mChosenDiocese directly, so it
     * never triggers the lazy lookup in getChosenDiocese. It keeps only favorites whose confession
     * and entity ids both equal the chosen diocese's.
     */
    public List<Item> getFilteredFavorites() {
        List<Item> filteredFavorites = new ArrayList<Item>();
        if (mChosenDiocese != null) {
            for (Item i : this.favorites) {
                if (i.getConfessionID() == mChosenDiocese.getConfessionID()
                        && i.getEntityID() == mChosenDiocese.getEntityID()) {
                    filteredFavorites.add(i);
                }
            }
        }
        return filteredFavorites;
    }

    /**
     * Builds a new outer list on each call, but the inner lists are the map's own, and their order
     * follows the HashMap.
     */
    public ArrayList<ArrayList<Item>> getPurchasePacks() {
        return new ArrayList<ArrayList<Item>>(mPurchasePacks.values());
    }

    /**
     * Matches by item id, so a different Item object with the same id also counts as favorited.
     */
    public boolean isItemFavorited(Item item) {
        for (Item i : favorites) {
            if (i.getItemID() == item.getItemID()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Appends the item without checking for an existing id and without restoring the sort order.
     */
    public void addFavorite(Item item) {
        favorites.add(item);
    }

    /**
     * Removes the first favorite with the same id and deletes its stored download. The break is
     * required, because continuing a for-each after remove would throw
     * ConcurrentModificationException.
     */
    public void removeFavorite(Item item) {
        for (Item i: favorites) {
            if (i.getItemID() == item.getItemID()) {
                favorites.remove(i);
                QueuedDownloadManager.getInstance().deleteFile(i);
                break;
            }
        }
    }

    /**
     * Must be set before any method that reads files, resources or connectivity.
     */
    public void setContext(Context context) {
        this.mContext = context;

    }

    /**
     * Reads the private file as UTF-8, joins its lines without line breaks and parses the result
     * with Gson. Returns null when the file can't be read or the JSON does not parse; this is the
     * only import that also catches parse errors.
     */
    public List<Item> importItemsJSON(String file) {
        ItemsResult result = null;
        try {
            BufferedReader stream = new BufferedReader(new InputStreamReader(
                    mContext.openFileInput(file), "UTF8"));
            String line, json = "";
            while ((line = stream.readLine()) != null) {
                json += line;
            }
            stream.close();
            try {
                result = mGson.fromJson(json, ItemsResult.class);
            } catch (Exception ex) {
                result = null;
            }
        } catch (IOException ex) {
            Log.e(TAG, "error while importing " + file + "!");
        }
        if (result != null) {
            return result.getResult().getItems();
        }
        return null;
    }

    /**
     * Reads the file the same way as importItemsJSON, but a Gson parse exception is not caught and
     * reaches the caller, while an IOException gives null.
     */
    public List<Category> importCategoriesJSON(String file) {
        CategoriesResult result = null;
        try {
            BufferedReader stream = new BufferedReader(new InputStreamReader(
                    mContext.openFileInput(file), "UTF8"));
            String line, json = "";
            while ((line = stream.readLine()) != null) {
                json += line;
            }
            stream.close();
            result = mGson.fromJson(json, CategoriesResult.class);
        } catch (IOException ex) {
            Log.e(TAG, "error while importing " + file + "!");
        }
        if (result != null) {
            return result.getResult().getItems();
        }
        return null;
    }

    /**
     * Same pattern as importCategoriesJSON, for the confessions file.
     */
    public List<Confession> importConfessionsJSON(String file) {
        ConfessionsResult result = null;
        try {
            BufferedReader stream = new BufferedReader(new InputStreamReader(
                    mContext.openFileInput(file), "UTF8"));
            String line, json = "";
            while ((line = stream.readLine()) != null) {
                json += line;
            }
            stream.close();
            result = mGson.fromJson(json, ConfessionsResult.class);
        } catch (IOException ex) {
            Log.e(TAG, "error while importing " + file + "!");
        }
        if (result != null) {
            return result.getResult().getItems();
        }
        return null;
    }

    /**
     * Same pattern as importCategoriesJSON, for the dioceses file.
     */
    public List<Diocese> importDiocesesJSON(String file) {
        DiocesesResult result = null;
        try {
            BufferedReader stream = new BufferedReader(new InputStreamReader(
                    mContext.openFileInput(file), "UTF8"));
            String line, json = "";
            while ((line = stream.readLine()) != null) {
                json += line;
            }
            stream.close();
            result = mGson.fromJson(json, DiocesesResult.class);
        } catch (IOException ex) {
            Log.e(TAG, "error while importing " + file + "!");
        }
        if (result != null) {
            return result.getResult().getItems();
        }
        return null;
    }

    /**
     * Reads the single saved Diocese; returns null when the file can't be read.
     */
    public Diocese importChosenDioceseJSON(String file) {
        Diocese result = null;
        try {
            BufferedReader stream = new BufferedReader(new InputStreamReader(
                    mContext.openFileInput(file), "UTF8"));
            String line, json = "";
            while ((line = stream.readLine()) != null) {
                json += line;
            }
            stream.close();
            result = mGson.fromJson(json, Diocese.class);
        } catch (IOException ex) {
            Log.e(TAG, "error while importing " + file + "!");
        }
        if (result != null) {
            return result;
        }
        return null;
    }

    /**
     * Does nothing when there is no context. MODE_PRIVATE replaces any earlier file of the same
     * name. IO errors are logged and not thrown.
     */
    public void exportJSON(String filename, Object object) {
        if (mContext == null)
            return;
        String file = mGson.toJson(object);
        FileOutputStream fos;
        try {
            fos = mContext.openFileOutput(filename, Context.MODE_PRIVATE);
            // getBytes uses the default charset, which on Android is UTF-8, matching the UTF8
            // reader in the imports. The stream is closed even when the write fails.
            try {
                fos.write(file.getBytes());
            } finally {
                fos.close();
            }
        } catch (IOException e) {
            Log.e(TAG, "error while exporting " + filename + "!", e);
        }
    }

    /**
     * Wraps items in the same ItemsResult shape the web service returns, so importItemsJSON can
     * read the file back. Both counts are the list size, and the page is 1.
     */
    public void exportItemsJSON(List<Item> items, String filename) {
        Items i = new Items();
        i.setItems(items);
        i.setItemCount(items.size());
        i.setItemCountFull(items.size());
        i.setPage(1);
        ItemsResult is = new ItemsResult();
        is.setResult(i);

        exportJSON(filename, is);
    }

    /**
     * Reads categories.size(), so categories must be set; the confession and diocese exports below
     * have the same requirement for their lists.
     */
    public void exportCategoriesJSON(String filename) {
        Categories c = new Categories();
        c.setItems(categories);
        c.setItemCount(categories.size());
        CategoriesResult cs = new CategoriesResult();
        cs.setResult(c);
        exportJSON(filename, cs);
    }

    public void exportConfessionsJSON(String filename) {
        Confessions c = new Confessions();
        c.setItems(confessions);
        c.setItemCount(confessions.size());
        ConfessionsResult cs = new ConfessionsResult();
        cs.setResult(c);
        exportJSON(filename, cs);
    }

    public void exportDiocesesJSON(String filename) {
        Dioceses c = new Dioceses();
        c.setItems(dioceses);
        c.setItemCount(dioceses.size());
        DiocesesResult cs = new DiocesesResult();
        cs.setResult(c);
        exportJSON(filename, cs);
    }

    /**
     * True when there is no active network, or when it is neither connected nor connecting.
     */
    public boolean isDeviceOffline() {
        ConnectivityManager cm = (ConnectivityManager) mContext
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnectedOrConnecting()) {
            return false;
        }
        return true;
    }

    public List<Diocese> getDioceses() {
        return dioceses;
    }

    public void setDioceses(List<Diocese> d) {
        dioceses = d;
    }

    public List<Confession> getConfessions() {
        return confessions;
    }

    public void setConfessions(List<Confession> c) {
        confessions = c;
    }

    /**
     * Starts three independent requests whose callbacks run later. It then checks every 500 ms,
     * after a first wait of one second, until dioceses and confessions are both set; only then can
     * getChosenDiocese run, because its fallback loops over dioceses. With no chosen diocese the
     * handler gets handleError(null); otherwise items and stored favorites are loaded. The
     * endpoint can be overridden with the andachtsapp.api system property.
     */
    public void loadData(final ErrorHandler handler) {

        RestAdapter restAdapter = new RestAdapter.Builder().setEndpoint(System.getProperty("andachtsapp.api", "http://app.devotional.example"))
                .setErrorHandler(handler).build();
        final WebService service = restAdapter.create(WebService.class);

        loadConfessions(service);
        loadDioceses(service);
        loadCategories(service);

        // items need the chosen diocese, so wait until dioceses and confessions are loaded
        final Handler itemsHandler = new Handler();
        itemsHandler.postDelayed(new Runnable() {
            private void again() {
                // Inside the anonymous class, this is the Runnable itself, so the same check is
                // posted again.
                itemsHandler.postDelayed(this, 500);
            }

            @Override
            public void run() {
                if (dioceses == null || confessions == null) {
                    again();
                } else {
                    if (getChosenDiocese() == null) {
                        // Passes null as the error to signal that no diocese could be chosen.
                        handler.handleError(null);
                    } else {
                        loadItems(service);
                        loadFavorites();
                    }
                }
            }
        }, 1000);
    }

    /**
     * Fetches items for the chosen diocese. On success they replace the current items, are saved
     * to the items file, and the optional callback runs. Favorites are reloaded from their file
     * right away, without waiting for the request.
     */
    public void updateItems(final ErrorHandler handler, final ItemUpdateCallback callback) {
        RestAdapter restAdapter = new RestAdapter.Builder().setEndpoint(System.getProperty("andachtsapp.api", "http://app.devotional.example"))
                .setErrorHandler(handler).build();
        WebService service = restAdapter.create(WebService.class);
        service.getItems(getChosenDiocese().getEntityID(), getChosenDiocese().getConfessionID(),
                new Callback<ItemsResult>() {
                    @Override
                    public void success(ItemsResult result, Response response) {
                        setItems(result.getResult().getItems());
                        exportItemsJSON(result.getResult().getItems(),
                                mContext.getString(R.string.file_items));
                        if (callback != null) {
                            callback.onItemsUpdated();
                        }
                        Log.d(getClass().getSimpleName(), "updated: " + items.size());
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        handler.handleError(error);
                    }
                });
        // aktualisiere auch favoriten
        loadFavorites();
    }

    private void loadFavorites() {
        List<Item> favorites = importItemsJSON(mContext.getString(R.string.file_favorites));
        if (favorites != null) {
            setFavorites(favorites);
        }
    }

    /**
     * The ids are captured before the request, so the callback logs the ids that were asked for. A
     * response that carries an error gives an empty item list, which still lets isReady pass its
     * items check. A failure is only logged and leaves items as they were.
     */
    private void loadItems(WebService service) {
        final int dioceseID = mChosenDiocese.getEntityID();
        final int confessionID = mChosenDiocese.getConfessionID();
        service.getItems(dioceseID, confessionID,
                new Callback<ItemsResult>() {
                    @Override
                    public void success(ItemsResult result, Response response) {
                        if (result != null && result.getError() != null) {
                            setItems(new ArrayList<Item>());
                        } else if (result != null) {
                            setItems(result.getResult().getItems());
                            exportItemsJSON(result.getResult().getItems(),
                                    mContext.getString(R.string.file_items));
                        }
                        Log.d(TAG, "Retrofit: items loaded." +
                                (items == null ? "" : items.size()));
                        Log.d(TAG, " dioceseid: " + dioceseID + "confessionid: " + confessionID);
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        Log.e(TAG, "Retrofit error: " + error);
                    }
                });
    }

    /**
     * Sets and saves categories on success. A failure is only logged, and isReady stays false
     * while categories is null.
     */
    private void loadCategories(WebService service) {
        service.getCategories(new Callback<CategoriesResult>() {
            @Override
            public void success(CategoriesResult result, Response response) {
                if (result != null) {
                    setCategories(result.getResult().getItems());
                    exportCategoriesJSON(mContext.getString(R.string.file_categories));
                }
                Log.d(TAG, "Retrofit: categories loaded.");
                Log.d(TAG, categories == null ? "" : String.valueOf(categories.size()));
            }
            @Override
            public void failure(RetrofitError error) {
                Log.e(TAG, "Retrofit error: " + error);
            }
        });
    }

    /**
     * A failed request leaves dioceses null, and the poll in loadData keeps waiting for it.
     */
    private void loadDioceses(WebService service) {
        service.getDioceses(new Callback<DiocesesResult>() {
            @Override
            public void success(DiocesesResult result, Response response) {
                if (result != null) {
                    dioceses = result.getResult().getItems();
                    exportDiocesesJSON(mContext.getString(R.string.file_dioceses));
                }
                Log.d(TAG, "Retrofit: dioceses loaded.");
                Log.d(TAG, dioceses == null ? "" : String.valueOf(dioceses.size()));
            }
            @Override
            public void failure(RetrofitError error) {
                Log.e(TAG, "Retrofit error: " + error);
            }
        });
    }

    /**
     * A failed request leaves confessions null, and the poll in loadData keeps waiting for it.
     */
    private void loadConfessions(WebService service) {
        service.getConfessions(new Callback<ConfessionsResult>() {
            @Override
            public void success(ConfessionsResult result, Response response) {
                if (result != null) {
                    confessions = result.getResult().getItems();
                    exportConfessionsJSON(mContext.getString(R.string.file_confessions));
                }
                Log.d(TAG, "Retrofit: confessions loaded.");
                Log.d(TAG, confessions == null ? "" : String.valueOf(confessions.size()));
            }
            @Override
            public void failure(RetrofitError error) {
                Log.e(TAG, "Retrofit error: " + error);
            }
        });
    }

    /**
     * Called by updateItems after the new items are set and saved.
     */
    public interface ItemUpdateCallback {
        public void onItemsUpdated();
    }

    /**
     * Only sets the field; nothing is written to the chosen-diocese file here.
     */
    public void setChosenDiocese(Diocese chosenDiocese) {
        this.mChosenDiocese = chosenDiocese;
    }

    /**
     * Resolves the diocese lazily, first from the saved file. Otherwise it matches each title
     * against the default resource string as a regular expression over the whole title. The loop
     * has no break, so the last matching diocese wins, and with no match the result stays null.
     * This fallback needs dioceses to be loaded.
     */
    public Diocese getChosenDiocese() {
        if (mChosenDiocese == null) {
            if (mContext.getFileStreamPath(mContext.getString(R.string.file_chosen_diocese))
                    .exists()) {
                mChosenDiocese = importChosenDioceseJSON(
                        mContext.getString(R.string.file_chosen_diocese));
            } else {
                for (Diocese d : dioceses) {
                    if (d.getTitle().matches(mContext.getString(R.string.diocese_default))) {
                        mChosenDiocese = d;
                    }
                }
            }
        }
        return mChosenDiocese;
    }

    /**
     * True only when every name in the filenames_json array exists in the app's private files; an
     * empty array gives true.
     */
    public boolean checkFiles() {
        for (String filename : mContext.getResources()
                .getStringArray(R.array.filenames_json)) {
            if (!mContext.getFileStreamPath(filename).exists()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Takes all data from the files of an earlier run; checkFiles says whether they are there.
     */
    public void importFiles() {
        // setItems and setCategories sort their argument, so both files must import to a non-null
        // list. Favorites and the chosen diocese are not read here.
        setItems(importItemsJSON(mContext.getString(R.string.file_items)));
        setCategories(importCategoriesJSON(mContext.getString(R.string.file_categories)));
        setConfessions(importConfessionsJSON(mContext.getString(R.string.file_confessions)));
        setDioceses(importDiocesesJSON(mContext.getString(R.string.file_dioceses)));
    }
}

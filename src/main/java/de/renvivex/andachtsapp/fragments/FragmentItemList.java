/*
 * Builds the item list screen for one source, chosen by the fragment arguments: a day picked in
 * the calendar, favorites, items by SKU, a category, or a search term. onCreateView picks the
 * source and passes the list to setAdapter, which stores it in mItems and applies the media-type
 * filter for real categories before handing the result to ItemAdapter. When DataManager is not
 * ready, reloadItems hides the list and fetches data, and it shows the list again on the main
 * thread after a successful update or a fallback to local files. The calendar view calls back
 * through onJumpToPage to swap in another day, and onResume and onPause reload or save calendar
 * state for the ALL list.
 */
package de.renvivex.andachtsapp.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.squareup.picasso.Picasso;

import de.renvivex.andachtsapp.R;
import de.renvivex.andachtsapp.activities.ActivityMain;
import de.renvivex.andachtsapp.adapters.ItemAdapter;
import de.renvivex.andachtsapp.data.Category;
import de.renvivex.andachtsapp.data.Filter;
import de.renvivex.andachtsapp.data.Item;
import de.renvivex.andachtsapp.helpers.TrackingHelper;
import de.renvivex.andachtsapp.managers.DataManager;
import de.renvivex.andachtsapp.util.BaseLifeCycleCallbacks;
import de.renvivex.andachtsapp.views.CalendarView;
import de.renvivex.andachtsapp.views.SearchView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import retrofit.ErrorHandler;
import retrofit.RetrofitError;

/**
 * In dieser Klasse wird unter anderem die Filterung und Liste der angezeigten Items realisiert.
 */
public class FragmentItemList extends Fragment implements OnJumpToPage, ItemAdapter.IItemChanged {

    /**
     * Category ids of zero or below select special lists, and positive ids are real categories.
     * Only positive ids get the type filter in setAdapter and the default branch in onCreateView.
     */
    public static final int ALL = 0;
    public static final int FAVORITES = -1;
    public static final int PURCHASES = -2;

    /**
     * Bundle keys that onCreateView, onViewCreated and onResume read back from getArguments().
     */
    private static final String ARG_CATEGORY = "category";
    private static final String ARG_SEARCH = "search";
    private static final String ARG_EXTRA = "extra";
    private static final String ARG_TIME = "time";

    private ListView mListView;
    /**
     * The unfiltered list last passed to setAdapter. Filter toggles, containsItem, getItemPosition
     * and setBackground all read this list, not what the adapter shows.
     */
    private List<Item> mItems;
    private CalendarView mCalendarView;
    private SearchView mSearchView;
    private Context mContext;
    private ImageView mBackground;
    private int mCatID;
    /**
     * Created in onCreate, so it exists before any filter click or setAdapter call.
     */
    private Filter mFilter;
    private ProgressBar mProgress;

    public static FragmentItemList newInstance(int categoryID) {
        FragmentItemList fragment = new FragmentItemList();
        Bundle args = new Bundle();
        args.putInt(ARG_CATEGORY, categoryID);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Search instance. An empty query opens the search field focused with the keyboard (see
     * onViewCreated) and skips the search tracking event.
     */
    public static FragmentItemList newInstance(String query) {
        FragmentItemList fragment = new FragmentItemList();
        Bundle args = new Bundle();
        args.putString(ARG_SEARCH, query);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Instanz für IAP's
     */
    public static FragmentItemList newInstance(int categoryID, String sku) {
        // The SKU is stored under ARG_EXTRA and is only read for the PURCHASES id, where it
        // selects the items by that SKU.
        FragmentItemList fragment = new FragmentItemList();
        Bundle args = new Bundle();
        args.putInt(ARG_CATEGORY, categoryID);
        args.putString(ARG_EXTRA, sku);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Opens a list at a calendar time: the ALL list shows that day's items, and the calendar
     * starts there.
     */
    public static FragmentItemList newInstance(int categoryID, long time) {
        FragmentItemList fragment = new FragmentItemList();
        Bundle args = new Bundle();
        args.putInt(ARG_CATEGORY, categoryID);
        args.putLong(ARG_TIME, time);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Kept for DataManager, preferences and the casts below, which require the host to be an
        // ActivityMain and an AppCompatActivity.
        this.mContext = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mFilter = new Filter();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_item, container, false);

        mListView = (ListView) view.findViewById(R.id.list);
        mCalendarView = (CalendarView) view.findViewById(R.id.calendar_view);

        mProgress = (ProgressBar) view.findViewById(R.id.fragment_list_progress);
        List<Item> items = new ArrayList<>();
        // Without a stored time the list and calendar start at now.
        Date time = new Date(getArguments().getLong(ARG_TIME, new Date().getTime()));

        // This must run after the three views above are found, because reloadItems changes their
        // visibility. The list built below may be empty until the reload finishes.
        if (!DataManager.getInstance().isReady()) {
            reloadItems();
        }

        if (getArguments().containsKey(ARG_CATEGORY)) {
            mCatID = getArguments().getInt(ARG_CATEGORY);

            switch (mCatID) {
                case PURCHASES:
                    items = DataManager.getInstance().getItemsBySku(getArguments().getString(ARG_EXTRA));
                    break;
                case FAVORITES:
                    items = DataManager.getInstance().getFilteredFavorites();
                    break;
                case ALL:
                    // The day comes from ARG_TIME or from now, and only this list shows the
                    // calendar.
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(time);
                    items = DataManager.getInstance().getItemsByDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
                    mCalendarView.setVisibility(View.VISIBLE);
                    break;
                default:
                    // On the first category visit a coachmark is shown once. The flag is then
                    // written to the preferences file named after the package, so later visits
                    // skip it. Category lists also track the visit by category title, show the up
                    // button and reveal the filter buttons.
                    SharedPreferences prefsTracking = mContext.getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
                    if (prefsTracking.getBoolean("firstrunCategory", true)) {
                        FragmentCoachmark coachmark = FragmentCoachmark.newInstance(FragmentCoachmark.CATEGORY);
                        coachmark.show(((AppCompatActivity) mContext).getSupportFragmentManager(), FragmentCoachmark.TAG);
                        mContext.getSharedPreferences(mContext.getPackageName(), Context.MODE_PRIVATE).edit().putBoolean("firstrunCategory", false).apply();
                    }
                    TrackingHelper.trackEvent(TrackingHelper.CATEGORY.Kategorie, "angesehen", DataManager.getInstance().getCategoryById(mCatID).getTitle(), null);
                    ((ActivityMain) mContext).showUpButton();
                    items = DataManager.getInstance().getItemsByCategory(mCatID);
                    view.findViewById(R.id.filter_layout).setVisibility(View.VISIBLE);
                    break;
            }
        }

        // Checked after the category switch, so a search term replaces any list picked above. Only
        // a non-empty query is tracked, together with its hit count.
        if (getArguments().containsKey(ARG_SEARCH)) {
            items = DataManager.getInstance().getItemsBySearchTerm(getArguments().getString(ARG_SEARCH));
            if (getArguments().getString(ARG_SEARCH).length() > 0) {
                TrackingHelper.trackEvent(TrackingHelper.CATEGORY.Suchfunktion, "genutzt", null, items.size());
            }
        }

        mSearchView = (SearchView) view.findViewById(R.id.search_layout);
        if (getArguments().containsKey(ARG_SEARCH)) {
            mSearchView.setVisibility(View.VISIBLE);
            EditText query = (EditText) view.findViewById(R.id.search_query);
            query.setText(getArguments().getString(ARG_SEARCH));
        }

        // setAdapter stores items in mItems, which the task posted by setBackground reads.
        setAdapter(items);
        // setBackground only posts its work, so mBackground, which is found just below, is set
        // before that work runs.
        setBackground();

        mBackground = (ImageView) view.findViewById(R.id.background);

        // Passing this lets the calendar report picked days through onJumpToPage.
        mCalendarView.init(time, this);
        // Each button toggles one Filter.Type and rebuilds the list from mItems.
        setFilterListener(view.findViewById(R.id.filter_audio), Filter.Type.AUDIO);
        setFilterListener(view.findViewById(R.id.filter_text), Filter.Type.TEXT);
        setFilterListener(view.findViewById(R.id.filter_video), Filter.Type.VIDEO);
        setFilterListener(view.findViewById(R.id.filter_purchase), Filter.Type.PURCHASE);

        return view;
    }

    /**
     * Hides the list and calendar behind the progress bar and asks DataManager for an update with
     * two callbacks. Both callbacks change views through runOnUiThread, so those steps run on the
     * main thread whichever thread calls back. Both also clear the reload-calendar flag that
     * onResume checks.
     */
    private void reloadItems() {
        final DataManager manager = DataManager.getInstance();
        mProgress.setVisibility(View.VISIBLE);
        mCalendarView.setVisibility(View.GONE);
        mListView.setVisibility(View.GONE);

        DataManager.getInstance().setContext(mContext);
        DataManager.getInstance().updateItems(
                new ErrorHandler() {
                    @Override
                    public Throwable handleError(RetrofitError cause) {
                        // A detached fragment touches no views, and the cause is still handed
                        // back.
                        if (!isAdded()) {
                            return cause;
                        }
                        // On an error, items are imported from local files when checkFiles finds
                        // them. Without files, the views stay as they are, with the progress bar
                        // up.
                        if (manager.checkFiles()) {
                            manager.importFiles();

                            ((Activity) mContext).runOnUiThread(
                                    new Runnable() {
                                        @Override
                                        public void run() {
                                            mProgress.setVisibility(View.GONE);
                                            mCalendarView.prepareCalendar();
                                            mCalendarView.setVisibility(View.VISIBLE);
                                            mListView.setVisibility(View.VISIBLE);
                                        }
                                    }
                            );
                            BaseLifeCycleCallbacks.getInstance().setReloadCalendar(false);

                            Log.d(getClass().getSimpleName(), "Data successfully loaded from files");
                        }

                        return cause;
                    }
                }, new DataManager.ItemUpdateCallback() {
                    @Override
                    public void onItemsUpdated() {
                        ((Activity) mContext).runOnUiThread(
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        mProgress.setVisibility(View.GONE);
                                        mCalendarView.setVisibility(View.VISIBLE);
                                        mListView.setVisibility(View.VISIBLE);
                                        mCalendarView.prepareCalendar();
                                    }
                                }
                        );
                        // Clearing the flag keeps the next onResume from fetching again.
                        BaseLifeCycleCallbacks.getInstance().setReloadCalendar(false);
                        ((ActivityMain) mContext).checkAudioPlayer(false);
                    }
                }
        );
    }

    /**
     * The button's alpha doubles as its state. At full opacity a click clears the type and dims
     * the button to 0.5; at any other alpha a click sets the type and restores 1.0. Rebuilding
     * from the unfiltered mItems means that turning a type back on brings its items back.
     */
    private void setFilterListener(View view, final Filter.Type type) {
        view.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (v.getAlpha() == 1.0f) {
                            mFilter.set(type, false);
                            v.setAlpha(0.5f);
                        } else {
                            mFilter.set(type, true);
                            v.setAlpha(1.0f);
                        }
                        setAdapter(mItems);
                    }
                }
        );
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Only an empty search opens with the field focused and the keyboard up. onCreateView has
        // already found mSearchView by this point.
        if (getArguments().containsKey(ARG_SEARCH) && getArguments().getString(ARG_SEARCH).length() == 0) {
            mSearchView.focusAndKeyboard(true);
        }
    }

    /**
     * Posted to the list so it runs after the current main-thread pass, when mBackground is
     * already found. The image comes from the first category of the first item.
     */
    private void setBackground() {
        mListView.post(
                new Runnable() {
                    @Override
                    public void run() {
                        Category category = null;
                        String imageUrl = null;
                        if (mItems.size() > 0 && mItems.get(0) != null && mItems.get(0).getCatID().length > 0) {
                            category = DataManager.getInstance().getCategoryById(mItems.get(0).getCatID()[0]);
                            if (category != null) {
                                imageUrl = category.getImageURL();
                            }
                        }

                        // The task may run after the fragment is detached, and getActivity and
                        // getResources need it attached.
                        if (!isAdded()) {
                            return;
                        }
                        // A web URL is loaded through Picasso, scaled to the screen size and
                        // center-cropped.
                        if (imageUrl != null && !imageUrl.equals("") && imageUrl.matches(Patterns.WEB_URL.pattern())) {
                            Picasso.with(getActivity())
                                    .load(imageUrl)
                                    .resize(getResources().getDisplayMetrics().widthPixels, getResources().getDisplayMetrics().heightPixels)
                                    .centerCrop()
                                    .into(mBackground);
                        }
                        // Any other string is tried as a resource id, and a string that is not a
                        // number is skipped by the catch.
                        if (imageUrl != null && !imageUrl.matches(Patterns.WEB_URL.pattern())) {
                            try {
                                Picasso.with(getActivity())
                                        .load(Integer.valueOf(imageUrl).intValue())
                                        .resize(getResources().getDisplayMetrics().widthPixels, getResources().getDisplayMetrics().heightPixels)
                                        .centerCrop()
                                        .into(mBackground);
                            } catch (NumberFormatException ignored) {
                            }
                        }
                    }
                }
        );
    }

    @Override
    public void onJumpToPage(long timestamp) {
        // Called by the calendar with a day's timestamp. The list and background are swapped for
        // that day's items.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timestamp);
        setAdapter(DataManager.getInstance().getItemsByDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)));

        setBackground();
    }

    private void setAdapter(List<Item> items) {
        mItems = items;
        List<Item> filteredItems = null;
        // Filtering applies only to real categories (positive ids) while mFilter reports an active
        // filter. Otherwise the adapter gets mItems unchanged.
        if (mCatID > 0 && mFilter.isAnyFilterActive()) {
            filteredItems = new ArrayList<>();

            for (Item item : mItems) {
                // An item fails this test when the filter for its content type is off, or when it
                // is a purchase item (non-empty iapIDdroid) and PURCHASE is off. Such an item is
                // still kept if it has text and TEXT is set. Example: an audio item with text,
                // with AUDIO off and TEXT on, fails the test but is kept.
                if ((item.getContentType().equals("audio") && !mFilter.isSet(Filter.Type.AUDIO)) || (item.getContentType().equals("text") && !mFilter.isSet(Filter.Type.TEXT)) || (item.getContentType().equals("video") && !mFilter.isSet(Filter.Type.VIDEO)) || item.getIapIDdroid() != null && !item.getIapIDdroid().equals("") && !mFilter.isSet(Filter.Type.PURCHASE)) {
                    if (item.getText().length() > 0 && mFilter.isSet(Filter.Type.TEXT)) {
                        filteredItems.add(item);
                    }
                    continue;
                }
                filteredItems.add(item);
            }
        }
        // Favorites use ItemAdapter's favorites mode. The audio player check is posted, so it runs
        // after the new adapter is in place.
        mListView.setAdapter(new ItemAdapter(getActivity(), filteredItems == null ? mItems : filteredItems, this).setFavoritesAdapter(mCatID == FAVORITES));
        mListView.post(
                new Runnable() {
                    @Override
                    public void run() {
                        ((ActivityMain) mContext).checkAudioPlayer(false);
                    }
                }
        );
    }

    /**
     * Searches the unfiltered mItems by item id and returns false when no list is held.
     */
    public boolean containsItem(int ID) {
        if (mItems != null) {
            for (Item item : mItems) {
                if (item.getItemID() == ID) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns the index in the unfiltered mItems, or -1 when the id is absent or no list is held.
     */
    public int getItemPosition(int ID) {
        if (mItems != null) {
            for (int i = 0; i < mItems.size(); i++) {
                if (mItems.get(i).getItemID() == ID) {
                    return i;
                }
            }
        }
        return -1;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The ALL list refetches when the lifecycle callbacks have flagged the calendar for
        // reload. reloadItems' callbacks clear that flag.
        if (mCatID == ALL && BaseLifeCycleCallbacks.getInstance().getReloadCalendar()) {
            reloadItems();
        }
        // When no list is held, it is rebuilt from mCatID. For the ALL list this uses today, not
        // ARG_TIME.
        if (mItems == null) {
            switch (mCatID) {
                case PURCHASES:
                    mItems = DataManager.getInstance().getItemsBySku(getArguments().getString(ARG_EXTRA));
                    break;
                case FAVORITES:
                    mItems = DataManager.getInstance().getFilteredFavorites();
                    break;
                case ALL:
                    Calendar calendar = Calendar.getInstance();
                    mItems = DataManager.getInstance().getItemsByDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
                    break;
                default:
                    mItems = DataManager.getInstance().getItemsByCategory(mCatID);
                    break;
            }
            setAdapter(mItems);
        }
        // An empty day on the ALL list toggles the calendar view.
        if (mCatID == ALL && mItems.size() == 0) {
            mCalendarView.toggleCalendar();
        }
    }

    @Override
    public void onItemChanged() {
        if (mCalendarView != null) {
            mCalendarView.prepareCalendar();
        }
    }

    @Override
    public View onNewItemIsPlaying(int position) {
        // Adapter positions map to child views by subtracting the first visible position. For
        // example, position 12 with position 10 first visible gives child 2. A position that is
        // off screen gives null from getChildAt.
        return mListView.getChildAt(position - mListView.getFirstVisiblePosition());
    }

    @Override
    public void onPause() {
        super.onPause();

        // Saves the calendar's current day for the ALL list under the app's preference key. A
        // value of 0 is not written.
        if (mCatID == ALL && mCalendarView.getCurrentDateInMillis() != 0) {
            SharedPreferences preferences = mContext.getSharedPreferences(getString(R.string.pref_key), Context.MODE_PRIVATE);
            preferences.edit().putLong(getString(R.string.pref_calendar_last_time), mCalendarView.getCurrentDateInMillis()).apply();
        }
    }
}

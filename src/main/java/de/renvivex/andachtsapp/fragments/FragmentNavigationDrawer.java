/*
 * Hosts the navigation drawer list and reports picks to the host activity, which onAttach requires
 * to implement NavigationDrawerCallbacks. The selected position starts at 1 and survives
 * recreation through the saved state. It is marked checked when the view is built and is written
 * to preferences on each pick once the list exists. The drawer pane is an OwnSlider passed in
 * through setUp. onOptionsItemSelected, openNavigationDrawer and isOpen use it without a null
 * check, so setUp must run before them.
 */
package de.renvivex.andachtsapp.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import de.renvivex.andachtsapp.R;
import de.renvivex.andachtsapp.activities.ActivityMain;
import de.renvivex.andachtsapp.adapters.NavigationAdapter;
import de.renvivex.andachtsapp.data.NavigationItem;
import de.renvivex.andachtsapp.views.OwnSlider;

public class FragmentNavigationDrawer extends Fragment {

    private static final String STATE_SELECTED_POSITION = "selected_navigation_drawer_position";

    private NavigationDrawerCallbacks mCallbacks;
    private Activity mActivity;
    private ListView mDrawerListView;
    private OwnSlider mDrawerLayout;
    /**
     * Default selection, replaced from saved state in onCreate or by setCurrentSelectedPosition,
     * and applied to the list in onCreateView.
     */
    private int mCurrentSelectedPosition = 1;
    private NavigationAdapter mNavigationAdapter;

    public FragmentNavigationDrawer() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            mCurrentSelectedPosition = savedInstanceState.getInt(STATE_SELECTED_POSITION);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_navigation_drawer, container, false);
        mDrawerListView = (ListView) view.findViewById(R.id.navigation_list);
        mDrawerListView.setOnItemClickListener(
                new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        selectItem(position);
                    }
                }
        );

        // The adapter uses the action bar's themed context, so the host needs a support action bar
        // when the view is built.
        mNavigationAdapter = new NavigationAdapter(getActionBar().getThemedContext());
        mDrawerListView.setAdapter(mNavigationAdapter);
        mDrawerListView.setItemChecked(mCurrentSelectedPosition, true);
        return view;
    }

    public void setUp(OwnSlider drawerLayout) {
        mDrawerLayout = drawerLayout;
    }

    /**
     * Checking the item and saving it to preferences need the list view, which exists only after
     * onCreateView. Closing the pane and reporting the item do not depend on the list.
     */
    public void selectItem(int position) {
        mCurrentSelectedPosition = position;
        if (mDrawerListView != null) {
            mDrawerListView.setItemChecked(position, true);
            saveLastScreenView(position);
        }
        if (mDrawerLayout != null) {
            mDrawerLayout.closePane();
        }
        // mCallbacks is null after onDetach and the adapter before the view exists, so no
        // selection is reported then.
        if (mCallbacks != null && mNavigationAdapter != null) {
            mCallbacks.onNavigationDrawerItemSelected(mNavigationAdapter.getItem(position));
        }
    }

    /**
     * Uses mActivity, so it works only after onAttach.
     */
    private void saveLastScreenView(int position) {
        SharedPreferences prefs = mActivity.getSharedPreferences(mActivity.getString(R.string.pref_key), Context.MODE_PRIVATE);
        prefs.edit().putInt(getString(R.string.pref_last_viewed_screen), position).apply();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item lands here. With the up button showing it acts as back; otherwise it
        // toggles the drawer.
        if (((ActivityMain) mActivity).isShowingUpButton()) {
            mActivity.onBackPressed();
        } else {
            if (mDrawerLayout.isOpen()) {
                mDrawerLayout.closePane();
            } else {
                mDrawerLayout.openPane();
            }
        }
        return super.onOptionsItemSelected(item);
    }

    public void openNavigationDrawer() {
        mDrawerLayout.openPane();
    }

    public boolean isOpen() {
        return mDrawerLayout.isOpen();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
        try {
            // Fails early, with a clearer message, when the host does not implement the callback.
            mCallbacks = (NavigationDrawerCallbacks) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException("Activity must implement NavigationDrawerCallbacks.");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mCallbacks = null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(STATE_SELECTED_POSITION, mCurrentSelectedPosition);
    }

    private ActionBar getActionBar() {
        return ((AppCompatActivity) getActivity()).getSupportActionBar();
    }

    /**
     * Only stores the value. The list picks it up at the next onCreateView.
     */
    public void setCurrentSelectedPosition(int position) {
        this.mCurrentSelectedPosition = position;
    }

    public interface NavigationDrawerCallbacks {
        void onNavigationDrawerItemSelected(NavigationItem item);
    }
}

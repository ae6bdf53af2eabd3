/*
 * Supplies a fixed navigation menu of eight entries, built once in the constructor from string and
 * drawable resources, and binds each to a row showing its icon and label. The base ArrayAdapter
 * gets no list, so getCount and getItem are overridden to read this adapter's own list.
 */
package de.renvivex.andachtsapp.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import de.renvivex.andachtsapp.R;
import de.renvivex.andachtsapp.data.NavigationItem;

import java.util.ArrayList;

/**
 * Adapter for navigation items
 */

public class NavigationAdapter extends ArrayAdapter<NavigationItem> {

    private Context mContext;
    private ArrayList<NavigationItem> mItems;

    public NavigationAdapter(Context context) {
        // No list is passed to the base class, so its own storage stays empty.
        super(context, R.layout.navigation_item);
        mContext = context;
        prepareItems();
    }

    private void prepareItems() {
        // Order sets the positions: search 0, home 1, categories 2, an entry built with the
        // no-argument constructor 3, favorites 4, purchases 5, imprint 6, settings 7.
        mItems = new ArrayList<NavigationItem>();
        mItems.add(new NavigationItem(NavigationItem.Type.SEARCH, R.drawable.ico_search, mContext.getString(R.string.nav_search)));
        mItems.add(new NavigationItem(NavigationItem.Type.HOME, R.drawable.ico_home, mContext.getString(R.string.nav_home)));
        mItems.add(new NavigationItem(NavigationItem.Type.CATEGORIES, R.drawable.ico_category, mContext.getString(R.string.nav_categories)));

        mItems.add(new NavigationItem());
        mItems.add(new NavigationItem(NavigationItem.Type.FAVORITES, R.drawable.ico_fav, mContext.getString(R.string.nav_favorites)));
        mItems.add(new NavigationItem(NavigationItem.Type.PURCHASES, R.drawable.ico_menu_basket, mContext.getString(R.string.nav_purchases)));

        mItems.add(new NavigationItem(NavigationItem.Type.IMPRINT, R.drawable.ico_imprint, mContext.getString(R.string.nav_imprint)));
        mItems.add(new NavigationItem(NavigationItem.Type.SETTINGS, R.drawable.ico_settings, mContext.getString(R.string.nav_settings)));
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public NavigationItem getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, since the list never changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled rows are reused; icon and label are set on every bind, so no old content
        // remains.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.navigation_item, parent, false);
        }

        NavigationItem item = getItem(position);

        ImageView icon = (ImageView) convertView.findViewById(R.id.icon);
        icon.setImageResource(item.getIcon());

        TextView label = (TextView) convertView.findViewById(R.id.label);
        label.setText(item.getLabel());

        return convertView;
    }
}

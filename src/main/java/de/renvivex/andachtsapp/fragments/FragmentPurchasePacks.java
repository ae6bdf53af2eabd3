/*
 * Shows the purchase packs from DataManager in a list and asks the host ActivityMain to show its
 * player. The adapter gets a new ArrayList built from the packs, so it does not hold DataManager's
 * list object itself. A coachmark appears on the first visit only.
 */
package de.renvivex.andachtsapp.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import de.renvivex.andachtsapp.R;
import de.renvivex.andachtsapp.activities.ActivityMain;
import de.renvivex.andachtsapp.adapters.PurchasePacksAdapter;
import de.renvivex.andachtsapp.managers.DataManager;

import java.util.ArrayList;

public class FragmentPurchasePacks extends Fragment {

    private Context mContext;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mContext = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_purchase_packs, container, false);

        SharedPreferences prefsTracking = mContext.getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
        // The flag lives in the preferences file named after the package. It is cleared right
        // after the coachmark is shown, so later views skip it.
        if(prefsTracking.getBoolean("firstrunPurchasePacks", true)){
            FragmentCoachmark coachmark = FragmentCoachmark.newInstance(FragmentCoachmark.PURCHASES);
            coachmark.show(((AppCompatActivity) mContext).getSupportFragmentManager(), FragmentCoachmark.TAG);
            mContext.getSharedPreferences(mContext.getPackageName(), Context.MODE_PRIVATE).edit().putBoolean("firstrunPurchasePacks",false).apply();
        }

        ((ListView) view.findViewById(R.id.list_purchase_packs))
                .setAdapter(new PurchasePacksAdapter(getActivity(), new ArrayList<>(DataManager.getInstance().getPurchasePacks())));

        ((ActivityMain) mContext).showPlayer();

        return view;
    }
}

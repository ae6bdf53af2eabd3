/*
 * Holds one IabHelper for in-app billing, created when setContext is called. Its setup runs
 * asynchronously and sets mInitialized only on success. buyItem and isItemPurchased do nothing, or
 * return false, until that flag is set. handleResponse passes activity results to the helper so a
 * purchase flow started by buyItem can finish, and it needs setContext to have run first.
 */
package de.renvivex.andachtsapp.managers;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import de.renvivex.andachtsapp.activities.ActivityMain;
import de.renvivex.andachtsapp.helpers.TrackingHelper;
import de.renvivex.andachtsapp.util.IabException;
import de.renvivex.andachtsapp.util.IabHelper;
import de.renvivex.andachtsapp.util.IabResult;

public class PurchaseManager {

    private static PurchaseManager instance;
    public final static String TAG = DataManager.class.getSimpleName();

    private IabHelper mHelper;
    /**
     * Only the setup listener sets this; after a failed setup it stays false and purchases are
     * never offered.
     */
    private boolean mInitialized = false;
    private Context mContext;

    public static PurchaseManager getInstance(){
        if(instance == null){
            instance = new PurchaseManager();
        }
        return instance;
    }

    private PurchaseManager(){
        // The Singleton's constructor should always be private to prevent direct construction calls with the new operator.
    }

    /**
     * Each call builds a new helper and restarts setup, replacing the previous one.
     */
    public void setContext(Context context){
        mContext = context;
        initIabHelper();
    }

    private void initIabHelper() {
        String base64EncodedPublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";
        mHelper = new IabHelper(mContext, base64EncodedPublicKey);
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) {
                if (!result.isSuccess()) {
                    Log.e(TAG, "In-app Billing setup failed: " + result);
                } else {
                    Log.d(TAG, "In-app Billing is set up OK");
                    mInitialized = true;
                }
            }
        });
    }

    /**
     * When setup has not succeeded yet the call returns silently and the listener is never
     * invoked.
     */
    public void buyItem(String sku, IabHelper.OnIabPurchaseFinishedListener listener){

        if(isInitialized()){

            // track purchase screen view
            TrackingHelper.trackScreenView("/FragmentItemList/PURCHASES", "In-App Purchase aufgerufen");

            // Starts the flow from ActivityMain with request code 0; that activity's result must
            // be routed to handleResponse for the listener to fire.
            mHelper.launchPurchaseFlow(ActivityMain.getInstance(), sku, 0, listener, "purchasetoken");
        }
    }

    public boolean isItemPurchased(String sku){
        boolean purchased = false;

        if(isInitialized()){
            try{
                // Queries the inventory without SKU details and reads the answer immediately from
                // the returned inventory.
                purchased = mHelper.queryInventory(false, null).hasPurchase(sku);
            }catch(IabException ex){
                Log.e(TAG, "In-App Inventory failed", ex);
                // A failed query is reported as not purchased, the same as an item that was never
                // bought.
                purchased = false;
            }
        }

        return purchased;
    }

    public boolean handleResponse(int requestCode, int resultCode, Intent data){
        // Returns whether the helper consumed the result; mHelper is only created by setContext.
        return mHelper.handleActivityResult(requestCode, resultCode, data);
    }

    public boolean isInitialized(){
        return mInitialized;
    }
}

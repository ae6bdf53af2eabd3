package de.renvivex.andachtsapp.util;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in billing inventory: the purchases recorded so far, by SKU.
 */
public class Inventory {
    private final Map<String, Purchase> mPurchases = new HashMap<>();

    public synchronized boolean hasPurchase(String sku) {
        return mPurchases.containsKey(sku);
    }

    synchronized void addPurchase(Purchase purchase) {
        mPurchases.put(purchase.getSku(), purchase);
    }
}

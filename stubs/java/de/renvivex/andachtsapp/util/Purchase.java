package de.renvivex.andachtsapp.util;

/**
 * Stand-in billing purchase: the SKU that was bought.
 */
public class Purchase {
    private final String mSku;

    public Purchase(String sku) {
        mSku = sku;
    }

    public String getSku() {
        return mSku;
    }
}

/*
 * Stand-in for the app store's in-app billing service (not rebuilt): it answers unpaid. An item
 * counts as bought only after a test's own call to setPurchased(); the app never calls it.
 */
package com.android.vending.billing;

import android.app.Activity;
import android.content.Context;

import java.util.HashSet;
import java.util.Set;

public class BillingStore {
    public interface PurchaseListener {
        void onPurchaseFinished(String sku, boolean purchased);
    }

    private static final Set<String> purchased = new HashSet<>();

    /** For tests only: what the store says about an item from now on. */
    public static void setPurchased(String sku, boolean isPurchased) {
        if (isPurchased) purchased.add(sku);
        else purchased.remove(sku);
    }

    public BillingStore(Context context) {
    }

    public boolean isPurchased(String sku) {
        return purchased.contains(sku);
    }

    /** No payment is taken here: the flow ends at once with what the store knows. */
    public void launchPurchaseFlow(Activity activity, String sku, PurchaseListener listener) {
        listener.onPurchaseFinished(sku, isPurchased(sku));
    }
}

/*
 * Keeps which in-app products the watch counts as bought, as boolean flags keyed by SKU in the
 * UNLOCK_PREFS file. productIdFor maps a face key to its SKU, unlock sets a flag, and isPurchased
 * reads it, with the unlock-all flag covering every SKU. init must run first: it builds the
 * billing client, and once the connection succeeds refresh copies the client's owned purchases
 * into the flags. Purchases completed through purchase arrive at the same listener and are
 * recorded the same way.
 */
package com.seldevik.watchfacepack;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;

import java.util.List;

/**
 * Unlock state on the watch. An SKU counts as bought once it is recorded in UNLOCK_PREFS, either
 * because the phone sent it or because the watch's own billing client reported it.
 */
public class UnlockManager {

    static final String UNLOCK_PREFS = "UNLOCK_PREFS";

    /** The activity a billing flow starts from. */
    public static Activity currentActivity;

    private static BillingClient billingClient;
    /**
     * Application context taken in init, so record can write flags from billing callbacks after
     * the starting activity is gone.
     */
    private static Context context;

    public static String productIdFor(String faceKey) {
        switch (faceKey) {
            case Constants.ROTO_360:
                return Constants.SKU_UNLOCK_ROTO360;
            case Constants.TYMOMETER:
                return Constants.SKU_UNLOCK_TYMOMETER;
            case Constants.ROTO_GEARS:
                return Constants.SKU_UNLOCK_ROTOGEARS;
            case Constants.TIMETUNER:
                return Constants.SKU_UNLOCK_TIMETUNER;
            case Constants.RADII:
                return Constants.SKU_UNLOCK_RADII;
        }
        // An unknown face key has no SKU and gives null; a null key throws, because a switch on a
        // null String does.
        return null;
    }

    public static void unlock(Context context, String sku) {
        // commit writes to disk before returning, so the flag survives even if the process ends
        // right after.
        context.getSharedPreferences(UNLOCK_PREFS, Context.MODE_PRIVATE).edit().putBoolean(sku, true).commit();
    }

    public static boolean isPurchased(Context context, String sku) {
        SharedPreferences prefs = context.getSharedPreferences(UNLOCK_PREFS, Context.MODE_PRIVATE);
        // With SKU_UNLOCK_ALL set every SKU counts as bought; a flag that was never written reads
        // as false.
        return prefs.getBoolean(Constants.SKU_UNLOCK_ALL, false) || prefs.getBoolean(sku, false);
    }

    public static void init(Activity activity) {
        context = activity.getApplicationContext();
        billingClient = BillingClient.newBuilder(activity).setListener(new PurchasesUpdatedListener() {
            @Override
            public void onPurchasesUpdated(int responseCode, List<Purchase> purchases) {
                // Cancelled or failed flows leave the flags as they were.
                if (responseCode == BillingClient.BillingResponse.OK) {
                    record(purchases);
                }
            }
        }).build();
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(int billingResponseCode) {
                if (billingResponseCode == BillingClient.BillingResponse.OK) {
                    // Runs only on a successful setup, so the first query happens once the client
                    // is connected.
                    refresh();
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
            }
        });
    }

    /** Records what the billing client reports as bought. Does nothing before init. */
    public static void refresh() {
        if (billingClient == null) {
            return;
        }
        // Only INAPP purchases are queried, the same type that purchase launches.
        record(billingClient.queryPurchases(BillingClient.SkuType.INAPP).getPurchasesList());
    }

    /** Starts the billing flow for sku from currentActivity. */
    public static void purchase(String sku) {
        // Needs init to have run and currentActivity to point at a live activity.
        billingClient.launchBillingFlow(currentActivity, BillingFlowParams.newBuilder()
                .setSku(sku).setType(BillingClient.SkuType.INAPP).build());
    }

    private static void record(List<Purchase> purchases) {
        // record only ever sets flags to true; each reported SKU is stored under its own key.
        for (Purchase purchase : purchases) {
            unlock(context, purchase.getSku());
        }
    }
}

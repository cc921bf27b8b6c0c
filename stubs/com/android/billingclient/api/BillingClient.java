// Stand-in for the Play Billing Library 1.x (not served): a client with no store behind it. It sells
// nothing and reports the purchases held in `owned`, which stays empty unless test code adds some.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class BillingClient {

    /** Purchases owned on this device. Only code in this package (tests) can add to it. */
    static final List<Purchase> owned = new ArrayList<>();

    /** The product the last billing flow was launched for (read by tests in this package). */
    static String lastFlowSku;

    public static final class BillingResponse {
        public static final int OK = 0;
        public static final int ITEM_UNAVAILABLE = 4;
    }

    public static final class SkuType {
        public static final String INAPP = "inapp";
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    private final PurchasesUpdatedListener listener;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public void startConnection(BillingClientStateListener stateListener) {
        stateListener.onBillingSetupFinished(BillingResponse.OK);
    }

    /** There is no store to pay in, so every flow ends without a purchase. */
    public int launchBillingFlow(Activity activity, BillingFlowParams params) {
        lastFlowSku = params.getSku();
        listener.onPurchasesUpdated(BillingResponse.ITEM_UNAVAILABLE, new ArrayList<>(owned));
        return BillingResponse.ITEM_UNAVAILABLE;
    }

    /** No store, so no product details and no prices. */
    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener responseListener) {
        responseListener.onSkuDetailsResponse(BillingResponse.OK, new ArrayList<SkuDetails>());
    }

    public void queryPurchaseHistoryAsync(String skuType, PurchaseHistoryResponseListener responseListener) {
        responseListener.onPurchaseHistoryResponse(BillingResponse.OK, new ArrayList<>(owned));
    }

    public Purchase.PurchasesResult queryPurchases(String skuType) {
        return new Purchase.PurchasesResult(new ArrayList<>(owned));
    }
}

package com.android.billingclient.api;

/** Test-only access to the billing stand-in: the only way to make it answer paid. */
public class Billing {
    public static void setPaid(String... skus) {
        for (String sku : skus) {
            BillingClient.owned.add(new Purchase(sku));
        }
    }

    public static void reset() {
        BillingClient.owned.clear();
    }
}

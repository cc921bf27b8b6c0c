package com.android.billingclient.api;

/** Test-only view of the billing stand-in: the product the last billing flow was launched for. */
public class BillingFlows {
    public static String lastSku() {
        return BillingClient.lastFlowSku;
    }

    public static void reset() {
        BillingClient.lastFlowSku = null;
    }
}

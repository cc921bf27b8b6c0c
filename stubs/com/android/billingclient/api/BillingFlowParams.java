// Stand-in for the Play Billing Library 1.x (not served): the product a billing flow is asked for.
package com.android.billingclient.api;

public class BillingFlowParams {

    public static final class Builder {
        private String sku;
        private String type;

        public Builder setSku(String sku) {
            this.sku = sku;
            return this;
        }

        public Builder setType(String type) {
            this.type = type;
            return this;
        }

        public BillingFlowParams build() {
            return new BillingFlowParams(sku, type);
        }
    }

    private final String sku;
    private final String type;

    private BillingFlowParams(String sku, String type) {
        this.sku = sku;
        this.type = type;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public String getSku() {
        return sku;
    }
}

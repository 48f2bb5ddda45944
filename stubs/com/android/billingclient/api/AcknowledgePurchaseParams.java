// Stand-in for Google Play Billing's acknowledge request (com.android.billingclient.api.AcknowledgePurchaseParams): a purchase token.
package com.android.billingclient.api;

public class AcknowledgePurchaseParams {
    String token;

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private final AcknowledgePurchaseParams params = new AcknowledgePurchaseParams();

        public Builder setPurchaseToken(String token) {
            params.token = token;
            return this;
        }

        /**
         * No token check here; Play Billing's build throws without one.
         */
        public AcknowledgePurchaseParams build() {
            return params;
        }
    }
}

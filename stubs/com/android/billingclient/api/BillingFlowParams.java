// Stand-in for Google Play Billing's flow settings (com.android.billingclient.api.BillingFlowParams): the
// product, and for a subscription change the token of the subscription it replaces.
package com.android.billingclient.api;

public class BillingFlowParams {
    SkuDetails details;
    String oldToken;

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private final BillingFlowParams params = new BillingFlowParams();

        public Builder setSkuDetails(SkuDetails details) {
            params.details = details;
            return this;
        }

        public Builder setSubscriptionUpdateParams(SubscriptionUpdateParams update) {
            params.oldToken = update.oldToken;
            return this;
        }

        /**
         * No check here: a missing SkuDetails passes, unlike Google Play Billing, whose build()
         * throws IllegalArgumentException.
         */
        public BillingFlowParams build() {
            return params;
        }
    }

    public static class SubscriptionUpdateParams {
        String oldToken;

        public static Builder newBuilder() {
            return new Builder();
        }

        public static class Builder {
            private final SubscriptionUpdateParams params = new SubscriptionUpdateParams();

            public Builder setOldSkuPurchaseToken(String token) {
                params.oldToken = token;
                return this;
            }

            public SubscriptionUpdateParams build() {
                return params;
            }
        }
    }
}

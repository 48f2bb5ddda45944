package com.android.billingclient.api;

import java.security.PrivateKey;

/** Test-only switch of the billing stand-in: the user pays, and the store signs with the given key. */
public class PaidStore {
    public static void pay(PrivateKey signer) {
        BillingClient.payer = signer;
    }

    /** Back to the store as shipped: unpaid, the account owning nothing. */
    public static void reset() {
        BillingClient.payer = null;
        BillingClient.owned.clear();
    }
}

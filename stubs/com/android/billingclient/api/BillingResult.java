// Stand-in for Google Play Billing's result (com.android.billingclient.api.BillingResult): a response code
// and a message.
package com.android.billingclient.api;

public class BillingResult {
    private final int code;
    private final String message;

    BillingResult(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getResponseCode() {
        return code;
    }

    @Override
    public String toString() {
        return code + " " + message;
    }
}

// Stand-in for Google Play Billing's purchase (com.android.billingclient.api.Purchase): reads its fields
// from the purchase JSON the store signed.
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collections;
import java.util.List;

public class Purchase {
    public interface PurchaseState {
        int PURCHASED = 1;
    }

    private final String json;
    private final String signature;
    private final JSONObject o;

    public Purchase(String json, String signature) throws JSONException {
        this.json = json;
        this.signature = signature;
        this.o = new JSONObject(json);
    }

    public String getOriginalJson() {
        return json;
    }

    public String getSignature() {
        return signature;
    }

    public List<String> getSkus() {
        return Collections.singletonList(o.optString("productId"));
    }

    /**
     * Returns the raw JSON value, 0 when absent, unlike Google Play Billing, which maps the JSON's
     * state to its PurchaseState constants.
     */
    public int getPurchaseState() {
        return o.optInt("purchaseState");
    }

    public String getOrderId() {
        return o.optString("orderId");
    }

    public String getPackageName() {
        return o.optString("packageName");
    }

    public String getPurchaseToken() {
        return o.optString("purchaseToken");
    }

    public long getPurchaseTime() {
        return o.optLong("purchaseTime");
    }

    public boolean isAutoRenewing() {
        return o.optBoolean("autoRenewing");
    }

    public boolean isAcknowledged() {
        return o.optBoolean("acknowledged");
    }

    public int getQuantity() {
        return o.optInt("quantity", 1);
    }
}

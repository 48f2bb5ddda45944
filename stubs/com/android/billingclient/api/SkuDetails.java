// Stand-in for Google Play Billing's product details (com.android.billingclient.api.SkuDetails): reads its
// fields from the store's product JSON.
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

public class SkuDetails {
    private final String json;
    private final JSONObject o;

    SkuDetails(String json) {
        try {
            this.o = new JSONObject(json);
        } catch (JSONException e) {
            // Wraps a parse error as IllegalArgumentException, unlike Google Play Billing, whose
            // constructor throws the JSONException itself.
            throw new IllegalArgumentException(e);
        }
        this.json = json;
    }

    public String getOriginalJson() {
        return json;
    }

    public String getSku() {
        return o.optString("productId");
    }

    public String getType() {
        return o.optString("type");
    }

    public String getPrice() {
        return o.optString("price");
    }

    public long getPriceAmountMicros() {
        return o.optLong("price_amount_micros");
    }

    public String getPriceCurrencyCode() {
        return o.optString("price_currency_code");
    }

    public String getTitle() {
        return o.optString("title");
    }

    public String getDescription() {
        return o.optString("description");
    }

    public String getIconUrl() {
        return o.optString("iconUrl");
    }
}

/*
 * Parses one purchase record's json into fields when the object is built; after that the getters
 * only return what was parsed.
 */
package com.fenmetia.scramble.swipe.billing;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One purchase as the store reports it (its INAPP_PURCHASE_DATA json), with its item type "inapp" or "subs".
 */
public class Purchase {
    String itemType;
    String orderId;
    String packageName;
    String sku;
    String token;

    public Purchase(String itemType, String json) throws JSONException {
        this.itemType = itemType;
        // Only productId is required. Its absence throws JSONException, which the billing client
        // reports as -1002, while the other fields fall back to empty text.
        JSONObject o = new JSONObject(json);
        orderId = o.optString("orderId");
        packageName = o.optString("packageName");
        sku = o.getString("productId");
        token = o.optString("purchaseToken");
    }

    public String getItemType() {
        return itemType;
    }

    public String getSku() {
        return sku;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getToken() {
        return token;
    }
}

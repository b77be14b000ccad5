/*
 * Stand-in for the Google Play Store's billing service (API 3) on the device: billing is supported, nothing is
 * owned and a buy is not completed (the buyer backs out). Only a test's own call (own, sell) makes it own or sell
 * an item; the launcher never does. The device side answers the buy intent with answerPendingBuy().
 */
package com.android.vending.billing;

import android.app.Activity;
import android.app.ActivityThread;
import android.app.Instrumentation;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

public class PlayStoreStandIn extends IInAppBillingService.Stub {

    private static PlayStoreStandIn current;
    private static String[] pendingBuy; // packageName, sku, type, payload of the last buy intent
    private static int orders;

    private final ArrayList<String[]> owned = new ArrayList<String[]>(); // type, sku, purchase json, token
    private boolean selling;

    public PlayStoreStandIn() {
        current = this;
    }

    /** Test only: the store last made owns the item (type "inapp" or "subs"), as if bought before. */
    public static void own(String type, String sku) {
        current.addPurchase(ActivityThread.currentApplication().getPackageName(), sku, type, "");
    }

    /** Test only: the store last made completes the buys it is asked for. */
    public static void sell(boolean sells) {
        current.selling = sells;
    }

    /** The store's answer to the last buy intent (null when none), cleared once given. */
    public static Instrumentation.ActivityResult answerPendingBuy() {
        String[] buy = pendingBuy;
        pendingBuy = null;
        if (buy == null) {
            return null;
        }
        Intent data = new Intent();
        if (!current.selling) {
            data.putExtra("RESPONSE_CODE", 1);
            return new Instrumentation.ActivityResult(Activity.RESULT_CANCELED, data);
        }
        String[] p = current.addPurchase(buy[0], buy[1], buy[2], buy[3]);
        data.putExtra("RESPONSE_CODE", 0);
        data.putExtra("INAPP_PURCHASE_DATA", p[2]);
        data.putExtra("INAPP_DATA_SIGNATURE", "");
        return new Instrumentation.ActivityResult(Activity.RESULT_OK, data);
    }

    private synchronized String[] addPurchase(String packageName, String sku, String type, String payload) {
        int n = ++orders;
        String token = "standin-token-" + n;
        JSONObject o = new JSONObject();
        try {
            o.put("orderId", "GPA.0000-" + n);
            o.put("packageName", packageName);
            o.put("productId", sku);
            o.put("purchaseTime", System.currentTimeMillis());
            o.put("purchaseState", 0);
            o.put("developerPayload", payload);
            o.put("purchaseToken", token);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        String[] p = {type, sku, o.toString(), token};
        owned.add(p);
        return p;
    }

    private synchronized String[] find(int field, String value) {
        for (String[] p : owned) {
            if (p[field].equals(value)) {
                return p;
            }
        }
        return null;
    }

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        return apiVersion >= 3 && ("inapp".equals(type) || "subs".equals(type)) ? 0 : 3;
    }

    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        Bundle b = new Bundle();
        if (find(1, sku) != null) {
            b.putInt("RESPONSE_CODE", 7); // item already owned
            return b;
        }
        pendingBuy = new String[]{packageName, sku, type, developerPayload == null ? "" : developerPayload};
        Intent buy = new Intent("com.android.vending.billing.PURCHASE").setPackage("com.android.vending");
        b.putInt("RESPONSE_CODE", 0);
        b.putParcelable("BUY_INTENT", PendingIntent.getActivity(ActivityThread.currentApplication(), 0, buy,
                PendingIntent.FLAG_IMMUTABLE));
        return b;
    }

    @Override
    public synchronized Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        ArrayList<String> skus = new ArrayList<String>();
        ArrayList<String> data = new ArrayList<String>();
        ArrayList<String> signatures = new ArrayList<String>();
        for (String[] p : owned) {
            if (p[0].equals(type)) {
                skus.add(p[1]);
                data.add(p[2]);
                // Empty here as well, instead of the Play Store's signature of each purchase's
                // data.
                signatures.add("");
            }
        }
        Bundle b = new Bundle();
        b.putInt("RESPONSE_CODE", 0);
        b.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
        b.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
        b.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
        return b;
    }

    @Override
    public synchronized int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        String[] p = find(3, purchaseToken);
        if (p == null || !p[0].equals("inapp")) {
            return 8; // item not owned
        }
        owned.remove(p);
        return 0;
    }
}

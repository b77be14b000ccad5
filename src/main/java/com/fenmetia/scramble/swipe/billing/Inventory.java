/*
 * Holds owned purchases keyed by sku in insertion order. The billing client fills it, and callers
 * read it by sku or as a list of skus.
 */
package com.fenmetia.scramble.swipe.billing;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * The items the store says are owned, in-app items and subscriptions.
 */
public class Inventory {
    private final LinkedHashMap<String, Purchase> purchases = new LinkedHashMap<String, Purchase>();

    void addPurchase(Purchase p) {
        // A second purchase with the same sku replaces the first but keeps the first one's
        // position in the order.
        purchases.put(p.getSku(), p);
    }

    public Purchase getPurchase(String sku) {
        return purchases.get(sku);
    }

    /** A new list on each call: the caller may remove from it. */
    public List<String> getPurchasedSkus() {
        return new ArrayList<String>(purchases.keySet());
    }
}

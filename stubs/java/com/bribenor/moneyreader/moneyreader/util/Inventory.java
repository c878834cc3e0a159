/*
 * Stand-in for the billing service's inventory (see IabHelper): the purchases the user owns.
 */
package com.bribenor.moneyreader.moneyreader.util;

import java.util.HashMap;
import java.util.Map;

public class Inventory {
    private final Map<String, Purchase> purchases = new HashMap<>();

    void addPurchase(Purchase purchase) {
        purchases.put(purchase.getSku(), purchase);
    }

    public Purchase getPurchase(String sku) {
        return purchases.get(sku);
    }
}

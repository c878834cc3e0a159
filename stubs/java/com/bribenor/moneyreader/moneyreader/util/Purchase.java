/*
 * Stand-in for the billing service's purchase (see IabHelper): the item that was bought.
 */
package com.bribenor.moneyreader.moneyreader.util;

public class Purchase {
    private final String sku;

    public Purchase(String sku) {
        this.sku = sku;
    }

    public String getSku() {
        return sku;
    }
}

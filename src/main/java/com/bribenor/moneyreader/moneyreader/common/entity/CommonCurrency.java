package com.bribenor.moneyreader.moneyreader.common.entity;

/**
 * A currency code and the name of its flag file in the flag directory.
 */
public class CommonCurrency {
    private String currencyCode;
    private String flag;

    public CommonCurrency(String currencyCode, String flag) {
        this.currencyCode = currencyCode;
        this.flag = flag;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    public String getFlag() {
        return flag;
    }
}

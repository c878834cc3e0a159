package com.bribenor.moneyreader.moneyreader.home.setting.entity;

/**
 * A row of the country table, built as (code, name, currency) from its columns 0, 2 and 1.
 */
public class CountryEntity {
    private String code;
    private String name;
    private String currency;

    public CountryEntity(String code, String name, String currency) {
        this.code = code;
        this.name = name;
        this.currency = currency;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }
}

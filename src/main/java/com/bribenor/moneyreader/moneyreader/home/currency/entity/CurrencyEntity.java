package com.bribenor.moneyreader.moneyreader.home.currency.entity;

/**
 * A banknote (code, name, symbol, available) or, for the rates list, one rate_exchange row joined
 * with its banknote's name and symbol.
 */
public class CurrencyEntity {
    private String code;
    private String name;
    private String symbol;
    private String base_code;
    private String rate_code;
    private String rate;
    private String unscaled_rate;
    private boolean available;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSymbol() {
        return symbol;
    }

    public void setSymbol(String symbol) {
        this.symbol = symbol;
    }

    public void setBase_code(String base_code) {
        this.base_code = base_code;
    }

    public String getRate_code() {
        return rate_code;
    }

    public void setRate_code(String rate_code) {
        this.rate_code = rate_code;
    }

    public String getRate() {
        return rate;
    }

    /**
     * The rate itself; getUnscaled_rate gives it back after setScaled_rate changed the shown one.
     */
    public void setRate(String rate) {
        this.rate = rate;
        this.unscaled_rate = rate;
    }

    public String getUnscaled_rate() {
        return unscaled_rate;
    }

    /**
     * The rate shown for an amount, which leaves the unscaled rate as it is.
     */
    public void setScaled_rate(String rate) {
        this.rate = rate;
    }

    public void setAvailable(boolean available) {
        this.available = available;
    }
}

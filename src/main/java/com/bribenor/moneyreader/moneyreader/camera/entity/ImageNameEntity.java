/*
 * Holds the code, value and side of a recognised banknote image as plain strings. They are set
 * once in the constructor and read back through getters, with no parsing or checks.
 */
package com.bribenor.moneyreader.moneyreader.camera.entity;

/**
 * A recognised banknote image, named "<code>_<value>_<side>" (side F or B).
 */
public class ImageNameEntity {
    private String code;
    private String value;
    private String side;

    public ImageNameEntity(String code, String value, String side) {
        this.code = code;
        this.value = value;
        this.side = side;
    }

    public String getCode() {
        return code;
    }

    public String getValue() {
        return value;
    }

    public String getSide() {
        return side;
    }
}

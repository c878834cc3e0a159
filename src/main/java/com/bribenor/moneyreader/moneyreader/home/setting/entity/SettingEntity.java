package com.bribenor.moneyreader.moneyreader.home.setting.entity;

/**
 * One row of a settings list: its icon and its text.
 */
public class SettingEntity {
    private int image_id;
    private String text;

    public SettingEntity(int image_id, String text) {
        this.image_id = image_id;
        this.text = text;
    }

    public int getImage_id() {
        return image_id;
    }

    public String getText() {
        return text;
    }
}

package com.bribenor.moneyreader.moneyreader.home.history.entity;

/**
 * A row of the history table: when it was read, the captured image's file name, and
 * "<code>_<value>_<side>".
 */
public class HistoryEntity {
    private String time;
    private String imageName;
    private String info;

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getImageName() {
        return imageName;
    }

    public void setImageName(String imageName) {
        this.imageName = imageName;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }
}

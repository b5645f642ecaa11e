/*
 * Holds one ringtone as values set once in the constructor: text, two image paths, the sound file
 * path, and a price given as a free flag plus a whole-number amount.
 */
package com.lorrevel.et_entertainment.oblects;

/**
 * A ringtone from the server. Paths are relative to the server file root.
 */
public class RingtoneObject {
    private String id;
    private String title;
    private String description;
    private String thumbnail;
    private String imgSrc;
    private String ringtonePath;
    private boolean isFree;
    private int amount;

    public RingtoneObject(String id, String title, String description, String thumbnail, String imgSrc, String ringtonePath, boolean isFree, int amount) {
        this.id = id;
        this.title = title;
        this.description = description;
        this.thumbnail = thumbnail;
        this.imgSrc = imgSrc;
        this.ringtonePath = ringtonePath;
        this.isFree = isFree;
        this.amount = amount;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    /**
     * Returns the thumbnail field. The next getter returns imgSrc; both use icon-path names rather
     * than the field names.
     */
    public String getSmallIconPath() {
        return thumbnail;
    }

    public String getMediumIconPath() {
        return imgSrc;
    }

    public String getRingtonePath() {
        return ringtonePath;
    }

    /**
     * isFree and amount are stored independently of each other. Callers decide which one governs
     * the shown price.
     */
    public boolean isFree() {
        return isFree;
    }

    public int getAmount() {
        return amount;
    }
}

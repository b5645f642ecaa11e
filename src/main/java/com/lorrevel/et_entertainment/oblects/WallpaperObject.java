/*
 * Holds one wallpaper, like RingtoneObject but with no separate sound path: a thumbnail, the full
 * image source, and a price as a free flag and whole-number amount, all fixed at construction.
 */
package com.lorrevel.et_entertainment.oblects;

/**
 * A wallpaper from the server. The downloadable path is the full image.
 */
public class WallpaperObject {
    private String id;
    private String title;
    private String description;
    private String thumbnail;
    private String imgSrc;
    private boolean isFree;
    private int amount;

    public WallpaperObject(String id, String title, String description, String thumbnail, String imgSrc, boolean isFree, int amount) {
        this.id = id;
        this.title = title;
        this.description = description;
        this.thumbnail = thumbnail;
        this.imgSrc = imgSrc;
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

    public String getThumbnailPath() {
        return thumbnail;
    }

    /**
     * Returns imgSrc under a download name. A wallpaper has no other file path, so the full image
     * is what gets saved.
     */
    public String getDownloadablePath() {
        return imgSrc;
    }

    public boolean isFree() {
        return isFree;
    }

    public int getAmount() {
        return amount;
    }
}

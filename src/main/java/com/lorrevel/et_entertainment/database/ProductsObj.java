/*
 * Holds one saved product as seven strings that are passed once to the constructor and read back
 * through getters. No method changes them afterwards. The type string holds one of the product
 * type ids declared in ConfigApp.
 */
package com.lorrevel.et_entertainment.database;

/**
 * A row of DownloadsDatabase: a downloaded ringtone or wallpaper, or a saved news item.
 */
public class ProductsObj {
    private String id;
    private String title;
    private String description;
    private String imagePath;
    private String ringtonePath;
    private String type;
    private String videoID;

    /**
     * Each argument is stored as given, with no null or empty check. A getter therefore returns
     * exactly what the caller passed, null included.
     */
    public ProductsObj(String id, String title, String description, String imagePath, String ringtonePath, String type, String videoID) {
        this.id = id;
        this.title = title;
        this.description = description;
        this.imagePath = imagePath;
        this.ringtonePath = ringtonePath;
        this.type = type;
        this.videoID = videoID;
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

    public String getImagePath() {
        return imagePath;
    }

    public String getRingtonePath() {
        return ringtonePath;
    }

    public String getType() {
        return type;
    }

    public String getVideoID() {
        return videoID;
    }
}

/*
 * Holds one news item as eleven values set in the constructor and read through getters. The
 * thumbnail and image source are exposed as the small and medium icon paths. Price is a free flag
 * plus a whole-number amount. The image width and height travel with the item.
 */
package com.lorrevel.et_entertainment.oblects;

/**
 * A news item from the server, with an image, a video id or neither.
 */
public class NewsObject {
    private String id;
    private String title;
    private String description;
    private String thumbnail;
    private String imgSrc;
    private String videoId;
    private String preview;
    private boolean isFree;
    private int amount;
    private int imageWidth;
    private int imageHeight;

    public NewsObject(String id, String title, String description, String thumbnail, String imgSrc, String videoId, String preview, boolean isFree, int amount, int imageWidth, int imageHeight) {
        this.id = id;
        this.title = title;
        this.description = description;
        this.thumbnail = thumbnail;
        this.imgSrc = imgSrc;
        this.videoId = videoId;
        this.preview = preview;
        this.isFree = isFree;
        this.amount = amount;
        this.imageWidth = imageWidth;
        this.imageHeight = imageHeight;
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
     * The getter names differ from the fields: this one returns thumbnail and the next returns
     * imgSrc.
     */
    public String getSmallIconPath() {
        return thumbnail;
    }

    public String getMediumIconPath() {
        return imgSrc;
    }

    public String getVideoID() {
        return videoId;
    }

    public String getNewsPreview() {
        return preview;
    }

    public boolean isFree() {
        return isFree;
    }

    /**
     * A whole number with no currency attached. Nothing here ties it to isFree, so a free item may
     * still carry a nonzero amount.
     */
    public int getAmount() {
        return amount;
    }

    /**
     * Width and height are returned as passed, with no check that they are positive. A zero stays
     * zero.
     */
    public int getImageWidth() {
        return imageWidth;
    }

    public int getImageHeight() {
        return imageHeight;
    }
}

package com.lorrevel.et_entertainment.util;

/**
 * App-wide constants. The content server root is a setting: the system property
 * "et.server.root" points it at another server, and it defaults to this machine.
 */
public class ConfigApp {
    public static final String REQUEST_TAG = "et_request";
    // Product type ids, as the server sends them and DownloadsDatabase stores them.
    public static final String RINGTONE_ID = "1";
    public static final String WALLPAPER_ID = "2";
    public static final String NEWS_ID = "3";
    public static final String AD_COUNTER = "ad_counter";
    public static final String YOUTUBE_API_KEY = "youtube-api-key";
    // Appended to "/data/data/<package>" by ContentDownloadDialog.
    public static final String DOWNLOAD_FOLDER = "/downloads";
    public static final String SERVICE_ID = "et_entertainment";
    public static final String SDP_RESPONSE_DONE = "DONE";
    public static final String PAYMENT_SDP_URL = getServerRoot() + "payment";

    public static String getServerRoot() {
        return System.getProperty("et.server.root", "http://127.0.0.1:8080/");
    }

    public static String getServerFileRoot() {
        return getServerRoot() + "files/";
    }
}

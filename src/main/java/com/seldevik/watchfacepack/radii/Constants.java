/*
 * Holds shared string keys and fixed values for the Radii watch face: preference and setting
 * names, peek-card, ambient and theme keys, and package-private values used for a purchase flow
 * and a store listing link.
 */
package com.seldevik.watchfacepack.radii;

public class Constants {

    public static final String KEY_PEEK_CARD = "PEEK_CARD";
    public static final String KEY_PEEK_CARD_AMBIENT = "PEEK_CARD_AMBIENT";

    public static final String FIRST_DAY_OF_WEEK = "FIRST_DAY_OF_WEEK";
    public static final String HOUR_24 = "HOUR_24";
    public static final String PREFERENCES = "RADII_PREFS";
    public static final String WATCH_SHAPE_CIRCLE = "WATCH_SHAPE_CIRCLE";
    public static final String KEY_AMBIENT_COLOR = "AMBIENT_COLOR";
    public static final String BATTERY_PHONE = "BATTERY_PHONE";
    public static final String PHONE_BATTERY_PERCENT = "PHONE_BATTERY_PERCENT";
    public static final String KEY_THEME = "THEME";

    public static final String KEY_LAUNCHER_ICON_HIDDEN = "LAUNCHER_ICON_HIDDEN";

    static final String PURCHASE_KEY = "PURCHASE_KEY";
    static final String SALT = "YOUR_SALT_HERE";
    static final String PRODUCT_ID = "radii_pro";
    /**
     * The referrer suffix is stored already percent-encoded and starts with '&', so it can only
     * follow a query that is already open, such as the id parameter this prefix ends with.
     */
    static final String PLAY_STORE_URI = "market://details?id=";
    static final String UTM = "&referrer=utm_source%3Dradii%26utm_medium%3Dwatch%2520face%2520app";
    static final String PURCHASED_ON_PHONE = "PURCHASED_ON_PHONE";

}

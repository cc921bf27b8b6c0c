/*
 * Collects the package's shared string constants: preference keys and the preferences name, path
 * strings for round and square shapes, event category and page labels, on/off and shape labels,
 * and the two parts of a store link.
 */
package com.seldevik.watchfacepack.tymometer;

public class Constants {
    public static final String HOUR_24 = "HOUR_24";
    public static final String KEY_LAUNCHER_ICON_HIDDEN = "LAUNCHER_ICON_HIDDEN";
    /**
     * Holds the same string as KEY_RANGE_INDICATOR_TEXT, so code using either name addresses the
     * same key.
     */
    public static final String KEY_RANGE_INDICATOR = "RANGE_INDICATOR_TEXT";

    public static final String KEY_PEEK_CARD = "PEEK_CARD";
    public static final String KEY_PEEK_CARD_AMBIENT = "PEEK_CARD_AMBIENT";

    public static final String KEY_AMBIENT_COLOR = "AMBIENT_COLOR";
    public static final String KEY_LARGE_DIGITS = "LARGE_DIGITS";
    public static final String KEY_RANGE_INDICATOR_TEXT = "RANGE_INDICATOR_TEXT";
    public static final String PREFERENCES = "TYMO_PREFS";
    public static final String ROUND_SHAPE_PATH = "/roundShape";
    public static final String SQUARE_SHAPE_PATH = "/squareShape";

    /**
     * Entries match PAGE_CUSTOMIZATION and PAGE_PROMO, in that order.
     */
    static final String[] SCREENS ={
            "Customization Page",
            "Promotion Page"
    };

    static final String EVENT_CATEGORY_CUSTOMIZATION = "Customization";
    static final String EVENT_CATEGORY_PROMOTION = "Promotion";
    static final String EVENT_CATEGORY_NAVIGATE= "Navigate";
    static final String PAGE_CUSTOMIZATION = "Customization Page";
    static final String PAGE_PROMO = "Promotion Page";
    static final String CATEGORY_INFO = "Info";
    static final String SHAPE_CIRCLE = "Circle";
    static final String SHAPE_SQUARE = "Square";
    static final String WATCH_SHAPE = "Watch Shape";
    static final String LABEL_ON = "on";
    static final String LABEL_OFF = "off";


    /**
     * Ends with id=, so a package name has to be appended to form a complete link.
     */
    static final String PLAY_STORE_URI = "market://details?id=";
    static final String UTM = "&referrer=utm_source%3Dtymometer%26utm_medium%3Dwatch%2520face%2520app";
}

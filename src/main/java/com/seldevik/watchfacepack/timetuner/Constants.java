/*
 * Collects the Time Tuner preference keys, watch-shape strings, store link parts and the category,
 * action, label and page strings for customization, promotion and navigation events; nothing here
 * computes anything.
 */
package com.seldevik.watchfacepack.timetuner;

/**
 * Stores useful constants for Time Tuner Watch Face
 */
public class Constants {
    /* Stores keys to access shared preferences. */
    public static final String PREFERENCES = "TIMETUNER_PREFS";
    public static final String KEY_AMBIENT_COLOR = "AMBIENT_COLOR";
    /**
     * Shares its text with KEY_BACKGROUND, so both name the same stored value; likewise
     * KEY_FG_COLOR with KEY_TEXT, and KEY_ACCENT_COLOR with KEY_NEEDLE.
     */
    public static final String KEY_BG_COLOR = "BACKGROUND";
    public static final String KEY_BACKGROUND = "BACKGROUND";
    public static final String KEY_FG_COLOR = "TEXT_COLOR";
    public static final String KEY_TEXT = "TEXT_COLOR";
    public static final String KEY_MARKER = "MARKER_COLOR";
    public static final String KEY_ACCENT_COLOR = "INDEX_COLOR";
    /* Key for the watch shape. */
    public static final String KEY_SHAPE = "SHAPE";
    /**
     * Package-private, like every constant here without public, so only this package can see it.
     */
    static final String WATCH_SHAPE_CIRCLE = "WATCH_SHAPE_CIRCLE";
    public static final String KEY_NEEDLE = "INDEX_COLOR";
    public static final String KEY_24 = "HOUR_24";
    public static final String KEY_LAUNCHER_ICON_HIDDEN = "LAUNCHER_ICON_HIDDEN";
    public static final String KEY_PEEK_CARD = "PEEK_CARD";
    public static final String KEY_PEEK_CARD_AMBIENT = "PEEK_CARD_AMBIENT";

    /**
     * Display-style shape names, separate from the SHAPE key and the WATCH_SHAPE_CIRCLE value
     * above.
     */
    static final String WATCH_SHAPE = "Watch Shape";
    static final String SHAPE_CIRCLE = "Circle";
    static final String SHAPE_SQUARE = "Square";

    /** Play Store URL prefix for using {@link android.content.Intent} to click through to play
     * store
     */
    static final String PLAY_STORE_URI = "market://details?id=";
    /**
     * Already percent-encoded, so it must be appended as is; encoding it again would escape its
     * percent signs.
     */
    static final String UTM = "&referrer=utm_source%3Dtimetuner%26utm_medium%3Dwatch%2520face%2520app";

    static final String ACTION_BACKGROUND_COLOR = "Set Background Color";
    static final String ACTION_FOREGROUND_COLOR = "Set Foreground Color";
    static final String ACTION_NEEDLE_COLOR = "Set Needle Color";
    static final String ACTION_NAVIGATION_SWIPE = "Swipe";
    static final String ACTION_NAVIGATION_CLICK = "Click";
    /**
     * Lowercase label values for on and off settings.
     */
    static final String LABEL_OFF = "off";
    static final String LABEL_ON = "on";
    static final String ACTION_24_HOUR_MODE = "Set 24 hour mode";
    static final String ACTION_PEEK_CARD_MODE = "Set peek card mode";
    static final String ACTION_AMBIENT_PEEK_CARD_MODE = "Set ambient peek card mode";

    static final String EVENT_CATEGORY_CUSTOMIZATION = "Customization";
    static final String ACTION_SELECT_THEME = "Select Theme";
    static final String ACTION_FINALIZE_THEME = "Finalized Theme";

    static final String CATEGORY_INFO = "Info";

    static final String EVENT_CATEGORY_PROMOTION = "Promotion";
    static final String PAGE_PROMO = "Promotion Page";

    static final String PAGE_CUSTOMIZATION = "Customization Page";
    static final String EVENT_CATEGORY_NAVIGATE = "Navigate";

    /**
     * Page names in order: customization first, then promotion.
     */
    static final String[] SCREENS = {Constants.PAGE_CUSTOMIZATION, Constants.PAGE_PROMO};
}

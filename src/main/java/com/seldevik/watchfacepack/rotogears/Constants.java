/*
 * Defines the Roto Gears preferences file name and the key strings for its color, 24-hour,
 * half-hour-stop, launcher-icon, theme and peek-card settings; it holds only constants.
 */
package com.seldevik.watchfacepack.rotogears;

public class Constants {

    public static final String PREFERENCES = "ROTO_GEARS_PREFERENCES";
    public static final String KEY_AMBIENT_COLOR = "AMBIENT_COLOR";
    public static final String KEY_BG_COLOR = "BG_COLOR";
    public static final String KEY_FG_COLOR = "FG_COLOR";
    public static final String KEY_DOT_COLOR = "DOT_COLOR";
    public static final String KEY_DATE_COLOR = "DATE_COLOR";
    public static final String KEY_HALF_HOUR_STOP = "HALF_HOUR_STOP";
    /**
     * Its text is HOUR_24, the same text the Time Tuner constants use for their 24-hour key.
     */
    public static final String KEY_24 = "HOUR_24";
    public static final String KEY_LAUNCHER_ICON_HIDDEN = "LAUNCHER_ICON_HIDDEN";
    public static final String KEY_THEME_CODE = "THEME_CODE";
    public static final String KEY_PEEK_CARD = "PEEK_CARD";
    public static final String KEY_PEEK_CARD_AMBIENT = "PEEK_CARD_AMBIENT";
}

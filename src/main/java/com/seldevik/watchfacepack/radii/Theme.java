/*
 * Holds the twelve colors of a watch face, either filled all at once from a preset code or edited
 * one slot at a time. setThemeCode stores the code, overwrites every slot when the code has a
 * preset, and then notifies the listener. The per-slot setters change one color, set the code to
 * THEME_NONE and do not notify, so a caller chains them and then calls commit to push the result.
 * The listener always receives this same instance, so it reads the colors live through the
 * getters. The constructor loads the black preset before any listener can exist, so that first
 * fill fires no callback.
 */
package com.seldevik.watchfacepack.radii;

import android.graphics.Color;

public class Theme {

    /**
     * Callback that receives the Theme itself rather than a copy, so any later edits to this
     * object are visible through the reference it was given.
     */
    public interface onThemeChangedListener {
        public void onThemeChanged(Theme theme);
    }

    /**
     * Only one listener is kept: setting another replaces the old one, and passing null turns
     * notification off, since both notifying paths check for null first.
     */
    private onThemeChangedListener onThemeChangedListener;

    /**
     * The code stored after any per-slot setter; getThemeName maps it, and any other code outside
     * 0 to 7, to null.
     */
    public final static int THEME_NONE = -1;
    /**
     * Preset codes 0 to 7 each pick one branch of the switch in setThemeCode.
     */
    public final static int THEME_BLACK = 0;
    public final static int THEME_WHITE = 1;
    public final static int THEME_ORANGE = 2;
    public final static int THEME_BLUE = 3;
    public final static int THEME_LIGHTGREEN = 4;
    public final static int THEME_GREEN = 5;
    public final static int THEME_PINK = 6;
    public final static int THEME_RED = 7;

    /**
     * String names that match the color fields one to one.
     */
    public final static String BACKGROUND_COLOR = "BACKGROUND_COLOR";
    public final static String BUBBLE_COLOR = "BUBBLE_COLOR";
    public final static String TICK_COLOR = "TICK_COLOR";
    public final static String DOT_COLOR = "DOT_COLOR";
    public final static String HOUR_COLOR = "HOUR_COLOR";
    public final static String MINUTE_COLOR = "MINUTE_COLOR";
    public final static String BOLT_COLOR = "BOLT_COLOR";
    public final static String DAY_CIRCLE_COLOR = "DAY_CIRCLE_COLOR";
    public final static String DATE_COLOR = "DATE_COLOR";
    public final static String DAY_TEXT_COLOR = "DAY_TEXT_COLOR";
    public final static String BATTERY_GUTTER_COLOR = "BATTERY_GUTTER_COLOR";
    public final static String BATTERY_FILL_COLOR = "BATTERY_FILL_COLOR";

    /**
     * Colors are packed ARGB ints, as produced by android.graphics.Color.
     */
    private int backgroundColor;
    private int bubbleColor;
    private int tickColor;
    private int dotColor;
    private int hourColor;
    private int minuteColor;
    private int boltColor;
    private int dayCircleColor;
    private int dateColor;
    private int dayTextColor;
    private int batteryGutterColor;
    private int batteryFillColor;

    /**
     * Holds either the last code passed to setThemeCode or THEME_NONE once any slot has been set
     * by hand.
     */
    private int themeCode;

    public Theme() {
        setThemeCode(THEME_BLACK);
    }

    public void setOnThemeChangedListener(onThemeChangedListener onThemeChangedListener) {
        this.onThemeChangedListener = onThemeChangedListener;
    }

    /**
     * The default label shares the THEME_NONE branch, so an unknown code such as 42 also returns
     * null instead of a name.
     */
    public String getThemeName() {
        switch (themeCode) {
            default:
            case THEME_NONE :
                return null;
            case THEME_BLACK:
                return "Black";
            case THEME_WHITE:
                return "White";
            case THEME_ORANGE:
                return "Orange";
            case THEME_BLUE:
                return "Blue";
            case THEME_LIGHTGREEN:
                return "LightGreen";
            case THEME_GREEN:
                return "Green";
            case THEME_PINK:
                return "Pink";
            case THEME_RED:
                return "Red";

        }
    }

    public int getThemeCode() {
        return themeCode;
    }

    /**
     * The code is stored first, and only a code with a case rewrites the colors. A code with no
     * case, THEME_NONE included, keeps the previous colors but still becomes the stored code, and
     * the listener is still told. It returns this, so per-slot setters can be chained after a
     * preset.
     */
    public Theme setThemeCode(int themeCode) {
        this.themeCode = themeCode;
        switch (themeCode) {
            // The black and white presets mirror each other and share one parsed accent for the
            // dot and the battery fill.
            case THEME_BLACK:
                backgroundColor = Color.BLACK;
                dayCircleColor = Color.WHITE;
                dayTextColor = Color.BLACK;
                dateColor = Color.WHITE;
                bubbleColor = Color.WHITE;
                tickColor = Color.WHITE;
                minuteColor = Color.BLACK;
                hourColor = Color.WHITE;
                boltColor = Color.WHITE;
                batteryGutterColor = Color.WHITE;
                dotColor = Color.parseColor("#FF1D25");
                batteryFillColor = Color.parseColor("#FF1D25");
                break;
            case THEME_WHITE:
                backgroundColor = Color.WHITE;
                dayCircleColor = Color.BLACK;
                dayTextColor = Color.WHITE;
                dateColor = Color.BLACK;
                bubbleColor = Color.BLACK;
                tickColor = Color.BLACK;
                minuteColor = Color.WHITE;
                hourColor = Color.BLACK;
                boltColor = Color.BLACK;
                batteryGutterColor = Color.BLACK;
                dotColor = Color.parseColor("#FF1D25");
                batteryFillColor = Color.parseColor("#FF1D25");
                break;
            // Every colored preset differs only in background. Each uses white marks and date,
            // black minute and day text, a black dot and gutter, and a white battery fill.
            case THEME_BLUE:
                backgroundColor = Color.parseColor("#186ded");
                dayCircleColor = Color.WHITE;
                dayTextColor = Color.BLACK;
                dateColor = Color.WHITE;
                bubbleColor = Color.WHITE;
                tickColor = Color.WHITE;
                minuteColor = Color.BLACK;
                hourColor = Color.WHITE;
                boltColor = Color.WHITE;
                batteryGutterColor = Color.BLACK;
                dotColor = Color.BLACK;
                batteryFillColor = Color.WHITE;
                break;
            case THEME_GREEN:
                backgroundColor = Color.parseColor("#00d8ae");
                dayCircleColor = Color.WHITE;
                dayTextColor = Color.BLACK;
                dateColor = Color.WHITE;
                bubbleColor = Color.WHITE;
                tickColor = Color.WHITE;
                minuteColor = Color.BLACK;
                hourColor = Color.WHITE;
                boltColor = Color.WHITE;
                batteryGutterColor = Color.BLACK;
                dotColor = Color.BLACK;
                batteryFillColor = Color.WHITE;
                break;
            case THEME_LIGHTGREEN:
                backgroundColor = Color.parseColor("#48dc6c");
                dayCircleColor = Color.WHITE;
                dayTextColor = Color.BLACK;
                dateColor = Color.WHITE;
                bubbleColor = Color.WHITE;
                tickColor = Color.WHITE;
                minuteColor = Color.BLACK;
                hourColor = Color.WHITE;
                boltColor = Color.WHITE;
                batteryGutterColor = Color.BLACK;
                dotColor = Color.BLACK;
                batteryFillColor = Color.WHITE;
                break;
            case THEME_ORANGE:
                backgroundColor = Color.parseColor("#ff5534");
                dayCircleColor = Color.WHITE;
                dayTextColor = Color.BLACK;
                dateColor = Color.WHITE;
                bubbleColor = Color.WHITE;
                tickColor = Color.WHITE;
                minuteColor = Color.BLACK;
                hourColor = Color.WHITE;
                boltColor = Color.WHITE;
                batteryGutterColor = Color.BLACK;
                dotColor = Color.BLACK;
                batteryFillColor = Color.WHITE;
                break;
            case THEME_RED:
                backgroundColor = Color.parseColor("#c1272d");
                dayCircleColor = Color.WHITE;
                dayTextColor = Color.BLACK;
                dateColor = Color.WHITE;
                bubbleColor = Color.WHITE;
                tickColor = Color.WHITE;
                minuteColor = Color.BLACK;
                hourColor = Color.WHITE;
                boltColor = Color.WHITE;
                batteryGutterColor = Color.BLACK;
                dotColor = Color.BLACK;
                batteryFillColor = Color.WHITE;
                break;
            case THEME_PINK:
                backgroundColor = Color.parseColor("#ff2d55");
                dayCircleColor = Color.WHITE;
                dayTextColor = Color.BLACK;
                dateColor = Color.WHITE;
                bubbleColor = Color.WHITE;
                tickColor = Color.WHITE;
                minuteColor = Color.BLACK;
                hourColor = Color.WHITE;
                boltColor = Color.WHITE;
                batteryGutterColor = Color.BLACK;
                dotColor = Color.BLACK;
                batteryFillColor = Color.WHITE;
                break;
        }
        // The listener is notified only after every slot is written, so it never sees a
        // half-applied preset.
        if (onThemeChangedListener != null) {
            onThemeChangedListener.onThemeChanged(this);
        }
        return this;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    /**
     * Each per-slot setter marks the theme as custom and, unlike setThemeCode, does not notify, so
     * finish a chain with commit. Example: new Theme().setDotColor(c).commit() notifies once, and
     * getThemeName() then returns null.
     */
    public Theme setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
        themeCode = THEME_NONE;
        return this;
    }

    public int getBubbleColor() {
        return bubbleColor;
    }

    public Theme setBubbleColor(int bubbleColor) {
        this.bubbleColor = bubbleColor;
        themeCode = THEME_NONE;
        return this;
    }

    public int getTickColor() {
        return tickColor;
    }

    public Theme setTickColor(int tickColor) {
        this.tickColor = tickColor;
        themeCode = THEME_NONE;
        return this;
    }

    public int getDotColor() {
        return dotColor;
    }

    public Theme setDotColor(int dotColor) {
        this.dotColor = dotColor;
        themeCode = THEME_NONE;
        return this;
    }

    public int getHourColor() {
        return hourColor;
    }

    public Theme setHourColor(int hourColor) {
        this.hourColor = hourColor;
        themeCode = THEME_NONE;
        return this;
    }

    public int getMinuteColor() {
        return minuteColor;
    }

    public Theme setMinuteColor(int minuteColor) {
        this.minuteColor = minuteColor;
        themeCode = THEME_NONE;
        return this;
    }

    public int getBoltColor() {
        return boltColor;
    }

    public Theme setBoltColor(int boltColor) {
        this.boltColor = boltColor;
        themeCode = THEME_NONE;
        return this;
    }

    public int getDayCircleColor() {
        return dayCircleColor;
    }

    public Theme setDayCircleColor(int dayCircleColor) {
        this.dayCircleColor = dayCircleColor;
        themeCode = THEME_NONE;
        return this;
    }

    public int getDateColor() {
        return dateColor;
    }

    public Theme setDateColor(int dateColor) {
        this.dateColor = dateColor;
        themeCode = THEME_NONE;
        return this;
    }

    public int getDayTextColor() {
        return dayTextColor;
    }

    public Theme setDayTextColor(int dayTextColor) {
        this.dayTextColor = dayTextColor;
        themeCode = THEME_NONE;
        return this;
    }

    public int getBatteryGutterColor() {
        return batteryGutterColor;
    }

    public Theme setBatteryGutterColor(int batteryGutterColor) {
        this.batteryGutterColor = batteryGutterColor;
        themeCode = THEME_NONE;
        return this;
    }

    public int getBatteryFillColor() {
        return batteryFillColor;
    }

    public Theme setBatteryFillColor(int batteryFillColor) {
        this.batteryFillColor = batteryFillColor;
        themeCode = THEME_NONE;
        return this;
    }

    /**
     * Sends the current colors to the listener without changing them. It is the only way to notify
     * after per-slot edits.
     */
    public void commit() {
        if (onThemeChangedListener != null) {
            onThemeChangedListener.onThemeChanged(this);
        }
    }
}

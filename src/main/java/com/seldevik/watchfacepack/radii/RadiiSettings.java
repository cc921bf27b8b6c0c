package com.seldevik.watchfacepack.Radii;

import android.content.SharedPreferences;

import com.seldevik.watchfacepack.radii.Theme;

/**
 * The Radii colours as the watch screens set them, kept in a radii.Theme and saved under its keys
 * in RADII_PREFS. Each watch element fills one Theme colour of the same group (background group,
 * bubble group, accent group) as in Theme's presets:
 * background - BACKGROUND_COLOR, hour text - DAY_TEXT_COLOR, minute text - MINUTE_COLOR,
 * hour bubble - HOUR_COLOR, minute bubble - BUBBLE_COLOR, date bubble - DATE_COLOR,
 * day bubble - DAY_CIRCLE_COLOR, ring - BATTERY_GUTTER_COLOR, tick - TICK_COLOR,
 * battery - BOLT_COLOR, dot - DOT_COLOR, seconds - BATTERY_FILL_COLOR.
 * A setter makes the colours custom (THEME -1); applyTheme takes a preset's colours and code.
 */
public class RadiiSettings {

    private final Theme theme = new Theme();

    public RadiiSettings applyTheme(int code) {
        theme.setThemeCode(code);
        return this;
    }

    public RadiiSettings setBackgroundColor(int color) {
        theme.setBackgroundColor(color);
        return this;
    }

    public RadiiSettings setHourTextColor(int color) {
        theme.setDayTextColor(color);
        return this;
    }

    public RadiiSettings setMinuteTextColor(int color) {
        theme.setMinuteColor(color);
        return this;
    }

    public RadiiSettings setHourBubbleColor(int color) {
        theme.setHourColor(color);
        return this;
    }

    public RadiiSettings setMinuteBubbleColor(int color) {
        theme.setBubbleColor(color);
        return this;
    }

    public RadiiSettings setDateBubbleColor(int color) {
        theme.setDateColor(color);
        return this;
    }

    public RadiiSettings setDayBubbleColor(int color) {
        theme.setDayCircleColor(color);
        return this;
    }

    public RadiiSettings setRingColor(int color) {
        theme.setBatteryGutterColor(color);
        return this;
    }

    public RadiiSettings setTickColor(int color) {
        theme.setTickColor(color);
        return this;
    }

    public RadiiSettings setBatteryColor(int color) {
        theme.setBoltColor(color);
        return this;
    }

    public RadiiSettings setDotColor(int color) {
        theme.setDotColor(color);
        return this;
    }

    public RadiiSettings setSecondsColor(int color) {
        theme.setBatteryFillColor(color);
        return this;
    }

    /** Writes the twelve colours and THEME (the preset code, or -1 for custom) and commits. */
    public void saveTo(SharedPreferences.Editor editor) {
        editor.putInt(Theme.BACKGROUND_COLOR, theme.getBackgroundColor());
        editor.putInt(Theme.DAY_CIRCLE_COLOR, theme.getDayCircleColor());
        editor.putInt(Theme.DAY_TEXT_COLOR, theme.getDayTextColor());
        editor.putInt(Theme.DATE_COLOR, theme.getDateColor());
        editor.putInt(Theme.BUBBLE_COLOR, theme.getBubbleColor());
        editor.putInt(Theme.MINUTE_COLOR, theme.getMinuteColor());
        editor.putInt(Theme.DOT_COLOR, theme.getDotColor());
        editor.putInt(Theme.TICK_COLOR, theme.getTickColor());
        editor.putInt(Theme.HOUR_COLOR, theme.getHourColor());
        editor.putInt(Theme.BOLT_COLOR, theme.getBoltColor());
        editor.putInt(Theme.BATTERY_GUTTER_COLOR, theme.getBatteryGutterColor());
        editor.putInt(Theme.BATTERY_FILL_COLOR, theme.getBatteryFillColor());
        editor.putInt("THEME", theme.getThemeCode());
        editor.commit();
    }
}

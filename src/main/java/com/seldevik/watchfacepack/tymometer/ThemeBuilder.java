package com.seldevik.watchfacepack.Tymometer;

import android.content.SharedPreferences;
import android.graphics.Color;

/**
 * The three Tymometer colours, saved in TYMO_PREFS. Preset n is row n of ThemePickerActivity
 * (dark Red, Yellow, Blue, Green, then light Red, Yellow, Blue, Green), each with the colours of
 * the phone's preset of that name.
 */
public class ThemeBuilder {

    static final int DARK = Color.parseColor("#0A0A0A");

    /** Background, foreground and accent of each preset, in picker row order. */
    static final int[][] PRESETS = {
            {DARK, Color.WHITE, Color.rgb(237, 28, 36)},
            {DARK, Color.WHITE, Color.rgb(255, 151, 0)},
            {DARK, Color.WHITE, Color.parseColor("#0A69F1")},
            {DARK, Color.WHITE, Color.parseColor("#00D9AC")},
            {Color.WHITE, Color.BLACK, Color.rgb(237, 28, 36)},
            {Color.WHITE, Color.BLACK, Color.rgb(255, 183, 21)},
            {Color.WHITE, Color.BLACK, Color.rgb(36, 225, 255)},
            {Color.WHITE, Color.BLACK, Color.parseColor("#00D9AC")},
    };

    int background = Color.BLACK;
    int foreground = Color.WHITE;
    int accent = Color.parseColor("#c1272d");

    public ThemeBuilder setBackground(int color) {
        background = color;
        return this;
    }

    public ThemeBuilder setForeground(int color) {
        foreground = color;
        return this;
    }

    public ThemeBuilder setAccent(int color) {
        accent = color;
        return this;
    }

    public ThemeBuilder loadPreset(int n) {
        return setBackground(PRESETS[n][0]).setForeground(PRESETS[n][1]).setAccent(PRESETS[n][2]);
    }

    public void save(SharedPreferences.Editor editor) {
        editor.putInt("BACKGROUND_COLOR", background);
        editor.putInt("FOREGROUND_COLOR", foreground);
        editor.putInt("ACCENT_COLOR", accent);
        editor.commit();
    }
}

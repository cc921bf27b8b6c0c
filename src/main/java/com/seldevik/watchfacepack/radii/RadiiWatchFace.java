package com.seldevik.watchfacepack.Radii;

import com.seldevik.watchfacepack.WatchFace;
import com.seldevik.watchfacepack.WatchFaceService;
import com.seldevik.watchfacepack.radii.RadiiView;
import com.seldevik.watchfacepack.radii.Theme;

/**
 * Radii on the watch: RadiiView with the RADII_PREFS theme (a preset code under THEME, or with
 * THEME -1 the twelve colours), 24-hour switch, first day of week and the watch's battery level.
 */
public class RadiiWatchFace extends WatchFace {

    private final RadiiView radiiView;

    public RadiiWatchFace(WatchFaceService service) {
        super(service, "RADII_PREFS", new RadiiView(service, null));
        radiiView = (RadiiView) view;
    }

    @Override
    protected void loadPreferences() {
        Theme preset = new Theme();
        int code = prefs.getInt("THEME", -1);
        if (code != -1)
            preset.setThemeCode(code);
        // The minute and day texts sit on the bubble and the day circle, so in black and white
        // they are drawn black like the background.
        Theme theme = new Theme()
                .setBackgroundColor(bg(color(code, Theme.BACKGROUND_COLOR, preset.getBackgroundColor())))
                .setDayCircleColor(fg(color(code, Theme.DAY_CIRCLE_COLOR, preset.getDayCircleColor())))
                .setDayTextColor(bg(color(code, Theme.DAY_TEXT_COLOR, preset.getDayTextColor())))
                .setDateColor(fg(color(code, Theme.DATE_COLOR, preset.getDateColor())))
                .setBubbleColor(fg(color(code, Theme.BUBBLE_COLOR, preset.getBubbleColor())))
                .setMinuteColor(bg(color(code, Theme.MINUTE_COLOR, preset.getMinuteColor())))
                .setDotColor(fg(color(code, Theme.DOT_COLOR, preset.getDotColor())))
                .setTickColor(fg(color(code, Theme.TICK_COLOR, preset.getTickColor())))
                .setHourColor(fg(color(code, Theme.HOUR_COLOR, preset.getHourColor())))
                .setBoltColor(fg(color(code, Theme.BOLT_COLOR, preset.getBoltColor())))
                .setBatteryGutterColor(fg(color(code, Theme.BATTERY_GUTTER_COLOR, preset.getBatteryGutterColor())))
                .setBatteryFillColor(fg(color(code, Theme.BATTERY_FILL_COLOR, preset.getBatteryFillColor())));
        radiiView.setTheme(theme);
        radiiView.setIs24(prefs.getBoolean("HOUR_24", false));
        radiiView.setFirstDayOfWeek(prefs.getInt("FIRST_DAY_OF_WEEK", 0));
    }

    /** A preset's colour, or with THEME -1 the stored one (the Black preset's colour by default). */
    private int color(int code, String key, int presetColor) {
        return code == -1 ? prefs.getInt(key, presetColor) : presetColor;
    }

    @Override
    public void setBatteryLevel(float level) {
        radiiView.setBatteryPercent(level);
    }

    @Override
    public BatterySource getBatterySource() {
        return BatterySource.WATCH;
    }

    /** RadiiView's shapes: 0 round, 1 square. */
    @Override
    public void setRound(boolean round) {
        radiiView.setShape(round ? 0 : 1);
    }

    /** The seconds dot sweeps. */
    @Override
    public long getUpdateInterval() {
        return 50;
    }
}

package com.seldevik.watchfacepack.Radii;

import com.seldevik.watchfacepack.WatchFace;
import com.seldevik.watchfacepack.WatchFaceService;
import com.seldevik.watchfacepack.radii.RadiiView;
import com.seldevik.watchfacepack.radii.Theme;

/**
 * Radii on the watch: RadiiView with the twelve RADII_PREFS colours (every writer stores all twelve;
 * THEME only tells the pickers which preset is chosen), 24-hour switch, first day of week and the
 * watch's battery level.
 */
public class RadiiWatchFace extends WatchFace {

    private final RadiiView radiiView;

    public RadiiWatchFace(WatchFaceService service) {
        super(service, "RADII_PREFS", new RadiiView(service, null));
        radiiView = (RadiiView) view;
    }

    @Override
    protected void loadPreferences() {
        Theme preset = new Theme(); // the Black preset, whose colours are the defaults
        // The minute and day texts sit on the bubble and the day circle, so in black and white
        // they are drawn black like the background.
        Theme theme = new Theme()
                .setBackgroundColor(bg(prefs.getInt(Theme.BACKGROUND_COLOR, preset.getBackgroundColor())))
                .setDayCircleColor(fg(prefs.getInt(Theme.DAY_CIRCLE_COLOR, preset.getDayCircleColor())))
                .setDayTextColor(bg(prefs.getInt(Theme.DAY_TEXT_COLOR, preset.getDayTextColor())))
                .setDateColor(fg(prefs.getInt(Theme.DATE_COLOR, preset.getDateColor())))
                .setBubbleColor(fg(prefs.getInt(Theme.BUBBLE_COLOR, preset.getBubbleColor())))
                .setMinuteColor(bg(prefs.getInt(Theme.MINUTE_COLOR, preset.getMinuteColor())))
                .setDotColor(fg(prefs.getInt(Theme.DOT_COLOR, preset.getDotColor())))
                .setTickColor(fg(prefs.getInt(Theme.TICK_COLOR, preset.getTickColor())))
                .setHourColor(fg(prefs.getInt(Theme.HOUR_COLOR, preset.getHourColor())))
                .setBoltColor(fg(prefs.getInt(Theme.BOLT_COLOR, preset.getBoltColor())))
                .setBatteryGutterColor(fg(prefs.getInt(Theme.BATTERY_GUTTER_COLOR, preset.getBatteryGutterColor())))
                .setBatteryFillColor(fg(prefs.getInt(Theme.BATTERY_FILL_COLOR, preset.getBatteryFillColor())));
        radiiView.setTheme(theme);
        radiiView.setIs24(prefs.getBoolean("HOUR_24", false));
        radiiView.setFirstDayOfWeek(prefs.getInt("FIRST_DAY_OF_WEEK", 0));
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

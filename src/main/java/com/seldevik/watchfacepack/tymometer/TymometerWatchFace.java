package com.seldevik.watchfacepack.Tymometer;

import android.graphics.Color;
import android.support.wearable.watchface.CanvasWatchFaceService;

import com.seldevik.watchfacepack.WatchFace;
import com.seldevik.watchfacepack.WatchFaceService;
import com.seldevik.watchfacepack.tymometer.TymometerView;

/** Tymometer on the watch: TymometerView with the TYMO_PREFS colours and switches. */
public class TymometerWatchFace extends WatchFace {

    private final TymometerView tymometerView;

    public TymometerWatchFace(WatchFaceService service, CanvasWatchFaceService.Engine engine) {
        super(service, "TYMO_PREFS", new TymometerView(service, null));
        tymometerView = (TymometerView) view;
    }

    @Override
    protected void loadPreferences() {
        // The accent fills the face behind the digits, so in black and white it goes black too.
        tymometerView.setColors(bg(prefs.getInt("BACKGROUND_COLOR", Color.parseColor("#0a0a0a"))),
                fg(prefs.getInt("FOREGROUND_COLOR", Color.WHITE)),
                bg(prefs.getInt("ACCENT_COLOR", Color.rgb(237, 28, 36))));
        tymometerView.set24HourMode(prefs.getBoolean("HOUR_24", false));
        tymometerView.setDigitSize(prefs.getBoolean("LARGE_DIGITS", false) ? 83 : 70);
        tymometerView.setRangeIndicator(prefs.getBoolean("RANGE_INDICATOR_TEXT", true));
    }

    /** The seconds dot and the minute fill sweep. */
    @Override
    public long getUpdateInterval() {
        return 50;
    }
}

/*
 * Binds TimeTunerView to the TIMETUNER_PREFS settings: background through bg, text and markings
 * sharing one fg colour, the index colour and the 24-hour switch. No complication is registered,
 * so the base class draws no complication text.
 */
package com.seldevik.watchfacepack.TimeTuner;

import android.graphics.Color;
import android.support.wearable.watchface.CanvasWatchFaceService;

import com.seldevik.watchfacepack.WatchFace;
import com.seldevik.watchfacepack.WatchFaceService;
import com.seldevik.watchfacepack.timetuner.TimeTunerView;

/** Time Tuner on the watch: TimeTunerView with the TIMETUNER_PREFS colours and 24-hour switch. */
public class TimeTunerWatchFace extends WatchFace {

    private final TimeTunerView timeTunerView;

    public TimeTunerWatchFace(WatchFaceService service, CanvasWatchFaceService.Engine engine) {
        super(service, "TIMETUNER_PREFS", new TimeTunerView(service, null));
        timeTunerView = (TimeTunerView) view;
    }

    @Override
    protected void loadPreferences() {
        // In black-and-white ambient fg makes this white, so markings and text stay visible on the
        // black background bg gives.
        int textColor = fg(prefs.getInt("TEXT_COLOR", Color.WHITE));
        timeTunerView.setBackgroundColor(bg(prefs.getInt("BACKGROUND", Color.BLACK)));
        timeTunerView.setMarkingColor(textColor);
        timeTunerView.setTextColor(textColor);
        timeTunerView.setIndexColor(fg(prefs.getInt("INDEX_COLOR", Color.rgb(237, 28, 36))));
        // Missing key means 12-hour display.
        timeTunerView.setHour24(prefs.getBoolean("HOUR_24", false));
    }

    /** TimeTunerView's shapes: 0 round, 1 square. */
    @Override
    public void setRound(boolean round) {
        // Any non-round screen gets the square shape.
        timeTunerView.setShape(round ? 0 : 1);
    }
}

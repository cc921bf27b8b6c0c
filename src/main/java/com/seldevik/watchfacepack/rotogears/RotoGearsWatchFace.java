/*
 * Binds RotoGearsView to the ROTO_GEARS_PREFERENCES settings and shows complication 1's short text
 * in the lower right. The constructor positions that text and registers complication 1;
 * loadPreferences passes colours through bg or fg, sets the half-hour stop and 24-hour switches,
 * and colours the complication text like the foreground. setRound picks the view's shape.
 */
package com.seldevik.watchfacepack.RotoGears;

import android.graphics.Color;
import android.support.wearable.watchface.CanvasWatchFaceService;

import com.seldevik.watchfacepack.WatchFace;
import com.seldevik.watchfacepack.WatchFaceService;
import com.seldevik.watchfacepack.rotogears.RotoGearsView;

/** Roto Gears on the watch: RotoGearsView with the ROTO_GEARS_PREFERENCES settings, and complication 1 below the date. */
public class RotoGearsWatchFace extends WatchFace {

    private final RotoGearsView rotoGearsView;

    public RotoGearsWatchFace(WatchFaceService service, CanvasWatchFaceService.Engine engine) {
        super(service, "ROTO_GEARS_PREFERENCES", new RotoGearsView(service, null));
        rotoGearsView = (RotoGearsView) view;
        complicationX = 0.81f;
        // On a 320-pixel face the text is centred at x 259 with its baseline at y 224.
        complicationY = 0.7f;
        engine.setActiveComplications(1);
    }

    @Override
    protected void loadPreferences() {
        // One foreground value serves the view's foreground, its text and the complication text,
        // so all three change together.
        int foregroundColor = fg(prefs.getInt("FG_COLOR", Color.WHITE));
        rotoGearsView.setBackgroundColor(bg(prefs.getInt("BG_COLOR", Color.parseColor("#0a0a0a"))));
        rotoGearsView.setFgColor(foregroundColor);
        rotoGearsView.setDotColor(fg(prefs.getInt("DOT_COLOR", Color.rgb(237, 28, 36))));
        rotoGearsView.setTextColor(foregroundColor);
        rotoGearsView.setHalfHourStop(prefs.getBoolean("HALF_HOUR_STOP", false));
        rotoGearsView.setHour24(prefs.getBoolean("HOUR_24", false));
        complicationPaint.setColor(foregroundColor);
    }

    /** RotoGearsView's shapes: 0 round, 1 square. */
    @Override
    public void setRound(boolean round) {
        // Any non-round screen gets the square shape.
        rotoGearsView.setShape(round ? 0 : 1);
    }
}

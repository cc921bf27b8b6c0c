/*
 * Binds Roto360View to the ROTO_360_PREFS colours and places complication 1's short text below the
 * dial's date. The constructor sets the text height and registers complication 1 with the engine;
 * loadPreferences maps the stored colours through bg or fg and gives the complication text the
 * foreground colour.
 */
package com.seldevik.watchfacepack.Roto360;

import android.graphics.Color;
import android.support.wearable.watchface.CanvasWatchFaceService;

import com.seldevik.watchfacepack.WatchFace;
import com.seldevik.watchfacepack.WatchFaceService;
import com.seldevik.watchfacepack.roto360.Roto360View;

/** Roto 360 on the watch: Roto360View with the ROTO_360_PREFS colours, and complication 1 below the date. */
public class Roto360WatchFace extends WatchFace {

    private final Roto360View roto360View;

    public Roto360WatchFace(WatchFaceService service, CanvasWatchFaceService.Engine engine) {
        super(service, "ROTO_360_PREFS", new Roto360View(service, null));
        roto360View = (Roto360View) view;
        // 0.66 of the height, horizontally centred because complicationX keeps 0.5; on a 320-pixel
        // face the baseline sits at y 211.
        complicationY = 0.66f;
        engine.setActiveComplications(1);
    }

    @Override
    protected void loadPreferences() {
        int foregroundColor = fg(prefs.getInt("FOREGROUND_COLOR", Color.WHITE));
        roto360View.setColors(bg(prefs.getInt("BACKGROUND_COLOR", Color.parseColor("#0D0D0D"))),
                foregroundColor, fg(prefs.getInt("ACCENT_COLOR", Color.parseColor("#C1272D"))));
        // Shares the foreground value, so the text turns white with the rest in black-and-white
        // ambient.
        complicationPaint.setColor(foregroundColor);
    }
}

package com.seldevik.watchfacepack;

import android.app.Service;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.wearable.complications.ComplicationData;
import android.support.wearable.watchface.WatchFaceStyle;
import android.view.View;

import com.google.android.gms.wearable.DataMap;

import java.util.TimeZone;

/**
 * One face as WatchFaceService runs it. The face keeps its settings in its own preferences file
 * (the one the phone screen, the watch menu and the pickers write) and draws through its View onto
 * the service's canvas. Settings are read again whenever the file changes, because the menu
 * changes them while the face lives.
 */
public abstract class WatchFace {

    public enum BatterySource {
        NONE,
        WATCH
    }

    protected final Service service;
    protected final SharedPreferences prefs;
    protected final View view;

    /** Paint of complication 1's short text; the face sets its colour. */
    protected final Paint complicationPaint = new Paint();
    /** Where the complication text is centred, as fractions of the width and height; y 0 shows none. */
    protected float complicationX = 0.5f, complicationY;
    private CharSequence complicationText;

    private boolean ambient;

    /** Held here, because SharedPreferences keeps its listeners only weakly. */
    private final SharedPreferences.OnSharedPreferenceChangeListener reload =
            new SharedPreferences.OnSharedPreferenceChangeListener() {
                @Override
                public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
                    loadPreferences();
                }
            };

    protected WatchFace(Service service, String preferencesName, View view) {
        this.service = service;
        this.prefs = service.getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
        this.view = view;
        prefs.registerOnSharedPreferenceChangeListener(reload);
        complicationPaint.setAntiAlias(true);
        complicationPaint.setTextAlign(Paint.Align.CENTER);
    }

    /** Copies the settings from prefs into the view, every colour through bg() or fg(). */
    protected abstract void loadPreferences();

    /** In black-and-white ambient mode a background colour is drawn black... */
    protected int bg(int color) {
        return isBlackAndWhite() ? Color.BLACK : color;
    }

    /** ...and every other colour white. */
    protected int fg(int color) {
        return isBlackAndWhite() ? Color.WHITE : color;
    }

    private boolean isBlackAndWhite() {
        return ambient && !prefs.getBoolean("AMBIENT_COLOR", false);
    }

    /** Stores the settings of a /CONFIG item from the phone in the face's file, which shows them. */
    public void applyConfig(DataMap config) {
        SharedPreferences.Editor editor = prefs.edit();
        for (String key : config.keySet()) {
            if (key.equals("SELECTED_WATCHFACE") || key.startsWith("unlock_"))
                continue;
            Object value = config.get(key);
            if (value instanceof Boolean)
                editor.putBoolean(key, (Boolean) value);
            else if (value instanceof Integer)
                editor.putInt(key, (Integer) value);
            else if (value instanceof String)
                editor.putString(key, (String) value);
        }
        editor.apply();
    }

    public void setBatteryLevel(float level) {
    }

    public long getUpdateInterval() {
        return 1000;
    }

    /** The views read the time from the default time zone. */
    public void setTimeZone(String timeZone) {
        if (timeZone != null)
            TimeZone.setDefault(TimeZone.getTimeZone(timeZone));
    }

    public void setRound(boolean round) {
    }

    public WatchFaceStyle getWatchFaceStyle() {
        return new WatchFaceStyle.Builder(service)
                .setCardPeekMode(prefs.getBoolean("PEEK_CARD", true)
                        ? WatchFaceStyle.PEEK_MODE_SHORT : WatchFaceStyle.PEEK_MODE_NONE)
                .setAmbientPeekMode(prefs.getBoolean("PEEK_CARD_AMBIENT", false)
                        ? WatchFaceStyle.AMBIENT_PEEK_MODE_VISIBLE : WatchFaceStyle.AMBIENT_PEEK_MODE_HIDDEN)
                .build();
    }

    public BatterySource getBatterySource() {
        return BatterySource.NONE;
    }

    public void onTapCommand(int tapType, int x, int y, long eventTime) {
    }

    public void onComplicationDataUpdate(int complicationId, ComplicationData data) {
        if (complicationId == 1)
            complicationText = data != null && data.getShortText() != null
                    ? data.getShortText().getText(service, System.currentTimeMillis()) : null;
    }

    public void draw(Canvas canvas, Rect bounds) {
        view.layout(0, 0, bounds.width(), bounds.height());
        // The views paint only their dial, so the rest of the last frame is cleared first.
        canvas.drawColor(Color.BLACK);
        canvas.save();
        canvas.translate(bounds.left, bounds.top);
        view.draw(canvas);
        canvas.restore();
        if (complicationY > 0 && complicationText != null) {
            complicationPaint.setTextSize(bounds.width() / 16f);
            canvas.drawText(complicationText.toString(), bounds.left + bounds.width() * complicationX,
                    bounds.top + bounds.height() * complicationY, complicationPaint);
        }
    }

    public void setAmbientMode(boolean ambient) {
        this.ambient = ambient;
        loadPreferences();
    }

    public void setVisible(boolean visible) {
        if (visible)
            loadPreferences();
    }
}

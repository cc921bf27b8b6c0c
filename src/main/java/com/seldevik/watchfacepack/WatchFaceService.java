/*
 * Runs a Wear OS canvas watch face that hosts one of five face implementations and switches
 * between them at runtime. The engine owns drawing, the redraw timer and the time-zone receiver,
 * while the service holds the face instances, the selected-face enum, shared preferences, the
 * battery level and a Wearable API client. Settings from the paired device arrive as data items on
 * "/CONFIG": unlock flags go to UnlockManager, the chosen face is built, stored in preferences and
 * made active, and the whole map is then passed to that face. On engine creation and on each
 * visibility change, the stored choice is read back and the face is rebuilt only if it differs
 * from the current one.
 */
package com.seldevik.watchfacepack;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.service.wallpaper.WallpaperService;
import android.support.wearable.complications.ComplicationData;
import android.support.wearable.watchface.CanvasWatchFaceService;
import android.view.SurfaceHolder;
import android.view.WindowInsets;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.data.FreezableUtils;
import com.google.android.gms.wearable.DataApi;
import com.google.android.gms.wearable.DataEvent;
import com.google.android.gms.wearable.DataEventBuffer;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.DataMapItem;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.NodeApi;
import com.google.android.gms.wearable.Wearable;
import com.seldevik.watchfacepack.Radii.RadiiWatchFace;
import com.seldevik.watchfacepack.Roto360.Roto360WatchFace;
import com.seldevik.watchfacepack.RotoGears.RotoGearsWatchFace;
import com.seldevik.watchfacepack.TimeTuner.TimeTunerWatchFace;
import com.seldevik.watchfacepack.Tymometer.TymometerWatchFace;

import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Serves as its own connection callback, failure listener and data listener for apiClient, so
 * config changes from the paired device reach onDataChanged.
 */
public class WatchFaceService extends CanvasWatchFaceService implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, DataApi.DataListener {

    /**
     * Selects which face field getActiveFace returns; preferences store the choice as a string,
     * and TIME_TUNER is stored as "TIMETUNER".
     */
    private enum FaceType {
        RADII,
        ROTO_360,
        TYMOMETER,
        ROTO_GEARS,
        TIME_TUNER
    }

    /**
     * Holds "SELECTED_WATCHFACE" so the choice survives restarts; it is assigned in the engine's
     * onCreate.
     */
    SharedPreferences prefs;
    /**
     * applyFaceType rebuilds only the field that matches the requested type; the other fields keep
     * whatever instance they last held.
     */
    RadiiWatchFace radiiFace;
    Roto360WatchFace roto360Face;
    TymometerWatchFace tymometerFace;
    RotoGearsWatchFace rotoGearsFace;
    TimeTunerWatchFace timeTunerFace;
    /**
     * Null until applyFaceType first runs.
     */
    FaceType currentFace;
    /**
     * Created lazily by getEngine; onDataChanged calls through it, so it must exist before config
     * arrives.
     */
    WatchFaceEngine engine;
    /**
     * Comes from the window insets and is pushed into each newly built face.
     */
    boolean isRound;
    /**
     * Fraction of charge as level divided by scale, so a level of 42 on a scale of 100 gives 0.42.
     */
    float batteryLevel;
    GoogleApiClient apiClient;
    /**
     * Id of the first nearby connected node, filled in on a background thread by fetchNodeId.
     */
    private String nodeId;

    @Override
    public CanvasWatchFaceService.Engine onCreateEngine() {
        // Returns the one cached engine, so the engine onDataChanged drives is the same one the
        // system draws with.
        return getEngine();
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnected(Bundle bundle) {
        // The listener is added only after the connection succeeds and is removed in the engine's
        // onDestroy.
        Wearable.DataApi.addListener(apiClient, this);
        fetchNodeId();
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {

    }

    @Override
    public void onDataChanged(DataEventBuffer dataEvents) {
        // Frozen copies of the events stay usable for the whole loop, independent of the buffer's
        // lifetime.
        for (DataEvent event : FreezableUtils.freezeIterable(dataEvents)) {

            // DataItem changed
            DataMap config = null;

            // Check to see if the DataItem's Uri matches
            Uri uri = event.getDataItem().getUri();
            String path = uri != null ? uri.getPath() : null;
            // Any data item on another path is ignored.
            if ("/CONFIG".equals(path)) {
                // Get the DataItem for this Uri
                DataMapItem dataItem = DataMapItem.fromDataItem(event.getDataItem());

                // Get the DataMap
                config = dataItem.getDataMap();
                String watchFace = config.getString("SELECTED_WATCHFACE");
                // Only the first true unlock flag in this order is applied per event: a map with
                // both unlock_roto360 and unlock_radii set to true unlocks only roto360.
                if (config.containsKey("unlock_all") && config.getBoolean("unlock_all")) {
                    UnlockManager.unlock(this, "unlock_all");
                } else if (config.containsKey("unlock_roto360") && config.getBoolean("unlock_roto360")) {
                    UnlockManager.unlock(this, "unlock_roto360");
                } else if (config.containsKey("unlock_tymometer") && config.getBoolean("unlock_tymometer")) {
                    UnlockManager.unlock(this, "unlock_tymometer");
                } else if (config.containsKey("unlock_timetuner") && config.getBoolean("unlock_timetuner")) {
                    UnlockManager.unlock(this, "unlock_timetuner");
                } else if (config.containsKey("unlock_rotogears") && config.getBoolean("unlock_rotogears")) {
                    UnlockManager.unlock(this, "unlock_rotogears");
                } else if (config.containsKey("unlock_radii") && config.getBoolean("unlock_radii")) {
                    UnlockManager.unlock(this, "unlock_radii");
                }

                // A name outside these five cases leaves the current face and the stored
                // preference unchanged.
                switch (watchFace) {
                    case "ROTO_360":
                        // A fresh instance is built even if this face is already active. Writing
                        // the preference stops syncSelectedFace from switching back on the next
                        // visibility change.
                        engine.applyFaceType(FaceType.ROTO_360);
                        prefs.edit().putString("SELECTED_WATCHFACE", "ROTO_360").apply();
                        break;

                    case "TYMOMETER":
                        engine.applyFaceType(FaceType.TYMOMETER);
                        prefs.edit().putString("SELECTED_WATCHFACE", "TYMOMETER").apply();
                        break;

                    case "ROTO_GEARS":
                        engine.applyFaceType(FaceType.ROTO_GEARS);
                        prefs.edit().putString("SELECTED_WATCHFACE", "ROTO_GEARS").apply();
                        break;

                    case "TIMETUNER":
                        engine.applyFaceType(FaceType.TIME_TUNER);
                        prefs.edit().putString("SELECTED_WATCHFACE", "TIMETUNER").apply();
                        break;

                    case "RADII":
                        engine.applyFaceType(FaceType.RADII);
                        prefs.edit().putString("SELECTED_WATCHFACE", "RADII").apply();
                        break;
                }

                // The map is applied to the face that is active after the switch. The style is
                // read again after applyConfig, so the engine uses whatever style the face reports
                // once it is configured.
                WatchFace face = getActiveFace();
                if (face != null) {
                    getActiveFace().applyConfig(config);
                    engine.setWatchFaceStyle(face.getWatchFaceStyle());
                }
            }
        }
    }

    /**
     * Registered by applyFaceType when the active face takes its battery level from the watch, and
     * unregistered when a face needs none.
     */
    BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
            int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
            // Both extras are cast to float before dividing, so 75 on a scale of 100 gives 0.75
            // rather than 0.
            batteryLevel = (float) level / scale;
            getActiveFace().setBatteryLevel(batteryLevel);
        }
    };

    private class WatchFaceEngine extends CanvasWatchFaceService.Engine {

        // Redraws at the active face's update interval while visible and not in ambient mode
        @SuppressLint("HandlerLeak")
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message message) {
                // Message 0 is the only message used. Each one redraws and then schedules the
                // next, but only while shouldUpdate holds.
                if (message.what == 0) {
                    invalidate();
                    if (shouldUpdate()) {
                        long interval = getActiveFace().getUpdateInterval();
                        long timeMs = System.currentTimeMillis();
                        // Aligns the next redraw to the next multiple of the interval. With an
                        // interval of 1000 ms and a clock ending in 345 ms, the delay is 655 ms,
                        // so ticks land on whole seconds. The interval must be positive, or the
                        // modulo throws.
                        long delayMs = interval - (timeMs % interval);
                        handler.sendEmptyMessageDelayed(0, delayMs);
                    }
                }
            }
        };

        // Updates the watch face when the time zone changes
        final BroadcastReceiver timeZoneReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Reads the "time-zone" extra carried by the time-zone-changed broadcast.
                getActiveFace().setTimeZone(intent.getStringExtra("time-zone"));
                invalidate();
            }
        };

        /**
         * Guards against registering twice and against unregistering a receiver that is not
         * registered, which throws.
         */
        boolean timeZoneRegistered = false;

        /**
         * Builds a new instance for the given type and makes it current. It then reapplies the
         * shape, ambient state and style, and starts or stops battery updates according to the new
         * face's needs.
         */
        private void applyFaceType(FaceType type) {
            switch (type) {
                case RADII:
                    radiiFace = new RadiiWatchFace(WatchFaceService.this);
                    currentFace = FaceType.RADII;
                    break;

                case ROTO_360:
                    roto360Face = new Roto360WatchFace(WatchFaceService.this, this);
                    currentFace = FaceType.ROTO_360;
                    break;

                case TYMOMETER:
                    tymometerFace = new TymometerWatchFace(WatchFaceService.this, this);
                    currentFace = FaceType.TYMOMETER;
                    break;

                case ROTO_GEARS:
                    rotoGearsFace = new RotoGearsWatchFace(WatchFaceService.this, this);
                    currentFace = FaceType.ROTO_GEARS;
                    break;

                case TIME_TUNER:
                    timeTunerFace = new TimeTunerWatchFace(WatchFaceService.this, this);
                    currentFace = FaceType.TIME_TUNER;
                    break;
            }

            // A new instance knows nothing of the screen shape or ambient state until these calls.
            getActiveFace().setRound(isRound);
            getActiveFace().setAmbientMode(isInAmbientMode());
            setWatchFaceStyle(getActiveFace().getWatchFaceStyle());
            switch (getActiveFace().getBatterySource()) {
                case NONE:
                    try {
                        // Unregistering throws if the receiver was never registered, so the
                        // exception is swallowed.
                        unregisterReceiver(batteryReceiver);
                    } catch (Exception e) {
                    }
                    break;

                case WATCH:
                    IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
                    // For the sticky battery broadcast, registerReceiver returns the last battery
                    // intent, so the new face gets a level at once instead of waiting for the next
                    // change.
                    Intent batteryStatus = registerReceiver(batteryReceiver, ifilter);
                    if (batteryStatus != null) {
                        int level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
                        int scale = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
                        batteryLevel = (float) level / scale;
                        getActiveFace().setBatteryLevel(batteryLevel);
                    }
                    break;
            }
        }

        private boolean shouldUpdate() {
            return isVisible() && !isInAmbientMode();
        }

        private void registerTimeZoneReceiver() {
            if (timeZoneRegistered)
                return;
            timeZoneRegistered = true;
            IntentFilter filter = new IntentFilter(Intent.ACTION_TIMEZONE_CHANGED);
            WatchFaceService.this.registerReceiver(timeZoneReceiver, filter);
        }

        private void unregisterTimeZoneReceiver() {
            if (!timeZoneRegistered)
                return;
            timeZoneRegistered = false;
            WatchFaceService.this.unregisterReceiver(timeZoneReceiver);
        }

        /**
         * Drops any pending tick and, if drawing should run, starts a new loop at once. In ambient
         * mode the loop stays stopped and onTimeTick drives redraws.
         */
        private void refreshDrawing() {
            handler.removeMessages(0);
            if (shouldUpdate())
                handler.sendEmptyMessage(0);
        }

        private void syncSelectedFace() {
            // Defaults to ROTO_360 when nothing is stored. The face is rebuilt only when the
            // stored name differs from the current one, so visibility changes do not recreate an
            // unchanged face.
            switch (prefs.getString("SELECTED_WATCHFACE", "ROTO_360")) {
                case "ROTO_360":
                    if (currentFace != FaceType.ROTO_360)
                        applyFaceType(FaceType.ROTO_360);
                    break;

                case "TYMOMETER":
                    if (currentFace != FaceType.TYMOMETER)
                        applyFaceType(FaceType.TYMOMETER);
                    break;

                case "ROTO_GEARS":
                    if (currentFace != FaceType.ROTO_GEARS)
                        applyFaceType(FaceType.ROTO_GEARS);
                    break;

                case "TIMETUNER":
                    if (currentFace != FaceType.TIME_TUNER)
                        applyFaceType(FaceType.TIME_TUNER);
                    break;

                case "RADII":
                    if (currentFace != FaceType.RADII)
                        applyFaceType(FaceType.RADII);
                    break;
            }
        }

        @Override
        public void onTapCommand(int hour, int minute, int second, long fraction) {
            // No face may exist yet if the stored name matched none of the cases.
            if (WatchFaceService.this.getActiveFace() != null)
                WatchFaceService.this.getActiveFace().onTapCommand(hour, minute, second, fraction);
        }

        @Override
        public void onComplicationDataUpdate(int activeComplication, ComplicationData complicationData) {
            super.onComplicationDataUpdate(activeComplication, complicationData);
            if (WatchFaceService.this.getActiveFace() != null)
                WatchFaceService.this.getActiveFace().onComplicationDataUpdate(activeComplication, complicationData);
        }

        @Override
        public void onDraw(Canvas canvas, Rect rect) {
            // Drawing is fully delegated, so a face must be active by the first frame.
            WatchFaceService.this.getActiveFace().draw(canvas, rect);
        }

        @Override
        public void onAmbientModeChanged(boolean ambient) {
            // The face learns its new mode before the base class reacts; refreshDrawing then stops
            // the loop in ambient mode or restarts it in interactive mode.
            WatchFaceService.this.getActiveFace().setAmbientMode(ambient);
            super.onAmbientModeChanged(ambient);
            refreshDrawing();
        }

        @Override
        public void onTimeTick() {
            super.onTimeTick();
            // In ambient mode the handler loop is stopped, so this per-minute tick is what keeps
            // the face current.
            invalidate();
        }

        @Override
        public void onApplyWindowInsets(WindowInsets insets) {
            super.onApplyWindowInsets(insets);
            // The value is stored on the service so faces built later by applyFaceType also
            // receive it.
            WatchFaceService.this.isRound = insets.isRound();
            WatchFaceService.this.getActiveFace().setRound(isRound);
        }

        @Override
        public void onCreate(SurfaceHolder holder) {
            super.onCreate(holder);

            // Mode 0 is private mode. This must happen before syncSelectedFace, which reads from
            // these preferences.
            prefs = getSharedPreferences("PREFERENCES", 0);
            apiClient = new GoogleApiClient.Builder(WatchFaceService.this)
                    .addApi(Wearable.API)
                    .addConnectionCallbacks(WatchFaceService.this)
                    .addOnConnectionFailedListener(WatchFaceService.this)
                    .build();
            // The connection is asynchronous; onConnected then adds the data listener and looks up
            // the node.
            apiClient.connect();
            syncSelectedFace();
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            super.onVisibilityChanged(visible);
            // Picks up a face choice saved while the face was hidden, before visibility is passed
            // to it.
            syncSelectedFace();
            WatchFaceService.this.getActiveFace().setVisible(visible);

            if (visible) {
                registerTimeZoneReceiver();
            } else {
                unregisterTimeZoneReceiver();
            }
            refreshDrawing();
        }

        @Override
        public void onDestroy() {
            // Stops the redraw loop first so no tick runs after teardown, then releases the
            // receiver, the data listener and the client connection.
            handler.removeMessages(0);
            unregisterTimeZoneReceiver();
            Wearable.DataApi.removeListener(apiClient, WatchFaceService.this);
            apiClient.disconnect();
            super.onDestroy();
        }
    }

    /**
     * currentFace must be non-null here, since switching on a null enum throws. The engine's
     * onCreate sets it through syncSelectedFace when the stored name is known.
     */
    private WatchFace getActiveFace() {
        switch (currentFace) {
            case RADII:
                return radiiFace;

            case ROTO_360:
                return roto360Face;

            case TYMOMETER:
                return tymometerFace;

            case ROTO_GEARS:
                return rotoGearsFace;

            case TIME_TUNER:
                return timeTunerFace;
        }

        return null;
    }

    /**
     * The lazy creation lets onCreateEngine and onDataChanged share a single engine.
     */
    public WatchFaceEngine getEngine() {
        if (engine == null) {
            engine = new WatchFaceEngine();
        }
        return engine;
    }

    @Override
    public void onDestroy() {
        try {
            unregisterReceiver(batteryReceiver);
        } catch (Exception e) {
        }
        super.onDestroy();
    }

    /**
     * Runs on a new thread because the connect and await calls block. The lookup happens only
     * while nodeId is null, waiting up to five seconds to connect if needed. If no node is nearby,
     * nodeId stays null and the next onConnected tries again.
     */
    private void fetchNodeId() {
        if (nodeId == null) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Block on a task and get the result synchronously (because this is on a background thread)
                    if (apiClient != null && !(apiClient.isConnected() || apiClient.isConnecting()))
                        apiClient.blockingConnect(5000L, TimeUnit.MILLISECONDS);

                    // await blocks this background thread until the list of connected nodes is
                    // returned.
                    NodeApi.GetConnectedNodesResult res = Wearable.NodeApi.getConnectedNodes(apiClient).await();
                    List<Node> nodes = res.getNodes();
                    for (Node node : nodes) {
                        if (node.isNearby()) {
                            nodeId = node.getId();
                            break;
                        }
                    }
                }
            }).start();
        }
    }
}

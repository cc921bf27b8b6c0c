// Stand-in for the wearable support library (not served): CanvasWatchFaceService, a wallpaper service
// whose engine draws each frame through onDraw(Canvas, Rect) onto its surface holder's canvas. The
// host (the system, here a test) calls onCreate, the visibility, ambient, tap and complication callbacks.
package android.support.wearable.watchface;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.service.wallpaper.WallpaperService;
import android.support.wearable.complications.ComplicationData;
import android.view.SurfaceHolder;

public abstract class CanvasWatchFaceService extends WallpaperService {

    public class Engine extends WallpaperService.Engine {
        private SurfaceHolder holder;
        private boolean ambient;
        private WatchFaceStyle watchFaceStyle;

        @Override
        public void onCreate(SurfaceHolder surfaceHolder) {
            super.onCreate(surfaceHolder);
            holder = surfaceHolder;
        }

        /** Draws one frame now onto the holder's canvas. */
        public void invalidate() {
            if (holder == null)
                return;
            Canvas canvas = holder.lockCanvas();
            if (canvas == null)
                return;
            try {
                onDraw(canvas, holder.getSurfaceFrame());
            } finally {
                holder.unlockCanvasAndPost(canvas);
            }
        }

        public void onDraw(Canvas canvas, Rect bounds) {
        }

        public boolean isInAmbientMode() {
            return ambient;
        }

        public void onAmbientModeChanged(boolean inAmbientMode) {
            ambient = inAmbientMode;
        }

        public void onTimeTick() {
        }

        public void onTapCommand(int tapType, int x, int y, long eventTime) {
        }

        public void onComplicationDataUpdate(int watchFaceComplicationId, ComplicationData data) {
        }

        public void setWatchFaceStyle(WatchFaceStyle style) {
            watchFaceStyle = style;
        }

        public WatchFaceStyle getWatchFaceStyle() {
            return watchFaceStyle;
        }

        public void setActiveComplications(int... watchFaceComplicationIds) {
        }
    }
}

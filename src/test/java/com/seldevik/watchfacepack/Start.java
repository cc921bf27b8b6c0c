package com.seldevik.watchfacepack;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.service.wallpaper.WallpaperService;
import android.support.wearable.watchface.CanvasWatchFaceService;
import android.view.PixelCopy;
import android.view.View;

import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;

/**
 * Starts a program under Robolectric from its real entry class and writes what it shows to a PNG
 * (see README): -Dscreen=phone (the launcher activity), menu (the watch settings, MainMenuActivity)
 * or watch (WatchFaceService, -Dface=ROTO_360|TYMOMETER|ROTO_GEARS|TIMETUNER|RADII); -Dpng=file.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        String screen = System.getProperty("screen", "phone");
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis()); // the host's clock (android.text.format.Time reads it)
        Bitmap shot;
        if (screen.equals("watch")) {
            shot = drawWatchFace(System.getProperty("face", "ROTO_360"));
        } else {
            Class<? extends Activity> entry = screen.equals("menu") ? MainMenuActivity.class : launcherActivity();
            RuntimeEnvironment.setQualifiers(screen.equals("menu") ? "w200dp-h200dp-round" : "w400dp-h1100dp");
            Activity activity = Robolectric.buildActivity(entry).setup().get();
            capture(activity);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            shot = capture(activity); // the first frame started the fade-ins
        }
        try (FileOutputStream out = new FileOutputStream(System.getProperty("png", screen + ".png"))) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    @SuppressWarnings("unchecked")
    static Class<? extends Activity> launcherActivity() throws ClassNotFoundException {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ActivityInfo info = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(launcher, 0).get(0).activityInfo;
        return (Class<? extends Activity>) Class.forName(info.targetActivity != null ? info.targetActivity : info.name);
    }

    /** What the activity's window shows, drawn as the device draws it (hardware rendering). */
    static Bitmap capture(Activity activity) throws Exception {
        System.setProperty("robolectric.pixelCopyRenderMode", "hardware");
        View decor = activity.getWindow().getDecorView();
        Field attachInfo = View.class.getDeclaredField("mAttachInfo"); // view animations run by its drawing time
        attachInfo.setAccessible(true);
        Object info = attachInfo.get(decor);
        Field drawingTime = info.getClass().getDeclaredField("mDrawingTime");
        drawingTime.setAccessible(true);
        drawingTime.setLong(info, SystemClock.uptimeMillis());
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        PixelCopy.request(activity.getWindow(), bitmap, result -> { }, new Handler(Looper.getMainLooper()));
        shadowOf(Looper.getMainLooper()).idle();
        return bitmap;
    }

    /** The host's part: service and engine, a surface over a Bitmap, visible, one frame. */
    static Bitmap drawWatchFace(String face) throws Exception {
        RuntimeEnvironment.getApplication().getSharedPreferences("PREFERENCES", 0).edit()
                .putString("SELECTED_WATCHFACE", face).commit();
        WatchFaceService service = Robolectric.buildService(WatchFaceService.class).create().get();
        CanvasWatchFaceService.Engine engine = service.onCreateEngine();
        BitmapSurfaceHolder holder = new BitmapSurfaceHolder(400);
        engine.onCreate(holder);
        // The engine is never attached to a window here, so the host reports it visible by hand.
        Field reportedVisible = WallpaperService.Engine.class.getDeclaredField("mReportedVisible");
        reportedVisible.setAccessible(true);
        reportedVisible.setBoolean(engine, true);
        engine.onVisibilityChanged(true);
        shadowOf(Looper.getMainLooper()).idle(); // connects the data layer and draws the first frame
        return holder.bitmap;
    }
}

/*
 * Drives the real WatchFaceService engine into a BitmapSurfaceHolder. `start` selects a face,
 * creates the service and engine, marks the engine visible and idles the main looper until the
 * first frame is drawn. `tick` asks for one more frame. `start` must run first because it sets the
 * engine and holder fields that `tick` and the tests use. Both helpers return copies of the
 * holder's bitmap, so a saved frame is not overwritten by later drawing. The `count` helpers
 * compare pixels exactly, unlike the launcher test, and `coloured` counts pixels that are not
 * grey. Together they check colours, presets, data items sent from the phone, ambient mode,
 * complications and battery level.
 */
package com.seldevik.watchfacepack;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.BatteryManager;
import android.service.wallpaper.WallpaperService;
import android.support.wearable.complications.ComplicationData;
import android.support.wearable.complications.ComplicationText;
import android.support.wearable.watchface.CanvasWatchFaceService;
import android.support.wearable.watchface.WatchFaceStyle;

import com.android.billingclient.api.Billing;
import com.google.android.gms.wearable.DataLayer;
import com.google.android.gms.wearable.PutDataMapRequest;
import com.google.android.gms.wearable.Wearable;
import com.seldevik.watchfacepack.Radii.ThemePickerActivity;
import com.seldevik.watchfacepack.radii.Theme;
import com.seldevik.watchfacepack.tymometer.TymometerConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.lang.reflect.Field;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The watch face through the real service and engine, with the host's part done as in Start.drawWatchFace. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WatchFaceServiceTest {

    /**
     * A non-grey colour matched exactly, so only pixels painted with it are counted.
     */
    private static final int COLOR = Color.rgb(51, 102, 204);

    private final Context context = RuntimeEnvironment.getApplication();
    private CanvasWatchFaceService.Engine engine;
    private BitmapSurfaceHolder holder;

    @Before
    public void setUp() {
        DataLayer.reset();
    }

    @After
    public void tearDown() {
        Billing.reset();
        PurchaseHelper.setupBillingClient(context); // unpaid again for later test classes
    }

    /** Creates the service for the face chosen in PREFERENCES, makes it visible, lets it connect and draw. */
    private Bitmap start(String face) throws Exception {
        // The selection must be committed before the service is built, so the engine draws the
        // chosen face.
        context.getSharedPreferences("PREFERENCES", 0).edit().putString("SELECTED_WATCHFACE", face).commit();
        WatchFaceService service = Robolectric.buildService(WatchFaceService.class).create().get();
        engine = service.onCreateEngine();
        holder = new BitmapSurfaceHolder(400);
        engine.onCreate(holder);
        // The engine is never attached to a window, so the visible flag is set through reflection
        // before `onVisibilityChanged` is called.
        Field reportedVisible = WallpaperService.Engine.class.getDeclaredField("mReportedVisible");
        reportedVisible.setAccessible(true);
        reportedVisible.setBoolean(engine, true);
        engine.onVisibilityChanged(true);
        // Runs the posted work, connecting the data layer and drawing the first frame.
        shadowOf(getMainLooper()).idle();
        // A copy fixes this frame; the holder's bitmap is drawn into again on every tick.
        return holder.bitmap.copy(Bitmap.Config.ARGB_8888, false);
    }

    /** The next frame, as the host asks for it once a minute. */
    private Bitmap tick() {
        // No looper idle follows, so the copy below is taken straight after `onTimeTick` returns.
        engine.onTimeTick();
        return holder.bitmap.copy(Bitmap.Config.ARGB_8888, false);
    }

    private static int count(Bitmap frame, int color, int left, int top, int right, int bottom) {
        int n = 0;
        // The box is half-open, covering x from left up to but not including right and y likewise;
        // the box {175, 240, 225, 266} covers 50 by 26 = 1300 pixels.
        for (int x = left; x < right; x++)
            for (int y = top; y < bottom; y++)
                if (frame.getPixel(x, y) == color)
                    n++;
        return n;
    }

    private static int count(Bitmap frame, int color) {
        return count(frame, color, 0, 0, frame.getWidth(), frame.getHeight());
    }

    private static int coloured(Bitmap frame) {
        int n = 0;
        for (int x = 0; x < frame.getWidth(); x++)
            for (int y = 0; y < frame.getHeight(); y++) {
                int p = frame.getPixel(x, y);
                // A pixel counts when its channels differ: rgb(10, 10, 10) does not count,
                // rgb(237, 28, 36) does. Alpha is ignored.
                if (Color.red(p) != Color.green(p) || Color.green(p) != Color.blue(p))
                    n++;
            }
        return n;
    }

    @Test
    public void eachChosenFaceDrawsWithItsBackgroundColour() throws Exception {
        // Each row holds the SELECTED_WATCHFACE value, the face's preferences file and that file's
        // background key, which differ between faces.
        String[][] faces = {{"RADII", "RADII_PREFS", "BACKGROUND_COLOR"}, {"ROTO_360", "ROTO_360_PREFS", "BACKGROUND_COLOR"},
                {"TYMOMETER", "TYMO_PREFS", "BACKGROUND_COLOR"}, {"ROTO_GEARS", "ROTO_GEARS_PREFERENCES", "BG_COLOR"},
                {"TIMETUNER", "TIMETUNER_PREFS", "BACKGROUND"}};
        // Tymometer's accent fills the dial up to the minute, so it takes the colour too: the count holds at any minute.
        context.getSharedPreferences("TYMO_PREFS", 0).edit().putInt("ACCENT_COLOR", COLOR).commit();
        for (String[] face : faces) {
            // The colour is committed before `start` creates the engine, so the first frame
            // already uses it.
            context.getSharedPreferences(face[1], 0).edit().putInt(face[2], COLOR).commit();
            assertTrue(face[0], count(start(face[0]), COLOR) > 20000);
        }
    }

    @Test
    public void presetOnThePhoneSwitchesTheFaceAndItsDrawing() throws Exception {
        // Baseline: Radii's first frame has fewer than 20000 white pixels, so the count after the
        // preset must come from the new face.
        assertTrue(count(start("RADII"), Color.WHITE) < 20000);
        TymometerConfig phone = Robolectric.buildActivity(TymometerConfig.class).setup().get();
        phone.findViewById(R.id.button_white_red).performClick();
        // Pressing the preset on the Tymometer settings screen also makes Tymometer the selected
        // face.
        assertEquals("TYMOMETER", context.getSharedPreferences("PREFERENCES", 0).getString("SELECTED_WATCHFACE", null));
        // White background and the red minute fill, whose share of the dial follows the clock.
        Bitmap frame = tick();
        assertTrue(count(frame, Color.WHITE) + count(frame, Color.rgb(237, 28, 36)) > 60000);
    }

    @Test
    public void unlockFromThePhoneIsRecorded() throws Exception {
        Billing.setPaid("unlock_tymometer");
        // Billing reports the Tymometer product as paid before the helper reads it.
        PurchaseHelper.setupBillingClient(context);
        start("TYMOMETER");
        Robolectric.buildActivity(TymometerConfig.class).setup();
        // Opening the phone's Tymometer settings records that product with UnlockManager, and no
        // other product.
        assertTrue(UnlockManager.isPurchased(context, "unlock_tymometer"));
        assertFalse(UnlockManager.isPurchased(context, "unlock_roto360"));
    }

    @Test
    public void configItemIsStoredInTheFacesFileAndShown() throws Exception {
        start("ROTO_360");
        // Roto 360 starts with short cards and cards hidden in ambient, the baseline the data item
        // below changes.
        assertEquals(WatchFaceStyle.PEEK_MODE_SHORT, engine.getWatchFaceStyle().getCardPeekMode());
        assertEquals(WatchFaceStyle.AMBIENT_PEEK_MODE_HIDDEN, engine.getWatchFaceStyle().getAmbientPeekMode());
        PutDataMapRequest request = PutDataMapRequest.create("/CONFIG");
        request.getDataMap().putString("SELECTED_WATCHFACE", "TIMETUNER");
        request.getDataMap().putInt("BACKGROUND", COLOR);
        request.getDataMap().putBoolean("HOUR_24", true);
        request.getDataMap().putBoolean("PEEK_CARD", false);
        request.getDataMap().putBoolean("PEEK_CARD_AMBIENT", true);
        // The item is put with no client; the assertions that follow, made without idling, show it
        // is stored in TIMETUNER_PREFS at once.
        Wearable.DataApi.putDataItem(null, request.asPutDataRequest());
        assertEquals(COLOR, context.getSharedPreferences("TIMETUNER_PREFS", 0).getInt("BACKGROUND", 0));
        assertTrue(context.getSharedPreferences("TIMETUNER_PREFS", 0).getBoolean("HOUR_24", false));
        assertTrue(count(tick(), COLOR) > 20000);
        // PEEK_CARD false gives PEEK_MODE_NONE, and PEEK_CARD_AMBIENT true gives
        // AMBIENT_PEEK_MODE_VISIBLE, so the style is rebuilt from the item.
        assertEquals(WatchFaceStyle.PEEK_MODE_NONE, engine.getWatchFaceStyle().getCardPeekMode());
        assertEquals(WatchFaceStyle.AMBIENT_PEEK_MODE_VISIBLE, engine.getWatchFaceStyle().getAmbientPeekMode());
    }

    @Test
    public void radiiColoursFromThePhoneWinOverAPresetPickedOnTheWatch() throws Exception {
        start("RADII");
        // Row 2 of the watch's theme picker is a preset picked on the watch itself.
        WatchRows.row(Robolectric.buildActivity(ThemePickerActivity.class).setup().get(), 2).itemView.performClick();
        assertTrue(count(tick(), Color.parseColor("#ff5534")) > 20000); // Orange
        // The phone's item carries the twelve colours and no THEME.
        Theme blue = new Theme().setThemeCode(Theme.THEME_BLUE);
        PutDataMapRequest request = PutDataMapRequest.create("/CONFIG");
        request.getDataMap().putString("SELECTED_WATCHFACE", "RADII");
        // The blue theme's twelve colours are paired index by index with the twelve keys below.
        int[] colours = {blue.getBackgroundColor(), blue.getDayCircleColor(), blue.getDayTextColor(), blue.getDateColor(),
                blue.getBubbleColor(), blue.getMinuteColor(), blue.getDotColor(), blue.getTickColor(), blue.getHourColor(),
                blue.getBoltColor(), blue.getBatteryGutterColor(), blue.getBatteryFillColor()};
        String[] keys = {Theme.BACKGROUND_COLOR, Theme.DAY_CIRCLE_COLOR, Theme.DAY_TEXT_COLOR, Theme.DATE_COLOR,
                Theme.BUBBLE_COLOR, Theme.MINUTE_COLOR, Theme.DOT_COLOR, Theme.TICK_COLOR, Theme.HOUR_COLOR,
                Theme.BOLT_COLOR, Theme.BATTERY_GUTTER_COLOR, Theme.BATTERY_FILL_COLOR};
        for (int i = 0; i < keys.length; i++)
            request.getDataMap().putInt(keys[i], colours[i]);
        Wearable.DataApi.putDataItem(null, request.asPutDataRequest());
        // After the phone's colours arrive, the frame shows the colour expected from the blue
        // theme's values, so they override the watch preset.
        assertTrue(count(tick(), Color.parseColor("#186ded")) > 20000);
    }

    @Test
    public void ambientDrawsBlackAndWhiteUnlessAmbientColourIsOn() throws Exception {
        // Tymometer in interactive mode draws more than 1000 non-grey pixels.
        assertTrue(coloured(start("TYMOMETER")) > 1000);
        engine.onAmbientModeChanged(true);
        assertEquals(0, coloured(tick()));
        TymometerConfig phone = Robolectric.buildActivity(TymometerConfig.class).setup().get();
        // Opening the phone settings screen alone leaves ambient frames fully grey.
        assertEquals(0, coloured(tick()));
        phone.findViewById(R.id.switchAmbientColor).performClick();
        // Turning the ambient colour switch on brings colour back to the very next ambient frame.
        assertTrue(coloured(tick()) > 1000);
    }

    @Test
    public void rotoFacesShowComplicationOne() throws Exception {
        // Where each face centres the text: Roto 360 below the date, Roto Gears right of centre.
        int[][] boxes = {{175, 240, 225, 266}, {300, 255, 350, 282}};
        String[] faces = {"ROTO_360", "ROTO_GEARS"};
        for (int i = 0; i < 2; i++) {
            int[] b = boxes[i];
            int before = count(start(faces[i]), Color.WHITE, b[0], b[1], b[2], b[3]);
            // Complication id 1 gets the short text "88"; the box must gain more than 20 white
            // pixels over the frame drawn before the update.
            engine.onComplicationDataUpdate(1, new ComplicationData.Builder(ComplicationData.TYPE_SHORT_TEXT)
                    .setShortText(ComplicationText.plainText("88")).build());
            assertTrue(faces[i], count(tick(), Color.WHITE, b[0], b[1], b[2], b[3]) > before + 20);
        }
    }

    @Test
    public void radiiShowsTheWatchBatteryLevel() throws Exception {
        int fill = Color.parseColor("#FF1D25");
        // Counts the battery fill colour in the first frame, at whatever level the test
        // environment reports.
        int half = count(start("RADII"), fill);
        context.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 100).putExtra(BatteryManager.EXTRA_SCALE, 100));
        // Idling delivers the broadcast, which reports 100 of 100, so the next frame must show
        // more than 100 extra fill pixels.
        shadowOf(getMainLooper()).idle();
        assertTrue(count(tick(), fill) > half + 100);
    }
}

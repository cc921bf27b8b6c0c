/*
 * Robolectric tests for the launcher gallery. They check that each face preview is drawn in the
 * colour saved in that face's own preferences file. They check that tapping a preview or its label
 * opens that face's settings screen only after a delay. They check that a rating popup appears on
 * the third visit, and that its buttons decide whether it ever comes back. The visit count and the
 * popup state live in the application's preferences, so every `visit()` inside one test adds to
 * what the earlier visits left.
 */
package com.seldevik.watchfacepack;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;

import com.google.android.gms.wearable.DataLayer;
import com.seldevik.watchfacepack.radii.RadiiConfig;
import com.seldevik.watchfacepack.roto360.Roto360Config;
import com.seldevik.watchfacepack.rotogears.RotoGearsConfig;
import com.seldevik.watchfacepack.timetuner.TimeTunerConfig;
import com.seldevik.watchfacepack.tymometer.TymometerConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * The test application context, so preferences written here land in the same named files the
     * activity opens.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Runs before every test so each one starts from the data layer's reset state.
        DataLayer.reset();
    }

    private SharedPreferences prefs(String name) {
        // Mode 0 is Context.MODE_PRIVATE, the usual mode for app-private preference files.
        return app.getSharedPreferences(name, 0);
    }

    private MainActivity visit() {
        // `setup()` drives the activity through create, start, resume and visible, so layout,
        // click listeners and any popup logic run before the instance is returned.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** How many of the view's pixels on screen are within a few steps of the colour. */
    private static int count(Bitmap shot, View view, int color) {
        // `getLocationInWindow` fills `at` with the view's x, y in window pixels, which match the
        // screenshot's coordinates because the capture covers the whole decor view.
        int[] at = new int[2];
        view.getLocationInWindow(at);
        int n = 0;
        for (int y = at[1]; y < at[1] + view.getHeight(); y++) {
            for (int x = at[0]; x < at[0] + view.getWidth(); x++) {
                int p = shot.getPixel(x, y);
                // Tolerance is the summed per-channel difference below 12. A pixel of rgb(0, 60,
                // 165) against rgb(0, 60, 160) differs by 5 and counts, while rgb(10, 60, 165)
                // differs by 15 and does not.
                if (Math.abs(Color.red(p) - Color.red(color)) + Math.abs(Color.green(p) - Color.green(color))
                        + Math.abs(Color.blue(p) - Color.blue(color)) < 12) {
                    n++;
                }
            }
        }
        return n;
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w400dp-h1100dp")
    public void launcherShowsEachPreviewFromItsFacesPreferences() throws Exception {
        // Five distinct colours, one per preview in the order of the `previews` array below, so a
        // preview can match only its own colour.
        int[] colors = {Color.rgb(0, 60, 160), Color.rgb(0, 120, 40), Color.rgb(120, 0, 120),
                Color.rgb(150, 90, 0), Color.rgb(0, 110, 110)};
        prefs("ROTO_360_PREFS").edit().putInt("BACKGROUND_COLOR", colors[0]).commit();
        // Tymometer's accent fills the dial up to the minute, so both take the colour: the count holds at any minute.
        prefs("TYMO_PREFS").edit().putInt("BACKGROUND_COLOR", colors[1]).putInt("ACCENT_COLOR", colors[1]).commit();
        // HOUR_24 is set as well, so the test also checks that the Roto Gears preview reads that
        // file's boolean settings and not just the colour.
        prefs("ROTO_GEARS_PREFERENCES").edit().putInt("BG_COLOR", colors[2]).putBoolean("HOUR_24", true).commit();
        prefs("TIMETUNER_PREFS").edit().putInt("BACKGROUND", colors[3]).commit();
        prefs("RADII_PREFS").edit().putInt("BACKGROUND_COLOR", colors[4]).commit();

        // Confirms the manifest's launcher entry resolves to MainActivity before the cast on the
        // next line relies on it.
        assertEquals(MainActivity.class, Start.launcherActivity());
        MainActivity a = (MainActivity) Robolectric.buildActivity(Start.launcherActivity()).setup().get();
        // The first capture draws a frame, which starts the previews' fade-ins; idling two seconds
        // lets them finish before the capture that is measured.
        Start.capture(a);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        Bitmap shot = Start.capture(a);

        View[] previews = {a.roto360View, a.tymometerView, a.rotoGearsView, a.timeTunerView, a.radiiView};
        for (int i = 0; i < 5; i++) {
            int area = previews[i].getWidth() * previews[i].getHeight();
            // At least a fifth of each preview must match its colour. For a 300 by 300 preview the
            // area is 90000, so more than 18000 matching pixels are needed; `area > 0` rejects a
            // preview that was never laid out.
            assertTrue("preview " + i, area > 0 && count(shot, previews[i], colors[i]) > area / 5);
        }
        assertTrue(a.rotoGearsView.isHour24());
        assertEquals(colors[2], a.rotoGearsView.getBgColor());
    }

    @Test
    public void tapOnPreviewOrLabelOpensThatFacesSettings() {
        MainActivity a = visit();
        // Containers and labels are interleaved, so index i / 2 picks the screen: i = 3
        // (labelTymometer) gives 1, TymometerConfig.
        View[] taps = {a.container_roto360, a.labelRoto360, a.container_tymometer, a.labelTymometer,
                a.container_rotogears, a.labelRotogears, a.container_timetuner, a.labelTimetuner,
                a.container_radii, a.labelRadii};
        Class<?>[] screens = {Roto360Config.class, TymometerConfig.class, RotoGearsConfig.class,
                TimeTunerConfig.class, RadiiConfig.class};
        for (int i = 0; i < taps.length; i++) {
            taps[i].performClick();
            // Each loop reads the started intent and so empties the queue, which is why the next
            // tap's null check is not fooled by an earlier launch.
            assertNull(shadowOf(a).getNextStartedActivity()); // not before the fade-out ends
            shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
            Intent started = shadowOf(a).getNextStartedActivity();
            assertEquals(screens[i / 2].getName(), started.getComponent().getClassName());
        }
    }

    /** Three visits: none on the first two, the popup on the third. */
    private MainActivity popupOnThirdVisit() {
        // Each visit is a new activity instance; the shared count in preferences is what makes the
        // third one different.
        visit();
        visit();
        // `getLatestDialog` is still null here, so neither of the first two visits showed any
        // dialog.
        assertNull(ShadowDialog.getLatestDialog());
        MainActivity third = visit();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        return third;
    }

    @Test
    public void rateOpensTheStoreAndStopsThePopup() {
        MainActivity third = popupOnThirdVisit();
        Dialog popup = ShadowDialog.getLatestDialog();
        popup.findViewById(R.id.popup_rate_button).performClick();

        // The rate button both closes the popup and, per the next assertions, launches a Play
        // Store ACTION_VIEW intent for this package.
        assertFalse(popup.isShowing());
        Intent store = shadowOf(third).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.seldevik.watchfacepack", store.getDataString());
        visit();
        visit();
        MainActivity sixth = visit();
        // After visits four to six the latest dialog is still the old, dismissed one, so rating
        // stopped the popup from returning.
        assertSame(popup, ShadowDialog.getLatestDialog());

        sixth.rateLabel.performClick(); // the gallery's own rate button
        // The gallery's rate label must build the same store URI as the popup's button.
        assertEquals(store.getDataString(), shadowOf(sixth).getNextStartedActivity().getDataString());
    }

    @Test
    public void closeStopsThePopupAndRemindLaterOnlyDismisses() {
        MainActivity third = popupOnThirdVisit();
        Dialog popup = ShadowDialog.getLatestDialog();
        popup.findViewById(R.id.popup_remind_button).performClick();
        assertFalse(popup.isShowing());
        // "Remind later" starts nothing; it only closes the dialog.
        assertNull(shadowOf(third).getNextStartedActivity());
        visit();
        visit();
        visit();
        Dialog again = ShadowDialog.getLatestDialog();
        // A different dialog instance is showing after the next three visits, so the reminder
        // brought the popup back.
        assertNotSame(popup, again);
        assertTrue(again.isShowing());

        again.findViewById(R.id.popup_close).performClick();
        assertFalse(again.isShowing());
        visit();
        visit();
        visit();
        // Closing with the close button stops it: three more visits create no newer dialog.
        assertSame(again, ShadowDialog.getLatestDialog());
    }
}

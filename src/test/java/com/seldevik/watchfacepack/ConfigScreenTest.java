/*
 * Base for Robolectric tests of the phone's face settings screens, each subclass naming its
 * activity class and its preferences file. setUp drops earlier data-layer listeners and starts
 * recording every /CONFIG item into sent; tearDown clears owned purchases, builds the billing
 * client again and removes the promo properties so state does not pass from one test to the next.
 * start builds and idles the screen, and the static helpers click through the real views and
 * assert what the screen stores, shows or sends.
 */
package com.seldevik.watchfacepack;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.TextView;

import com.android.billingclient.api.Billing;
import com.flipboard.bottomsheet.BottomSheetLayout;
import com.google.android.gms.wearable.DataLayer;
import com.google.android.gms.wearable.DataMap;
import com.larswerkman.holocolorpicker.ColorPicker;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import javax.imageio.ImageIO;

/** The set-up and helpers shared by the tests of the five phone settings screens. */
@RunWith(RobolectricTestRunner.class)
public abstract class ConfigScreenTest<A extends Activity> {
    /**
     * A fresh folder per test, deleted afterwards; writePromo puts the promo database and avatar
     * here.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    protected final Context app = RuntimeEnvironment.getApplication();
    /**
     * Items are appended as the listener receives them, so the oldest is first.
     */
    protected List<DataMap> sent;
    private final Class<A> screen;
    private final String prefsFile;

    protected ConfigScreenTest(Class<A> screen, String prefsFile) {
        this.screen = screen;
        this.prefsFile = prefsFile;
    }

    @Before
    public void setUp() {
        // Listeners from earlier tests are dropped first, so only this test's list records.
        DataLayer.reset();
        sent = DataLayer.recordConfig();
    }

    @After
    public void tearDown() {
        // Owned purchases are cleared and the billing client rebuilt, so one test's purchases do
        // not leak into the next.
        Billing.reset();
        PurchaseHelper.setupBillingClient(app);
        // System properties live for the whole JVM, so without this a later screen would read this
        // test's promo files.
        System.clearProperty("firebase.database.file");
        System.clearProperty("firebase.storage.dir");
    }

    protected A start() {
        // setup() drives the activity through create, start and resume.
        A activity = Robolectric.buildActivity(screen).setup().get();
        shadowOf(getMainLooper()).idle(); // onConnected and the promo card query
        return activity;
    }

    protected SharedPreferences prefs() {
        return app.getSharedPreferences(prefsFile, Context.MODE_PRIVATE);
    }

    /** The value under key in the newest /CONFIG item that holds it; that item must be tagged with the face. */
    protected static Object value(List<DataMap> sent, String face, String key) {
        // Walks backwards so the newest item wins: if two items hold key, the later one's value is
        // returned.
        for (int i = sent.size() - 1; i >= 0; i--) {
            if (sent.get(i).containsKey(key)) {
                // Every item carrying a setting must also name the face it belongs to.
                assertEquals(face, sent.get(i).getString("SELECTED_WATCHFACE"));
                return sent.get(i).get(key);
            }
        }
        throw new AssertionError("no item holds " + key);
    }

    protected static void assertVisibility(int visibility, View... views) {
        for (View v : views) {
            assertEquals(visibility, v.getVisibility());
        }
    }

    /** The hide-launcher switch disables the launcher entry, stores it and shows the note; a second click undoes all three. */
    protected void assertLauncherEntryToggles(Activity a, View hideSwitch, View note) {
        PackageManager pm = a.getPackageManager();
        ComponentName launcher = new ComponentName(a, "com.seldevik.watchfacepack.Launcher");
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(a.getPackageName());
        // Before any click exactly one launcher activity of this package answers MAIN with
        // CATEGORY_LAUNCHER.
        assertEquals(1, pm.queryIntentActivities(main, 0).size());

        hideSwitch.performClick();
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, pm.getComponentEnabledSetting(launcher));
        assertEquals(0, pm.queryIntentActivities(main, 0).size());
        assertTrue(prefs().getBoolean("LAUNCHER_ICON_HIDDEN", false));
        assertEquals(View.VISIBLE, note.getVisibility());

        // A second click must restore the default state, not merely enable, and hide the note
        // again.
        hideSwitch.performClick();
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DEFAULT, pm.getComponentEnabledSetting(launcher));
        assertEquals(1, pm.queryIntentActivities(main, 0).size());
        assertFalse(prefs().getBoolean("LAUNCHER_ICON_HIDDEN", true));
        assertEquals(View.GONE, note.getVisibility());
    }

    /** Clicking the lock opens the unlock sheet for the face. */
    protected static void assertUnlockSheet(Activity a, View lock, String name) {
        lock.performClick();
        // The sheet is looked up after the click, since the lock opens it.
        BottomSheetLayout sheet = (BottomSheetLayout) a.findViewById(R.id.bottomsheet);
        assertTrue(sheet.isSheetShowing());
        assertEquals("Unlock " + name,
                ((TextView) sheet.getSheetView().findViewById(R.id.watchface_name)).getText().toString());
    }

    /** Saves a colour through the real colour dialog opened by a selector; returns the colour saved. */
    protected static int pickColour(View selector, int colour) {
        selector.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ColorPicker picker = (ColorPicker) dialog.findViewById(R.id.picker);
        picker.setColor(colour);
        // The value read back, not the one passed in, is returned, so callers compare against what
        // the picker really holds.
        int saved = picker.getColor();
        dialog.findViewById(R.id.color_save).performClick();
        // Saving must also close the dialog.
        assertFalse(dialog.isShowing());
        return saved;
    }

    /** Writes promoCards/<face>: an avatar in storage and the given cards. */
    protected static void writePromo(TemporaryFolder tmp, String face, String cards) throws Exception {
        File storage = tmp.newFolder();
        // An 8 by 8 blank PNG is enough for the avatar to decode and show.
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", new File(storage, "avatar.png"));
        File db = tmp.newFile("db.json");
        Files.write(db.toPath(), ("{\"promoCards\":{\"" + face + "\":{\"avatar\":\"gs://bucket/avatar.png\","
                + cards + "}}}").getBytes(StandardCharsets.UTF_8));
        // tearDown clears both properties after the test.
        System.setProperty("firebase.database.file", db.getPath());
        System.setProperty("firebase.storage.dir", storage.getPath());
    }

    /** Glide loads the avatar on its own threads. */
    protected static void awaitPromo(View avatarContainer) throws InterruptedException {
        // Polls up to 200 times at 50 ms, about 10 seconds, idling the main looper each round so
        // results posted from other threads reach the view.
        for (int i = 0; i < 200 && avatarContainer.getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(50);
            shadowOf(getMainLooper()).idle();
        }
        assertEquals(View.VISIBLE, avatarContainer.getVisibility());
    }
}

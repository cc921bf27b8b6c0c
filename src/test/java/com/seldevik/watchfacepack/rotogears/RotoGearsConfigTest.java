package com.seldevik.watchfacepack.rotogears;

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
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.android.billingclient.api.Billing;
import com.flipboard.bottomsheet.BottomSheetLayout;
import com.google.android.gms.wearable.DataLayer;
import com.google.android.gms.wearable.DataMap;
import com.larswerkman.holocolorpicker.ColorPicker;
import com.seldevik.watchfacepack.MainActivity;
import com.seldevik.watchfacepack.PurchaseHelper;
import com.seldevik.watchfacepack.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class RotoGearsConfigTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final Context app = RuntimeEnvironment.getApplication();
    private List<DataMap> sent;

    @Before
    public void setUp() {
        DataLayer.reset();
        sent = DataLayer.recordConfig();
    }

    @After
    public void tearDown() {
        Billing.reset();
        PurchaseHelper.setupBillingClient(app);
        System.clearProperty("firebase.database.file");
        System.clearProperty("firebase.storage.dir");
    }

    private RotoGearsConfig start() {
        RotoGearsConfig activity = Robolectric.buildActivity(RotoGearsConfig.class).setup().get();
        shadowOf(getMainLooper()).idle(); // onConnected and the promo card query
        return activity;
    }

    private SharedPreferences prefs() {
        return app.getSharedPreferences("ROTO_GEARS_PREFERENCES", Context.MODE_PRIVATE);
    }

    /** The value under key in the newest /CONFIG item that holds it; that item must be tagged with the face. */
    public static Object value(List<DataMap> sent, String face, String key) {
        for (int i = sent.size() - 1; i >= 0; i--) {
            if (sent.get(i).containsKey(key)) {
                assertEquals(face, sent.get(i).getString("SELECTED_WATCHFACE"));
                return sent.get(i).get(key);
            }
        }
        throw new AssertionError("no item holds " + key);
    }

    public static void assertVisibility(int visibility, View... views) {
        for (View v : views) {
            assertEquals(visibility, v.getVisibility());
        }
    }

    /** Clicking the lock opens the unlock sheet for the face. */
    public static void assertUnlockSheet(Activity a, View lock, String name) {
        lock.performClick();
        BottomSheetLayout sheet = (BottomSheetLayout) a.findViewById(R.id.bottomsheet);
        assertTrue(sheet.isSheetShowing());
        assertEquals("Unlock " + name,
                ((TextView) sheet.getSheetView().findViewById(R.id.watchface_name)).getText().toString());
    }

    /** Saves a colour through the real colour dialog opened by a selector; returns the colour saved. */
    public static int pickColour(View selector, int colour) {
        selector.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ColorPicker picker = (ColorPicker) dialog.findViewById(R.id.picker);
        picker.setColor(colour);
        int saved = picker.getColor();
        dialog.findViewById(R.id.color_save).performClick();
        assertFalse(dialog.isShowing());
        return saved;
    }

    /** Writes promoCards/<face>: an avatar in storage and the given cards. */
    public static void writePromo(TemporaryFolder tmp, String face, String cards) throws Exception {
        File storage = tmp.newFolder();
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", new File(storage, "avatar.png"));
        File db = tmp.newFile("db.json");
        Files.write(db.toPath(), ("{\"promoCards\":{\"" + face + "\":{\"avatar\":\"gs://bucket/avatar.png\","
                + cards + "}}}").getBytes(StandardCharsets.UTF_8));
        System.setProperty("firebase.database.file", db.getPath());
        System.setProperty("firebase.storage.dir", storage.getPath());
    }

    /** Glide loads the avatar on its own threads. */
    public static void awaitPromo(View avatarContainer) throws InterruptedException {
        for (int i = 0; i < 100 && avatarContainer.getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(50);
            shadowOf(getMainLooper()).idle();
        }
        assertEquals(View.VISIBLE, avatarContainer.getVisibility());
    }

    @Test
    public void presetChangesPreviewPrefsAndWatch() {
        RotoGearsConfig a = start();
        int red = Color.rgb(247, 44, 37);

        a.findViewById(R.id.button_red).performClick();

        assertEquals(red, a.watchView.getBgColor());
        assertEquals(Color.BLACK, a.watchView.getDotColor());
        assertEquals(red, prefs().getInt("BG_COLOR", 0));
        assertEquals(4, prefs().getInt("THEME", 0));
        assertEquals(red, value(sent, "ROTO_GEARS", "BG_COLOR"));
        assertEquals(Color.BLACK, value(sent, "ROTO_GEARS", "DOT_COLOR"));
    }

    @Test
    public void customColourIsStoredSentAndClearsPresets() {
        RotoGearsConfig a = start();
        assertEquals(R.id.button_black, a.radioGroup1.getCheckedRadioButtonId());

        int colour = pickColour(a.findViewById(R.id.needle_color_selector), Color.rgb(0x20, 0x60, 0xC0));

        assertEquals(colour, a.watchView.getDotColor());
        assertEquals(colour, prefs().getInt("DOT_COLOR", 0));
        assertEquals(0, prefs().getInt("THEME", -1));
        assertEquals(colour, value(sent, "ROTO_GEARS", "DOT_COLOR"));
        assertEquals(-1, a.radioGroup1.getCheckedRadioButtonId());
        assertEquals(-1, a.radioGroup2.getCheckedRadioButtonId());
    }

    @Test
    public void halfHourStopAndHour24AreStoredSentAndReachTheGalleryPreview() {
        RotoGearsConfig a = start();

        a.halfHourSwitch.performClick();
        assertTrue(a.watchView.isHalfHourStop());
        assertTrue(prefs().getBoolean("HALF_HOUR_STOP", false));
        assertEquals(true, value(sent, "ROTO_GEARS", "HALF_HOUR_STOP"));

        a.hour24Switch.performClick();
        assertTrue(a.watchView.isHour24());
        assertTrue(prefs().getBoolean("HOUR_24", false));
        assertEquals(true, value(sent, "ROTO_GEARS", "HOUR_24"));

        MainActivity gallery = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(((RotoGearsView) gallery.findViewById(R.id.rotogearsView)).isHour24());
    }

    @Test
    public void hideLauncherIconDisablesAndRestoresTheLauncherEntry() {
        RotoGearsConfig a = start();
        PackageManager pm = a.getPackageManager();
        ComponentName launcher = new ComponentName(a, "com.seldevik.watchfacepack.Launcher");
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(a.getPackageName());

        a.hideLauncherIconSwitch.performClick();
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, pm.getComponentEnabledSetting(launcher));
        assertEquals(0, pm.queryIntentActivities(main, 0).size());
        assertTrue(prefs().getBoolean("LAUNCHER_ICON_HIDDEN", false));
        assertEquals(View.VISIBLE, a.hideLauncherIconNoteContainer.getVisibility());

        a.hideLauncherIconSwitch.performClick();
        assertEquals(1, pm.queryIntentActivities(main, 0).size());
        assertFalse(prefs().getBoolean("LAUNCHER_ICON_HIDDEN", true));
        assertEquals(View.GONE, a.hideLauncherIconNoteContainer.getVisibility());
    }

    @Test
    public void promoCardLoadsFromDatabaseAndStaysHiddenWithoutOne() throws Exception {
        RotoGearsConfig none = start();
        assertVisibility(View.GONE, none.socialAvatarContainer, none.socialPromoContainer);

        writePromo(tmp, "rotogears", "\"card\":{\"order\":1,\"text_short\":\"Gears news\"}");
        RotoGearsConfig a = start();
        awaitPromo(a.socialAvatarContainer);
        assertEquals(View.VISIBLE, a.socialPromoContainer.getVisibility()); // opens by itself
        assertEquals("Gears news", a.socialPromoTextView.getText().toString());
    }

    @Test
    public void lockShowsWhileUnpaidAndGoesWhenPaid() {
        ActivityController<RotoGearsConfig> controller = Robolectric.buildActivity(RotoGearsConfig.class).setup();
        RotoGearsConfig a = controller.get();
        View[] locks = {a.lockButton, a.card1Lock, a.card2Lock, a.card3Lock, a.card4Lock};
        assertVisibility(View.VISIBLE, locks);
        assertEquals(0.6f, a.card4.getAlpha(), 0f);
        assertEquals(false, value(sent, "ROTO_GEARS", "unlock_rotogears"));
        assertUnlockSheet(a, a.lockButton, "Roto Gears");

        Billing.setPaid("unlock_rotogears");
        PurchaseHelper.setupBillingClient(app);
        controller.pause().resume();
        assertVisibility(View.GONE, locks);
        assertEquals(1f, a.card4.getAlpha(), 0f);
        assertEquals(true, value(sent, "ROTO_GEARS", "unlock_rotogears"));
    }
}

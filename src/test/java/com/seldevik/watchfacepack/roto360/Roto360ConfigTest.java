package com.seldevik.watchfacepack.roto360;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.android.billingclient.api.Billing;
import com.flipboard.bottomsheet.BottomSheetLayout;
import com.google.android.gms.wearable.DataLayer;
import com.google.android.gms.wearable.DataMap;
import com.larswerkman.holocolorpicker.ColorPicker;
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
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class Roto360ConfigTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        DataLayer.reset();
        Billing.reset();
        PurchaseHelper.setupBillingClient(app);
    }

    @After
    public void tearDown() {
        Billing.reset();
        System.clearProperty("firebase.database.file");
        System.clearProperty("firebase.storage.dir");
    }

    private Roto360Config start() {
        Roto360Config activity = Robolectric.buildActivity(Roto360Config.class).setup().get();
        shadowOf(getMainLooper()).idle(); // onConnected and the promo card query
        return activity;
    }

    private SharedPreferences prefs() {
        return app.getSharedPreferences("ROTO_360_PREFS", Context.MODE_PRIVATE);
    }

    /** The last /CONFIG item sent, checked to be tagged for this face. */
    private static DataMap last(List<DataMap> sent) {
        DataMap item = sent.get(sent.size() - 1);
        assertEquals("ROTO_360", item.getString("SELECTED_WATCHFACE"));
        return item;
    }

    /** A flag of the last /CONFIG item; it must be there. */
    private static boolean flag(List<DataMap> sent, String key) {
        DataMap item = last(sent);
        assertTrue(key, item.containsKey(key));
        return item.getBoolean(key);
    }

    private static void assertColours(Roto360Config a, DataMap item, int bg, int fg, int accent) {
        assertEquals(bg, a.watchView.backgroundColor);
        assertEquals(fg, a.watchView.hourPaint.getColor());
        assertEquals(accent, a.watchView.pointerPaint.getColor());
        assertEquals(bg, item.getInt("BACKGROUND_COLOR"));
        assertEquals(fg, item.getInt("FOREGROUND_COLOR"));
        assertEquals(accent, item.getInt("ACCENT_COLOR"));
        SharedPreferences p = a.getSharedPreferences("ROTO_360_PREFS", Context.MODE_PRIVATE);
        assertEquals(bg, p.getInt("BACKGROUND_COLOR", 0));
        assertEquals(fg, p.getInt("FOREGROUND_COLOR", 0));
        assertEquals(accent, p.getInt("ACCENT_COLOR", 0));
    }

    @Test
    public void presetSetsPreviewPrefsAndWatchAndIsRestored() {
        Roto360Config a = start();
        List<DataMap> sent = DataLayer.recordConfig();
        int pink = Color.parseColor("#FF2D55");

        a.findViewById(R.id.button_pink).performClick();

        assertColours(a, last(sent), pink, Color.WHITE, Color.WHITE);
        assertEquals(5, prefs().getInt("THEME", 0));
        assertEquals(-1, a.radioGroup1.getCheckedRadioButtonId());
        assertEquals(R.id.button_pink, a.radioGroup2.getCheckedRadioButtonId());

        Roto360Config again = start();
        assertTrue(((RadioButton) again.findViewById(R.id.button_pink)).isChecked());
        assertEquals(pink, again.watchView.backgroundColor);
    }

    @Test
    public void customColourFromDialogSetsPreviewPrefsAndWatchAndClearsPresets() {
        Roto360Config a = start();
        assertEquals(R.id.button_black, a.radioGroup1.getCheckedRadioButtonId());
        List<DataMap> sent = DataLayer.recordConfig();

        a.findViewById(R.id.background_color_selector).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ColorPicker picker = (ColorPicker) dialog.findViewById(R.id.picker);
        picker.setColor(Color.rgb(0x20, 0x60, 0xC0));
        int background = picker.getColor();
        dialog.findViewById(R.id.color_save).performClick();

        assertFalse(dialog.isShowing());
        assertColours(a, last(sent), background, Color.WHITE, Color.parseColor("#C1272D"));
        assertEquals(-1, prefs().getInt("THEME", 0));
        assertEquals(-1, a.radioGroup1.getCheckedRadioButtonId());
        assertEquals(-1, a.radioGroup2.getCheckedRadioButtonId());

        a.findViewById(R.id.needle_color_selector).performClick();
        picker.setColor(Color.rgb(0xE0, 0xC0, 0x10));
        int accent = picker.getColor();
        dialog.findViewById(R.id.color_save).performClick();
        assertColours(a, last(sent), background, Color.WHITE, accent);

        Roto360Config again = start();
        assertEquals(background, again.watchView.backgroundColor);
        assertEquals(accent, again.watchView.pointerPaint.getColor());
        assertEquals(-1, again.radioGroup1.getCheckedRadioButtonId());
    }

    @Test
    public void switchesAreStoredAndSent() {
        Roto360Config a = start();
        List<DataMap> sent = DataLayer.recordConfig();

        a.hour24Switch.performClick();
        assertTrue(prefs().getBoolean("HOUR_24", false));
        assertTrue(flag(sent, "HOUR_24"));

        a.peekCardSwitch.performClick();
        assertFalse(prefs().getBoolean("PEEK_CARD", true));
        assertFalse(flag(sent, "PEEK_CARD"));
        assertEquals(View.GONE, a.ambientPeekCardSwitchContainer.getVisibility());

        a.ambientPeekCardSwitch.performClick();
        assertTrue(prefs().getBoolean("PEEK_CARD_AMBIENT", false));
        assertTrue(flag(sent, "PEEK_CARD_AMBIENT"));

        a.ambientColorModeSwitch.performClick();
        assertTrue(prefs().getBoolean("AMBIENT_COLOR", false));
        assertTrue(flag(sent, "AMBIENT_COLOR"));
        assertEquals(View.VISIBLE, a.ambientColorWarningContainer.getVisibility());

        Roto360Config again = start();
        assertTrue(again.hour24Switch.isChecked());
        assertFalse(again.peekCardSwitch.isChecked());
        assertEquals(View.GONE, again.ambientPeekCardSwitchContainer.getVisibility());
        assertTrue(again.ambientColorModeSwitch.isChecked());
    }

    @Test
    public void hideLauncherIconDisablesAndRestoresTheLauncherEntry() {
        Roto360Config a = start();
        PackageManager pm = a.getPackageManager();
        ComponentName launcher = new ComponentName(a, "com.seldevik.watchfacepack.Launcher");
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(a.getPackageName());
        assertEquals(1, pm.queryIntentActivities(main, 0).size());

        a.hideLauncherIconSwitch.performClick();
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, pm.getComponentEnabledSetting(launcher));
        assertEquals(0, pm.queryIntentActivities(main, 0).size());
        assertTrue(prefs().getBoolean("LAUNCHER_ICON_HIDDEN", false));
        assertEquals(View.VISIBLE, a.hideLauncherIconNoteContainer.getVisibility());

        a.hideLauncherIconSwitch.performClick();
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DEFAULT, pm.getComponentEnabledSetting(launcher));
        assertEquals(1, pm.queryIntentActivities(main, 0).size());
        assertFalse(prefs().getBoolean("LAUNCHER_ICON_HIDDEN", true));
        assertEquals(View.GONE, a.hideLauncherIconNoteContainer.getVisibility());
    }

    @Test
    public void promoCardLoadsFromDatabaseAndStaysHiddenWithoutOne() throws Exception {
        Roto360Config none = start();
        assertEquals(View.GONE, none.socialAvatarContainer.getVisibility());
        assertEquals(View.GONE, none.socialPromoContainer.getVisibility());

        File storage = tmp.newFolder();
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", new File(storage, "avatar.png"));
        File db = tmp.newFile("db.json");
        // Ordered by "order": the avatar (no order) first, a card for an absent app, then the card.
        Files.write(db.toPath(), ("{\"promoCards\":{\"roto360\":{"
                + "\"a_late\":{\"order\":3,\"text_short\":\"Late\"},"
                + "\"avatar\":\"gs://bucket/avatar.png\","
                + "\"x_absent\":{\"order\":1,\"checkForApp\":\"com.example.absent\",\"text_short\":\"Absent\"},"
                + "\"y_card\":{\"order\":2,\"text_short\":\"Short\",\"text_full\":\"Full text\","
                + "\"buttonText\":\"Follow\",\"buttonAction\":\"https://example.com/follow\"}}}}")
                .getBytes(StandardCharsets.UTF_8));
        System.setProperty("firebase.database.file", db.getPath());
        System.setProperty("firebase.storage.dir", storage.getPath());

        Roto360Config a = start();
        for (int i = 0; i < 200 && a.socialAvatarContainer.getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(50); // Glide loads the avatar on its own threads
            shadowOf(getMainLooper()).idle();
        }
        assertEquals(View.VISIBLE, a.socialAvatarContainer.getVisibility());
        assertEquals(View.VISIBLE, a.socialPromoContainer.getVisibility()); // opens by itself
        assertEquals(View.GONE, a.socialAvatarBadge.getVisibility());
        assertEquals("Short", a.socialPromoTextView.getText().toString());
        assertEquals(View.GONE, a.socialPromoButton.getVisibility());

        a.socialPromoReadmore.performClick();
        assertEquals("Full text", a.socialPromoTextView.getText().toString());
        assertEquals("Follow", a.socialPromoButton.getText().toString());
        assertEquals(View.VISIBLE, a.socialPromoButton.getVisibility());

        a.socialPromoButton.performClick();
        assertEquals("https://example.com/follow", shadowOf(a).getNextStartedActivity().getDataString());
        assertFalse(prefs().getBoolean("SOCIAL_y_card", true));
    }

    @Test
    public void lockShowsWhileUnpaidAndOpensTheUnlockSheet() {
        Roto360Config a = start();
        for (View v : new View[]{a.lockButton, a.card1Lock, a.card2Lock, a.card3Lock}) {
            assertEquals(View.VISIBLE, v.getVisibility());
        }
        assertEquals(0.6f, a.card3.getAlpha(), 0f);

        a.lockButton.performClick();
        BottomSheetLayout sheet = (BottomSheetLayout) a.findViewById(R.id.bottomsheet);
        assertTrue(sheet.isSheetShowing());
        assertEquals("Unlock Roto 360",
                ((TextView) sheet.getSheetView().findViewById(R.id.watchface_name)).getText().toString());
    }

    @Test
    public void paidHidesTheLockAndResumeSendsTheUnlockState() {
        Billing.setPaid("unlock_roto360");
        PurchaseHelper.setupBillingClient(app);
        List<DataMap> sent = DataLayer.recordConfig();

        Roto360Config a = start();
        for (View v : new View[]{a.lockButton, a.card1Lock, a.card2Lock, a.card3Lock}) {
            assertEquals(View.GONE, v.getVisibility());
        }
        assertEquals(1f, a.card3.getAlpha(), 0f);
        assertTrue(flag(sent, "unlock_roto360"));
        assertFalse(flag(sent, "unlock_all"));
    }
}

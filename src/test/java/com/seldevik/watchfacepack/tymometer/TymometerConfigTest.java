/*
 * Drives the Tymometer config activity through the ConfigScreenTest base with the TYMO_PREFS
 * store. Each control test checks one change three ways: on the watchView preview, in the stored
 * preferences, and in the values recorded in sent under TYMOMETER. The remaining tests cover the
 * launcher-icon switch and a short-text promo card. They also check the six locks, which the
 * unlock_all purchase clears.
 */
package com.seldevik.watchfacepack.tymometer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.view.View;

import com.android.billingclient.api.Billing;
import com.seldevik.watchfacepack.ConfigScreenTest;
import com.seldevik.watchfacepack.PurchaseHelper;
import com.seldevik.watchfacepack.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class TymometerConfigTest extends ConfigScreenTest<TymometerConfig> {
    public TymometerConfigTest() {
        super(TymometerConfig.class, "TYMO_PREFS");
    }

    @Test
    public void presetChangesPreviewPrefsAndWatch() {
        TymometerConfig a = start();
        // rgb(36, 225, 255) is the accent of the white-and-blue preset, and also of the picker's
        // Blue row.
        int blue = Color.rgb(36, 225, 255);

        a.findViewById(R.id.button_white_blue).performClick();

        assertEquals(Color.WHITE, a.watchView.backgroundPaint.getColor());
        assertEquals(blue, a.watchView.secondDotPaint.getColor());
        assertEquals(blue, prefs().getInt("ACCENT_COLOR", 0));
        assertEquals(7, prefs().getInt("THEME", -1));
        assertEquals(Color.WHITE, value(sent, "TYMOMETER", "BACKGROUND_COLOR"));
        assertEquals(Color.BLACK, value(sent, "TYMOMETER", "FOREGROUND_COLOR"));
        assertEquals(blue, value(sent, "TYMOMETER", "ACCENT_COLOR"));
    }

    @Test
    public void customColourIsStoredSentAndClearsPresets() {
        TymometerConfig a = start();
        // A preset is chosen first so the custom pick below has a theme to clear.
        a.findViewById(R.id.button_black_green).performClick();

        int colour = pickColour(a.findViewById(R.id.background_color_selector), Color.rgb(0x20, 0x60, 0xC0));

        assertEquals(colour, a.watchView.backgroundPaint.getColor());
        assertEquals(colour, prefs().getInt("BACKGROUND_COLOR", 0));
        // A custom pick leaves THEME at -1 here, where the TimeTuner screen writes 0; the 0
        // fallback shows the key is written.
        assertEquals(-1, prefs().getInt("THEME", 0));
        assertEquals(colour, value(sent, "TYMOMETER", "BACKGROUND_COLOR"));
        assertEquals(-1, a.radioGroup1.getCheckedRadioButtonId());
        assertEquals(-1, a.radioGroup2.getCheckedRadioButtonId());
    }

    @Test
    public void rangeIndicatorHour24AndLargeDigitsAreStoredAndSent() {
        TymometerConfig a = start();

        // The true fallback in the prefs check means reading false proves the value was stored,
        // not defaulted.
        a.rangeIndicatorSwitch.performClick();
        assertFalse(a.watchView.rangeIndicatorText);
        assertFalse(prefs().getBoolean("RANGE_INDICATOR_TEXT", true));
        assertEquals(false, value(sent, "TYMOMETER", "RANGE_INDICATOR_TEXT"));

        a.hour24Switch.performClick();
        assertTrue(a.watchView.is24);
        assertTrue(prefs().getBoolean("HOUR_24", false));
        assertEquals(true, value(sent, "TYMOMETER", "HOUR_24"));

        a.largeDigitsSwitch.performClick();
        // The size is read straight off the preview, so the large-digit value the face uses is
        // pinned at 83.
        assertEquals(83, a.watchView.MAIN_DIGIT_SIZE);
        assertTrue(prefs().getBoolean("LARGE_DIGITS", false));
        assertEquals(true, value(sent, "TYMOMETER", "LARGE_DIGITS"));
    }

    @Test
    public void hideLauncherIconDisablesAndRestoresTheLauncherEntry() {
        TymometerConfig a = start();
        assertLauncherEntryToggles(a, a.hideLauncherIconSwitch, a.hideLauncherIconNoteContainer);
    }

    @Test
    public void promoCardLoadsFromDatabase() throws Exception {
        // Only short text this time: unlike TimeTuner's full-text card, this one shows without a
        // tap on the avatar.
        writePromo(tmp, "tymometer", "\"card\":{\"order\":1,\"text_short\":\"Tymo news\"}");
        TymometerConfig a = start();
        awaitPromo(a.socialAvatarContainer);
        assertEquals(View.VISIBLE, a.socialPromoContainer.getVisibility());
        assertEquals("Tymo news", a.socialPromoTextView.getText().toString());
    }

    @Test
    public void lockShowsWhileUnpaidAndGoesWhenPaid() {
        ActivityController<TymometerConfig> controller = Robolectric.buildActivity(TymometerConfig.class).setup();
        TymometerConfig a = controller.get();
        // Tymometer has six locks, two more cards than TimeTuner.
        View[] locks = {a.lockButton, a.card1Lock, a.card2Lock, a.card3Lock, a.card4Lock, a.card5Lock};
        assertVisibility(View.VISIBLE, locks);
        assertEquals(false, value(sent, "TYMOMETER", "unlock_tymometer"));
        assertUnlockSheet(a, a.lockButton, "Tymometer");

        // Owning unlock_all, not unlock_tymometer, is enough to clear every lock, and the flag
        // sent is then unlock_all.
        Billing.setPaid("unlock_all");
        PurchaseHelper.setupBillingClient(app);
        controller.pause().resume();
        assertVisibility(View.GONE, locks);
        assertEquals(true, value(sent, "TYMOMETER", "unlock_all"));
    }
}

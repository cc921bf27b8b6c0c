/*
 * Tests the Roto 360 settings screen: each test starts the screen, acts on a preset, colour
 * picker, switch, promo card or lock, and checks that the preview, the ROTO_360_PREFS file and the
 * last item sent to the watch agree. The helpers read only the newest sent item and insist it
 * carries the ROTO_360 tag and the key asked for, so a stale or missing send fails the test.
 * Billing is reset and set up again before every test, and a second start within a test checks
 * what the screen restores.
 */
package com.seldevik.watchfacepack.roto360;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.View;
import android.widget.RadioButton;

import com.android.billingclient.api.Billing;
import com.google.android.gms.wearable.DataMap;
import com.seldevik.watchfacepack.ConfigScreenTest;
import com.seldevik.watchfacepack.PurchaseHelper;
import com.seldevik.watchfacepack.R;

import org.junit.Before;
import org.junit.Test;

import java.util.List;

public class Roto360ConfigTest extends ConfigScreenTest<Roto360Config> {
    public Roto360ConfigTest() {
        super(Roto360Config.class, "ROTO_360_PREFS");
    }

    @Before
    public void resetBilling() {
        // Reset first, then set up, so the client sees the reset state; the paid test marks its
        // product paid and sets up once more.
        Billing.reset();
        PurchaseHelper.setupBillingClient(app);
    }

    /** The last /CONFIG item sent, checked to be tagged for this face. */
    private static DataMap last(List<DataMap> sent) {
        // The newest item is the one sent after the action; an empty list fails here with an index
        // error rather than an assertion.
        DataMap item = sent.get(sent.size() - 1);
        assertEquals("ROTO_360", item.getString("SELECTED_WATCHFACE"));
        return item;
    }

    /** A flag of the last /CONFIG item; it must be there. */
    private static boolean flag(List<DataMap> sent, String key) {
        DataMap item = last(sent);
        // The key is the failure message, so a missing flag is named in the report.
        assertTrue(key, item.containsKey(key));
        return item.getBoolean(key);
    }

    /**
     * Each of the three colours must match in the preview view, the sent item and the preferences
     * read straight from ROTO_360_PREFS.
     */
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
        // Pink preset: background #FF2D55 with white foreground and accent, theme code 5, and the
        // check moves to the second radio group while the first clears.
        int pink = Color.parseColor("#FF2D55");

        a.findViewById(R.id.button_pink).performClick();

        assertColours(a, last(sent), pink, Color.WHITE, Color.WHITE);
        assertEquals(5, prefs().getInt("THEME", 0));
        assertEquals(-1, a.radioGroup1.getCheckedRadioButtonId());
        assertEquals(R.id.button_pink, a.radioGroup2.getCheckedRadioButtonId());

        // A fresh start restores the pink check and the preview background from storage.
        Roto360Config again = start();
        assertTrue(((RadioButton) again.findViewById(R.id.button_pink)).isChecked());
        assertEquals(pink, again.watchView.backgroundColor);
    }

    @Test
    public void customColourFromDialogSetsPreviewPrefsAndWatchAndClearsPresets() {
        Roto360Config a = start();
        // Black is checked at start; after a custom background the foreground stays white and the
        // accent keeps #C1272D, THEME is -1 and neither group has a check.
        assertEquals(R.id.button_black, a.radioGroup1.getCheckedRadioButtonId());

        int background = pickColour(a.findViewById(R.id.background_color_selector), Color.rgb(0x20, 0x60, 0xC0));

        assertColours(a, last(sent), background, Color.WHITE, Color.parseColor("#C1272D"));
        assertEquals(-1, prefs().getInt("THEME", 0));
        assertEquals(-1, a.radioGroup1.getCheckedRadioButtonId());
        assertEquals(-1, a.radioGroup2.getCheckedRadioButtonId());

        // A second pick changes only the accent, leaving the custom background in place.
        int accent = pickColour(a.findViewById(R.id.needle_color_selector), Color.rgb(0xE0, 0xC0, 0x10));
        assertColours(a, last(sent), background, Color.WHITE, accent);

        Roto360Config again = start();
        assertEquals(background, again.watchView.backgroundColor);
        assertEquals(accent, again.watchView.pointerPaint.getColor());
        assertEquals(-1, again.radioGroup1.getCheckedRadioButtonId());
    }

    @Test
    public void switchesAreStoredAndSent() {
        Roto360Config a = start();

        a.hour24Switch.performClick();
        assertTrue(prefs().getBoolean("HOUR_24", false));
        assertTrue(flag(sent, "HOUR_24"));

        a.peekCardSwitch.performClick();
        // Read with a default of true, so false proves it was written; turning peek cards off also
        // hides the ambient-peek row.
        assertFalse(prefs().getBoolean("PEEK_CARD", true));
        assertFalse(flag(sent, "PEEK_CARD"));
        assertEquals(View.GONE, a.ambientPeekCardSwitchContainer.getVisibility());

        a.ambientPeekCardSwitch.performClick();
        assertTrue(prefs().getBoolean("PEEK_CARD_AMBIENT", false));
        assertTrue(flag(sent, "PEEK_CARD_AMBIENT"));

        a.ambientColorModeSwitch.performClick();
        assertTrue(prefs().getBoolean("AMBIENT_COLOR", false));
        assertTrue(flag(sent, "AMBIENT_COLOR"));
        // Ambient colour mode shows its warning container.
        assertEquals(View.VISIBLE, a.ambientColorWarningContainer.getVisibility());

        // A restart restores the switch states and keeps the ambient-peek row hidden.
        Roto360Config again = start();
        assertTrue(again.hour24Switch.isChecked());
        assertFalse(again.peekCardSwitch.isChecked());
        assertEquals(View.GONE, again.ambientPeekCardSwitchContainer.getVisibility());
        assertTrue(again.ambientColorModeSwitch.isChecked());
    }

    @Test
    public void hideLauncherIconDisablesAndRestoresTheLauncherEntry() {
        Roto360Config a = start();
        assertLauncherEntryToggles(a, a.hideLauncherIconSwitch, a.hideLauncherIconNoteContainer);
    }

    @Test
    public void promoCardLoadsFromDatabaseAndStaysHiddenWithoutOne() throws Exception {
        // With no promo stored, both the avatar and the card stay hidden.
        Roto360Config none = start();
        assertVisibility(View.GONE, none.socialAvatarContainer, none.socialPromoContainer);

        // Ordered by "order": the avatar (no order) first, a card for an absent app, then the card.
        writePromo(tmp, "roto360", "\"a_late\":{\"order\":3,\"text_short\":\"Late\"},"
                + "\"x_absent\":{\"order\":1,\"checkForApp\":\"com.example.absent\",\"text_short\":\"Absent\"},"
                + "\"y_card\":{\"order\":2,\"text_short\":\"Short\",\"text_full\":\"Full text\","
                + "\"buttonText\":\"Follow\",\"buttonAction\":\"https://example.com/follow\"}");

        Roto360Config a = start();
        awaitPromo(a.socialAvatarContainer);
        assertEquals(View.VISIBLE, a.socialPromoContainer.getVisibility()); // opens by itself
        // The badge stays hidden and only the short text shows, with no button until Read more is
        // tapped.
        assertEquals(View.GONE, a.socialAvatarBadge.getVisibility());
        assertEquals("Short", a.socialPromoTextView.getText().toString());
        assertEquals(View.GONE, a.socialPromoButton.getVisibility());

        // Read more swaps in the full text and reveals the button with its label.
        a.socialPromoReadmore.performClick();
        assertEquals("Full text", a.socialPromoTextView.getText().toString());
        assertEquals("Follow", a.socialPromoButton.getText().toString());
        assertEquals(View.VISIBLE, a.socialPromoButton.getVisibility());

        a.socialPromoButton.performClick();
        // The button starts an activity with the card's link and writes SOCIAL_ plus the card key
        // as false; the default of true proves the write.
        assertEquals("https://example.com/follow", shadowOf(a).getNextStartedActivity().getDataString());
        assertFalse(prefs().getBoolean("SOCIAL_y_card", true));
    }

    @Test
    public void lockShowsWhileUnpaidAndOpensTheUnlockSheet() {
        Roto360Config a = start();
        assertVisibility(View.VISIBLE, a.lockButton, a.card1Lock, a.card2Lock, a.card3Lock);
        // While unpaid, card 3 is dimmed to 0.6 alpha.
        assertEquals(0.6f, a.card3.getAlpha(), 0f);

        assertUnlockSheet(a, a.lockButton, "Roto 360");
    }

    @Test
    public void paidHidesTheLockAndResumeSendsTheUnlockState() {
        // Marked paid before the screen starts, so the first start already hides the locks, shows
        // card 3 at full alpha and sends unlock_roto360 true with unlock_all false.
        Billing.setPaid("unlock_roto360");
        PurchaseHelper.setupBillingClient(app);

        Roto360Config a = start();
        assertVisibility(View.GONE, a.lockButton, a.card1Lock, a.card2Lock, a.card3Lock);
        assertEquals(1f, a.card3.getAlpha(), 0f);
        assertTrue(flag(sent, "unlock_roto360"));
        assertFalse(flag(sent, "unlock_all"));
    }
}

/*
 * Exercises the Radii settings screen under Robolectric: each test starts the screen, acts on one
 * control, then checks the change in up to three places, the preview view's paints or fields, the
 * stored preferences, and the value recorded in sent under the RADII tag. Stored state carries
 * across starts within a test, so a second start shows what the screen restores. The purchase test
 * marks billing paid and drives the same screen through pause and resume, so the locks and the
 * sent unlock flag can be seen to follow.
 */
package com.seldevik.watchfacepack.radii;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.view.View;

import com.android.billingclient.api.Billing;
import com.seldevik.watchfacepack.ConfigScreenTest;
import com.seldevik.watchfacepack.PurchaseHelper;
import com.seldevik.watchfacepack.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class RadiiConfigTest extends ConfigScreenTest<RadiiConfig> {
    public RadiiConfigTest() {
        super(RadiiConfig.class, "RADII_PREFS");
    }

    @Test
    public void presetChangesPreviewPrefsAndWatch() {
        RadiiConfig a = start();
        // Orange preset: the background becomes #ff5534 and the dots black, theme code 2 is
        // stored, and only the first radio group keeps a checked button.
        int orange = Color.parseColor("#ff5534");

        a.findViewById(R.id.button_orange).performClick();

        assertEquals(orange, a.radiiView.backgroundPaint.getColor());
        assertEquals(Color.BLACK, a.radiiView.dotPaint.getColor());
        assertEquals(2, prefs().getInt("THEME", -1));
        assertEquals(orange, prefs().getInt("BACKGROUND_COLOR", 0));
        assertEquals(orange, value(sent, "RADII", "BACKGROUND_COLOR"));
        assertEquals(Color.BLACK, value(sent, "RADII", "DOT_COLOR"));
        assertEquals(R.id.button_orange, a.radioGroup1.getCheckedRadioButtonId());
        assertEquals(-1, a.radioGroup2.getCheckedRadioButtonId());
    }

    @Test
    public void customColourIsStoredSentAndClearsPresets() {
        RadiiConfig a = start();
        // A preset is chosen first so the test can show that a custom colour unchecks both groups
        // and stores THEME -1.
        a.findViewById(R.id.button_pink).performClick();

        // The asserts compare against the value pickColour returns, and that one colour must land
        // in both DOT_COLOR and BATTERY_FILL_COLOR.
        int colour = pickColour(a.findViewById(R.id.needle_color_selector), Color.rgb(0xE0, 0xC0, 0x10));

        assertEquals(colour, a.radiiView.dotPaint.getColor());
        assertEquals(colour, prefs().getInt("DOT_COLOR", 0));
        assertEquals(colour, prefs().getInt("BATTERY_FILL_COLOR", 0));
        assertEquals(-1, prefs().getInt("THEME", 0));
        assertEquals(colour, value(sent, "RADII", "DOT_COLOR"));
        assertEquals(-1, a.radioGroup1.getCheckedRadioButtonId());
        assertEquals(-1, a.radioGroup2.getCheckedRadioButtonId());
    }

    @Test
    public void hour24AndColouredAmbientAreStoredAndSent() {
        RadiiConfig a = start();

        // hour24 reaches the preview's is24 flag as well as storage and the watch; turning on
        // ambient colour also shows the warning container.
        a.hour24Switch.performClick();
        assertTrue(a.radiiView.is24);
        assertTrue(prefs().getBoolean("HOUR_24", false));
        assertEquals(true, value(sent, "RADII", "HOUR_24"));

        a.ambientColorSwitch.performClick();
        assertTrue(prefs().getBoolean("AMBIENT_COLOR", false));
        assertEquals(true, value(sent, "RADII", "AMBIENT_COLOR"));
        assertEquals(View.VISIBLE, a.ambientWarningContainer.getVisibility());
    }

    @Test
    public void peekAndAmbientPeekAreStoredAndSentForRadii() {
        RadiiConfig a = start();

        // PEEK_CARD is read with a default of true, so false proves the click wrote it; with peek
        // cards off the ambient-peek container is hidden.
        a.peekCardSwitch.performClick();
        assertFalse(prefs().getBoolean("PEEK_CARD", true));
        assertEquals(false, value(sent, "RADII", "PEEK_CARD"));
        assertEquals(View.GONE, a.peekCardAmbientContainer.getVisibility());

        a.ambientPeekCardSwitch.performClick();
        assertTrue(prefs().getBoolean("PEEK_CARD_AMBIENT", false));
        assertEquals(true, value(sent, "RADII", "PEEK_CARD_AMBIENT"));
        assertEquals(View.GONE, start().peekCardAmbientContainer.getVisibility()); // restored
    }

    @Test
    public void firstDayOfWeekIsStoredAndSent() {
        RadiiConfig a = start();
        assertEquals(7, a.firstDaySpinner.getCount());
        assertEquals("Sunday", a.firstDaySpinner.getItemAtPosition(0));

        // Position 1 is the entry after Sunday and is stored as the integer 1; idling the main
        // looper runs queued work so the selection takes effect before the asserts.
        a.firstDaySpinner.setSelection(1);
        shadowOf(getMainLooper()).idle();

        assertEquals(1, a.radiiView.firstDayOfWeek);
        assertEquals(1, prefs().getInt("FIRST_DAY_OF_WEEK", 0));
        assertEquals(1, value(sent, "RADII", "FIRST_DAY_OF_WEEK"));
    }

    @Test
    public void promoCardSkipsACardForBuyersWhileUnpaid() throws Exception {
        // The buyers card has the lower order but is marked inAppPurchased, and with nothing
        // bought it is passed over, so the order-2 card is the one shown.
        writePromo(tmp, "radii", "\"buyers\":{\"order\":1,\"inAppPurchased\":true,\"text_short\":\"Thanks\"},"
                + "\"card\":{\"order\":2,\"text_short\":\"Radii news\"}");
        RadiiConfig a = start();
        awaitPromo(a.socialAvatarContainer);
        assertEquals(View.VISIBLE, a.socialPromoContainer.getVisibility());
        assertEquals("Radii news", a.socialPromoTextView.getText().toString());
    }

    @Test
    public void lockShowsWhileUnpaidAndGoesWhenPaid() {
        // Built with its own controller so the same screen can be paused and resumed after billing
        // turns paid.
        ActivityController<RadiiConfig> controller = Robolectric.buildActivity(RadiiConfig.class).setup();
        RadiiConfig a = controller.get();
        View[] locks = {a.lockButton, a.cardControlsLock, a.card1Lock, a.card2Lock, a.card3Lock, a.card4Lock,
                a.card5Lock, a.card6Lock};
        assertVisibility(View.VISIBLE, locks);
        assertEquals(false, value(sent, "RADII", "unlock_radii"));
        assertUnlockSheet(a, a.lockButton, "Radii");

        // Marking the product paid and setting billing up again lets the resume check the purchase
        // once more, hiding all eight locks and sending unlock_radii true.
        Billing.setPaid("unlock_radii");
        PurchaseHelper.setupBillingClient(app);
        controller.pause().resume();
        assertVisibility(View.GONE, locks);
        assertEquals(true, value(sent, "RADII", "unlock_radii"));

        start(); // once connected, a paid screen tells the watch
        assertEquals(true, value(sent, "RADII", "PURCHASED_ON_PHONE"));
    }
}

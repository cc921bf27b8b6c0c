/*
 * Tests the Roto Gears settings screen in the same pattern: act on a preset, colour picker,
 * switch, promo card or lock, then check the preview, the stored preferences and the value sent
 * under ROTO_GEARS. This face stores its background under BG_COLOR and marks a custom colour with
 * THEME 0. One test opens the gallery screen to show that a stored hour24 reaches its preview. The
 * last reads the private watch client by reflection to check it connects on start and disconnects
 * on teardown.
 */
package com.seldevik.watchfacepack.rotogears;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.view.View;

import com.android.billingclient.api.Billing;
import com.google.android.gms.common.api.GoogleApiClient;
import com.seldevik.watchfacepack.ConfigScreenTest;
import com.seldevik.watchfacepack.MainActivity;
import com.seldevik.watchfacepack.PurchaseHelper;
import com.seldevik.watchfacepack.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;

public class RotoGearsConfigTest extends ConfigScreenTest<RotoGearsConfig> {
    public RotoGearsConfigTest() {
        super(RotoGearsConfig.class, "ROTO_GEARS_PREFERENCES");
    }

    @Test
    public void presetChangesPreviewPrefsAndWatch() {
        RotoGearsConfig a = start();
        // Red preset: background rgb(247, 44, 37) with black dots and theme code 4.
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
        // Read with a default of -1, so 0 proves the custom pick wrote THEME 0 rather than the -1
        // the other faces store.
        assertEquals(0, prefs().getInt("THEME", -1));
        assertEquals(colour, value(sent, "ROTO_GEARS", "DOT_COLOR"));
        assertEquals(-1, a.radioGroup1.getCheckedRadioButtonId());
        assertEquals(-1, a.radioGroup2.getCheckedRadioButtonId());
    }

    @Test
    public void halfHourStopAndHour24AreStoredSentAndReachTheGalleryPreview() {
        RotoGearsConfig a = start();

        // Half-hour stop and hour24 each reach the preview getter, storage and the watch.
        a.halfHourSwitch.performClick();
        assertTrue(a.watchView.isHalfHourStop());
        assertTrue(prefs().getBoolean("HALF_HOUR_STOP", false));
        assertEquals(true, value(sent, "ROTO_GEARS", "HALF_HOUR_STOP"));

        a.hour24Switch.performClick();
        assertTrue(a.watchView.isHour24());
        assertTrue(prefs().getBoolean("HOUR_24", false));
        assertEquals(true, value(sent, "ROTO_GEARS", "HOUR_24"));

        // A gallery started afterwards reads the stored hour24 into its own RotoGearsView.
        MainActivity gallery = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(((RotoGearsView) gallery.findViewById(R.id.rotogearsView)).isHour24());
    }

    @Test
    public void hideLauncherIconDisablesAndRestoresTheLauncherEntry() {
        RotoGearsConfig a = start();
        assertLauncherEntryToggles(a, a.hideLauncherIconSwitch, a.hideLauncherIconNoteContainer);
    }

    @Test
    public void promoCardLoadsFromDatabaseAndStaysHiddenWithoutOne() throws Exception {
        RotoGearsConfig none = start();
        assertVisibility(View.GONE, none.socialAvatarContainer, none.socialPromoContainer);

        // A single card with order 1; it opens without a tap.
        writePromo(tmp, "rotogears", "\"card\":{\"order\":1,\"text_short\":\"Gears news\"}");
        RotoGearsConfig a = start();
        awaitPromo(a.socialAvatarContainer);
        assertEquals(View.VISIBLE, a.socialPromoContainer.getVisibility()); // opens by itself
        assertEquals("Gears news", a.socialPromoTextView.getText().toString());
    }

    @Test
    public void lockShowsWhileUnpaidAndGoesWhenPaid() {
        // Own controller so pause and resume can follow the billing change on the same screen.
        ActivityController<RotoGearsConfig> controller = Robolectric.buildActivity(RotoGearsConfig.class).setup();
        RotoGearsConfig a = controller.get();
        View[] locks = {a.lockButton, a.card1Lock, a.card2Lock, a.card3Lock, a.card4Lock};
        assertVisibility(View.VISIBLE, locks);
        // Card 4 is dimmed to 0.6 while unpaid and returns to 1 once paid.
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

    @Test
    public void closingTheScreenDisconnectsItsWatchClient() throws Exception {
        ActivityController<RotoGearsConfig> controller = Robolectric.buildActivity(RotoGearsConfig.class).setup();
        // Idling the main looper runs queued work before the client is checked.
        shadowOf(getMainLooper()).idle();
        // The client is a private field, so reflection reads it from the running screen.
        Field field = RotoGearsConfig.class.getDeclaredField("googleApiClient");
        field.setAccessible(true);
        GoogleApiClient client = (GoogleApiClient) field.get(controller.get());
        assertTrue(client.isConnected());

        // The full teardown must leave that same client disconnected.
        controller.pause().stop().destroy();
        assertFalse(client.isConnected());
    }
}

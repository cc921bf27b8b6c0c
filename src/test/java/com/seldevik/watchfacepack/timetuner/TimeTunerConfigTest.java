/*
 * Drives the TimeTuner config activity through the ConfigScreenTest base, which is given the
 * activity class and the TIMETUNER_PREFS name. Most tests start the screen, act on one control,
 * and then check the change in three places: the watchView preview, the stored preferences, and
 * the values recorded in sent under TIMETUNER. Further tests cover the launcher-icon switch, a
 * promo card written into tmp, and the lock that the Billing stub clears once paid.
 */
package com.seldevik.watchfacepack.timetuner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.view.View;

import com.android.billingclient.api.Billing;
import com.seldevik.watchfacepack.ConfigScreenTest;
import com.seldevik.watchfacepack.MainActivity;
import com.seldevik.watchfacepack.PurchaseHelper;
import com.seldevik.watchfacepack.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class TimeTunerConfigTest extends ConfigScreenTest<TimeTunerConfig> {
    public TimeTunerConfigTest() {
        super(TimeTunerConfig.class, "TIMETUNER_PREFS");
    }

    @Test
    public void presetChangesPreviewPrefsAndWatch() {
        TimeTunerConfig a = start();
        // rgb(0, 136, 204) is #0088CC, the same blue the TimeTuner picker's Blue row stores.
        int blue = Color.rgb(0, 136, 204);

        a.findViewById(R.id.button_blue).performClick();

        assertEquals(blue, a.watchView.backgroundColor);
        assertEquals(blue, prefs().getInt("BACKGROUND", 0));
        assertEquals(5, prefs().getInt("THEME", 0));
        assertEquals(blue, value(sent, "TIMETUNER", "BACKGROUND"));
        assertEquals(Color.rgb(26, 26, 26), value(sent, "TIMETUNER", "INDEX_COLOR"));
        // -1 is RadioGroup's no-selection value: after this preset no button in radioGroup1 is
        // checked.
        assertEquals(-1, a.radioGroup1.getCheckedRadioButtonId());
    }

    @Test
    public void customColourIsStoredSentAndClearsPresets() {
        TimeTunerConfig a = start();

        // The checks below compare with the colour pickColour returns, not with the rgb it was
        // asked for.
        int colour = pickColour(a.findViewById(R.id.foreground_color_selector), Color.rgb(0xE0, 0xC0, 0x10));

        assertEquals(colour, a.watchView.textColor);
        assertEquals(colour, a.watchView.markingColor);
        assertEquals(colour, prefs().getInt("TEXT_COLOR", 0));
        // The fallback is -1, so reading 0 shows that a custom pick writes THEME as 0 rather than
        // removing it.
        assertEquals(0, prefs().getInt("THEME", -1));
        assertEquals(colour, value(sent, "TIMETUNER", "TEXT_COLOR"));
        assertEquals(colour, value(sent, "TIMETUNER", "MARKER_COLOR"));
        assertEquals(-1, a.radioGroup1.getCheckedRadioButtonId());
        assertEquals(-1, a.radioGroup2.getCheckedRadioButtonId());
    }

    @Test
    public void hour24IsStoredSentAndReachesTheGalleryPreview() {
        TimeTunerConfig a = start();

        a.hour24Switch.performClick();
        assertTrue(a.watchView.hour24);
        assertTrue(prefs().getBoolean("HOUR_24", false));
        assertEquals(true, value(sent, "TIMETUNER", "HOUR_24"));

        // A MainActivity built after the switch must show 24-hour time in its TimeTuner preview,
        // so the setting outlives the config screen.
        MainActivity gallery = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(((TimeTunerView) gallery.findViewById(R.id.timetunerView)).hour24);
    }

    @Test
    public void hideLauncherIconDisablesAndRestoresTheLauncherEntry() {
        TimeTunerConfig a = start();
        assertLauncherEntryToggles(a, a.hideLauncherIconSwitch, a.hideLauncherIconNoteContainer);
    }

    @Test
    public void promoCardLoadsFromDatabase() throws Exception {
        writePromo(tmp, "timetuner", "\"card\":{\"order\":1,\"text_full\":\"Tuner news\"}");
        TimeTunerConfig a = start();
        awaitPromo(a.socialAvatarContainer);
        assertEquals(View.GONE, a.socialPromoContainer.getVisibility()); // a full text alone waits for a tap
        // Tapping the avatar is what opens a card that has only full text.
        a.avatarImageView.performClick();
        assertEquals(View.VISIBLE, a.socialPromoContainer.getVisibility());
        assertEquals("Tuner news", a.socialPromoTextView.getText().toString());
    }

    @Test
    public void lockShowsWhileUnpaidAndGoesWhenPaid() {
        // Built here rather than with start() so the controller stays at hand for the pause and
        // resume below.
        ActivityController<TimeTunerConfig> controller = Robolectric.buildActivity(TimeTunerConfig.class).setup();
        TimeTunerConfig a = controller.get();
        View[] locks = {a.lockButton, a.card1Lock, a.card2Lock, a.card3Lock};
        assertVisibility(View.VISIBLE, locks);
        assertEquals(false, value(sent, "TIMETUNER", "unlock_timetuner"));
        assertUnlockSheet(a, a.lockButton, "Time Tuner");

        Billing.setPaid("unlock_timetuner");
        PurchaseHelper.setupBillingClient(app);
        // The locks are checked only after this pause and resume, which gives the screen its
        // chance to see the new purchase.
        controller.pause().resume();
        assertVisibility(View.GONE, locks);
        assertEquals(true, value(sent, "TIMETUNER", "unlock_timetuner"));
    }
}

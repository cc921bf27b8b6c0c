/*
 * Robolectric tests for the watch settings menu built by the WatchRows helpers. They check which
 * rows each selected face shows. They check that switch rows write their key to that face's
 * preferences file. They check that locked rows stay dimmed and ignore clicks until an unlock is
 * recorded, that the unlock row leads to the billing flow, and that the complication row asks for
 * a chooser result. With `menu(face, false)` the Unlock Features row sits at index 2 and later
 * rows are dimmed. With `true` that row is absent, so every later index is one lower.
 */
package com.seldevik.watchfacepack;

import android.app.Activity;
import android.content.Intent;
import android.support.wearable.complications.ComplicationHelperActivity;

import com.android.billingclient.api.Billing;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;

import static com.seldevik.watchfacepack.WatchRows.back;
import static com.seldevik.watchfacepack.WatchRows.menu;
import static com.seldevik.watchfacepack.WatchRows.open;
import static com.seldevik.watchfacepack.WatchRows.prefs;
import static com.seldevik.watchfacepack.WatchRows.row;
import static com.seldevik.watchfacepack.WatchRows.titles;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainMenuActivityTest {

    @After
    public void tearDown() {
        // Billing's paid state is cleared after each test so purchases made here don't unlock rows
        // in later tests.
        Billing.reset();
    }

    @Test
    public void rowsFollowTheChosenFace() {
        // Each entry is the SELECTED_WATCHFACE value, the face name shown in row 1, and then the
        // face's own rows.
        String[][] faces = {
                {"ROTO_360", "ROTO 360", "Complication Data"},
                {"TYMOMETER", "TYMOMETER", "24 Hour Mode", "Range Indicators", "Large Digits"},
                {"ROTO_GEARS", "ROTO GEARS", "Complication Data", "Half Hour Increments"},
                {"TIMETUNER", "TIME TUNER", "24 Hour Mode"},
                {"RADII", "RADII", "First Day of Week", "24 Hour Mode"}};
        for (String[] face : faces) {
            // Four fixed rows are added: three before the face rows, one before them after the
            // name, and Colored Ambient Mode at the end. RADII, with 4 entries, gives 8 titles:
            // Select Face, RADII, Unlock Features, Choose Color, Custom Color, First Day of Week,
            // 24 Hour Mode, Colored Ambient Mode.
            String[] expected = new String[face.length + 4];
            expected[0] = "Select Face";
            expected[1] = face[1];
            expected[2] = "Unlock Features";
            expected[3] = "Choose Color";
            expected[4] = "Custom Color";
            // Copies the face-specific titles from face[2] onward into slot 5 onward, leaving the
            // last slot for the ambient row.
            System.arraycopy(face, 2, expected, 5, face.length - 2);
            expected[expected.length - 1] = "Colored Ambient Mode";
            assertEquals(Arrays.asList(expected), titles(menu(face[0], false).get()));
        }
    }

    @Test
    public void switchRowsStoreTheirKeyInTheFaceFile() {
        Activity menu = menu("TYMOMETER", true).get();
        row(menu, 5).itemView.performClick(); // Range Indicators, on by default
        row(menu, 7).itemView.performClick(); // Colored Ambient Mode
        assertFalse(row(menu, 5).toggleSwitch.isChecked());
        assertFalse(prefs("TYMO_PREFS").getBoolean("RANGE_INDICATOR_TEXT", true));
        assertTrue(prefs("TYMO_PREFS").getBoolean("AMBIENT_COLOR", false));
        // The ambient flag must not leak into the shared PREFERENCES file; each face keeps its
        // own.
        assertFalse(prefs("PREFERENCES").contains("AMBIENT_COLOR"));
    }

    @Test
    public void lockedRowsAreDimmedAndIgnoredUntilUnlockAllIsRecorded() {
        ActivityController<MainMenuActivity> controller = menu("ROTO_GEARS", false);
        Activity menu = controller.get();
        // For Roto Gears the locked rows are 0 Select Face, 1 name, 2 Unlock Features, 3 Choose
        // Color, 4 Custom Color, 5 Complication Data, 6 Half Hour Increments and 7 Colored Ambient
        // Mode. The unlock row stays at full alpha.
        assertEquals(1f, row(menu, 2).titleView.getAlpha(), 0f);
        for (int i = 3; i < 8; i++) {
            assertEquals(0.5f, row(menu, i).titleView.getAlpha(), 0f);
            row(menu, i).itemView.performClick();
        }
        // Row 6 is Half Hour Increments; its switch is disabled, and the clicks above neither
        // started a screen nor stored HALF_HOUR_STOP.
        assertFalse(row(menu, 6).toggleSwitch.isEnabled());
        assertNull(shadowOf(menu).getNextStartedActivity());
        assertFalse(prefs("ROTO_GEARS_PREFERENCES").contains("HALF_HOUR_STOP"));

        UnlockManager.unlock(menu, "unlock_all");
        // Pausing and resuming makes the menu rebuild its rows from the recorded unlock.
        controller.pause().resume();
        assertEquals(7, titles(menu).size()); // the unlock row is gone
        for (int i = 0; i < 7; i++) {
            assertEquals(1f, row(menu, i).titleView.getAlpha(), 0f);
        }
        // With the unlock row gone, Half Hour Increments has moved from index 6 to 5, and index 2
        // is now Choose Color, which opens a screen.
        row(menu, 5).itemView.performClick();
        assertTrue(prefs("ROTO_GEARS_PREFERENCES").getBoolean("HALF_HOUR_STOP", false));
        row(menu, 2).itemView.performClick();
        assertNotNull(shadowOf(menu).getNextStartedActivity());
    }

    @Test
    public void unlockFeaturesOpensThePurchaseScreenWhoseButtonsStartTheBillingFlow() {
        ActivityController<MainMenuActivity> controller = menu("RADII", false);
        Activity menu = controller.get();
        Activity purchase = open(menu, 2);
        // Opening the purchase screen must leave the menu registered as UnlockManager's current
        // activity.
        assertSame(menu, UnlockManager.currentActivity);
        // `performClick` returns true only when a click listener ran, so both purchase buttons are
        // wired.
        assertTrue(purchase.findViewById(R.id.unlock_one).performClick());
        assertTrue(purchase.findViewById(R.id.unlock_all).performClick());
        // The billing stand-in answers unpaid, so nothing unlocks.
        controller.pause().resume();
        // Row 2 still reads Unlock Features, so nothing was recorded as bought.
        assertEquals("Unlock Features", row(menu, 2).titleView.getText().toString());
        assertFalse(UnlockManager.isPurchased(menu, "unlock_radii"));
    }

    @Test
    public void complicationDataOpensTheChooserForComplicationOneAndItsResultClosesTheMenu() {
        Activity menu = menu("ROTO_360", true).get();
        // Unlocked Roto 360 rows are Select Face, name, Choose Color, Custom Color and
        // Complication Data, so index 4 is the complication row.
        row(menu, 4).itemView.performClick();
        ShadowActivity.IntentForResult started = shadowOf(menu).getNextStartedActivityForResult();
        // Request code 100 is the one the menu uses when starting the chooser for a result.
        assertEquals(100, started.requestCode);
        assertEquals(ComplicationHelperActivity.class.getName(), started.intent.getComponent().getClassName());
        Activity chooser = Robolectric.buildActivity(ComplicationHelperActivity.class, started.intent).setup().get();
        Intent result = shadowOf(chooser).getResultIntent();
        // The chooser started from the menu's intent must answer for complication id 1.
        assertEquals(1, result.getIntExtra("complication_id", -1));
        back(menu, chooser);
        // Once the chooser's result comes back through `back`, the menu finishes itself.
        assertTrue(menu.isFinishing());
    }
}

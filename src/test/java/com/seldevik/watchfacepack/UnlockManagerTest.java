/*
 * Tests UnlockManager's purchase records. Each face's product unlocks only that face, while
 * unlock_all unlocks every face. `refresh` records nothing until a billing client exists; the
 * settings menu creates the client and then refreshes it on resume.
 */
package com.seldevik.watchfacepack;

import android.content.Context;

import com.android.billingclient.api.Billing;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

import static com.seldevik.watchfacepack.WatchRows.menu;
import static com.seldevik.watchfacepack.WatchRows.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class UnlockManagerTest {

    /**
     * The SELECTED_WATCHFACE values of the five faces, passed to `productIdFor`.
     */
    static final String[] FACES = {"ROTO_360", "TYMOMETER", "ROTO_GEARS", "TIMETUNER", "RADII"};

    @After
    public void tearDown() {
        Billing.reset();
    }

    @Test
    public void anUnlockOpensItsOwnFaceAndUnlockAllOpensEvery() {
        Context context = RuntimeEnvironment.getApplication();
        UnlockManager.unlock(context, UnlockManager.productIdFor("TIMETUNER"));
        for (String face : FACES) {
            // The face name is the assertion message; only TIMETUNER may read as purchased after
            // its own unlock.
            assertEquals(face, face.equals("TIMETUNER"), UnlockManager.isPurchased(context, UnlockManager.productIdFor(face)));
        }
        UnlockManager.unlock(context, "unlock_all");
        for (String face : FACES) {
            assertTrue(face, UnlockManager.isPurchased(context, UnlockManager.productIdFor(face)));
        }
    }

    @Test
    public void refreshBeforeInitRecordsNothingAndTheMenuRecordsWhatBillingReports() throws Exception {
        Field client = UnlockManager.class.getDeclaredField("billingClient");
        client.setAccessible(true);
        // Clears the static client through reflection, since earlier tests in the same process may
        // already have created one.
        client.set(null, null); // as before any init in this process
        Billing.setPaid("unlock_radii");
        UnlockManager.refresh();
        Context context = RuntimeEnvironment.getApplication();
        // Billing reports unlock_radii as paid, yet nothing is recorded because `refresh` had no
        // client.
        assertFalse(UnlockManager.isPurchased(context, "unlock_radii"));

        MainMenuActivity menu = menu("RADII", false).get(); // init, then refresh on resume
        assertTrue(UnlockManager.isPurchased(context, "unlock_radii"));
        assertFalse(UnlockManager.isPurchased(context, "unlock_roto360"));
        // Row 2 reads Choose Color, so the menu hid its Unlock Features row for the purchased
        // face.
        assertEquals("Choose Color", row(menu, 2).titleView.getText().toString());
    }
}

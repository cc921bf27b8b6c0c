/*
 * Robolectric tests for PurchaseHelper's static purchase state and its unlock sheet.
 * `setupBillingClient` reads whatever Billing reports as paid. `isPurchased(n)` answers for faces
 * numbered 1 to 5, and `isAllPurchased` answers only for the unlock_all product.
 * `showPurchaseOptions` fills a bottom sheet whose buttons hand a product id to the billing flow.
 */
package com.seldevik.watchfacepack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.TextView;

import com.android.billingclient.api.Billing;
import com.android.billingclient.api.BillingFlows;
import com.flipboard.bottomsheet.BottomSheetLayout;
import com.google.android.gms.wearable.DataLayer;
import com.seldevik.watchfacepack.roto360.Roto360Config;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PurchaseHelperTest {

    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        DataLayer.reset();
        // Clears the last recorded billing-flow product, so `lastSku` only sees launches from the
        // current test.
        BillingFlows.reset();
    }

    @After
    public void tearDown() {
        Billing.reset();
    }

    @Test
    public void unpaidFromTheLauncherAndEachFaceUnlocksOnlyItself() {
        // Opening the launcher with nothing paid must leave every face and the all-faces unlock
        // locked.
        Robolectric.buildActivity(MainActivity.class).setup();
        for (int n = 1; n <= 5; n++) {
            assertFalse(PurchaseHelper.isPurchased(n));
        }
        assertFalse(PurchaseHelper.isAllPurchased());

        String[] skus = {"unlock_roto360", "unlock_tymometer", "unlock_rotogears", "unlock_timetuner", "unlock_radii"};
        // One product is paid per round. For paid = 3 the product is unlock_rotogears, so only n =
        // 3 may report purchased.
        for (int paid = 1; paid <= 5; paid++) {
            // The reset drops the previous round's product, so exactly one product is paid at a
            // time.
            Billing.reset();
            Billing.setPaid(skus[paid - 1]);
            PurchaseHelper.setupBillingClient(app);
            for (int n = 1; n <= 5; n++) {
                assertEquals(skus[paid - 1] + " unlocks face " + n, n == paid, PurchaseHelper.isPurchased(n));
            }
            // A single face's product never counts as the full unlock.
            assertFalse(PurchaseHelper.isAllPurchased());
        }
    }

    @Test
    public void unlockAllUnlocksEveryFace() {
        Billing.setPaid("unlock_all");
        PurchaseHelper.setupBillingClient(app);
        for (int n = 1; n <= 5; n++) {
            assertTrue(PurchaseHelper.isPurchased(n));
        }
        assertTrue(PurchaseHelper.isAllPurchased());
    }

    @Test
    public void unlockSheetStartsTheBillingFlowForOneFaceOrAll() {
        Roto360Config a = Robolectric.buildActivity(Roto360Config.class).setup().get();
        BottomSheetLayout sheet = (BottomSheetLayout) a.findViewById(R.id.bottomsheet);

        PurchaseHelper.showPurchaseOptions(a, PurchaseHelper.ROTO_360);
        assertEquals("Unlock Roto 360", ((TextView) a.findViewById(R.id.watchface_name)).getText().toString());
        a.findViewById(R.id.unlock_one).performClick();
        // Choosing one face starts the billing flow with that face's product id and closes the
        // sheet.
        assertEquals("unlock_roto360", BillingFlows.lastSku());
        assertFalse(sheet.isSheetShowing());
        // The sheet's content is removed from the view tree once it closes, so its buttons are no
        // longer found.
        assertNull(a.findViewById(R.id.unlock_one));

        // Shown again, the sheet provides fresh buttons; the all-faces one starts the flow for
        // unlock_all.
        PurchaseHelper.showPurchaseOptions(a, PurchaseHelper.ROTO_360);
        a.findViewById(R.id.unlock_all).performClick();
        assertEquals("unlock_all", BillingFlows.lastSku());
        assertFalse(sheet.isSheetShowing());
    }
}

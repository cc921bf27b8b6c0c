/*
 * Offers two unlock buttons for one watch face. The face comes from SELECTED_WATCHFACE in the
 * PREFERENCES file (ROTO_360 when unset) and is mapped to a product id by UnlockManager. Each tap
 * hands a product id to UnlockManager.purchase.
 */
package com.seldevik.watchfacepack;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

public class PurchaseActivity extends Activity {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_purchase);
        // The product id is resolved once in onCreate, so a later change to the preference does
        // not affect this screen.
        final String sku = UnlockManager.productIdFor(getSharedPreferences("PREFERENCES", MODE_PRIVATE).getString("SELECTED_WATCHFACE", "ROTO_360"));
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UnlockManager.purchase(view.getId() == R.id.unlock_all ? Constants.SKU_UNLOCK_ALL : sku);
            }
        };
        findViewById(R.id.unlock_one).setOnClickListener(listener);
        findViewById(R.id.unlock_all).setOnClickListener(listener);
    }
}

package com.seldevik.watchfacepack;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;

public class PurchaseActivity extends Activity {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_purchase);
    }
}

package com.w38s;

import android.app.Activity;
import android.os.Bundle;

/**
 * The details of one transaction, whose id comes in the int extra "id".
 */
public class TransactionDetailsActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("Transaksi #" + getIntent().getIntExtra("id", 0));
    }
}

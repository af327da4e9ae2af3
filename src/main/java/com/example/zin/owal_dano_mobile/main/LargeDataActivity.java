/*
 * Shows a decoded barcode and its symbology name, passed as "barcode" and "symbology" extras, with
 * a done button that closes the screen and returns to the scanner.
 */
package com.example.zin.owal_dano_mobile.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.zin.owal_dano_mobile.R;

public class LargeDataActivity extends Activity {
    @Override

    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.large_data_view);

        final ImageView mDoneButton = (ImageView) findViewById(R.id.done_button);
        final TextView  symbology = (TextView) findViewById(R.id.symbology_result);
        final TextView  barcode   = (TextView) findViewById(R.id.barcode_result);
        final Intent    intent    = getIntent();

        // A missing extra yields null, which the TextView shows as empty text.
        symbology.setText(intent.getStringExtra("symbology"));
        barcode.setText(intent.getStringExtra("barcode"));
        mDoneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishing returns to CortexScan, whose onResume restarts scanning.
                LargeDataActivity.this.finish();
            }
        });
    }
}

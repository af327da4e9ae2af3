/*
 * Shows the app name plus the decoder library's decoder and library versions as three lines in one
 * TextView built in code, with no layout file.
 */
package com.example.zin.owal_dano_mobile.main;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.example.zin.owal_dano_mobile.R;
import com.quasavex.CortexDecoderLibrary;

// 카메라 디코더 정보 (디코더, 라이브러리 버전)
public class InformationActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CortexDecoderLibrary library = CortexDecoderLibrary.sharedObject(getApplicationContext());
        TextView info = new TextView(this);
        // Each label is followed by " : " and the version the shared decoder object reports.
        info.setText(getString(R.string.app_name) + "\n"
                + getString(R.string.decoder_version) + " : " + library.decoderVersion() + "\n"
                + getString(R.string.library_version) + " : " + library.libraryVersion());
        setContentView(info);
    }
}

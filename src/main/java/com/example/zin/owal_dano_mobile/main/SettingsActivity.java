package com.example.zin.owal_dano_mobile.main;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.example.zin.owal_dano_mobile.R;

// 카메라 디코더 설정 (CortexScan 이 다시 열릴 때 읽음)
public class SettingsActivity extends PreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // pushPreference throws on keys it does not handle, so a key added here needs a case
        // there.
        addPreferencesFromResource(R.xml.preferences);
    }
}

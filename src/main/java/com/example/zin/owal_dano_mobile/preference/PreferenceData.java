/*
 * Stores and reads settings in one private SharedPreferences file named by
 * Constants.PREFERENCE_STRING, through the PreferenceModule methods; newInstance is the only way
 * to create one.
 */
package com.example.zin.owal_dano_mobile.preference;

import android.content.Context;
import android.content.SharedPreferences;

import com.example.zin.owal_dano_mobile.common.Constants;

// SharedPreferences 저장소. 값은 넣을 때마다 바로 저장
public class PreferenceData implements PreferenceModule {

    private final SharedPreferences preferences;

    private PreferenceData(Context context) {
        preferences = context.getSharedPreferences(Constants.PREFERENCE_STRING, Context.MODE_PRIVATE);
    }

    public static PreferenceData newInstance(Context context) {
        return new PreferenceData(context);
    }

    @Override
    public void putString(String key, String value) {
        // apply() updates the in-memory values at once and writes to disk in the background, so a
        // read right after a put sees the new value.
        preferences.edit().putString(key, value).apply();
    }

    @Override
    public void putBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    @Override
    public void putInteger(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    @Override
    public boolean saveKey() {
        // Each put has already been applied, so nothing is left to save and this always reports
        // success.
        return true;
    }

    @Override
    public String getString(String key, String value) {
        // The second argument is the default returned when the key is absent.
        return preferences.getString(key, value);
    }

    @Override
    public boolean getBoolean(String key, boolean value) {
        return preferences.getBoolean(key, value);
    }

    @Override
    public int getInteger(String key, int value) {
        return preferences.getInt(key, value);
    }
}

/*
 * Declares a key-value store with typed puts, a boolean saveKey, and typed getters whose second
 * argument PreferenceManager uses as the default.
 */
package com.example.zin.owal_dano_mobile.preference;

public interface PreferenceModule {


        public void putString(String key , String value);
        public void putBoolean(String key , boolean value);
        public void putInteger(String key , int value);

        public boolean saveKey();

        public String getString(String key, String value);
        public boolean getBoolean(String key, boolean value);
        public int getInteger(String key, int value);


    }

/*
 * Application subclass holding process-wide state. The user and store fields are static, so any
 * screen reads them through the static getters once login has set them, and the camera decoder
 * instance is kept on the application object. onCreate sets up the preference singleton before any
 * activity runs, so screens can call PreferenceManager.getInstance() directly. pushPreference
 * turns one saved settings key into a decoder call.
 */
package com.example.zin.owal_dano_mobile.dao;

import android.app.Application;
import android.content.SharedPreferences;

import com.example.zin.owal_dano_mobile.preference.PreferenceManager;
import com.quasavex.CortexDecoderLibrary;
import com.quasavex.internal.Debug;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

// 앱 전역 상태: 로그인한 사용자와 매장 정보, 카메라 디코더
public class DefaultUserDAO extends Application {

    /**
     * Static fields last only for the process and are not saved, so after a restart they are null
     * until login sets them again.
     */
    private static String comp_cd;
    private static String comp_nm;
    private static String store_cd;
    private static String store_nm;
    private static String user_id;
    private static String user_nm;
    private static String user_code;

    /**
     * Must be assigned before pushPreference receives a focus, illumination or picklist key, since
     * those branches call it directly.
     */
    public CortexDecoderLibrary mCortexDecoderLibrary;

    @Override
    public void onCreate() {
        super.onCreate();
        PreferenceManager.getInstance().init(this);
    }

    // 저장된 카메라 디코더 설정 하나를 디코더에 적용. 모르는 키는 예외
    public void pushPreference(SharedPreferences prefs, String key) {
        // Focus and illumination keys match by prefix, so any key starting "focus." or
        // "illumination." is handled alike; the other keys must match exactly.
        if (key.startsWith("focus.")) {
            String focus = prefs.getString(key, "Normal");
            // "Far Fixed", "Far" and "Normal Fixed" pick their modes; anything else, including the
            // default "Normal" when the key is absent, picks normal focus.
            mCortexDecoderLibrary.setFocus(focus.equals("Far Fixed") ? CortexDecoderLibrary.Focus.Focus_Fix_Far
                    : focus.equals("Far") ? CortexDecoderLibrary.Focus.Focus_Far
                    : focus.equals("Normal Fixed") ? CortexDecoderLibrary.Focus.Focus_Fix_Normal
                    : CortexDecoderLibrary.Focus.Focus_Normal);
        } else if (key.startsWith("illumination.")) {
            mCortexDecoderLibrary.setTorch(prefs.getBoolean(key, false));
        } else if (key.equals("picklist_mode")) {
            mCortexDecoderLibrary.enablePicklistMode(prefs.getBoolean(key, false));
        } else if (key.equals("data_matrix")) {
            // Symbology settings go through a properties object saved on its own and do not touch
            // mCortexDecoderLibrary; both barcode types default to enabled.
            CortexDecoderLibrary.Symbologies.DataMatrixProperties properties = new CortexDecoderLibrary.Symbologies.DataMatrixProperties();
            properties.enabled = prefs.getBoolean(key, true);
            properties.saveProperties();
        } else if (key.equals("gs1_databar")) {
            CortexDecoderLibrary.Symbologies.GS1DataBar14Properties properties = new CortexDecoderLibrary.Symbologies.GS1DataBar14Properties();
            properties.enabled = prefs.getBoolean(key, true);
            properties.saveProperties();
        } else if (key.equals("debug_level")) {
            // A stored level that isn't an integer throws NumberFormatException here.
            Debug.debugLevel = Integer.parseInt(prefs.getString(key, "0"));
        } else if (!key.equals("large_data_display")) {
            throw new IllegalArgumentException("Unknown preference: " + key);
        }
    }

    public static void setComp_cd(String code) {
        comp_cd = code;
    }

    public static void setComp_nm(String name) {
        comp_nm = name;
    }

    public static String getComp_nm() {
        return comp_nm;
    }

    public static void setStore_cd(String code) {
        store_cd = code;
    }

    public static String getStore_cd() {
        return store_cd;
    }

    public static void setStore_nm(String name) {
        store_nm = name;
    }

    public static String getStore_nm() {
        return store_nm;
    }

    public static void setUser_id(String id) {
        user_id = id;
    }

    public static void setUser_nm(String name) {
        user_nm = name;
    }

    public static String getUser_nm() {
        return user_nm;
    }

    public static void setUesr_code(String code) {
        user_code = code;
    }

    public static String getUesr_code() {
        return user_code;
    }

    // 작업 일자 yyyyMMdd
    public static int getDate() {
        // Formatting as yyyyMMdd and parsing gives an eight-digit int with the year first, so a
        // later day compares greater; the device clock and time zone decide the day.
        return Integer.parseInt(new SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(new Date()));
    }
}

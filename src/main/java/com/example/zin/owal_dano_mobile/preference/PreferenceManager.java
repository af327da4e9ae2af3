/*
 * Keeps one shared PreferenceManager that turns named settings into reads and writes on a
 * PreferenceData store under fixed string keys. The settings are the device UUID, company, login,
 * master date and scanner. getInstance creates the object on first use, and init must then be
 * called with a Context, because every getter and setter goes through preferenceData, which stays
 * null until init runs. For keys not yet stored, each getter passes a fallback: an empty string,
 * or false for the auto-login flag.
 */
package com.example.zin.owal_dano_mobile.preference;

import android.content.Context;

public class PreferenceManager {

    private static PreferenceManager preferenceManager = null;
    private PreferenceData preferenceData = null;
    private Context mContext = null;


    public static PreferenceManager getInstance() {

        // The instance is created only on a call that finds the field null, and later calls return
        // the stored object.
        if (preferenceManager == null) {

            synchronized (PreferenceManager.class) {

                preferenceManager = new PreferenceManager();
            }
        }

        return preferenceManager;
    }

    // 초기화 부분

    public void init(Context context) {

        mContext = context;
        // Calling init again replaces the store with one built from the new context.
        preferenceData = PreferenceData.newInstance(mContext);
    }

    // 저장 및 읽기 부분
    public void setDeviceUUID(String uuid) {

        preferenceData.putString("UUID", uuid);
    }

    public String getDeviceUUID() {

        return preferenceData.getString("UUID", "");
    }

    public void setCompanyCode(String code) {

        preferenceData.putString("COMPANY_CODE", code);
    }

    public String getCompanyCode() {

        return preferenceData.getString("COMPANY_CODE", "");
    }

    public void setCompanyName(String companyName) {

        preferenceData.putString("COMPANY_NAME", companyName);
    }

    public String getCompanyName() {

        return preferenceData.getString("COMPANY_NAME", "");
    }

    public void setCheckLogin(boolean isAutoLogin) {

        preferenceData.putBoolean("AUTO_LOGIN", isAutoLogin);
    }

    public boolean getCheckLogin() {

        return preferenceData.getBoolean("AUTO_LOGIN", false);
    }

    public void setUserId(String userId) {

        preferenceData.putString("USER_ID", userId);
    }

    public String getUserId() {

        return preferenceData.getString("USER_ID", "");
    }

    public void setUserPwd(String password) {

        preferenceData.putString("USER_PWD", password);
    }

    public String getUserPwd() {

        return preferenceData.getString("USER_PWD", "");
    }

    /**
     * Writes the MASTER_DATE key that getMasterDate reads back.
     */
    public void setMaseterDate(String time){
        preferenceData.putString("MASTER_DATE", time);
    }

    public String getMasterDate(){
        return preferenceData.getString("MASTER_DATE", "");
    }

    /**
     * The MAC argument is stored under the SCANNER_IP key, which is the same key
     * getBlueToothScanner reads.
     */
    public void setBlueToothScanner(String scannerMac){
        preferenceData.putString("SCANNER_IP", scannerMac);
    }

    public String getBlueToothScanner(){
        return preferenceData.getString("SCANNER_IP", "");
    }



}

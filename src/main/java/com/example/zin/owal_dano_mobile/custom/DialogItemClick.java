package com.example.zin.owal_dano_mobile.custom;

/**
 * Dialog 항목 선택 리스너
 */
public interface DialogItemClick {

    /**
     * mode passes through the mode the dialog was opened with, "A" or otherwise, so the receiver
     * can tell which list the pick came from.
     */
    void onDialogItemClick(String name, String scode, String code, String mode);
}

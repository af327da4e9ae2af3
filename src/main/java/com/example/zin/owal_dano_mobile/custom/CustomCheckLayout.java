/*
 * Keeps a checked state for this layout in an internal CheckBox that is made in code and never
 * added as a child, and exposes that state through the Checkable methods.
 */
package com.example.zin.owal_dano_mobile.custom;

import android.content.Context;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Checkable;
import android.widget.LinearLayout;
import android.widget.TextView;

public class CustomCheckLayout extends LinearLayout implements Checkable {

    private LinearLayout parent;
    private TextView item1, item2, item3, item4, item5;
    private Button registBtn;
    private Context mContext;
    private CheckBox mChkBox;

    /**
     * mChkBox is created here and holds the state used by setChecked, isChecked and toggle.
     */
    public CustomCheckLayout(Context context) {
        super(context);
        mContext = context;
        mChkBox = new CheckBox(context);
    }

    @Override
    public void setChecked(boolean checked) {
        mChkBox.setChecked(checked);
    }

    @Override
    public boolean isChecked() {
        return mChkBox.isChecked();
    }

    @Override
    public void toggle() {
        // Reads the current state and writes back its opposite, so calling toggle twice restores
        // the original value.
        mChkBox.setChecked(mChkBox.isChecked() ? false : true);
    }


}

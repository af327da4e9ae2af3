/*
 * Lets the user confirm a store and a date, download master data and continue to MainActivity.
 * Store lists arrive as the serializable "storeList" and "storeTypeList" extras, or from saved
 * state, and feed SearchStoreDialog. The user's pick comes back through onDialogItemClick, which
 * updates search_store_tv's tag, DefaultUserDAO and PreferenceManager together. The receive button
 * records a date and starts a DataRecThread reporting to _handler, which shows a spinner on
 * MSG_START and on MSG_END dismisses it and runs CommonInsertDataTask over storeList. Both buttons
 * read the chosen store code from search_store_tv's tag.
 */
package com.example.zin.owal_dano_mobile.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.view.ContextThemeWrapper;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.example.zin.owal_dano_mobile.R;
import com.example.zin.owal_dano_mobile.common.CommonInsertDataTask;
import com.example.zin.owal_dano_mobile.custom.DialogItemClick;
import com.example.zin.owal_dano_mobile.custom.SearchStoreDialog;
import com.example.zin.owal_dano_mobile.dao.DefaultUserDAO;
import com.example.zin.owal_dano_mobile.network.DataObject;
import com.example.zin.owal_dano_mobile.network.DataRecThread;
import com.example.zin.owal_dano_mobile.preference.PreferenceManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class MasterReceiveActivity extends Activity implements OnClickListener, DialogItemClick {

    private Button search_store_btn;
    private TextView setting_date_tv, search_store_tv, master_date_tv;
    private ProgressBar mProgress;
    private TextView total_cnt_tv;
    private LinearLayout master_layout;
    /**
     * Kept across recreation by onSaveInstanceState; null if the launching intent lacked the
     * extras.
     */
    private ArrayList<DataObject> storeList, storeTypeList;
    private Button start_btn;
    /**
     * Message codes compared with msg.what in _handler. MSG_START opens the progress dialog and
     * MSG_END closes it and stores the data.
     */
    private final int MSG_START = 0;
    private final int MSG_UPDATE = 1;
    private final int MSG_END = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.requestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        this.setContentView(R.layout.owal_master_receive_layout);

        // Saved state takes precedence over the intent, so the lists survive recreation without
        // the extras being read again.
        if (savedInstanceState != null) {
            storeList = (ArrayList<DataObject>) savedInstanceState.getSerializable("storeList");
            storeTypeList = (ArrayList<DataObject>) savedInstanceState.getSerializable("storeTypeList");
        } else {
            storeList = (ArrayList<DataObject>) getIntent().getSerializableExtra("storeList");
            storeTypeList = (ArrayList<DataObject>) getIntent().getSerializableExtra("storeTypeList");
        }

        init();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Instance State 저장
        outState.putSerializable("storeTypeList", storeTypeList);
        outState.putSerializable("storeList", storeList);
    }

    private void init() {

        master_layout = (LinearLayout) findViewById(R.id.master_layout);

        search_store_btn = (Button) findViewById(R.id.search_store_btn);
        search_store_btn.setOnClickListener(this);

        start_btn = (Button) findViewById(R.id.start_btn);
        start_btn.setTag(false);

        search_store_tv = (TextView) findViewById(R.id.search_store_tv);
        search_store_tv.setText(DefaultUserDAO.getStore_nm());
        // Seeds the screen and the preferences from the logged-in user's store, so accepting the
        // default store needs no dialog.
        PreferenceManager.getInstance().setCompanyName(DefaultUserDAO.getStore_nm());
        search_store_tv.setTag(DefaultUserDAO.getStore_cd());
        PreferenceManager.getInstance().setCompanyCode(DefaultUserDAO.getStore_cd());

        setting_date_tv = (TextView) findViewById(R.id.setting_date_tv);
        // The pattern is a four-digit year, then two-digit month and day, separated by ". ". The
        // date picker parses the text back with the same pattern, so the two must match.
        SimpleDateFormat format = new SimpleDateFormat("yyyy. MM. dd", Locale.getDefault());
        Calendar calendar = Calendar.getInstance();
        setting_date_tv.setText(format.format(calendar.getTime()));
        setting_date_tv.setOnClickListener(this);

        master_date_tv = (TextView) findViewById(R.id.master_date_tv);
        String masterDate = PreferenceManager.getInstance().getMasterDate();

        // A missing or blank saved date shows the placeholder instead.
        if (masterDate != null && masterDate.trim().length() != 0) {
            master_date_tv.setText(masterDate);
        } else {
            master_date_tv.setText("-- : -- : --");
        }

        total_cnt_tv = (TextView) findViewById(R.id.total_cnt_tv);

        Button receive_data_btn = (Button) findViewById(R.id.receive_data_btn);
        receive_data_btn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // A null or empty store code blocks the download.
                if (search_store_tv.getTag() == null || search_store_tv.getTag().toString().equalsIgnoreCase("")) {
                    Toast.makeText(MasterReceiveActivity.this, getString(R.string.select_store_msg), Toast.LENGTH_SHORT).show();
                    return;
                }

                // Saves the time captured when init ran, formatted with the same pattern, not the
                // date shown in setting_date_tv.
                PreferenceManager.getInstance().setMaseterDate(format.format(calendar.getTime()));
                // The thread reports back through _handler, whose cases run on the main thread
                // because the handler was created there.
                DataRecThread thread = new DataRecThread("203.0.113.10", 7061, _handler,
                        MasterReceiveActivity.this, 2, 0);
                thread.start();
            }
        });

        start_btn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Only a null tag blocks here; an empty tag still lets the user proceed.
                if (search_store_tv.getTag() == null) {
                    Toast.makeText(MasterReceiveActivity.this, getString(R.string.select_store_msg), Toast.LENGTH_SHORT).show();
                } else {
                    Intent intent = new Intent(MasterReceiveActivity.this, MainActivity.class);
                    // Finishing this activity before starting MainActivity keeps it out of the
                    // back stack, so back from the home screen does not return here.
                    finish();
                    startActivity(intent);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.search_store_btn:
                // Fills the screen; the chosen store comes back through onDialogItemClick because
                // this activity is registered as the DialogItemClick.
                SearchStoreDialog dialog = new SearchStoreDialog(this, storeList, storeTypeList);
                dialog.getWindow().setLayout(WindowManager.LayoutParams.FILL_PARENT, WindowManager.LayoutParams.FILL_PARENT);
                dialog.setDialogItemClick(this);
                dialog.show();
                break;
            case R.id.setting_date_tv:
                SimpleDateFormat format_total = new SimpleDateFormat("yyyy. MM. dd", Locale.getDefault());
                Date date_total = null;
                try {
                    // Parses the date currently shown, so the picker opens on the last chosen
                    // date.
                    date_total = format_total.parse(setting_date_tv.getText().toString());
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(date_total);

                // The theme wrapper gives the picker the Holo light dialog look regardless of the
                // activity theme.
                Context context = new ContextThemeWrapper(this, android.R.style.Theme_Holo_Light_Dialog);
                DatePickerDialog pickerDialog = new DatePickerDialog(context, dateTotalSetListener, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)) ;
                pickerDialog.show();
                break;
            default:
                break;
        }
    }

    /**
     * Picker months are zero-based like Calendar.MONTH, so the values are set directly and written
     * back in the display pattern.
     */
    private DatePickerDialog.OnDateSetListener dateTotalSetListener = new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.YEAR, year);
            calendar.set(Calendar.MONTH, monthOfYear);
            calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

            SimpleDateFormat format = new SimpleDateFormat("yyyy. MM. dd", Locale.getDefault());
            setting_date_tv.setText(format.format(calendar.getTime()));

        }
    };

    @Override
    public void onDialogItemClick(String storeNm, String storeCd, String code, String mode) {
        if (storeNm != null) {
            search_store_tv.setText(storeNm);
            search_store_tv.setTag(code);


            DefaultUserDAO.setStore_nm(storeNm);
            DefaultUserDAO.setStore_cd(code);

            PreferenceManager.getInstance().setCompanyCode(code);
            PreferenceManager.getInstance().setCompanyName(storeNm);
        }
    }

    /**
     * mDlg persists between messages, so MSG_END can dismiss the dialog that MSG_START opened.
     */
    @SuppressLint("HandlerLeak")
    public Handler _handler = new Handler() {
        ProgressDialog mDlg = null;

        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case MSG_START:

                    mDlg = new ProgressDialog(MasterReceiveActivity.this);

                    mDlg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                    mDlg.setTitle(getString(R.string.notice));
                    mDlg.setMessage(getString(R.string.request_master_data_msg));
                    mDlg.show();
                    break;

                case MSG_END:
                    // handleMessage already runs on the main thread, so this block executes right
                    // away.
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            Toast.makeText(MasterReceiveActivity.this, getString(R.string.request_master_data_complete_msg), Toast.LENGTH_SHORT).show();
                            if (mDlg.isShowing()) {
                                mDlg.dismiss();
                            }

                            // Clears the interrupt status of the current, main, thread.
                            Thread.interrupted();

                            // Stores the downloaded data using the store list this screen
                            // received.
                            new CommonInsertDataTask(MasterReceiveActivity.this, storeList).execute();
                        }
                    });
                    break;
            }

        }
    };
}

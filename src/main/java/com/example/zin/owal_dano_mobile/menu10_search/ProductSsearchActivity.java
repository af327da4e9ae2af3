/*
 * Lists purchase records from the local database as checkable rows, deletes the checked ones, and
 * takes input from both a store search dialog and a Bluetooth barcode scanner. requestList queries
 * DPurchase with a SearchCondition and hands the result to settingViewData, which inflates one row
 * per record and rebuilds checkItems in the same order as the list's children. The row checkboxes
 * and allCheckListener write into checkItems by position, and the delete button reads it back. On
 * each onStart, setupChat builds the chat service around _handler, loads the saved scanner address
 * from shared preferences and starts an auto-connect thread, which signals mProgAutoConnHandler
 * when it finishes. onDestroy saves the address and stops the service.
 */
package com.example.zin.owal_dano_mobile.menu10_search;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.SynoLor.PMSyncService.BluetoothChatService;
import com.SynoLor.PMSyncService.SendCommand;
import com.example.zin.owal_dano_mobile.R;
import com.example.zin.owal_dano_mobile.Util.ServiceException;
import com.example.zin.owal_dano_mobile.common.CommonFragment;
import com.example.zin.owal_dano_mobile.custom.DialogItemClick;
import com.example.zin.owal_dano_mobile.custom.SearchStoreDialog;
import com.example.zin.owal_dano_mobile.database.DBAdapter;
import com.example.zin.owal_dano_mobile.dbStruct.DPurchase.DPurchase;
import com.example.zin.owal_dano_mobile.dbStruct.SearchCondition;
import com.example.zin.owal_dano_mobile.scanner.ScanSettingActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

/**
 * Implements DialogItemClick so that SearchStoreDialog can report the chosen store back through
 * onDialogItemClick.
 */
public class ProductSsearchActivity extends CommonFragment implements View.OnClickListener, DialogItemClick {
    /**
     * Both values come from the arguments or the saved state and are passed on unchanged in the
     * bundle given to changeFragment.
     */
    private String selectMenu, subMenu;

    private LinearLayout list;
    private EditText input_code;
    private CheckBox allCheck;

    /**
     * searchStoreCd is the filter used when reloading after a delete; mode comes from the
     * arguments, and the value "search" hides the new button.
     */
    private String searchStoreNm, searchStoreCd, mode;

    /**
     * One map per row, in the same order as the children of list, with keys CHK ("TRUE" or
     * "FALSE") and IDX (the record key as text); settingViewData replaces the whole list on every
     * load.
     */
    private ArrayList<HashMap<String, String>> checkItems;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every onStart, so returning to this screen repeats the scanner load and connect
        // steps; an existing mChatService is reused.
        setupChat();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.owal_default_sub_layout, container, false);
        Bundle bundle = getArguments();

        input_code                  = (EditText) v.findViewById(R.id.input_code);
        Button delete_btn           = (Button) v.findViewById(R.id.delete_btn);
        Button new_btn              = (Button) v.findViewById(R.id.new_btn);
        Button search_btn           = (Button) v.findViewById(R.id.search_btn);

        new_btn.setOnClickListener(this);
        delete_btn.setOnClickListener(this);

        LinearLayout headerLayout   = (LinearLayout) v.findViewById(R.id.input_header_layout);

        // Because subMenu is set to "1" just above the switch, this always adds the select-all
        // header row, whose checkbox drives allCheckListener.
        subMenu = "1";
        switch (subMenu) {
            case "0":
            case "1":
                LinearLayout addHeader  = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.owal_default_header_item, null);
                allCheck                = (CheckBox)addHeader.findViewById(R.id.all_check);
                allCheck.setChecked(false);
                allCheck.setOnCheckedChangeListener(allCheckListener);
                headerLayout.addView(addHeader);
                break;
            case "2":
                new_btn.setVisibility(Button.INVISIBLE);
                new_btn.setOnClickListener(null);
                break;
        }
        list                     = (LinearLayout) v.findViewById(R.id.list_layout);

        TextWatcher twt = new TextWatcher() {
            private AlertDialog shownDialog;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            // Fires when the field holds more than 8 characters, counted before trimming, for
            // example a 9-character scan. shownDialog stops a second dialog from opening while one
            // is still visible.
            @Override
            public void afterTextChanged(Editable s) {
                final String checkNum = s.toString().trim();

                if (s.length() > 8 && (shownDialog == null || !shownDialog.isShowing())) {
                    final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

                    builder.setTitle(getString(R.string.notice));
                    builder.setMessage(getString(R.string.search_category_select_msg));
                    builder.setPositiveButton(getString(R.string.company),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // checkNum is captured when the dialog is built, so text typed
                                    // while the dialog is open does not change which code gets
                                    // loaded.
                                    requestList(checkNum);
                                    dialog.dismiss();
                                }
                            });
                    builder.setNegativeButton(getString(R.string.inVoiceCode),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                    shownDialog = builder.show();
                }
            }
        };
        input_code.addTextChangedListener(twt);

        search_btn.setOnClickListener(this);

        // A restore reads the keys written by onSaveInstanceState. A fresh start reads the
        // arguments, where the store is under "sup_name"/"sup_code", the same keys
        // onDialogItemClick puts in for changeFragment.
        if (savedInstanceState != null) {
            selectMenu          = savedInstanceState.getString("selectMenu");
            subMenu             = savedInstanceState.getString("subMenu");
            searchStoreCd       = savedInstanceState.getString("searchStoreCd");
            searchStoreNm       = savedInstanceState.getString("searchStoreNm");
            mode                = savedInstanceState.getString("mode");
            requestList(searchStoreCd);
        } else {
            // On first creation the arguments must be present, because bundle is used here without
            // a check.
            selectMenu          = bundle.getString("selectMenu");
            subMenu             = bundle.getString("subMenu");
            mode                = bundle.getString("mode");
            searchStoreNm       = bundle.getString("sup_name");
            searchStoreCd       = bundle.getString("sup_code");
        }

        // mode must be non-null by this point. In search mode the new button is removed from the
        // layout and its click handler is detached.
        if (mode.equalsIgnoreCase("search")) {
            new_btn.setVisibility(Button.GONE);
            new_btn.setOnClickListener(null);
        }

        // Runs after either branch, so the rows left on screen come from this empty-code load and
        // not from the store-code load above.
        requestList("");
        return v;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The mode parameter hides the field of the same name. An empty or null mode shows a toast.
     * "C" (sent by the new button) opens the register screen for the chosen store. Any other
     * value, such as "B" from the search button, reloads the list by store code.
     */
    @Override
    public void onDialogItemClick(String storeNm, String storeCd, String code, String mode) {
        input_code.setText(storeNm);

        searchStoreNm           = storeNm;
        input_code.setTag(storeCd);
        searchStoreCd           = storeCd;

        if (mode == null || mode.equalsIgnoreCase("")) {
            Toast.makeText(getActivity(), getActivity().getString(R.string.do_not_exist_data_msg), Toast.LENGTH_SHORT).show();
        } else if (mode.equalsIgnoreCase("C")) {
            Bundle bundle = new Bundle();
            bundle.putString("selectMenu", selectMenu);
            bundle.putString("subMenu", subMenu);
            bundle.putString("sup_name", storeNm);
            bundle.putString("sup_code", storeCd);
            bundle.putString("mode", "register");
            changeFragment(bundle);
        } else {
            requestList(storeCd);
        }
    }

    /**
     * These keys must match the ones onCreateView reads back when savedInstanceState is not null.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putString("selectMenu", selectMenu);
        outState.putString("subMenu", subMenu);
        outState.putString("searchStoreNm", searchStoreNm);
        outState.putString("searchStoreCd", searchStoreCd);
        outState.putString("mode", mode);
    }

    /**
     * The rows are cleared before the query runs, so if a ServiceException occurs the stack trace
     * is printed and the list stays empty.
     */
    private void requestList(String code) {

        if (list.getChildCount() != 0) {
            list.removeAllViews();
        }

        final DPurchase dPurchase = new DPurchase();
        final SearchCondition sc = new SearchCondition();

        // Receipts and returns alike (type 0); a code given is the product's barcode.
        sc.type = 0;
        sc.strFildName = "pur_bcode";
        // With a null code, strCode keeps whatever default SearchCondition gives it.
        if (code != null) sc.strCode = code;

        try {
            // Shows the total row count of the Purchase table as a toast on every load.
            String count = DBAdapter.getInstance(getActivity()).thisTableRowCnt("Purchase");
            Toast.makeText(getActivity(), "PURCHASE CNT = " + count, Toast.LENGTH_SHORT).show();

            final List<DPurchase> selectPurList = dPurchase.SelectList(DBAdapter.getInstance(getActivity()).getDb(), sc);

            // An empty result also empties checkItems, so delete finds nothing checked.
            settingViewData(selectPurList);
            if (selectPurList.size() == 0) {
                Toast.makeText(getActivity(), getActivity().getString(R.string.do_not_exist_data_msg), Toast.LENGTH_SHORT).show();
            }
        } catch (ServiceException e) {
            e.printStackTrace();
        }

    }

    /**
     * The search button opens the store dialog in mode "B" and the new button in mode "C"; both
     * results come back through onDialogItemClick.
     */
    @Override
    public void onClick(View v) {
        String mode;

        switch (v.getId()) {
            case R.id.search_btn:
                mode = "B";
                searchStoreDialog(mode);
                break;
            case R.id.delete_btn:
                // Collects the IDX of every entry whose CHK is "TRUE". For example, [{CHK:TRUE,
                // IDX:"12"}, {CHK:FALSE, IDX:"13"}] gives insertItem = {12}.
                ArrayList<String> insertData = new ArrayList<>();

                int i;
                // checkItems is built by settingViewData, which every load in requestList calls.
                for (i=0;i<checkItems.size();i++) {
                    HashMap<String, String > checkItem = checkItems.get(i);
                    if (checkItem.get("CHK").equalsIgnoreCase("TRUE")) {
                        insertData.add(checkItem.get("IDX"));
                    }
                }

                // The toast does not return from the method, so the delete call below still runs,
                // with a zero-length array.
                if (insertData.size() < 1) {
                    Toast.makeText(getActivity(), getString(R.string.check_item_not_find_msg), Toast.LENGTH_SHORT).show();
                }

                int[] insertItem = new int[insertData.size()];

                for (i=0;i<insertData.size();i++) {
                    // The IDX strings were written with String.valueOf of the record key, so
                    // parsing them turns them back into keys.
                    insertItem[i] = Integer.parseInt(insertData.get(i));
                }

                final DPurchase dPurchase = new DPurchase();
                try {
                    boolean result = dPurchase.DeletePurchases(DBAdapter.getInstance(getActivity()).getDb(), insertItem);
                    if (result) {
                        Toast.makeText(getActivity(), getString(R.string.delete_success_msg), Toast.LENGTH_SHORT).show();
                        // The list is reloaded before allCheck is cleared. Clearing it fires
                        // allCheckListener over the new rows, setting each one to FALSE, which
                        // matches their fresh state.
                        requestList(searchStoreCd);
                        allCheck.setChecked(false);
                    } else {
                        Toast.makeText(getActivity(), getString(R.string.delete_failed_msg), Toast.LENGTH_SHORT).show();
                    }
                } catch (ServiceException e) {
                    e.printStackTrace();
                }
                break;
            case R.id.new_btn:
                mode = "C";
                searchStoreDialog(mode);
                break;
        }
    }

    /**
     * Sizes the dialog to full screen after it is constructed, and registers this fragment to
     * receive the selection.
     */
    private void searchStoreDialog(String mode) {
        SearchStoreDialog dialog = new SearchStoreDialog(getActivity(), mode);
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        dialog.setDialogItemClick(this);
        dialog.show();
    }

    /**
     * For each record this adds one FALSE map to checkItems and one row to list. index is captured
     * as final so that each row's listeners write only to their own slot.
     */
    private void settingViewData(List<DPurchase> listItems) {
        checkItems = new ArrayList<>();

        for (int i = 0; i < listItems.size(); i++) {
            final DPurchase listItem = listItems.get(i);
            final int index = i;

            HashMap<String, String> checkItem = new HashMap<>();
            checkItem.put("CHK", "FALSE");
            checkItem.put("IDX", String.valueOf(listItem.getKey()));
            checkItems.add(checkItem);

            LinearLayout childView = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.buy_regist_list_item, null);

            final CheckBox mChkBox = (CheckBox) childView.findViewById(R.id.check_item);
            mChkBox.setChecked(false);
            mChkBox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Replaces the map at index with a new one instead of changing the existing
                    // map; IDX is rewritten with the same key.
                    HashMap<String, String> checkItem = new HashMap<>();
                    if (mChkBox.isChecked()) {
                        checkItem.put("CHK", "TRUE");
                        checkItem.put("IDX", String.valueOf(listItem.getKey()));
                        checkItems.set(index, checkItem);
                    } else {
                        checkItem.put("CHK", "FALSE");
                        checkItem.put("IDX", String.valueOf(listItem.getKey()));
                        checkItems.set(index, checkItem);
                    }
                }
            });

            // A tap on the row copies the checkbox's current state into checkItems; it does not
            // toggle the checkbox.
            childView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    HashMap<String, String> checkItem = new HashMap<>();
                    if (mChkBox.isChecked()) {
                        checkItem.put("CHK", "TRUE");
                        checkItem.put("IDX", String.valueOf(listItem.getKey()));
                        checkItems.set(index, checkItem);
                    } else {
                        checkItem.put("CHK", "FALSE");
                        checkItem.put("IDX", String.valueOf(listItem.getKey()));
                        checkItems.set(index, checkItem);
                    }
                }
            });
            TextView item1          = (TextView) childView.findViewById(R.id.item1);
            TextView item2          = (TextView) childView.findViewById(R.id.item2);
            TextView item3          = (TextView) childView.findViewById(R.id.item3);
            TextView item4          = (TextView) childView.findViewById(R.id.item4);
            TextView item5          = (TextView) childView.findViewById(R.id.item5);
            Button registBtn        = (Button) childView.findViewById(R.id.regist_btn);

            item1.setText(listItem.getStrSupName());                                // 구매처명
            item2.setText(String.valueOf(listItem.getSlip()));                   // 전표번호
            item3.setText(listItem.getnInsertDate());                        // 등록날짜
            // The product count column is always shown as "0".
            item4.setText("0");                                         // 상품수
            // insertType picks the label. For 1, getType() == 1 picks the first label and any
            // other type picks the second; for example, insertType 1 with type 2 gives the second.
            // Values outside 1 to 9 leave the label empty.
            int type = listItem.getInsertType();
            String typeNm = "";

            switch (type) {
                case 1:
                    if (listItem.getType() == 1) {
                        typeNm = "매입";
                    } else {
                        typeNm = "매입(반품)";
                    }
                    break;
                case 2:
                    typeNm = "재고";
                    break;
                case 3:
                    typeNm = "발주";
                    break;
                case 4:
                    typeNm = "발주반품";
                    break;
                case 5:
                    typeNm = "입고";
                    break;
                case 6:
                    typeNm = "출고";
                    break;
                case 7:
                    typeNm = "할인";
                    break;
                case 8:
                    typeNm = "행사";
                    break;
                case 9:
                    typeNm = "바코드 등록";
                    break;
            }
            item5.setText(typeNm);

            // allCheckListener reads the DPurchase back from this row tag; the register button
            // carries the record key.
            childView.setTag(listItem);
            registBtn.setTag(listItem.getKey());

            list.addView(childView);
        }
    }


    /**
     * These static fields are shared by every instance. StrMACAdress holds the scanner address
     * that LoadSelections reads and SaveSelections writes.
     */
    public static String EXTRA_DEVICE_ADDRESS = "device_address";
    public static Context mContext = null;
    private BluetoothAdapter mBtAdapter;

    /**
     * getDefaultAdapter returns null when the device has no Bluetooth. The getBondedDevices call
     * in setupChat would then throw, and the catch there shows the connection-failure dialog.
     */
    private BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    private BluetoothChatService mChatService = null;
    private String mConnectedDeviceName = null;

    ///////// 스캐너 전송부분////////
    public static final String DEVICE_NAME = "device_name";
    // Message types sent from the BluetoothChatService Handler
    public static final int MESSAGE_STATE_CHANGE = 1;
    /**
     * Values of msg.what that _handler switches on; only MESSAGE_BARCODE and MESSAGE_DEVICE_NAME
     * have cases.
     */
    public static final int MESSAGE_BARCODE = 2;
    public static final int MESSAGE_WRITE = 3;
    public static final int MESSAGE_DEVICE_NAME = 4;
    public static final int MESSAGE_SEND = 5;

    //프로그래쓰 다이얼로그 사용에 필요한 정보
    private static ProgressDialog progressDlg = null;
    /**
     * PROGRESS_DIALOG is the id passed to showDialog in AutoConnect; PROGRESS_STOP is what the
     * connect thread sends when it finishes.
     */
    private static final int PROGRESS_DIALOG = 1001;
    private static final int PROGRESS_NFC_DIALOG = 1002;
    private static final int PROGRESS_STOP = 600;

    private static ProgressAutoConnectTrhead progressAutoConnectThread = null;

    public static String StrMACAdress = null;

    /**
     * Walks the list's children by position and sets both each checkbox and checkItems[i]. It
     * relies on the children and checkItems having the same order and size, which settingViewData
     * guarantees. Setting a checkbox also fires that row's own listener, which writes the same
     * values. An empty list only shows a toast.
     */
    CompoundButton.OnCheckedChangeListener allCheckListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (list != null) {
                if (list.getChildCount() > 0) {
                    for (int i = 0; i < list.getChildCount(); i++) {
                        LinearLayout child  = (LinearLayout) list.getChildAt(i);
                        DPurchase childItem = (DPurchase) child.getTag();
                        CheckBox chk = (CheckBox)child.findViewById(R.id.check_item);

                        HashMap<String, String> checkItem = new HashMap<>();
                        if (isChecked) {
                            chk.setChecked(true);
                            checkItem.put("IDX", String.valueOf(childItem.getKey()));
                            checkItem.put("CHK", "TRUE");
                        } else {
                            chk.setChecked(false);
                            checkItem.put("IDX", String.valueOf(childItem.getKey()));
                            checkItem.put("CHK", "FALSE");
                        }
                        checkItems.set(i, checkItem);
                    }
                } else {
                    Toast.makeText(getActivity(), getString(R.string.check_item_not_find_msg), Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(getActivity(), getString(R.string.check_item_not_find_msg), Toast.LENGTH_SHORT).show();
            }
        }
    };

    // The Handler that gets information back from the BluetoothChatService
    Handler _handler = new Handler(Looper.getMainLooper()){

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

                case MESSAGE_BARCODE:
                    byte[] BarcodeBuff = (byte[]) msg.obj;
                    // msg.arg1 is the number of valid bytes in the buffer, decoded with the
                    // platform default charset. Setting the text then triggers the field's
                    // TextWatcher, so a scan longer than 8 characters opens the search-type
                    // dialog.
                    String barcode = new String(BarcodeBuff, 0, msg.arg1);

                    input_code.setText(barcode);
                    break;
                case MESSAGE_DEVICE_NAME:
                    mConnectedDeviceName = msg.getData().getString(DEVICE_NAME);
                    Toast.makeText(getActivity().getApplicationContext(),
                            mContext.getString(R.string.success_connect_msg) + mConnectedDeviceName, Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    //프로그래싱 다이얼로그가 종료되는 시점을 알아내는 핸들러
    Handler mProgAutoConnHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case PROGRESS_STOP:
                    if (progressDlg != null) {
                        progressDlg.dismiss();
                    }
                    break;
            }
        };
    };

    /**
     * Saves the address before stopping the service, so the next setupChat can load it.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        if (mBtAdapter != null) {
            mBtAdapter.cancelDiscovery();
        }

        if (mChatService != null) {

            if (StrMACAdress != null)
                SaveSelections();

            mChatService.stop();
        }
    }

    /**
     * The order of steps matters: create the service once, initialise SendCommand with it, then
     * load the address. Connecting is tried only with a saved address and at least one bonded
     * device. Otherwise, or on any exception, a dialog offers to open ScanSettingActivity.
     */
    private void setupChat() {
        try {

            if (mChatService == null)
            {
                // Initialize the BluetoothChatService to perform bluetooth connections
                mChatService = new BluetoothChatService(mContext, _handler);
            }

            SendCommand.SendCommandInit(mChatService, _handler);
            LoadSelections();

            if (StrMACAdress != null){
                Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices();
                // This checks only that some bonded device exists, not that the saved address is
                // among the bonded devices.
                if (pairedDevices.size() != 0) {
                    SaveSelections();
                    // 자동연결을 시도하는 부분
                    AutoConnect();
                }
            }
            else{
                final AlertDialog.Builder fail = new AlertDialog.Builder(getActivity());
                fail.setTitle(getString(R.string.notice));
                fail.setMessage(getString(R.string.auto_connect_fail_to_scanner_msg));
                fail.setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent1 = new Intent(getActivity(), ScanSettingActivity.class);
                        startActivity(intent1);
                    }
                });
                fail.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                fail.show();
            }

        } catch (Exception e) {
            final AlertDialog.Builder fail = new AlertDialog.Builder(getActivity());
            fail.setTitle(getString(R.string.notice));
            fail.setMessage(getString(R.string.auto_connect_fail_to_scanner_msg));
            fail.setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent1 = new Intent(getActivity(), ScanSettingActivity.class);
                    startActivity(intent1);
                }
            });
            fail.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            fail.show();
        }


    }

    /**
     * Asks the host activity to show the PROGRESS_DIALOG, then starts the connect thread, which
     * ends by sending PROGRESS_STOP to mProgAutoConnHandler.
     */
    public void AutoConnect() {
        getActivity().showDialog(PROGRESS_DIALOG);
        progressAutoConnectThread = new ProgressAutoConnectTrhead(mProgAutoConnHandler);
        progressAutoConnectThread.start();
    }

    /**
     * The stored value has the form ",MACAdress,X". Splitting on commas gives ["", "MACAdress",
     * "X"], so index 2 is the address.
     */
    private void LoadSelections() {
        SharedPreferences settingsActivity = getActivity().getSharedPreferences(
                "MACAddress", Activity.MODE_PRIVATE);

        if (settingsActivity.contains("MACAddresssave"))
            StrMACAdress = settingsActivity.getString("MACAddresssave", "")
                    .split(",")[2];
    }

    /**
     * commit writes synchronously and returns only after the value is stored.
     */
    private void SaveSelections() {

        SharedPreferences settingsActivity = getActivity().getSharedPreferences(
                "MACAddress", Activity.MODE_PRIVATE);
        SharedPreferences.Editor prefEditor = settingsActivity.edit();

        String savedItems = getSavedItems(); // Save the saved items in comma
        // seperated string
        prefEditor.putString("MACAddresssave", savedItems); // key, value
        prefEditor.commit();
    }

    /**
     * Builds the string that LoadSelections parses, with a leading comma so that the address ends
     * up at split index 2.
     */
    private String getSavedItems() {

        String savedItems = "";
        savedItems = savedItems + ",MACAdress," + StrMACAdress;

        return savedItems;
    }
    private class ProgressAutoConnectTrhead extends Thread {

        Handler mProgAutoConnHandler;

        ProgressAutoConnectTrhead(Handler h) {
            mProgAutoConnHandler = h;
        }

        /**
         * If the address is invalid, getRemoteDevice throws and the exception is caught here. The
         * thread then posts a message with what 6 and a "toast" string to _handler. PROGRESS_STOP
         * is sent in both cases, so the progress dialog is dismissed whether or not the connection
         * succeeds.
         */
        public synchronized void run() {
            String address = StrMACAdress;

            try {
                BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(address);
                mChatService.connect(device);
            } catch (Exception e) {
                Message msgToast = _handler.obtainMessage(6);
                Bundle bundle = new Bundle();
                bundle.putString("toast", mContext.getString(R.string.not_correct_macAddress));
                msgToast.setData(bundle);
                _handler.sendMessage(msgToast);
            }

            mProgAutoConnHandler.sendEmptyMessage(PROGRESS_STOP);
        }
    }
}

/*
 * Lists purchase records from the local database, lets the user tick rows and delete them, and
 * links a Bluetooth barcode scanner whose scans fill the input field. onCreateView reads arguments
 * or saved state and builds the list. requestList queries DPurchase.SelectList with a
 * SearchCondition, and settingViewData inflates one row per record. settingViewData also rebuilds
 * checkItems, which stays index-aligned with the list's child views and is shared by the row
 * listeners, the select-all box and the delete button. onStart calls setupChat, which loads a
 * saved MAC address and starts a connect thread. The service's handler writes each scanned barcode
 * into input_code, and that text watcher then offers a search.
 */
package com.example.zin.owal_dano_mobile.menu9_barcodeRegister;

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
 * Serves as the click listener for the search, delete and new buttons, and as the DialogItemClick
 * callback that SearchStoreDialog uses to return the chosen store.
 */
public class BarcodeComActivity extends CommonFragment implements View.OnClickListener, DialogItemClick {

    public static String EXTRA_DEVICE_ADDRESS = "device_address";
    // 스캔 블루투스 Services 메세지 타입
    public static final int MESSAGE_STATE_CHANGE = 1;
    /**
     * MESSAGE_BARCODE carries the scanned bytes in obj and their count in arg1, as _handler reads
     * them.
     */
    public static final int MESSAGE_BARCODE = 2;
    public static final int MESSAGE_WRITE = 3;
    public static final int MESSAGE_DEVICE_NAME = 4;
    public static final int MESSAGE_SEND = 5;
    public static final String DEVICE_NAME = "device_name";
    /**
     * Static, so the address read by LoadSelections is seen by the connect thread and by
     * onDestroy. Null means no address was saved, and setupChat then offers the scanner settings
     * screen instead of connecting.
     */
    public static String StrMACAdress;
    public static Context mContext;
    private static ProgressDialog progressDlg;
    private static ProgressAutoConnectTrhead progressAutoConnectThread;
    private static final int PROGRESS_DIALOG = 1001;
    private static final int PROGRESS_NFC_DIALOG = 1002;
    /**
     * Sent by the connect thread when its attempt ends, success or not, so mProgAutoConnHandler
     * can dismiss the progress dialog.
     */
    private static final int PROGRESS_STOP = 600;
    private String mode;
    private String subMenu;
    private String selectMenu;
    private String searchStoreNm;
    private String searchStoreCd;
    private EditText input_code;
    private LinearLayout list;
    /**
     * Holds one map per displayed row, at the same index as that row's view in list. Each map has
     * IDX (the record key as text) and CHK ("TRUE" or "FALSE"). Listeners replace entries with
     * set(index, ...), so the list must hold exactly one entry per row.
     */
    private ArrayList<HashMap<String, String>> checkItems = new ArrayList<>();
    private CheckBox allCheck;
    /**
     * getDefaultAdapter returns null on a device without Bluetooth. setupChat's first use of it
     * then throws, and its catch shows the scanner-settings dialog.
     */
    private BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    private BluetoothChatService mChatService = null;
    private String mConnectedDeviceName = null;
    private BluetoothAdapter mBtAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, not only the first. An existing mChatService is reused, but the
        // saved address is reloaded and auto-connect is attempted again each time.
        setupChat();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.owal_default_sub_layout, container, false);

        // Read only when there is no saved state; otherwise the restore branch below supplies the
        // same fields.
        Bundle bundle = getArguments(); // 화면이동시 넘어온 값들을 받아주는것.

        input_code = (EditText) v.findViewById(R.id.input_code);

        Button delete_btn = (Button) v.findViewById(R.id.delete_btn);
        Button new_btn = (Button) v.findViewById(R.id.new_btn);
        Button search_btn = (Button) v.findViewById(R.id.search_btn);

        new_btn.setOnClickListener(this);
        delete_btn.setOnClickListener(this);

        /*
            서브메뉴에 따른 화면구성 처리
                2 바코드 등록
        */
        LinearLayout headerLayout = (LinearLayout) v.findViewById(R.id.input_header_layout);
        // The switch runs with subMenu at "1", so the select-all header is added. The value read
        // from state or arguments below then replaces it and picks the search type in requestList.
        subMenu = "1";
        switch (subMenu) {
            case "0":
            case "1":
                // The header holds allCheck, whose listener ticks or clears every row built later
                // by settingViewData.
                LinearLayout addHeader = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.owal_default_header_item, null);
                allCheck = (CheckBox) addHeader.findViewById(R.id.all_check);
                allCheck.setChecked(false);
                allCheck.setOnCheckedChangeListener(allCheckListener);
                headerLayout.addView(addHeader);

                break;
            case "2":   // 바코드등록

                new_btn.setVisibility(View.INVISIBLE);
                new_btn.setOnClickListener(null);

                break;
        }
        // 리스트 레이아웃객체
        list = (LinearLayout) v.findViewById(R.id.list_layout);

        TextWatcher twt = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The trimmed text is what gets searched, while the length test below uses the
                // untrimmed text.
                final String checkNum = s.toString().trim();

                // Fires at nine or more characters. Scanner input set by _handler passes through
                // here, and so does a store name set by onDialogItemClick. For example, a
                // 13-character scan opens the dialog. Its positive button lists records for that
                // text, and its negative button only closes the dialog.
                if (s.length() > 8) {

                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

                    builder.setTitle(getString(R.string.notice)).setMessage(getString(R.string.search_category_select_msg));
                    builder.setPositiveButton(getString(R.string.company), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                            requestList(checkNum);
                            dialog.dismiss();
                        }
                    });
                    builder.setNegativeButton(getString(R.string.inVoiceCode), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                            dialog.dismiss();
                        }
                    });
                    builder.show();
                }
            }
        };

        input_code.addTextChangedListener(twt);

        search_btn.setOnClickListener(this);

        // The saved-state keys are the searchStore names written in onSaveInstanceState. The
        // arguments instead use sup_name and sup_code, as the bundle built in onDialogItemClick
        // does.
        if (savedInstanceState != null) {

            selectMenu = savedInstanceState.getString("selectMenu");
            subMenu = savedInstanceState.getString("subMenu");
            searchStoreCd = savedInstanceState.getString("searchStoreCd");
            searchStoreNm = savedInstanceState.getString("searchStoreNm");
            mode = savedInstanceState.getString("mode");

            requestList(searchStoreCd);

        } else {
            selectMenu = bundle.getString("selectMenu");
            subMenu = bundle.getString("subMenu");
            mode = bundle.getString("mode");
            searchStoreNm = bundle.getString("sup_name");
            searchStoreCd = bundle.getString("sup_code");
        }

        // A "search" mode, in any letter case, hides the new button and detaches its listener, so
        // the register flow can't be started from this screen.
        if (mode.equalsIgnoreCase("search")) {
            new_btn.setVisibility(View.GONE);
            new_btn.setOnClickListener(null);
        }
        // This call also follows the restore branch. requestList clears list first, so the rows
        // loaded for the saved code are replaced by this load.
        requestList("");    // 처리된 전표를 전부 로드.

        return v;
    }

    /**
     * 전체체크 리스너
     */
    CompoundButton.OnCheckedChangeListener allCheckListener = new CompoundButton.OnCheckedChangeListener() {
        // Sets every row's checkbox and writes a fresh entry at the same index, using the
        // DPurchase that settingViewData stored as each row's tag. Changing a checkbox also fires
        // that row's own listener, which writes the same entry before this loop overwrites it.
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (list != null) {
                if (list.getChildCount() > 0) {

                    for (int i = 0; i < list.getChildCount(); i++) {

                        LinearLayout child = (LinearLayout) list.getChildAt(i);

                        DPurchase childItem = (DPurchase) child.getTag();

                        CheckBox chk = (CheckBox) child.findViewById(R.id.check_item);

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

                        // Uses set rather than add, so it relies on checkItems having one entry
                        // per child, as settingViewData builds it.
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

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }


    @Override
    public void onDialogItemClick(String storeNm, String storeCd, String code, String mode) {

        input_code.setText(storeNm);
        searchStoreNm = storeNm;
        input_code.setTag(storeCd);
        searchStoreCd = storeCd;

        if (mode == null || mode.equalsIgnoreCase(""))
            Toast.makeText(getActivity(), getActivity().getString(R.string.do_not_exist_data_msg), Toast.LENGTH_SHORT).show();
        else {

            if (mode.equalsIgnoreCase("C")) {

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

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // These keys are the ones the restore branch of onCreateView reads back.
        outState.putString("selectMenu", selectMenu);
        outState.putString("subMenu", subMenu);
        outState.putString("searchStoreNm", searchStoreNm);
        outState.putString("searchStoreCd", searchStoreCd);
        outState.putString("mode", mode);
    }

    /**
     * Rebuilds the list from the database. subMenu picks the search type: "2" gives 0, "0" gives
     * 1, and "1" gives -1, while any other value leaves the SearchCondition default. An empty
     * result clears checkItems and shows a message. A ServiceException is only printed, which
     * leaves the list empty.
     */
    private void requestList(String code) {

        if (list.getChildCount() != 0) {
            list.removeAllViews();
        }
        List<DPurchase> selectPurList = null;
        DPurchase dPurchase = new DPurchase();
        SearchCondition sc = new SearchCondition();
        // A code given is the supplier's code, as the supplier search reads it.
        sc.strFildName = "pur_supplier";
        // A null code leaves strCode at whatever SearchCondition starts with.
        if (code != null) sc.strCode = code;

        // 구매형식을 설정해서 검색한다.
        if (subMenu.equalsIgnoreCase("2"))  // 바코드 등록 일 경우
            sc.type = 0;
        else if (subMenu.equalsIgnoreCase("0")) // 모바일 입고일 경우
            sc.type = 1;
        else if (subMenu.equalsIgnoreCase("1"))     // 모바일 출고일 경우.
            sc.type = -1;

        try {
            // Shows the total Purchase row count on each load, whatever the search matches.
            String count = DBAdapter.getInstance(getActivity()).thisTableRowCnt("Purchase");
            Toast.makeText(getActivity(), "PURCHASE CNT = " + count, Toast.LENGTH_SHORT).show();

            // Both the count and the query go through the DBAdapter singleton's database for this
            // activity.
            selectPurList = dPurchase.SelectList(DBAdapter.getInstance(getActivity()).getDb(), sc);

            if (selectPurList.size() == 0) {
                checkItems.clear();
                Toast.makeText(getActivity(), getActivity().getString(R.string.do_not_exist_data_msg), Toast.LENGTH_SHORT).show();
            } else
                settingViewData(selectPurList);

        } catch (ServiceException e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onClick(View v) {

        String mode;

        // Search passes "B" and new passes "C" to SearchStoreDialog. onDialogItemClick opens the
        // register screen only when the mode it receives is "C".
        switch (v.getId()) {

            case R.id.search_btn:
                mode = "B";
                searchStoreDialog(mode);
                break;

            case R.id.delete_btn:
                ArrayList<String> insertData = new ArrayList<>();
                /*
                    선택 삭제
                 */

                int i;
                // Collects the keys of ticked rows. For example, entries {IDX 7, FALSE} and {IDX
                // 9, TRUE} give insertData ["9"] and then insertItem [9].
                for (i = 0; i < checkItems.size(); i++) {

                    HashMap<String, String> checkItem = checkItems.get(i);

                    if (checkItem.get("CHK").equalsIgnoreCase("TRUE")) {
                        insertData.add(checkItem.get("IDX"));
                    }
                }

                if (insertData.size() < 1) {

                    Toast.makeText(getActivity(), getString(R.string.check_item_not_find_msg), Toast.LENGTH_SHORT).show();
                }

                int[] insertItem = new int[insertData.size()];

                for (i = 0; i < insertData.size(); i++) {
                    // IDX was written with String.valueOf of the record key, so it is parsed back
                    // here as the int that DeletePurchases takes.
                    insertItem[i] = Integer.parseInt(insertData.get(i));
                }

                DPurchase dPurchase = new DPurchase();

                try {

                    boolean result = dPurchase.DeletePurchases(DBAdapter.getInstance(getActivity()).getDb(), insertItem);

                    // After a delete, the list is reloaded for the current store code. Clearing
                    // allCheck fires its listener only if it was ticked, and that listener then
                    // writes FALSE into every reloaded row.
                    if (result) {
                        Toast.makeText(getActivity(), getString(R.string.delete_success_msg), Toast.LENGTH_SHORT).show();
                        requestList(searchStoreCd);
                        allCheck.setChecked(false);
                    } else
                        Toast.makeText(getActivity(), getString(R.string.delete_failed_msg), Toast.LENGTH_SHORT).show();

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
     * The dialog fills the screen, and this fragment receives the chosen store through
     * onDialogItemClick.
     */
    private void searchStoreDialog(String mode) {

        SearchStoreDialog dialog = new SearchStoreDialog(getActivity(), mode);

        dialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);

        dialog.setDialogItemClick(this);

        dialog.show();
    }


    private void settingViewData(List<DPurchase> listItems) {

        // checkItems is rebuilt only when rows are shown; when a search returns no rows,
        // requestList empties it.
        checkItems = new ArrayList<>();

        for (int i = 0; i < listItems.size(); i++) {

            // Each row's listeners capture their own index, so they write only their own slot in
            // checkItems.
            final int index = i;

            final DPurchase listItem = listItems.get(index);

            HashMap<String, String> checkItem = new HashMap<>();

            checkItem.put("CHK", "FALSE");
            checkItem.put("IDX", String.valueOf(listItem.getKey()));

            checkItems.add(checkItem);

            LinearLayout childView = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.buy_regist_list_item, null);

            final CheckBox mChkBox = (CheckBox) childView.findViewById(R.id.check_item);

            mChkBox.setChecked(false);

            // item child touch event
            mChkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                // Replaces this row's entry with the checkbox's new state. allCheck's loop also
                // reaches here whenever it changes a box.
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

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

            // item child touch event
            childView.setOnClickListener(new View.OnClickListener() {
                // A row tap does not toggle the box. It rewrites the entry from the checkbox's
                // current state.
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

            TextView item1 = (TextView) childView.findViewById(R.id.item1);
            TextView item2 = (TextView) childView.findViewById(R.id.item2);
            TextView item3 = (TextView) childView.findViewById(R.id.item3);
            TextView item4 = (TextView) childView.findViewById(R.id.item4);
            TextView item5 = (TextView) childView.findViewById(R.id.item5);
            Button registBtn = (Button) childView.findViewById(R.id.regist_btn);

            item1.setText(listItem.getStrSupName());
            item2.setText(String.valueOf(listItem.getSlip()));
            item3.setText(listItem.getnInsertDate());
            item4.setText("0");

            // 구매형식명을 세팅한다.
            int type = listItem.getInsertType();

            String typeNm = "";

            switch (type) {

                case 1:

                    if (listItem.getType() == 1)
                        typeNm = "매입";
                    else
                        typeNm = "매입(반품)";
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
            // The row tag is the DPurchase that allCheck's listener reads back. The register
            // button carries only the record key.
            childView.setTag(listItem);
            registBtn.setTag(listItem.getKey());

            list.addView(childView);
        }
    }

    /**
     * Saves the scanner address again before stopping the chat service, but only when an address
     * is known.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        if (mBtAdapter != null) {
            mBtAdapter.cancelDiscovery();
        }

        // Stop the Bluetooth chat services
        if (mChatService != null) {
            if (StrMACAdress != null) {
                SaveSelections();
            }
            mChatService.stop();
        }
    }

    /**
     * onStart에서 호출한다.
     */
    private void setupChat() {
        try {
            // The service is created once per fragment instance and kept across restarts.
            // SendCommandInit is handed that service and _handler on every call.
            if (mChatService == null) {
                // Initialize the BluetoothChatService to perform bluetooth connections
                mChatService = new BluetoothChatService(mContext, _handler);
            }

            SendCommand.SendCommandInit(mChatService, _handler);

            LoadSelections();

            // Auto-connect runs only with a saved address and at least one paired device. With a
            // saved address but no paired devices, nothing happens.
            if (StrMACAdress != null) {
                Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices();

                if (pairedDevices.size() != 0) {
                    SaveSelections();
                    AutoConnect();
                }
            } else {

                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle(getString(R.string.notice));
                builder.setMessage(getString(R.string.auto_connect_fail_to_scanner_msg));
                builder.setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(getActivity(), ScanSettingActivity.class);
                        startActivity(intent);
                    }
                });
                builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.show();
            }
        } catch (Exception e) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(getString(R.string.notice));
            builder.setMessage(getString(R.string.auto_connect_fail_to_scanner_msg));
            builder.setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent(getActivity(), ScanSettingActivity.class);
                    startActivity(intent);
                }
            });
            builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.show();
        }
    }

    // The Handler that gets information back from the BluetoothChatService
    Handler _handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MESSAGE_STATE_CHANGE:
                    break;
                case MESSAGE_WRITE:
                    break;
                case MESSAGE_BARCODE:
                    byte[] BarcodeBuff = (byte[]) msg.obj;
                    // arg1 is the valid byte count. The bytes are decoded with the platform
                    // default charset, and setting the text fires the text watcher.
                    String barcode = new String(BarcodeBuff, 0, msg.arg1);
                    input_code.setText(barcode); // 스캔정보 도착시 입력번호 edT객체에 세팅.
                    break;
                case MESSAGE_DEVICE_NAME:
                    mConnectedDeviceName = msg.getData().getString(DEVICE_NAME);
                    Toast.makeText(getActivity().getApplicationContext(), mContext.getString(R.string.success_connect_msg) +
                            mConnectedDeviceName, Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    /**
     * Created without a looper, so it binds to the looper of the thread that builds the fragment.
     * It only dismisses progressDlg when the connect thread reports PROGRESS_STOP.
     */
    Handler mProgAutoConnHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == PROGRESS_STOP) {
                if (progressDlg != null) {
                    progressDlg.dismiss();
                }
            }
        }
    };

    // 저장된 MAC주소로 스캐너 자동 연결을 시작한다.
    public void AutoConnect() {
        // Shows the hosting activity's managed dialog for PROGRESS_DIALOG, then connects off the
        // UI thread, so the address lookup and connect call don't block it.
        getActivity().showDialog(PROGRESS_DIALOG);
        progressAutoConnectThread = new ProgressAutoConnectTrhead(mProgAutoConnHandler);
        progressAutoConnectThread.start();
    }

    /**
     * Load Selection.
     */
    private void LoadSelections() { // 저장된 MAC주소값 가져오기
        // The stored value has the form ",MACAdress,<addr>", as getSavedItems builds it. Splitting
        // on commas gives ["", "MACAdress", "<addr>"], so index 2 is the address. With no stored
        // key, StrMACAdress keeps its current value.
        SharedPreferences settingsActivity = getActivity().getSharedPreferences("MACAddress", getActivity().MODE_PRIVATE);

        String Key = "MACAddresssave";
        String SAVED_SELECTIONS = "";
        String TempStr;

        if (settingsActivity.contains(Key)) {
            TempStr = settingsActivity.getString(Key, "");
            SAVED_SELECTIONS = TempStr;

        } else {
            SAVED_SELECTIONS = null;
        }

        if (SAVED_SELECTIONS != null) {
            String[] temp = SAVED_SELECTIONS.split(",");
            StrMACAdress = temp[2];
        }
    }

    private void SaveSelections() { // MAC주소값 저장하기.
        SharedPreferences settingsActivity = getActivity().getSharedPreferences("MACAddress", getActivity().MODE_PRIVATE);
        SharedPreferences.Editor prefEditor = settingsActivity.edit();
        String Key2 = "MACAddresssave";

        String temp = getSavedItems();
        prefEditor.putString(Key2, temp);
        // commit writes synchronously before returning, so the value is stored when onDestroy
        // continues.
        prefEditor.commit();
    }

    /**
     * The leading comma puts the address at index 2 after LoadSelections splits the value. Both
     * callers check that StrMACAdress is non-null first.
     */
    private String getSavedItems() { // 저장할 MAC주소 문자열 만들기
        String Temp = "";
        Temp += ",";
        Temp += "MACAdress";
        Temp += ",";
        Temp += StrMACAdress;

        return Temp;

    }

    private class ProgressAutoConnectTrhead extends Thread { // 저장된 MAC주소의 스캐너에 연결한다.
        Handler mProgAutoConnHandler;

        ProgressAutoConnectTrhead(Handler h) {
            mProgAutoConnHandler = h;
        }

        @Override
        public synchronized void run() {
            // getRemoteDevice rejects a malformed address with IllegalArgumentException. The catch
            // then posts what 6 with a "toast" text to _handler.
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

            // Sent whether or not the connect call threw, so the progress dialog is always
            // dismissed.
            mProgAutoConnHandler.sendEmptyMessage(PROGRESS_STOP);
        }
    }
}

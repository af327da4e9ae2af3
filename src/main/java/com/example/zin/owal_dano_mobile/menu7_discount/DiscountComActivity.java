/*
 * Lists purchase records from the local database as checkable rows, lets the user delete the
 * checked ones, and writes a Bluetooth barcode scanner's output into the code field. onCreateView
 * builds the screen and calls requestList, which queries DPurchase and passes the result to
 * settingViewData. checkItems holds one CHK/IDX map per row, in the same order as the children of
 * list. The all-check listener, the row listeners and the delete handler all read or replace
 * entries by that shared index. A store search dialog reports its pick back through
 * onDialogItemClick, which either reloads rows for the chosen code or switches to a register
 * screen. onStart runs setupChat, which reads a saved scanner address from preferences and starts
 * a background connect; barcodes then arrive on a main-thread handler that fills input_code, and
 * its text watcher may start another lookup.
 */
package com.example.zin.owal_dano_mobile.menu7_discount;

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

public class DiscountComActivity extends CommonFragment implements View.OnClickListener, DialogItemClick {

    /**
     * Default adapter, filled lazily by setupChat and read by the connect thread to resolve the
     * saved address into a device.
     */
    private BluetoothAdapter mBluetoothAdapter = null;
    /**
     * Created only once in setupChat, so later onStart calls reuse it; stopped in onDestroy.
     */
    private BluetoothChatService mChatService = null;

    /**
     * Static, so it is shared by every instance; it is passed to BluetoothChatService and used to
     * look up strings from the handler and the connect thread.
     */
    public static Context mContext;
    /**
     * Copies the header box's state onto every row: each row's box is set and checkItems entry i
     * is replaced with that row's key and TRUE or FALSE. The row's DPurchase comes from the view
     * tag set in settingViewData. Setting a row's box also fires that row's own listener, which
     * writes the same entry, so the two writes agree. If list is null or has no rows, only a toast
     * is shown.
     */
    CompoundButton.OnCheckedChangeListener allCheckListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (list != null) {
                if (list.getChildCount() > 0) {
                    for (int i = 0; i < list.getChildCount(); i++) {
                        LinearLayout child = (LinearLayout) list.getChildAt(i);
                        DPurchase childItem = (DPurchase) child.getTag();
                        CheckBox chk = (CheckBox) child.findViewById(R.id.check_item);
                        HashMap<String, String> checkItem = new HashMap<String, String>();
                        if (isChecked) {
                            chk.setChecked(true);
                            checkItem.put("IDX", String.valueOf(childItem.getKey()));
                            checkItem.put("CHK", "TRUE");
                        } else {
                            chk.setChecked(false);
                            checkItem.put("IDX", String.valueOf(childItem.getKey()));
                            checkItem.put("CHK", "FALSE");
                        }
                        // set relies on checkItems holding one entry per child, in child order;
                        // settingViewData builds the two together, so a mismatch would throw or
                        // mark the wrong record.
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
    private String selectMenu;
    private String subMenu;
    private LinearLayout list;
    /**
     * Parallel to the children of list: entry i has IDX, the row's purchase key as a string, and
     * CHK, either "TRUE" or "FALSE".
     */
    private ArrayList<HashMap<String, String>> checkItems;
    private CheckBox allCheck;
    /**
     * Read from the arguments or saved state; the value "search" hides the new button.
     */
    private String mode;
    /**
     * Last store picked in the search dialog or passed in as sup_name and sup_code; kept across
     * recreation and used to reload rows after a delete.
     */
    private String searchStoreNm;
    private String searchStoreCd;

    private EditText input_code;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start; setupChat reuses an adapter and chat service it already created,
        // but it reloads the saved address each time and may start another connect.
        setupChat();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        final View v = inflater.inflate(R.layout.owal_default_sub_layout, container, false);

        Bundle bundle = getArguments();

        input_code = (EditText) v.findViewById(R.id.input_code);
        Button delete_btn = (Button) v.findViewById(R.id.delete_btn);
        Button new_btn = (Button) v.findViewById(R.id.new_btn);
        Button search_btn = (Button) v.findViewById(R.id.search_btn);

        new_btn.setOnClickListener(this);
        delete_btn.setOnClickListener(this);

        LinearLayout headerLayout = (LinearLayout) v.findViewById(R.id.input_header_layout);


        // subMenu is set to "1" here, so the switch below takes the sale branch and adds the
        // all-check header; the value from the arguments or saved state is read further down and
        // is the one requestList uses.
        subMenu = "1";
        //0: 할인탭, 1: 판매(업소) 탭, 2 : 재고탭, 3 : 판매(업소)조회탭
        switch (subMenu) {
            case "2"://재고 등록
                new_btn.setVisibility(View.INVISIBLE);
                new_btn.setOnClickListener(null);
                break;
            //판매 처리(할인, 판매(업체), 판매(업소))
            case "0"://할인처리
            case "1"://판매(업소)
                // The header row is inflated without a parent; it supplies allCheck, which the
                // delete handler later clears.
                LinearLayout addHeader = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.owal_default_header_item, null);
                allCheck = (CheckBox) addHeader.findViewById(R.id.all_check);
                allCheck.setChecked(false);
                allCheck.setOnCheckedChangeListener(allCheckListener);
                headerLayout.addView(addHeader);
                break;
        }

        list = (LinearLayout) v.findViewById(R.id.list_layout);

        // Fires on every change to input_code, including text set by the scanner handler or by
        // onDialogItemClick.
        TextWatcher twt = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                final String checkNum = s.toString().trim();
                // Only text longer than eight characters asks the user how to search. For example,
                // a nine-digit scan opens the dialog and an eight-character one does nothing. The
                // length is checked before trimming, while the lookup uses the trimmed text. The
                // positive button runs requestList with that text; the negative button only closes
                // the dialog.
                if (s.length() > 8) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setTitle(getString(R.string.notice));
                    builder.setMessage(getString(R.string.search_category_select_msg));
                    builder.setPositiveButton(getString(R.string.company), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            requestList(checkNum);
                            dialog.dismiss();
                        }

                    });
                    builder.setNegativeButton(getString(R.string.inVoiceCode), new DialogInterface.OnClickListener() {
                        @Override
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
        // After recreation the fields come from onSaveInstanceState and the saved store code is
        // listed at once. On a fresh start they come from the arguments, so bundle must not be
        // null here.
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
        // mode must be present in whichever source was read, since equalsIgnoreCase is called on
        // it directly.
        if (mode.equalsIgnoreCase("search")) {//매장조회에서 넘어왔을 시에는 등록버튼 가림
            new_btn.setVisibility(View.GONE);
            new_btn.setOnClickListener(null);
        }
        // Runs on both paths after the fields are set. The list finally shown is therefore rebuilt
        // with an empty code, replacing the one loaded from the saved store code.
        requestList("");
        return v;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }

    @Override
    public void onDialogItemClick(String storeNm, String storeCd, String code, String mode) {
        //여기서 검색했을때 데이터 관련해서 입력처리 및 리스트 호출
        input_code.setText(storeNm);
        searchStoreNm = storeNm;
        input_code.setTag(storeCd);
        searchStoreCd = storeCd;

        // A null or empty mode means the search found nothing. "C" comes from the new button's
        // dialog and opens the register screen with the chosen store as sup_name and sup_code. Any
        // other mode, such as "B" from the search button, reloads the rows for the store code.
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
     * Rebuilds the rows from scratch. It clears the views and checkItems, queries Purchase with a
     * condition on pur_supplier, and builds rows only when the query returns any. A null code
     * leaves sc.strCode at its default. A ServiceException is only printed, so the list stays
     * empty.
     */
    private void requestList(String code) {

        if (list.getChildCount() != 0) {
            list.removeAllViews();
        }
        checkItems = new ArrayList<HashMap<String, String>>();

        DPurchase dPurchase = new DPurchase();
        SearchCondition sc = new SearchCondition();
        // A code given is the supplier's code, as the supplier search reads it.
        sc.strFildName = "pur_supplier";
        if (code != null) sc.strCode = code;
        // This maps subMenu to the query type: "2" and "1" (the browse entry) give 0, every type,
        // and "0" gives 1. Any other value leaves sc.type at its default.
        if (subMenu.equalsIgnoreCase("2")) {
            sc.type = 0;
        } else if (subMenu.equalsIgnoreCase("0")) {
            sc.type = 1;
        } else if (subMenu.equalsIgnoreCase("1")) {
            sc.type = 0;
        }
        List<DPurchase> selectPurList;
        try {
            // The Purchase row count is read and shown as a toast before every query.
            String count = DBAdapter.getInstance(getActivity()).thisTableRowCnt("Purchase");
            Toast.makeText(getActivity(), "PURCHASE CNT = " + count, Toast.LENGTH_SHORT).show();
            selectPurList = dPurchase.SelectList(DBAdapter.getInstance(getActivity()).getDb(), sc);
            if (selectPurList.size() == 0) {
                Toast.makeText(getActivity(), getActivity().getString(R.string.do_not_exist_data_msg), Toast.LENGTH_SHORT).show();
            } else {
                settingViewData(selectPurList);
            }
        } catch (ServiceException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        String mode;
        // Search ("B") and new ("C") open the same store dialog and differ only in the mode, which
        // comes back through onDialogItemClick. Delete acts on the rows that are checked.
        switch (v.getId()) {
            case R.id.search_btn://검색
                mode = "B";
                searchStoreDialog(mode);
                break;
            case R.id.delete_btn://선택항목 삭제
                ArrayList<String> insertData = new ArrayList<String>();
                // Checked keys are gathered by walking checkItems, not the row views, so this
                // depends on the listeners keeping the two in step.
                for (int i = 0; i < checkItems.size(); i++) {
                    HashMap<String, String> checkItem = checkItems.get(i);
                    if (checkItem.get("CHK").equalsIgnoreCase("TRUE")) {
                        insertData.add(checkItem.get("IDX"));
                    }
                }
                if (insertData.size() < 1) {
                    Toast.makeText(getActivity(), getString(R.string.check_item_not_find_msg), Toast.LENGTH_SHORT).show();
                }
                // IDX was stored as String.valueOf(getKey()), so each key is parsed back to int
                // for DeletePurchases.
                int[] insertItem = new int[insertData.size()];
                for (int i = 0; i < insertData.size(); i++) {
                    insertItem[i] = Integer.parseInt(insertData.get(i));
                }
                DPurchase dPurchase = new DPurchase();
                try {
                    // On success the rows are reloaded for searchStoreCd, which rebuilds
                    // checkItems as all FALSE. If the header box was checked, clearing it fires
                    // allCheckListener over the new rows and sets them to FALSE too.
                    boolean result = dPurchase.DeletePurchases(DBAdapter.getInstance(getActivity()).getDb(), insertItem);
                    if (result) {
                        Toast.makeText(getActivity(), getString(R.string.delete_success_msg), Toast.LENGTH_SHORT).show();
                        requestList(searchStoreCd);
                        allCheck.setChecked(false);
                    } else {
                        Toast.makeText(getActivity(), getString(R.string.delete_failed_msg), Toast.LENGTH_SHORT).show();
                    }
                } catch (ServiceException e) {
                    e.printStackTrace();
                }
                break;
            case R.id.new_btn://신규등록(매장 등록 페이지)
                mode = "C";
                searchStoreDialog(mode);
                break;
        }
    }

    private void searchStoreDialog(String mode) {
        // The dialog fills the screen and reports the chosen store to this fragment through
        // setDialogItemClick.
        SearchStoreDialog dialog = new SearchStoreDialog(getActivity(), mode);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        dialog.setDialogItemClick(this);
        dialog.show();
    }

    //각데이터 뿌려주기
    private void settingViewData(List<DPurchase> listItems) {
        checkItems = new ArrayList<HashMap<String, String>>();
        for (int i = 0; i < listItems.size(); i++) {
            final DPurchase listItem = listItems.get(i);
            // A final copy of i, so the listeners below can replace this row's entry in
            // checkItems.
            final int index = i;
            HashMap<String, String> checkItem = new HashMap<String, String>();
            checkItem.put("CHK", "FALSE");
            checkItem.put("IDX", String.valueOf(listItem.getKey()));
            checkItems.add(checkItem);

            LinearLayout childView = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.buy_regist_list_item, null);
            final CheckBox mChkBox = (CheckBox) childView.findViewById(R.id.check_item);
            mChkBox.setChecked(false);

            // Both listeners rewrite entry index from the box's current state instead of toggling
            // it, so repeated events leave the same result.
            mChkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    HashMap<String, String> checkItem = new HashMap<String, String>();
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

            // Tapping the row itself does not toggle the box; it only writes the box's current
            // state into checkItems again.
            childView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    HashMap<String, String> checkItem = new HashMap<String, String>();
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
            // The fourth column is always shown as "0".
            item4.setText("0");
            // Maps the insert type to a label. Type 1 then splits on getType(): a value of 1 gives
            // 매입 and any other value gives 매입(반품). Types 2 to 9 each have a fixed label, and any
            // other value leaves the label empty.
            int type = listItem.getInsertType();
            String typeNm = "";
            switch (type) {
                case 1:
                    if (listItem.getType() == 1) {
                        typeNm = "매입";//분류가 1 일때 매입
                    } else {
                        typeNm = "매입(반품)";//분류가 1이 아닐 때는 매입(반품)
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
            // allCheckListener reads the DPurchase back from the row tag; the regist button
            // carries only the key.
            childView.setTag(listItem);
            registBtn.setTag(listItem.getKey());
            list.addView(childView);
        }
    }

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

    /******************************* 스캐너 연결 시작  *******************************************************************/
    public static final int MESSAGE_STATE_CHANGE = 1;
    /**
     * These what codes are handled by _handler. For MESSAGE_BARCODE, obj holds the scanned bytes
     * and arg1 holds their length.
     */
    public static final int MESSAGE_BARCODE = 2;
    public static final int MESSAGE_WRITE = 3;
    public static final int MESSAGE_DEVICE_NAME = 4;
    public static final int MESSAGE_SEND = 5;

    private BluetoothAdapter mBtAdapter;
    // Key names received from the BluetoothChatService Handler
    public static final String DEVICE_NAME = "device_name";


    /**
     * Creates the chat service with _handler, so scanner events come back on the main thread,
     * registers both with SendCommand, and then loads the saved address. If an address exists and
     * at least one device is bonded, the address is saved again and a background connect starts.
     * If no address exists, a dialog offers the scanner settings screen. Any exception, such as a
     * null default adapter when an address is set, shows the same dialog.
     */
    private void setupChat() {

        try {
            if (mBluetoothAdapter == null)
                mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            if (mChatService == null)
                mChatService = new BluetoothChatService(mContext, _handler);
            SendCommand.SendCommandInit(mChatService, _handler);

            LoadSelections();
            if (StrMACAdress != null) {
                Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices();
                // The saved address is not matched against the bonded devices; any bonded device
                // lets the connect start.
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
            // The handler runs on the main looper, so it may update views directly. Codes not
            // listed here are ignored.
            switch (msg.what) {
                case MESSAGE_STATE_CHANGE:
                    break;
                case MESSAGE_WRITE:
                    break;
                case MESSAGE_BARCODE:
                    byte[] BarcodeBuff = (byte[]) msg.obj;
                    // Only the first arg1 bytes are decoded, using the platform default charset.
                    // Setting the text fires the watcher, so a scan longer than eight characters
                    // opens the search-type dialog.
                    String barcode = new String(BarcodeBuff, 0, msg.arg1);
                    input_code.setText(barcode);
                    break;
                case MESSAGE_DEVICE_NAME:
                    // The name arrives in the message's data bundle under DEVICE_NAME's key and is
                    // shown in a success toast.
                    mConnectedDeviceName = msg.getData().getString("device_name");
                    Toast.makeText(getActivity().getApplicationContext(), mContext.getString(R.string.success_connect_msg) + mConnectedDeviceName, Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    private String mConnectedDeviceName = null;
    private static final int PROGRESS_DIALOG = 1001;
    private static final int PROGRESS_NFC_DIALOG = 1002;
    /**
     * Static, so the value outlives this fragment instance. LoadSelections fills it, the connect
     * thread reads it, and SaveSelections persists it.
     */
    public static String StrMACAdress;
    public static String EXTRA_DEVICE_ADDRESS = "device_address";


    private static ProgressAutoConnectTrhead progressAutoConnectThread;
    private static ProgressDialog progressDlg;

    private static final int PROGRESS_STOP = 600;


    /**
     * Shows the activity's managed progress dialog and starts the connect thread. The thread posts
     * PROGRESS_STOP when it finishes, whether or not the connect succeeded.
     */
    public void AutoConnect() {

        getActivity().showDialog(PROGRESS_DIALOG);
        progressAutoConnectThread = new ProgressAutoConnectTrhead(mProgAutoConnHandler);
        progressAutoConnectThread.start();
    }

    /**
     * Built without a looper argument, so it binds to the looper of the thread that creates the
     * fragment; it only acts on PROGRESS_STOP.
     */
    Handler mProgAutoConnHandler = new Handler() {
        public void handleMessage(Message msg) {
            // dismiss progress dialog
            if (msg.what == PROGRESS_STOP) {
                if (progressDlg != null) {
                    progressDlg.dismiss();
                }
            }
        }
    };

    private class ProgressAutoConnectTrhead extends Thread {
        Handler mProgAutoConnHandler;

        ProgressAutoConnectTrhead(Handler h) {
            mProgAutoConnHandler = h;
        }

        /**
         * getRemoteDevice rejects a malformed address with an exception, which is caught here and
         * turned into a message to _handler. PROGRESS_STOP is sent on both paths, so the progress
         * handler always gets a stop.
         */
        public synchronized void run() {
            String address = DiscountComActivity.StrMACAdress;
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

    /**
     * Reads the stored string and takes its third comma-separated field. With the format from
     * getSavedItems, ",MACAdress,X" splits into "", "MACAdress" and "X", so index 2 is the address
     * X. If the key is absent, StrMACAdress keeps whatever value it already had.
     */
    private void LoadSelections() {
        SharedPreferences settingsActivity = getActivity().getSharedPreferences("MACAddress", 0);
        if (settingsActivity.contains("MACAddresssave")) {
            String address_name = settingsActivity.getString("MACAddresssave", "");
            String[] separated = address_name.split(",");
            StrMACAdress = separated[2];
        }
    }


    /**
     * commit writes the preference synchronously, so the address is stored before onDestroy stops
     * the chat service.
     */
    private void SaveSelections() {
        SharedPreferences settingsActivity = getActivity().getSharedPreferences("MACAddress", 0);
        SharedPreferences.Editor prefEditor = settingsActivity.edit();
        String savedItems = getSavedItems();
        prefEditor.putString("MACAddresssave", savedItems);
        prefEditor.commit();
    }

    /**
     * Builds the leading-comma format that LoadSelections splits; the empty first field is what
     * puts the address at index 2.
     */
    private String getSavedItems() {
        String savedItems = "";

        savedItems += ",MACAdress" + "," + StrMACAdress;

        return savedItems;
    }
    /******************************* 스캐너 연결 끝  *******************************************************************/

}

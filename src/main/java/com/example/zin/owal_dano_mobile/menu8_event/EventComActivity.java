/*
 * Lists purchase records from the local database for a supplier and lets the user tick rows and
 * delete them. Rows are filled in by a code typed or scanned into input_code, or chosen in the
 * store search dialog. On every start it also connects a Bluetooth scanner. The address saved in
 * shared preferences is loaded into the static StrMACAdress, and a background thread connects to
 * it. Barcodes reach the main-thread _handler and are written into input_code, whose text watcher
 * can then run a query. checkItems mirrors the rows in the list layout by index, and the delete
 * button reads from it.
 */
package com.example.zin.owal_dano_mobile.menu8_event;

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
import android.view.Window;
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
 * Implements View.OnClickListener for the search, new and delete buttons, and DialogItemClick to
 * receive the choice made in SearchStoreDialog.
 */
public class EventComActivity extends CommonFragment  implements View.OnClickListener, DialogItemClick{
    //아우얼단노 행사
    public static final String DEVICE_NAME = "device_name";
    /**
     * Message what codes for Bluetooth traffic. _handler acts only on MESSAGE_BARCODE and
     * MESSAGE_DEVICE_NAME, and any other code falls through its switch unhandled.
     */
    public static final int MESSAGE_BARCODE = 2;
    public static final int MESSAGE_DEVICE_NAME = 4;
    public static final int MESSAGE_SEND = 5;
    public static final int MESSAGE_STATE_CHANGE = 1;
    public static final int MESSAGE_WRITE = 3;
    /**
     * Dialog id that AutoConnect asks the host activity to show while the connection is tried.
     */
    private static final int PROGRESS_DIALOG = 1001;
    private static final int PROGRESS_NFC_DIALOG = 1002;
    /**
     * Sent by the connect thread to mProgAutoConnHandler once its attempt ends, successful or not.
     */
    private static final int PROGRESS_STOP = 600;
    /**
     * Static, so a value read from preferences by one instance is seen by every instance and by
     * the connect thread. It is null until LoadSelections finds a saved entry.
     */
    public static String StrMACAdress;
    public static Context mContext;
    private static ProgressAutoConnectTrhead progressAutoConnectThread;
    private static ProgressDialog progressDlg;
    public static String EXTRA_DEVICE_ADDRESS = "device_address";
    private CheckBox allCheck;
    /**
     * One map per row of list, in the same order. "IDX" holds the purchase key and "CHK" holds
     * "TRUE" or "FALSE". The listeners write into it with set(index), so it must have at least as
     * many entries as list has children.
     */
    private ArrayList<HashMap<String, String>> checkItems = new ArrayList<HashMap<String, String>>();
    private EditText input_code;
    private LinearLayout list;
    private BluetoothAdapter mBtAdapter;
    private String mode;
    /**
     * Supplier code and name of the current query. They are saved in onSaveInstanceState, and the
     * code is reused to reload the list after a delete.
     */
    private String searchStoreCd, searchStoreNm;
    private String selectMenu;
    private String subMenu;
    private BluetoothAdapter mBluetoothAdapter = null;
    /**
     * Created once in setupChat and reused on later starts; it is stopped in onDestroy.
     */
    private BluetoothChatService mChatService = null;
    private String mConnectedDeviceName = null;



    /**
     * Sets every row's checkbox to the header's new state and rewrites that row's checkItems
     * entry. Toggling a row checkbox also fires the row's own listener, which writes the same
     * values.
     */
    CompoundButton.OnCheckedChangeListener allCheckListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if(list != null){
                if(list.getChildCount() >0){
                    for (int i = 0; i < list.getChildCount(); i++) {

                        // Each row's tag is the DPurchase it shows, set in settingViewData, so its
                        // key can be read back here.
                        LinearLayout child = (LinearLayout) list.getChildAt(i);
                        DPurchase childItem = (DPurchase) child.getTag();
                        CheckBox  chk = (CheckBox)child.findViewById(R.id.check_item);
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

                        // Replaces rather than adds, keeping checkItems aligned with the child at
                        // the same position.
                        checkItems.set(i, checkItem);
                    }
                }else{
                    // Shown when there are no rows to check, whether list is empty or not yet
                    // inflated.
                    Toast.makeText(getActivity(),
                            getString(R.string.check_item_not_find_msg),
                            Toast.LENGTH_SHORT).show();
                }
            }else{
                Toast.makeText(getActivity(),
                        getString(R.string.check_item_not_find_msg),
                        Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * Bound to the main looper, so messages posted from Bluetooth threads can touch the views
     * safely.
     */
    Handler _handler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MESSAGE_BARCODE:
                    byte[] BarcodeBuff = (byte[]) msg.obj;
                    // msg.arg1 is the number of valid bytes, so a 13-byte barcode in a larger
                    // buffer yields 13 characters, decoded with the platform default charset.
                    // Setting the text fires the text watcher, which may start a query.
                    String barcode = new String(BarcodeBuff, 0, msg.arg1);
                    input_code.setText(barcode);
                    break;

                case MESSAGE_DEVICE_NAME:
                    // Stored so later code can tell which scanner is connected; the name is also
                    // shown in a toast.
                    mConnectedDeviceName = msg.getData().getString(DEVICE_NAME);
                    Toast.makeText(getActivity().getApplicationContext(),
                            mContext.getString(R.string.success_connect_msg)
                                    + mConnectedDeviceName, Toast.LENGTH_SHORT).show();
                    break;
            }


        }
    };

    /**
     * No looper is given, so it binds to the looper of the thread that builds the fragment. It
     * closes progressDlg when the connect thread reports PROGRESS_STOP.
     */
    Handler mProgAutoConnHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == PROGRESS_STOP) {
                if (EventComActivity.progressDlg != null) {
                    EventComActivity.progressDlg.dismiss();
                }
            }
        }
    };


    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();

        // Runs on every start, not just the first, so a reconnect is tried each time the fragment
        // becomes visible.
        setupChat();
    }


    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // This layout supplies input_code, the three buttons, the header area and the list
        // container used below.
        View v = inflater.inflate(R.layout.owal_default_sub_layout, container, false);

        Bundle bundle = getArguments();

        input_code = (EditText) v.findViewById(R.id.input_code);

        final Button delete_btn = (Button) v.findViewById(R.id.delete_btn);
        final Button new_btn = (Button) v.findViewById(R.id.new_btn);
        final Button search_btn = (Button) v.findViewById(R.id.search_btn);

        new_btn.setOnClickListener(this);
        delete_btn.setOnClickListener(this);

        LinearLayout headerLayout = (LinearLayout) v.findViewById(R.id.input_header_layout);
        // subMenu is fixed to "1" just before the switch, so the header with the select-all
        // checkbox is always added. The value read from the arguments or saved state further down
        // replaces it only after the switch.
        subMenu = "1";
        switch (subMenu){
            case "1" :
            case "0" :
                // The header row is inflated with no parent and then added to headerLayout.
                LinearLayout addHeader = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.owal_default_header_item, null);
                allCheck = (CheckBox) addHeader.findViewById(R.id.all_check);
                allCheck.setChecked(false);
                allCheck.setOnCheckedChangeListener(allCheckListener);
                headerLayout.addView(addHeader);
                break;
            case "2" :
                new_btn.setVisibility(View.INVISIBLE);
                new_btn.setOnClickListener(null);
                break;
        }

        list = (LinearLayout) v.findViewById(R.id.list_layout);


        final TextWatcher twt = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The length test below uses the untrimmed text, while the query uses the trimmed
                // copy. For example, "123456789" (9 characters) opens the dialog and queries with
                // "123456789".
                final String checkNum=s.toString().trim();

                // 8자리를 넘는 입력은 조회 방식을 묻는다
                if(s.length()>8){
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setTitle(getString(R.string.notice));
                    builder.setMessage(getString(R.string.search_category_select_msg));
                    builder.setPositiveButton(getString(R.string.company), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Only the company choice runs a query with the typed code; the other
                            // button just closes the dialog.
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

        // On recreation the values come from the keys written in onSaveInstanceState. On first
        // creation they come from the arguments, whose supplier keys are "sup_name" and
        // "sup_code".
        if (savedInstanceState != null) {
            selectMenu = savedInstanceState.getString("selectMenu");
            subMenu = savedInstanceState.getString("subMenu");
            searchStoreCd = savedInstanceState.getString("searchStoreCd");
            searchStoreNm = savedInstanceState.getString("searchStoreNm");
            mode = savedInstanceState.getString("mode");

            // Restoring loads the saved supplier's rows here. The unconditional requestList("")
            // below then reloads with an empty code, so the second result is what stays on screen.
            requestList(searchStoreCd);
        } else {
            selectMenu = bundle.getString("selectMenu");
            subMenu = bundle.getString("subMenu");
            mode = bundle.getString("mode");
            searchStoreNm = bundle.getString("sup_name");
            searchStoreCd = bundle.getString("sup_code");
        }
        // 조회 모드에서는 신규 버튼을 숨긴다
        if(mode.equalsIgnoreCase("search")){
            // Hidden with GONE and detached from the click listener so the register flow can't be
            // started in search mode.
            new_btn.setVisibility(View.GONE);
            new_btn.setOnClickListener(null);
        }

        // Queries with an empty supplier code, so the first screen is filled without waiting for
        // user input.
        requestList("");

        return v;
    }



    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * Handles the store chosen in SearchStoreDialog. Name and code are written to input_code, as
     * text and tag, and to the search fields. Mode "C", which new_btn opens the dialog with,
     * switches to a register screen for that supplier. An empty or null mode reports that no data
     * exists. Any other mode reloads the list for the chosen code.
     */
    @Override
    public void onDialogItemClick(String storeNm, String storeCd, String code, String mode) {
        this.input_code.setText(storeNm);
        searchStoreNm = storeNm;
        this.input_code.setTag(storeCd);
        searchStoreCd = storeCd;

        // Setting the name into input_code above also runs the text watcher, so a name longer than
        // 8 characters raises its dialog as well.
        if (mode == null || mode.equalsIgnoreCase("")) {
            Toast.makeText(getActivity(), getActivity().getString(R.string.do_not_exist_data_msg), Toast.LENGTH_SHORT).show();
        }else if(mode.equalsIgnoreCase("C")){

            // The bundle uses the same keys onCreateView reads from its arguments, so the next
            // fragment starts for this supplier in register mode.
            Bundle bundle = new Bundle();
            bundle.putString("selectMenu", selectMenu);
            bundle.putString("subMenu", subMenu);
            bundle.putString("sup_name", storeNm);
            bundle.putString("sup_code", storeCd);
            bundle.putString("mode", "register");

            changeFragment(bundle);

        }
        else {
            requestList(storeCd);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Keys match those read back in onCreateView when savedInstanceState is not null.
        outState.putString("selectMenu", selectMenu);
        outState.putString("subMenu", subMenu);
        outState.putString("searchStoreNm", searchStoreNm);
        outState.putString("searchStoreCd", searchStoreCd);
        outState.putString("mode", mode);

    }


    /**
     * Rebuilds the list for one supplier code. It clears the rows, builds a SearchCondition on the
     * pur_supplier field with the code, and maps subMenu to a query type. It then reads the rows
     * through DPurchase.SelectList and hands them to settingViewData. A ServiceException is only
     * printed, which leaves the list cleared and checkItems as it was.
     */
    private void requestList(String code) {


        // The old rows go first, so a failed or empty query never leaves stale rows under new
        // checkItems.
        if (list.getChildCount() != 0) {
            list.removeAllViews();
        }

        DPurchase dPurchase = new DPurchase();
        SearchCondition sc = new SearchCondition();
        // A code given is the supplier's code, as the supplier search reads it.
        sc.strFildName = "pur_supplier";
        // A null code keeps the SearchCondition default; an empty string is passed through as is.
        if (code != null) sc.strCode = code;

        // Maps subMenu to the query type: "2" and "1" (the browse entry) become 0, every type, and
        // "0" becomes 1. Any other value leaves the SearchCondition default.
        if (subMenu.equalsIgnoreCase("2")) {
            sc.type = 0;
        } else if (subMenu.equalsIgnoreCase("0")) {
            sc.type = 1;
        } else if (subMenu.equalsIgnoreCase("1")){
            sc.type = 0;
        }

        try {
            // Counts every row of the Purchase table, whatever the filter, and shows the total in
            // a toast.
            String Count = DBAdapter.getInstance(getActivity()).thisTableRowCnt("Purchase");
            Toast.makeText(getActivity(), "PURCHASE CNT = " + Count, Toast.LENGTH_SHORT).show();
            // Reads through the shared DBAdapter instance's database handle; the same handle is
            // used for deletes.
            List<DPurchase> selectPurList = dPurchase.SelectList(DBAdapter.getInstance(getActivity()).getDb(), sc);

            // An empty result leaves the list cleared and checkItems emptied to match.
            if (selectPurList.size() == 0) {
                // Cleared in place here, while a non-empty result gets a fresh list in
                // settingViewData.
                checkItems.clear();
                Toast.makeText(getActivity(), getActivity().getString(R.string.do_not_exist_data_msg), Toast.LENGTH_SHORT).show();
            } else {
                settingViewData(selectPurList);
            }

        } catch (ServiceException e) {
            e.printStackTrace();
        }
    }

    /**
     * search_btn opens the store dialog in mode "B" and new_btn in mode "C". The dialog's reply
     * comes back through onDialogItemClick. delete_btn deletes the ticked rows.
     */
    @Override
    public void onClick(View v) {
        String mode = null;
        switch (v.getId()) {
            case R.id.search_btn:

                mode = "B";
                searchStoreDialog(mode);
                break;

            case R.id.delete_btn:

                //삭제 버튼
                final ArrayList<String> insertData = new ArrayList<String>();

                // Collects the keys of rows whose "CHK" is "TRUE". With rows keyed 7, 9 and 12 and
                // only the first and last ticked, insertData is ["7","12"].
                for (int i = 0; i < checkItems.size(); i++) {
                    HashMap<String, String> checkItem = checkItems.get(i);
                    if (checkItem.get("CHK").equalsIgnoreCase("TRUE")) {
                        insertData.add(checkItem.get("IDX"));
                    }
                }
                if (insertData.size() < 1) {
                    Toast.makeText(getActivity(), getString(R.string.check_item_not_find_msg), Toast.LENGTH_SHORT).show();
                }

                // The string keys are parsed back to ints for DeletePurchases. Each "IDX" came
                // from String.valueOf of a key, so it parses back to the same number.
                int[] insertItem = new int[insertData.size()];

                for (int i = 0; i < insertData.size(); i++) {

                    insertItem[i] = Integer.parseInt(insertData.get(i));
                }

                DPurchase dPurchase = new DPurchase();
                try {
                    boolean result = dPurchase.DeletePurchases(DBAdapter.getInstance(getActivity()).getDb(), insertItem);
                    if (result) {
                        Toast.makeText(getActivity(), getString(R.string.delete_success_msg), Toast.LENGTH_SHORT).show();
                        // The list is reloaded with searchStoreCd, so it shows the same supplier
                        // as before the delete.
                        requestList(searchStoreCd);
                        // This fires allCheckListener only if the header was checked. The rows
                        // just rebuilt already start unchecked either way.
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
     * Opens SearchStoreDialog full screen and registers this fragment to receive the chosen store
     * through onDialogItemClick.
     */
    private void searchStoreDialog(String mode) {

        SearchStoreDialog dialog = new SearchStoreDialog(getActivity(), mode);
        Window window = dialog.getWindow();
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        dialog.setDialogItemClick(this);
        dialog.show();
    }

    /**
     * Adds one inflated row per record and rebuilds checkItems in the same order. A fresh list is
     * assigned, so any map still held by an earlier call is no longer the one the rows write to.
     */
    private void settingViewData(List<DPurchase> listItems) {

        checkItems = new ArrayList<HashMap<String, String>>();
        for (int i = 0; i < listItems.size(); i++) {
            // Copied into a final local so the listeners below can capture their row's position in
            // checkItems.
            final int  index=i;
            final DPurchase listItem = listItems.get(i);
            HashMap<String, String> checkItem = new HashMap<String, String>();
            checkItem.put("CHK", "FALSE");
            checkItem.put("IDX", String.valueOf(listItem.getKey()));
            checkItems.add(checkItem);

            final LinearLayout childView = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.buy_regist_list_item, null);
            final CheckBox mChkBox = (CheckBox)childView.findViewById(R.id.check_item);
            mChkBox.setChecked(false);
            // Each change replaces the entry at this row's index with the new checked state and
            // the record's key.
            mChkBox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    HashMap<String, String> checkItem = new HashMap<String, String>();

                    if(mChkBox.isChecked()){
                        checkItem.put("CHK", "TRUE");
                        checkItem.put("IDX", String.valueOf(listItem.getKey()));
                        checkItems.set(index, checkItem);
                    }else{
                        checkItem.put("CHK", "FALSE");
                        checkItem.put("IDX", String.valueOf(listItem.getKey()));
                        checkItems.set(index, checkItem);
                    }
                }
            });
            // A tap on the row doesn't toggle the checkbox. It only rewrites the entry from the
            // checkbox's current state.
            childView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    HashMap<String, String> checkItem = new HashMap<String, String>();

                    if(mChkBox.isChecked()){
                        checkItem.put("CHK", "TRUE");
                        checkItem.put("IDX", String.valueOf(listItem.getKey()));
                        checkItems.set(index, checkItem);
                    }else{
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
            // The fourth column is always "0"; no record field is read for it.
            item4.setText("0");

            // Picks the label for the record's insert type. Type 1 has two labels chosen by
            // getType() == 1, types 2 to 9 each have one label, and any other value leaves the
            // column empty.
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
            // The row's tag is the record itself, which allCheckListener reads back; the register
            // button gets only the key.
            childView.setTag(listItem);
            registBtn.setTag(listItem.getKey());


            list.addView(childView);
        }
    }

    /**
     * Cancels discovery if a scanning adapter exists. If the chat service was created, it saves
     * the known scanner address so the next start can reconnect, then stops the service.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBtAdapter != null) {
            mBtAdapter.cancelDiscovery();
        }
        if (mChatService != null) {
            if (StrMACAdress != null) {
                SaveSelections();
            }
            mChatService.stop();
        }
    }

    /**
     * Creates the chat service and hands it, with _handler, to SendCommand. It then loads the
     * saved scanner address and tries an automatic connect. With no saved address, or on any
     * exception, it shows a dialog that can open ScanSettingActivity to choose a scanner.
     */
    private void setupChat() {
        try {
            if (mChatService == null) {
                // The existing service is reused on later starts, so only one service feeds
                // _handler.
                mChatService = new BluetoothChatService(mContext, _handler);
            }

            mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            SendCommand.SendCommandInit(mChatService, _handler);
            LoadSelections();

            if (StrMACAdress != null) {
                Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices();
                // A connect is tried only when the adapter has at least one bonded device. It need
                // not be the saved one; a wrong address is caught in the connect thread.
                if (pairedDevices.size() != 0) {
                    SaveSelections();
                    AutoConnect();
                }

            } else {

                // Reached when no address has been saved yet; confirming opens the scanner
                // settings screen.
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle(getString(R.string.notice));
                builder.setMessage(getString(R.string.auto_connect_fail_to_scanner_msg));
                builder.setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        Intent intent = new Intent(getActivity(), ScanSettingActivity.class);
                        startActivity(intent);
                    }
                });
                builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.show();
            }
        } catch (Exception e) {

            // Any exception in the setup above, for example from a device without Bluetooth, ends
            // in the same settings prompt.
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(getString(R.string.notice));
            builder.setMessage(getString(R.string.auto_connect_fail_to_scanner_msg));
            builder.setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {

                    Intent intent = new Intent(getActivity(), ScanSettingActivity.class);
                    startActivity(intent);
                }
            });
            builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.show();
        }
    }

    /**
     * Asks the host activity to show dialog PROGRESS_DIALOG. It then starts a thread that connects
     * off the main thread and reports back when done.
     */
    public void AutoConnect() {

        getActivity().showDialog(PROGRESS_DIALOG);

        // The thread is handed mProgAutoConnHandler so it can signal the end of the attempt back
        // on the handler's own thread.
        progressAutoConnectThread = new ProgressAutoConnectTrhead(mProgAutoConnHandler);
        progressAutoConnectThread.start();
    }

    /**
     * Reads the string stored by SaveSelections and takes its third comma-separated part as the
     * scanner address. If the key is missing, StrMACAdress keeps its old value.
     */
    private void LoadSelections() {

        SharedPreferences settingsActivity = getActivity().getSharedPreferences("MACAddress", 0);
        if (settingsActivity.contains("MACAddresssave")) {
            String settings = settingsActivity.getString("MACAddresssave", "");
            String[] settingsArray = settings.split(",");

            // With address A the saved string is ",MACAdress,A". Splitting on commas gives three
            // parts, with the empty one first, so index 2 is A.
            StrMACAdress = settingsArray[2];
        }
    }

    /**
     * Runs one connect attempt to the address in StrMACAdress, then tells its handler to close the
     * progress dialog.
     */
    private class ProgressAutoConnectTrhead extends Thread {
        Handler mProgAutoConnHandler;

        ProgressAutoConnectTrhead(Handler h) {
            mProgAutoConnHandler = h;
        }

        @Override
        public synchronized void run() {
            // Read once at the start, so a change to the static field during the attempt doesn't
            // affect this run.
            String address = StrMACAdress;

            try {
                // getRemoteDevice throws for a badly formed address, which lands in the catch
                // below instead of ending the thread.
                BluetoothDevice device = mBluetoothAdapter
                        .getRemoteDevice(address);
                mChatService.connect(device);

            } catch (Exception e) {

                // On failure it posts a message with what 6 and a "toast" string to _handler.
                Message msgToast = _handler.obtainMessage(6);
                Bundle bundle = new Bundle();
                bundle.putString("toast", mContext.getString(R.string.not_correct_macAddress));
                msgToast.setData(bundle);
                _handler.sendMessage(msgToast);
            }

            // Sent after both success and failure, so the progress dialog is dismissed whatever
            // the outcome.
            mProgAutoConnHandler.sendEmptyMessage(PROGRESS_STOP);
        }
    }

    /**
     * Writes the current StrMACAdress to the "MACAddress" preferences under "MACAddresssave", in
     * the format getSavedItems builds. commit writes synchronously before returning.
     */
    private void SaveSelections() {
        // MAC address
        SharedPreferences settingsActivity = getActivity().getSharedPreferences("MACAddress", 0);

        SharedPreferences.Editor prefEditor = settingsActivity.edit();
        String savedItems = getSavedItems();

        // save it to the shared preferences
        prefEditor.putString("MACAddresssave", savedItems);
        prefEditor.commit();
    }

    /**
     * Builds the stored string with a leading comma, a fixed label and the address. LoadSelections
     * relies on this layout by reading index 2.
     */
    private String getSavedItems() {

        String savedItems = "";
        // A null address is appended as the text "null".
        savedItems = savedItems + "," + "MACAdress," + StrMACAdress;

        return savedItems;
    }


}

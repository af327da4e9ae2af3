/*
 * Lists one supplier's purchase records from the local database as checkable rows. It also lets
 * the user delete checked rows, pick a supplier through SearchStoreDialog, or pass a register
 * bundle to changeFragment, and it feeds barcodes from a Bluetooth scanner into the code field.
 * Every load goes through requestList, which clears the row views and calls settingViewData; that
 * call rebuilds checkItems so entry i describes row view i. The row checkboxes, the select-all
 * checkbox and the delete button all read or write checkItems by that position. The scanner link
 * is set up on each onStart, after onCreateView has bound input_code, which the scanner's handler
 * writes into.
 */
package com.example.zin.owal_dano_mobile.menu10_search;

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
 * Implements DialogItemClick so that SearchStoreDialog, opened from searchStoreDialog, reports the
 * chosen supplier back through onDialogItemClick.
 */
public class SupplierSearchActivity extends CommonFragment implements View.OnClickListener, DialogItemClick {

    /*** BarcodeScanner 관련***/
    private BluetoothAdapter mBluetoothAdapter = null;
    private BluetoothChatService mChatService = null;
    /**
     * The handler below switches on the literals 2 and 4, which equal MESSAGE_BARCODE and
     * MESSAGE_DEVICE_NAME.
     */
    public static final int MESSAGE_STATE_CHANGE = 1;
    public static final int MESSAGE_BARCODE = 2;
    public static final int MESSAGE_WRITE = 3;
    public static final int MESSAGE_DEVICE_NAME = 4;
    public static final int MESSAGE_SEND = 5;

    public static final String DEVICE_NAME = "device_name";
    private String mConnectedDeviceName = null;
    public static String EXTRA_DEVICE_ADDRESS = "device_address";
    private BluetoothAdapter mBtAdapter;
    /**
     * Id handed to the hosting activity's showDialog in AutoConnect.
     */
    private static final int PROGRESS_DIALOG = 1001;
    private static final int PROGRESS_NFC_DIALOG = 1002;
    private static final int PROGRESS_STOP = 0x258;
    /**
     * These static fields are shared by every instance of the fragment and are read by the connect
     * thread.
     */
    private static ProgressAutoConnectTrhead progressAutoConnectThread;
    private static ProgressDialog progressDlg;
    /**
     * Holds the third comma-separated field of the stored preference, as parsed in LoadSelections;
     * the connect thread reads it without locking.
     */
    public static String StrMACAdress;
    public static Context mContext;

    private EditText input_code;

    private LinearLayout list;
    private CheckBox allCheck;

    private String selectMenu; //처음 선택한 메뉴 타입
    private String subMenu; //선택한 서브 메뉴 타입
    private String mode; //search 또는 register

    /**
     * Besides naming the chosen supplier, this value lets the TextWatcher skip text equal to it,
     * so setting the name into input_code does not raise the category prompt.
     */
    private String searchStoreNm;
    private String searchStoreCd;
    private AlertDialog categoryDialog;


    /**
     * Parallel to the row views in list: each map holds "CHK" ("TRUE" or "FALSE") and "IDX" (the
     * record key as text).
     */
    private ArrayList<HashMap<String, String>> checkItems;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, so the scanner prompt or auto-connect repeats each time the
        // fragment becomes visible.
        setupChat();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.owal_default_sub_layout, container, false);
        Bundle bundle = getArguments();
        input_code = (EditText) v.findViewById(R.id.input_code);
        Button delete_btn = (Button) v.findViewById(R.id.delete_btn);
        Button new_btn = (Button) v.findViewById(R.id.new_btn);
        Button search_btn = (Button)v.findViewById(R.id.search_btn);

        new_btn.setOnClickListener(this);
        delete_btn.setOnClickListener(this);

        LinearLayout headerLayout = (LinearLayout) v.findViewById(R.id.input_header_layout);
        // Because subMenu is assigned "1" just above the switch, the header with the select-all
        // checkbox is the branch taken here; the value from the bundle is only read further down.
        subMenu = "1";
        switch (subMenu) {
            case "0":
            case "1":


                LinearLayout addHeader = (LinearLayout) getActivity().getLayoutInflater()
                        .inflate(R.layout.owal_default_header_item, null);
                allCheck = (CheckBox) addHeader.findViewById(R.id.all_check);
                allCheck.setChecked(false);
                allCheck.setOnCheckedChangeListener(allCheckListener);
                headerLayout.addView(addHeader);
                break;
            case "2":
                new_btn.setVisibility(View.INVISIBLE);
                new_btn.setOnClickListener(null);
                break;
        }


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
                final String checkNum = s.toString().trim();
                // The length test uses the untrimmed text: a nine-character scan such as
                // "123456789" passes (9 > 8), while eight characters do not. The showing-dialog
                // check keeps later keystrokes from stacking more prompts.
                if (s.length() > 8 && !s.toString().equals(searchStoreNm)
                        && (categoryDialog == null || !categoryDialog.isShowing())) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setTitle(getString(R.string.notice));
                    builder.setMessage(getString(R.string.search_category_select_msg));
                    builder.setPositiveButton(getString(R.string.company), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            // Searches with the trimmed text captured when the prompt opened, not
                            // with whatever the field holds when the button is pressed.
                            requestList(checkNum);
                            dialog.dismiss();


                        }
                    });
                    // The invoice-code choice only closes the prompt and starts no search.
                    builder.setNegativeButton(getString(R.string.inVoiceCode), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {


                            dialog.dismiss();


                        }
                    });
                    // Kept so the next text change can tell whether this prompt is still on
                    // screen.
                    categoryDialog = builder.show();
                }
            }
        };
        input_code.addTextChangedListener(twt);

        search_btn.setOnClickListener(this);

        // Saved state uses the keys searchStoreNm/searchStoreCd, while the arguments use
        // sup_name/sup_code; both branches fill the same fields.
        if(savedInstanceState != null) {
            selectMenu = savedInstanceState.getString("selectMenu");
            subMenu = savedInstanceState.getString("subMenu");
            searchStoreCd = savedInstanceState.getString("searchStoreCd");
            searchStoreNm = savedInstanceState.getString("searchStoreNm");
            mode = savedInstanceState.getString("mode");
        } else {
            selectMenu = bundle.getString("selectMenu");
            subMenu = bundle.getString("subMenu");
            mode = bundle.getString("mode");
            searchStoreNm = bundle.getString("sup_name");
            searchStoreCd = bundle.getString("sup_code");
        }

        // mode must be present in the arguments or saved state, since equalsIgnoreCase is called
        // on it directly.
        if(mode.equalsIgnoreCase("search")) {
            new_btn.setVisibility(View.GONE);
            new_btn.setOnClickListener(null);
        }

        // With no supplier code, an empty string is passed rather than null.
        requestList(searchStoreCd != null ? searchStoreCd : "");

        return v;
    }



    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDialogItemClick(String storeNm, String storeCd, String code, String mode) {
        // searchStoreNm is set before setText, so the TextWatcher sees text equal to it and shows
        // no category prompt.
        searchStoreNm = storeNm;
        input_code.setText(storeNm);
        input_code.setTag(storeCd);
        searchStoreCd = storeCd;

        // The parameter mode hides the field of the same name. Mode "B" comes from the search
        // button and "C" from the new button, via searchStoreDialog.
        if (mode == null || mode.equalsIgnoreCase("")) {
            Toast.makeText(getActivity(), getActivity().getString(R.string.do_not_exist_data_msg), Toast.LENGTH_SHORT).show();
        } else if (mode.equalsIgnoreCase("C")) {

            Bundle bundle = new Bundle();
            bundle.putString("selectMenu", selectMenu);
            bundle.putString("subMenu", subMenu);
            bundle.putString("sup_name", storeNm);
            bundle.putString("sup_code", storeCd);
            // The next fragment receives mode "register" together with the chosen supplier, under
            // the same argument keys onCreateView reads.
            bundle.putString("mode", "register");

            changeFragment(bundle);

        } else {
            // Any mode other than empty or "C" (for example "B") reloads the list for the chosen
            // store code.
            requestList(storeCd);
        }

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the same five values that onCreateView restores when savedInstanceState is not
        // null.
        outState.putString("selectMenu", selectMenu);
        outState.putString("subMenu", subMenu);
        outState.putString("searchStoreNm", searchStoreNm);
        outState.putString("searchStoreCd", searchStoreCd);
        outState.putString("mode", mode);
    }

    private void requestList(String code) {
        // Old rows must go first, because settingViewData appends rows and indexes checkItems from
        // zero.
        if(list.getChildCount() != 0) {
            list.removeAllViews();
        }

        DPurchase dPurchase = new DPurchase();
        SearchCondition sc = new SearchCondition();

        // Receipts and returns alike (type 0); a code given is the supplier's code.
        sc.type = 0;
        sc.strFildName = "pur_supplier";
        // A null code leaves strCode at whatever SearchCondition holds by default.
        if (code != null) sc.strCode = code;



        try {
            // Counts every row of the Purchase table, not only the matching rows, and shows that
            // count as a toast.
            String count = DBAdapter.getInstance(getActivity()).thisTableRowCnt("Purchase");

            Toast.makeText(getActivity(), "PURCHASE CNT = " + count, Toast.LENGTH_SHORT).show();

            List<DPurchase> selectPurList = dPurchase.SelectList(DBAdapter.getInstance(getActivity()).getDb(), sc);

            // An empty result also empties checkItems, so delete finds nothing checked.
            settingViewData(selectPurList);
            if(selectPurList.size() == 0) {
                Toast.makeText(getActivity(), getActivity().getString(R.string.do_not_exist_data_msg), Toast.LENGTH_SHORT).show();
            }

        } catch (ServiceException e) {
            // On a ServiceException only the trace is printed; rows removed above stay removed.
            e.printStackTrace();
        }



    }


    @Override
    public void onClick(View v) {
        String mode;
        switch (v.getId()) {
            case R.id.search_btn:
                // Mode "B" comes back through onDialogItemClick, where it leads to requestList for
                // the chosen store.
                mode = "B";

                searchStoreDialog(mode);
                break;

            case R.id.delete_btn:

                ArrayList<String> insertData = new ArrayList<>();

                // checkItems is built by settingViewData, which every load in requestList calls.
                for(int i = 0; i < checkItems.size(); i++) {
                    HashMap<String, String> checkItem = checkItems.get(i);
                    // Entries are compared case-insensitively against "TRUE"; settingViewData and
                    // the listeners only ever write "TRUE" or "FALSE".
                    if(checkItem.get("CHK").equalsIgnoreCase("TRUE")) {
                        insertData.add(checkItem.get("IDX"));
                    }
                }

                if(insertData.size() < 1) {
                    Toast.makeText(getActivity(), getString(R.string.check_item_not_find_msg), Toast.LENGTH_SHORT).show();
                }

                int[] insertItem = new int[insertData.size()];

                for(int i = 0; i < insertData.size(); i++) {
                    // IDX was stored with String.valueOf of the record key, so parsing it returns
                    // the same integer.
                    insertItem[i] = Integer.parseInt(insertData.get(i));
                }

                DPurchase dPurchase = new DPurchase();

                try {
                    // Deletes by record key, not by row position.
                    boolean result = dPurchase.DeletePurchases(DBAdapter.getInstance(getActivity()).getDb(), insertItem);
                    if(result) {
                        Toast.makeText(getActivity(), getString(R.string.delete_success_msg), Toast.LENGTH_SHORT).show();

                        // The reload runs before unchecking, so if the select-all listener fires
                        // it walks the new rows and the new checkItems.
                        requestList(searchStoreCd);

                        // If allCheck was already unchecked, no listener fires; the fresh rows are
                        // unchecked anyway.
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

    private void searchStoreDialog(String mode) {
        SearchStoreDialog dialog = new SearchStoreDialog(getActivity(), mode);
        // -1 is ViewGroup.LayoutParams.MATCH_PARENT, so the dialog fills the window in both
        // directions.
        dialog.getWindow().setLayout(-1, -1);
        dialog.setDialogItemClick(this);
        dialog.show();
    }

    private void settingViewData(List<DPurchase> listItems) {

        // A new list replaces the old one, so entry i always matches row i of this load. For zero
        // records it is left empty.
        checkItems = new ArrayList<>();

        for(int i = 0; i < listItems.size(); i++) {
            final DPurchase listItem = listItems.get(i);
            // Captured so that the listeners below overwrite the entry at this row's own position.
            final int index = i;
            HashMap<String, String> checkItem = new HashMap<>();
            checkItem.put("CHK", "FALSE");
            checkItem.put("IDX", String.valueOf(listItem.getKey()));
            checkItems.add(checkItem);

            LinearLayout childView = (LinearLayout) getActivity().getLayoutInflater()
                    .inflate(R.layout.buy_regist_list_item, null);
            final CheckBox mChkBox = (CheckBox) childView.findViewById(R.id.check_item);
            mChkBox.setChecked(false);

            // Replaces the entry with a new map instead of editing the old one; the key is re-read
            // from the same record.
            mChkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    HashMap<String, String> checkItem = new HashMap<>();

                    if(mChkBox.isChecked()) {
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
            // Tapping the row does not toggle the checkbox; it writes the box's current state into
            // checkItems again.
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

            // Insert type 1 splits on getType(): a type of 1 gives the purchase label and anything
            // else the purchase-return label. Types 2 to 9 each map to one fixed label.
            int type = listItem.getInsertType();
            String typeNm = "";

            // An insert type outside 1 to 9 leaves the type column blank.
            switch (type) {
                case 1:
                    if(listItem.getType() == 1) {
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

            // The select-all listener reads this tag back to get each row's key.
            childView.setTag(listItem);
            registBtn.setTag(listItem.getKey());

            list.addView(childView);



        }
    }

    /**
     * Relies on row view i matching checkItems entry i, which requestList and settingViewData
     * keep.
     */
    private CompoundButton.OnCheckedChangeListener allCheckListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if(list != null) {
                if(list.getChildCount() > 0) {
                    for(int i = 0; i < list.getChildCount(); i++) {
                        LinearLayout child = (LinearLayout) list.getChildAt(i);
                        DPurchase childItem = (DPurchase) child.getTag();
                        CheckBox chk = (CheckBox) child.findViewById(R.id.check_item);
                        HashMap<String, String> checkItem = new HashMap<>();
                        if(isChecked) {
                            // setChecked also fires the row's own listener, which writes the same
                            // entry that is set again below.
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
                    // With no rows, only a toast is shown; the header checkbox keeps its new
                    // state.
                    Toast.makeText(getActivity(), getString(R.string.check_item_not_find_msg), Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(getActivity(), getString(R.string.check_item_not_find_msg), Toast.LENGTH_SHORT).show();
            }
        }
    };


    /*****************************************여기서부터는 바코드 스캔***************************************************/

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Make sure we're not doing discovery anymore
        if (mBtAdapter != null) {
            mBtAdapter.cancelDiscovery();
        }

        // Stop the Bluetooth chat services
        if (mChatService != null) {
            // The MAC address is written back to preferences before the chat service stops.
            if (StrMACAdress != null) {
                SaveSelections();
            }
            mChatService.stop();
        }
    }

    private void setupChat() {



        try {


            // On a device without Bluetooth this yields null, and the later getBondedDevices call
            // throws into the catch below.
            mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

            // Initialize the BluetoothChatService to perform bluetooth connections
            if (mChatService == null)
                mChatService = new BluetoothChatService(mContext, _handler);

            // Registers the service and handler with SendCommand after the service exists, so it
            // never receives a null service from this path.
            SendCommand.SendCommandInit(mChatService, _handler);

            // Fills StrMACAdress from preferences when a saved entry exists; otherwise the field
            // keeps its previous static value.
            LoadSelections();

            if (StrMACAdress != null)
            {
                    Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices();
                    // With a stored address but no bonded devices, nothing is shown and no
                    // connection is tried.
                    if (pairedDevices.size() != 0) {

                        SaveSelections();

                        AutoConnect();
                    }
            }
            else
            {
                // No stored scanner address: the user is offered ScanSettingActivity to choose
                // one.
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

            // Any failure during setup, including a malformed stored entry, shows the same prompt
            // as a missing address.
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
            // Bound to the main looper, so the cases below may touch views directly; only the what
            // values 2 and 4 are acted on.
            switch (msg.what) {
                case 2: // [MESSAGE_BARCODE]

                    byte[] BarcodeBuff = (byte[]) msg.obj;
                    // arg1 is the number of valid bytes in the buffer, decoded with the platform
                    // default charset.
                    String strBarcode = new String(BarcodeBuff, 0, msg.arg1);
                    // Setting the text runs the TextWatcher, so a scan longer than 8 characters
                    // raises the category prompt.
                    input_code.setText(strBarcode);
                    break;
                case 4: // [MESSAGE_DEVICE_NAME]
                    // save the connected device's name
                    mConnectedDeviceName = msg.getData().getString(DEVICE_NAME);

                    // The success message is followed by the device name taken from the message's
                    // Bundle.
                    Toast.makeText(getActivity().getApplicationContext(),mContext.getString(R.string.success_connect_msg) +  mConnectedDeviceName,
                            Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    public void AutoConnect() {


        // Uses the hosting activity's managed dialog with id PROGRESS_DIALOG; the matching
        // dismissal is the PROGRESS_STOP handling below.
        getActivity().showDialog(PROGRESS_DIALOG);

        // A new thread is created on each call and replaces the one held in the static field.
        progressAutoConnectThread = new ProgressAutoConnectTrhead(mProgAutoConnHandler);

        progressAutoConnectThread.start();

    }

    /**
     * Created without a looper, so it binds to the looper of the thread that constructs the
     * fragment.
     */
    Handler mProgAutoConnHandler = new Handler() {
        public void handleMessage(Message msg) {

            // progressDlg is dismissed only if it has been set.
            if (msg.what == PROGRESS_STOP) {
                if (progressDlg != null)
                    progressDlg.dismiss();

            }
        }
    };

    /**
     * Runs the connect call off the main thread, then signals the progress handler it was given.
     */
    private class ProgressAutoConnectTrhead extends Thread {
        Handler mProgAutoConnHandler;

        ProgressAutoConnectTrhead(Handler mHandler) {

            mProgAutoConnHandler = mHandler;
        }

        public synchronized void run() {

            // The address is read once at the start of the run. The final step posts PROGRESS_STOP
            // whether the connect call succeeded or threw.
            String address = StrMACAdress;
            // Get the BLuetoothDevice object
            try {
                // getRemoteDevice throws for a malformed address string, which lands in the catch
                // below.
                BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(address);
                // Attempt to connect to the device
                mChatService.connect(device);
            } catch (Exception e) {

                // The failure text is carried in a Bundle under "toast" and posted to _handler
                // with what value 6.
                Message msgToast = _handler.obtainMessage(6);
                Bundle bun = new Bundle();
                bun.putString("toast", mContext.getString(R.string.not_correct_macAddress));

                msgToast.setData(bun);
                _handler.sendMessage(msgToast);
            }


            // 연결 시도 후 progress 종료
            mProgAutoConnHandler.sendEmptyMessage(PROGRESS_STOP);
        }
    }

    private void LoadSelections() {
        // Mode 0 is Context.MODE_PRIVATE; the file name "MACAddress" matches the one
        // SaveSelections writes.
        SharedPreferences settingsActivity = getActivity().getSharedPreferences("MACAddress", 0);
        if (settingsActivity.contains("MACAddresssave")) {
             // The stored value has the form ",MACAdress,<mac>", so splitting on commas gives "",
             // "MACAdress" and the address at index 2.
             StrMACAdress = settingsActivity.getString("MACAddresssave", "").split(",")[2];
        }


    }

    private void SaveSelections() {
        SharedPreferences settingsActivity = getActivity().getSharedPreferences("MACAddress", 0);
        SharedPreferences.Editor prefEditor = settingsActivity.edit();
        String savedItems = getSavedItems();
        prefEditor.putString("MACAddresssave", savedItems);
        // commit writes synchronously and returns only after the preference is saved.
        prefEditor.commit();

    }

    private String getSavedItems() {
        String savedItems = "";
        // Prepends a comma so the address is the third field; LoadSelections depends on that
        // position.
        savedItems = savedItems + "," + "MACAdress" + "," + StrMACAdress;

        return savedItems;
    }
}

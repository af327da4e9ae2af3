/*
 * Lists purchase slip summaries from the local database for a supplier, lets the user tick rows
 * and delete them, and can take barcodes from a paired Bluetooth scanner. requestList builds a
 * SearchCondition from the supplier code, mode and subMenu, then passes the query result to
 * settingViewData. settingViewData renders one row per record into list and rebuilds checkItems in
 * the same order, so list children and checkItems share positions. The supplier search dialog
 * reports back through onDialogItemClick, and scanner messages reach the screen through _handler
 * on the main looper.
 */
package com.example.zin.owal_dano_mobile.menu1_buy;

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

public class BuyComActivity extends CommonFragment implements View.OnClickListener, DialogItemClick {

    public static String EXTRA_DEVICE_ADDRESS = "device_address";

    /**
     * Static, so it is shared by every instance of this fragment. LoadSelections sets it, and the
     * connect thread, onDestroy and SaveSelections read it.
     */
    public static String StrMACAdress;
    private static final int PROGRESS_DIALOG = 1001;
    private static final int PROGRESS_NFC_DIALOG = 1002;
    /**
     * Dismissed by mProgAutoConnHandler when the connect thread reports PROGRESS_STOP, but only
     * when it is non-null.
     */
    private static ProgressDialog progressDlg;
    private static ProgressAutoConnectTrhead progressAutoConnectThread;
    /**
     * Message code the connect thread sends when it finishes, whether the connect call returned or
     * threw.
     */
    private static final int PROGRESS_STOP = 600;

    private String selectMenu;
    private String subMenu;

    /**
     * Holds one map per rendered row, at the same position as the row in list. "IDX" holds the
     * record key as text and "CHK" holds "TRUE" or "FALSE". Entries are replaced, never edited in
     * place. settingViewData creates a fresh list on each reload.
     */
    private ArrayList<HashMap<String,String>> checkItems;
    private LinearLayout list;
    private EditText input_code;

    private String searchStoreCd;
    private String searchStoreNm;

    /**
     * "search" hides the new button and makes requestList use condition type 0.
     */
    private String mode;

    private BluetoothAdapter mBluetoothAdapter = null;
    // Member object for the chat services
    private  BluetoothChatService mChatService = null;
    private BluetoothAdapter mBtAdapter;

    /**
     * Message codes for _handler. Only BARCODE, STATE_CHANGE and DEVICE_NAME have cases in its
     * switch.
     */
    public static final int MESSAGE_STATE_CHANGE = 1;
    public static final int MESSAGE_BARCODE = 2;
    public static final int MESSAGE_WRITE = 3;
    public static final int MESSAGE_DEVICE_NAME = 4;
    public static final int MESSAGE_SEND = 5;
    public static final String DEVICE_NAME = "device_name";

    private String mConnectedDeviceName = null;

    private CheckBox allCheck;
    /**
     * Select-all handler. It sets every row's checkbox and rewrites the matching checkItems entry.
     * When the list is missing or empty, it only shows the "no item" toast.
     */
    CompoundButton.OnCheckedChangeListener allCheckListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (list != null) {
                if(list.getChildCount() > 0){
                    for(int i = 0; i < list.getChildCount(); i++){
                        // The row tag is the DPurchase set in settingViewData, and its key becomes
                        // IDX.
                        LinearLayout child  = (LinearLayout)list.getChildAt(i);
                        DPurchase childItem = (DPurchase) child.getTag();
                        CheckBox chk = (CheckBox)child.findViewById(R.id.check_item);
                        HashMap<String, String> checkItem = new HashMap<String, String>();
                    if (isChecked) {
                        // Changing a row checkbox also fires that row's own listener, which writes
                        // an entry with the same content at the same index.
                        chk.setChecked(true);
                        checkItem.put("IDX", String.valueOf(childItem.getKey()));
                        checkItem.put("CHK", "TRUE");
                    } else {
                        chk.setChecked(false);
                        checkItem.put("IDX", String.valueOf(childItem.getKey()));
                        checkItem.put("CHK", "FALSE");
                    }
                        // Index i is valid because settingViewData adds each row view and its
                        // checkItems entry in the same order.
                        checkItems.set(i, checkItem);
                }
                } else {
                    Toast.makeText(BuyComActivity.this.getActivity(), getString(R.string.check_item_not_find_msg), Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(BuyComActivity.this.getActivity(), getString(R.string.check_item_not_find_msg), Toast.LENGTH_SHORT).show();
            }

            }
        };

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

    }

    @Override
    public void onStart() {

        super.onStart();
        // getDefaultAdapter returns null on a device with no Bluetooth, and the connect path reads
        // this field.
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.owal_default_sub_layout, container, false);

        Bundle bundle = getArguments();

        input_code = (EditText) v.findViewById(R.id.input_code);
        Button search_btn = (Button) v.findViewById(R.id.search_btn);
        Button delete_btn = (Button) v.findViewById(R.id.delete_btn);
        Button new_btn = (Button) v.findViewById(R.id.new_btn);

        new_btn.setOnClickListener(this);
        delete_btn.setOnClickListener(this);

        LinearLayout headerLayout = (LinearLayout) v.findViewById(R.id.input_header_layout);

        // subMenu is fixed to "1" here, so the switch below takes the header branch and adds the
        // select-all box. The value from the arguments or saved state is assigned further down,
        // and requestList reads that value.
        subMenu = "1";
        switch (subMenu) {
            case "0" :
            case "1" :
                LinearLayout addHeader  = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.owal_default_header_item, null);
                allCheck= (CheckBox) addHeader.findViewById(R.id.all_check);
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

        TextWatcher twt = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(final Editable s) {
                // checkNum is trimmed, but the length test below uses the untrimmed text.
                final String checkNum = s.toString().trim();

                // Nine or more characters, such as a full scanned code, open the choice dialog.
                // Each text change while the length stays above 8 builds and shows another dialog.
                if (s.length() > 8) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(BuyComActivity.this.getActivity());
                    builder.setTitle(getString(R.string.notice));
                    builder.setMessage(getString(R.string.search_category_select_msg));
                    builder.setPositiveButton(getString(R.string.company), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                                // Treats the entered text as a supplier code and reloads the list
                                // with it.
                                requestList(checkNum);
                            dialog.dismiss();
                        }
                    });
                    // The invoice-code choice only closes the dialog.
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
        // Restores the values written in onSaveInstanceState. requestList clears existing rows
        // first, so the call further down decides what stays on screen.
        if (savedInstanceState != null) {

            selectMenu = savedInstanceState.getString("selectMenu");
            subMenu = savedInstanceState.getString("subMenu");
            searchStoreCd = savedInstanceState.getString("searchStoreCd");
            searchStoreNm = savedInstanceState.getString("searchStoreNm");
            mode = savedInstanceState.getString("mode");
            requestList(searchStoreCd);

        } else {
            // The arguments must be present and must carry "mode". mode is dereferenced just
            // below, and a missing value there throws.
            selectMenu = bundle.getString("selectMenu");
            subMenu = bundle.getString("subMenu");
            mode = bundle.getString("mode");
            searchStoreNm = bundle.getString("sup_name");
            searchStoreCd = bundle.getString("sup_code");
        }

        if(mode.equalsIgnoreCase("search")){
            new_btn.setVisibility(View.GONE);
            new_btn.setOnClickListener(null);
        }
        // Loads with an empty supplier code, which is passed into the condition as the code.
        requestList("");

        return v;
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDialogItemClick(String storeNm, String storeCd, String ucode, String mode) {

        input_code.setText(storeNm);
        searchStoreNm = storeNm;
        // The code is kept both as the field tag and in searchStoreCd. The delete reload reads
        // searchStoreCd.
        input_code.setTag(storeCd);
        searchStoreCd = storeCd;
        if (mode == null || mode.equalsIgnoreCase("")) {
            Toast.makeText(getActivity(), getActivity().getString(R.string.do_not_exist_data_msg), Toast.LENGTH_SHORT).show();
        } else if (mode.equalsIgnoreCase("C")) {

            Bundle bundle = new Bundle();
            bundle.putString("selectMenu", selectMenu);
            bundle.putString("subMenu", subMenu);
            bundle.putString("sup_name", storeNm);
            bundle.putString("sup_code", storeCd);
            bundle.putString("sup_ucode", ucode);
            bundle.putString("mode", "register");
            changeFragment(bundle);

        } else {
            requestList(storeCd);
        }
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saves the five strings that onCreateView reads back when it gets a saved state.
        super.onSaveInstanceState(outState);

        outState.putString("selectMenu", selectMenu);
        outState.putString("subMenu", subMenu);
        outState.putString("searchStoreNm", searchStoreNm);
        outState.putString("searchStoreCd", searchStoreCd);
        outState.putString("mode", mode);

    }

    /**
     * Rebuilds the rows for a supplier code. It clears the rows, builds the condition, and passes
     * the query result to settingViewData. Condition type comes from mode and subMenu. "search"
     * gives 0, subMenu "0" gives 1, and subMenu "1" gives -1. Any other subMenu leaves type at the
     * SearchCondition default.
     */
    private void requestList(String code) {

        if (list.getChildCount() != 0) {
            list.removeAllViews();
        }

        String cnt = DBAdapter.getInstance(getActivity()).countOrderTable("Purchase");
        Toast.makeText(getActivity(), "purchase = " + cnt, Toast.LENGTH_SHORT).show();

        DPurchase dPurchase = new DPurchase();
        SearchCondition sc = new SearchCondition();
        // A code given is the supplier's code, as the supplier search reads it.
        sc.strFildName = "pur_supplier";
        // A null code leaves strCode at the SearchCondition default instead of setting it.
        if (code != null) sc.strCode = code;
        sc.type2 = 2;

        if (!mode.equalsIgnoreCase("search")) {
            if (subMenu.equalsIgnoreCase("0")) {
                sc.type = 1;
            } else if (subMenu.equalsIgnoreCase("1")) {
                sc.type = -1;
            }
        } else {
            sc.type = 0;
        }
        try {
            String count = DBAdapter.getInstance(getActivity()).countPurchaseTable("12095");
            Toast.makeText(getActivity(), "12095 = " + count, Toast.LENGTH_SHORT).show();
            // SelectSlipSumList runs against the shared DBAdapter database handle.
            List<DPurchase> selectPurList = dPurchase.SelectSlipSumList(DBAdapter.getInstance(getActivity()).getDb(), sc);
            settingViewData(selectPurList);
            // An empty result still goes through settingViewData, which leaves checkItems empty
            // before this toast is shown.
            if (selectPurList.size() == 0) {
                Toast.makeText(getActivity(), getActivity().getString(R.string.do_not_exist_data_msg), Toast.LENGTH_SHORT).show();
            }
        } catch (ServiceException e) {
            e.toString();
            e.printStackTrace();

        }
    }


    @Override
    public void onClick(View v) {

        // search_btn opens the supplier dialog in mode "B". new_btn opens it in mode "C".
        // delete_btn deletes the ticked records.
        switch (v.getId()) {
            case R.id.search_btn:
                // Declares a local that hides the mode field. The new_btn case assigns this same
                // local.
                String mode = "B";
                searchStoreDialog(mode);
                break;
            case R.id.delete_btn:
                ArrayList<String> insertData = new ArrayList<String>();
                int i = 0;
                // Collects IDX from each entry whose CHK is "TRUE". For example,
                // [{7,TRUE},{9,FALSE},{12,TRUE}] gives ["7","12"], and the loop below turns that
                // into {7,12}.
                for(i = 0; i < checkItems.size(); i++){
                    HashMap<String,String> checkItem = checkItems.get(i);
                    if(checkItem.get("CHK").equalsIgnoreCase("TRUE")){
                        insertData.add(checkItem.get("IDX"));
                    }
                }

                // With nothing ticked, it shows a toast and leaves the switch before any database
                // call.
                if (insertData.size() < 1) {
                    Toast.makeText(getActivity(), getString(R.string.check_item_not_find_msg), Toast.LENGTH_SHORT).show();
                    break;
                }
                int[] insertItem = new int[insertData.size()];
                for(i = 0; i < insertData.size(); i++){
                    insertItem[i] = Integer.parseInt(insertData.get(i));
                }
                DPurchase dPurchase = new DPurchase();
                try {
                    boolean result = dPurchase.DeletePurchases(DBAdapter.getInstance(getActivity()).getDb(), insertItem);
                    if (result){
                        Toast.makeText(getActivity(), getString(R.string.delete_success_msg), Toast.LENGTH_SHORT).show();
                        // After a successful delete, reloads for the current supplier and then
                        // clears the select-all box. If the box was ticked, clearing it fires
                        // allCheckListener over the new rows.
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
                // Assigns the local declared in the search case, not the field.
                mode = "C";
                searchStoreDialog(mode);
                break;
        }
    }

    /**
     * Opens the supplier search full screen. This fragment is registered to receive the pick
     * through onDialogItemClick.
     */
    private void searchStoreDialog(String mode) {
        SearchStoreDialog dialog = new SearchStoreDialog(getActivity(), mode);

        dialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        dialog.setDialogItemClick(this);
        dialog.show();
    }




    /**
     * Inflates one row per record and gives each row a fresh unticked checkItems entry. Each row's
     * listeners capture that row's index and record. Both the checkbox and a tap on the row
     * rewrite the entry from the checkbox's current state.
     */
    private void settingViewData(List<DPurchase> listItems) {

        checkItems = new ArrayList<HashMap<String, String>>();

        for (int i = 0; i < listItems.size(); i++) {
            final DPurchase listItem = listItems.get(i);
            final int index = i;

            final HashMap<String,String> checkItem = new HashMap<String,String>();
            checkItem.put("CHK", "FALSE");
            checkItem.put("IDX", String.valueOf(listItem.getKey()));
            checkItems.add(checkItem);

            LinearLayout childView = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.buy_regist_list_item, null);

            // Starts unticked to match the "FALSE" entry added above.
            final CheckBox mChkBox = (CheckBox) childView.findViewById(R.id.check_item);
            mChkBox.setChecked(false);
            mChkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    HashMap<String,String> checkItem = new HashMap<String,String>();
                    if(mChkBox.isChecked()){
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
            // A tap on the row does not toggle the checkbox. It only rewrites the entry from the
            // checkbox's current state.
            childView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    HashMap<String,String> checkItem = new HashMap<String,String>();
                    if(mChkBox.isChecked()){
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

            // Columns in order: supplier name, slip, insert date, item count and title.
            item1.setText(listItem.getStrSupName());
            item2.setText(String.valueOf(listItem.getSlip()));
            item3.setText(listItem.getnInsertDate());
            item4.setText(String.valueOf(listItem.getItem()));
            item5.setText(listItem.getTitle());

            // allCheckListener reads this tag to get the key for each row.
            childView.setTag(listItem);
            registBtn.setTag(listItem.getKey());

            list.addView(childView);

        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();


        // Discovery is only cancelled when mBtAdapter has been set.
        if (mBtAdapter != null) {
            mBtAdapter.cancelDiscovery();
        }

        if (mChatService != null) {

            // Saves the known address before stopping the chat service, so LoadSelections can read
            // it later.
            if (StrMACAdress != null) {
                SaveSelections();
            }
            mChatService.stop();
        }

    }
    /**
     * Creates the chat service once with _handler and initialises SendCommand with it. It then
     * loads the saved address. With an address and at least one bonded device, it saves the
     * address and starts the auto-connect. The bonded check does not look for the saved address
     * among the bonded devices. With no address, or if anything here throws, it offers to open the
     * scanner settings screen.
     */
    private void setupChat() {


        // Initialize the BluetoothChatService to perform bluetooth connections
        try {
            if (mChatService == null) {
                mChatService = new BluetoothChatService(getActivity(), _handler);
            }

            SendCommand.SendCommandInit(mChatService, _handler);

            LoadSelections();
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
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(BuyComActivity.this.getActivity(), ScanSettingActivity.class);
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

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(getString(R.string.notice));
            builder.setMessage(getString(R.string.auto_connect_fail_to_scanner_msg));
            builder.setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent(BuyComActivity.this.getActivity(), ScanSettingActivity.class);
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

    public void AutoConnect() {


        // showDialog asks the host activity for a dialog with this id. The activity's own dialog
        // handling decides what appears.
        getActivity().showDialog(PROGRESS_DIALOG);

        // The static field keeps a reference to the most recently started connect thread.
        progressAutoConnectThread = new ProgressAutoConnectTrhead(mProgAutoConnHandler);
        progressAutoConnectThread.start();

    }

    /**
     * Created without a looper argument, so it is bound to the looper of the thread that builds
     * this fragment.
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
    /**
     * Bound to the main looper, so cases that update views run on the UI thread even when the chat
     * service posts from another thread.
     */
    final Handler _handler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                /* Scanner Value*/

                case MESSAGE_BARCODE:
                    // arg1 is the number of valid bytes in the buffer. The bytes are decoded with
                    // the platform default charset.
                    byte[] BarcodeBuff = (byte[]) msg.obj;
                    String barcode = new String(BarcodeBuff, 0, msg.arg1);

                    // Setting the text fires the TextWatcher, so a scan longer than 8 characters
                    // opens the choice dialog.
                    input_code.setText(barcode);


                    break;




                case MESSAGE_STATE_CHANGE:
                    break;


                case MESSAGE_DEVICE_NAME:
                    // save the connected device's name
                    mConnectedDeviceName = msg.getData().getString(DEVICE_NAME);
                    // Shows the success text followed by the device name.
                    Toast.makeText(getActivity().getApplicationContext(), getString(R.string.success_connect_msg) + mConnectedDeviceName, Toast.LENGTH_SHORT).show();

                    break;


            }
        }

    };




    private class ProgressAutoConnectTrhead extends Thread {
        Handler mProgAutoConnHandler;

        ProgressAutoConnectTrhead(Handler h) {
            mProgAutoConnHandler = h;
        }

        /**
         * Runs off the UI thread. The connect call happens here, and the finish is reported back
         * through the handler.
         */
        public synchronized void run() {

            String address = StrMACAdress;

            try {
                // getRemoteDevice throws IllegalArgumentException for a malformed address. The
                // catch below turns that into a message on _handler carrying the "toast" text.
                BluetoothDevice d = mBluetoothAdapter.getRemoteDevice(address);
                mChatService.connect(d);
            } catch (Exception e) {
                Message msgToast = _handler.obtainMessage(6);
                Bundle bundle = new Bundle();
                bundle.putString("toast", getString(R.string.not_correct_macAddress));
                msgToast.setData(bundle);
                _handler.sendMessage(msgToast);
            }
            // Always sent after the try, so the progress dialog is dismissed on success and on
            // failure.
            mProgAutoConnHandler.sendEmptyMessage(PROGRESS_STOP);
        }
    }

    /**
     * Reads the value written by SaveSelections, which has the form ",MACAdress,X". Splitting on
     * commas gives ["", "MACAdress", "X"], so index 2 is the address. When the key is absent,
     * StrMACAdress keeps its current value.
     */
    private void LoadSelections() {
        SharedPreferences settingsActivity = getActivity().getSharedPreferences("MACAddress", Context.MODE_PRIVATE);

        if (settingsActivity.contains("MACAddresssave")) {
            String result = settingsActivity.getString("MACAddresssave", "");
            String[] parts = result.split(",");

            StrMACAdress = parts[2];
        }
    }

    private void SaveSelections()
    {
        SharedPreferences settingsActivity = getActivity().getSharedPreferences("MACAddress", Context.MODE_PRIVATE);
        SharedPreferences.Editor prefEditor = settingsActivity.edit();
        String savedItems = getSavedItems();
        prefEditor.putString("MACAddresssave", savedItems);
        // commit writes to storage synchronously before returning.
        prefEditor.commit();
    }

    /**
     * Builds the stored form ",MACAdress,X" that LoadSelections splits. Both shown callers check
     * that StrMACAdress is non-null first.
     */
    private String getSavedItems() {
        String savedItems = "";

        savedItems += ",MACAdress," + StrMACAdress;

        return savedItems;
    }

}

/*
 * Registers stock for one supplier: the screen shows a header with the supplier, a generated slip
 * number and today's date, then looks up a product by barcode, either typed in or sent by a paired
 * Bluetooth scanner through _handler. Each lookup replaces the product panel, and the panel's
 * signed quantity field drives a live total of quantity times unit cost. Save stores the line
 * locally as a type "2" purchase record, while register posts it as JSON and responseComplete
 * reports the server's error code. Scanner setup runs on every onStart, and onDestroy saves the
 * scanner address and stops the service.
 */
package com.example.zin.owal_dano_mobile.menu2_inventory;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.SoundPool;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.SynoLor.PMSyncService.BluetoothChatService;
import com.SynoLor.PMSyncService.SendCommand;
import com.example.zin.owal_dano_mobile.R;
import com.example.zin.owal_dano_mobile.Util.DataParser;
import com.example.zin.owal_dano_mobile.Util.Util;
import com.example.zin.owal_dano_mobile.common.CommonFragment;
import com.example.zin.owal_dano_mobile.common.PurchaseItem;
import com.example.zin.owal_dano_mobile.dao.DefaultUserDAO;
import com.example.zin.owal_dano_mobile.database.DBAdapter;
import com.example.zin.owal_dano_mobile.network.DataObject;
import com.example.zin.owal_dano_mobile.network.JsonParser;
import com.example.zin.owal_dano_mobile.network.NetWorkController;
import com.example.zin.owal_dano_mobile.scanner.ScanSettingActivity;

import java.net.MalformedURLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Listens to its own two buttons and receives the upload response through
 * NetworkControllerListener.
 */
public class InventoryRegisterActivity extends CommonFragment implements View.OnClickListener,NetWorkController.NetworkControllerListener{

    /**
     * Set in onCreate to the host activity and handed to BluetoothChatService and the handlers;
     * because it is static, the next instance of this fragment overwrites it.
     */
    public static Context mContext;
    private LinearLayout content;
    private Button save;
    private TextView input_scan_code;
    private EditText scan_code;
    /**
     * Both views also hold a raw value in their tags (slip number, formatted date), and save and
     * upload read the tag rather than the labelled text.
     */
    private TextView pur_number,date_tv;
    /**
     * Unit cost (raw value kept in the tag), signed quantity and computed total; all three stay
     * null until the first successful barcode lookup, which is why onClick null-checks item4_2.
     */
    private EditText item2_2,item4_2,item5_2;
    /**
     * The panel currently shown, kept so the next lookup can remove it and only one product is
     * ever on screen.
     */
    private LinearLayout productPanel;
    private String sup_code, sup_name, selectMenu,subMenu;
    SoundPool mPool;
    int mDdok;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
        // On a device without Bluetooth this is null, so when a saved address exists, setupChat's
        // getBondedDevices call throws and lands in its catch, which shows the scanner dialog.
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();


    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.owal_default_register_layout,container,false);
        content = (LinearLayout)v.findViewById(R.id.content);

        Button regist_btn = (Button)v.findViewById(R.id.regist_btn);
        save = (Button)v.findViewById(R.id.save);
        regist_btn.setOnClickListener(this);
        save.setOnClickListener(this);

        scan_code = (EditText)v.findViewById(R.id.scan_code);
        // Returning true consumes the action, so the keyboard performs no default action after the
        // lookup.
        scan_code.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if(event == null || event.getAction() == KeyEvent.ACTION_DOWN) selectBarcodeData(v.getText().toString()); // 직접 입력한 바코드 (Enter: 누를 때 한 번)
                return true;
            }
        });

        // The creator of this fragment must supply arguments; whether sup_code is present decides
        // if the header is built.
        Bundle bundle = getArguments();
        sup_code = bundle.getString("sup_code");
        sup_name = bundle.getString("sup_name");
        selectMenu = bundle.getString("selectMenu");
        subMenu = bundle.getString("subMenu");


        // The header, and with it pur_number and date_tv, is only created when a supplier code is
        // present.
        if(null != sup_code && !sup_code.equalsIgnoreCase("")){

            // Count of purchase records stored for this supplier, returned as a string; it is
            // shown as the register count and also passed to Util.createNumber to derive the slip
            // number.
            String dataCount = DBAdapter.getInstance(getActivity()).selectPurchaseCountData(sup_code);

            LinearLayout comm_product_info = (LinearLayout)getActivity().getLayoutInflater().inflate(R.layout.common_product_info,null,false);
            TextView store_nm_tv = (TextView)comm_product_info.findViewById(R.id.store_nm_tv);
            store_nm_tv.setText(sup_name);
            store_nm_tv.setTag(sup_code);

            pur_number = (TextView)comm_product_info.findViewById(R.id.pur_number);
            pur_number.setText(getString(R.string.pur_number)+" : "+ Util.createNumber(dataCount.toString()));
            // The tag holds the bare slip number that save stores and upload parses as an int.
            pur_number.setTag(Util.createNumber(dataCount.toString()));


            date_tv = (TextView)comm_product_info.findViewById(R.id.date_tv);
            SimpleDateFormat format = new SimpleDateFormat("yyyy. MM. dd", Locale.getDefault());
            Calendar calendar = Calendar.getInstance();
            date_tv.setText(format.format(calendar.getTime()));
            // The tag keeps the formatted date string that save copies into the record.
            date_tv.setTag(format.format(calendar.getTime()));

            TextView count_tv = (TextView)comm_product_info.findViewById(R.id.count_tv);
            count_tv.setText(getActivity().getString(R.string.register_count)+" : "+dataCount.toString());

            content.addView(comm_product_info);
        }else{
            Toast.makeText(getActivity(), getActivity().getString(R.string.fail_load_to_company_info_msg), Toast.LENGTH_SHORT).show();
        }

        return v;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void selectBarcodeData(String barcode){

        // Looks up the locally stored product for record type "2" and this barcode; a null result
        // code or "888" means no product, so a toast is shown and the existing panel is left
        // untouched.
        PurchaseItem productData = DBAdapter.getInstance(getActivity()).settingPuchaseItem("2", barcode);
        if (productData.get_resultCode() == null || productData.get_resultCode().equalsIgnoreCase("888")) {
            Toast.makeText(getActivity(), getString(R.string.not_exits_product_data_msg), Toast.LENGTH_SHORT).show();
            return;
        }

        // The save button carries the looked-up item so onClick can fill in and store it; each
        // successful lookup replaces it.
        save.setTag(productData);


        LinearLayout parent = (LinearLayout)getActivity().getLayoutInflater().inflate(R.layout.item_product_content_layout,null);

        TextView item1_1 = (TextView) parent.findViewById(R.id.item1_1);
        item1_1.setText(getString(R.string.product));

        TextView item1_2 = (TextView) parent.findViewById(R.id.item1_2);
        item1_2.setText(productData.get_pur_item_name());

        TextView item1_3 = (TextView) parent.findViewById(R.id.item1_3);
        StringBuffer product_kind = new StringBuffer();
        // Kind codes "1" to "4" map to unit labels; any other code adds nothing, so the text then
        // starts with the separating space. Tax code "0" is duty-free, "1" taxable.
        switch (productData.get_item_kind()){
            case "1":
                product_kind.append(getString(R.string.EA));
                break;
            case "2":
                product_kind.append(getString(R.string.Bundle));
                break;
            case "3":
                product_kind.append(getString(R.string.Box));
                break;
            case "4":
                product_kind.append(getString(R.string.Bom));
                break;
        }

        product_kind.append(" ");

        switch (productData.get_pur_item_tax()){
            case "0":
                product_kind.append(getString(R.string.duty_free));
                break;
            case "1":
                product_kind.append(getString(R.string.taxation));
                break;
        }

        item1_3.setText(product_kind);


        TextView item2_1 = (TextView) parent.findViewById(R.id.item2_1);
        item2_1.setText(getString(R.string.cost));

        item2_2 = (EditText) parent.findViewById(R.id.item2_2);
        item2_2.setBackground(null);
        item2_2.setGravity(Gravity.LEFT);
        item2_2.setPadding(0,0,0,0);
        // The text shows the formatted cost with the currency unit, while the tag keeps the raw
        // cost string that the watcher parses for totals.
        item2_2.setText(Util.setAddMoneyDot(productData.get_pur_item_buyCost())+" "+getString(R.string.WON));
        item2_2.setTag(productData.get_pur_item_buyCost());


        Button item2_btn = (Button) parent.findViewById(R.id.item2_btn);
        item2_btn.setVisibility(View.GONE);


        TextView item2_3 = (TextView) parent.findViewById(R.id.item2_3);

        String type = "";

        // Supply type codes "0", "1" and "2" each have a label; any other code leaves the field
        // empty.
        switch (productData.get_pur_sup_type()){
            case "0" : type = getString(R.string.direct_management);
                break;
            case "1" : type = getString(R.string.particular);
                break;
            case "2" : type = getString(R.string.rent);
                break;
        }

        item2_3.setText(type);


        TextView item3_1 = (TextView) parent.findViewById(R.id.item3_1);
        item3_1.setText(getString(R.string.selling_price));

        TextView item3_2 = (TextView) parent.findViewById(R.id.item3_2);
        TextView item3_3 = (TextView) parent.findViewById(R.id.item3_3);

        // An event price takes priority whenever one is present and is labelled as an event;
        // otherwise the sale price is shown as normal.
        if(productData.get_pur_item_eventPrice() == null){
            item3_2.setText(Util.setAddMoneyDot(productData.get_pur_item_salePrice())+" "+getString(R.string.WON));
            item3_3.setText(getString(R.string.normal));
        }else{
            item3_2.setText(Util.setAddMoneyDot(productData.get_pur_item_eventPrice())+" "+getString(R.string.WON));
            item3_3.setText(getString(R.string.event));
        }


        TextView item4_1 = (TextView) parent.findViewById(R.id.item4_1);
        item4_1.setText(getString(R.string.amount));

        item4_2 = (EditText) parent.findViewById(R.id.item4_2);
        item4_2.setGravity(Gravity.CENTER);

        Button item4_btn = (Button) parent.findViewById(R.id.item4_btn);
        // The sign toggle starts in the "M" state, meaning its next press makes the quantity
        // negative.
        item4_btn.setTag("M");
        item4_btn.setOnClickListener(changeNumberListener);

        TextView item4_3 = (TextView) parent.findViewById(R.id.item4_3);
        item4_3.setText(productData.get_pur_cost_amount());


        TextView item5_1 = (TextView) parent.findViewById(R.id.item5_1);
        item5_1.setText(getString(R.string.purchase));


        // The total field is display-only; only the watcher below writes to it.
        item5_2 = (EditText) parent.findViewById(R.id.item5_2);
        item5_2.setGravity(Gravity.CENTER);
        item5_2.setClickable(false);
        item5_2.setEnabled(false);


        Button item5_btn = (Button) parent.findViewById(R.id.item5_btn);
        item5_btn.setVisibility(View.GONE);


        TextView item5_3 = (TextView) parent.findViewById(R.id.item5_3);
        item5_3.setVisibility(View.GONE);

        // Recomputes the total on every change to the quantity text, including changes made by the
        // sign toggle's setText calls.
        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                int cnt = 0;
                int sLenth;
                boolean checkNum;

                // A "-" anywhere marks the quantity negative, and the count is parsed from the
                // text with every "-" removed. Example: "-3" with a cost tag of "1500" gives
                // sLenth 1, cnt 3, checkNum false, so the total reads "-" followed by the
                // formatted 4500 and the currency unit.
                if(s.toString().indexOf("-") == -1){
                    sLenth = s.toString().length();
                    if(sLenth>0)
                        cnt = Integer.parseInt(s.toString());
                    checkNum = true;
                }else {
                    sLenth = s.toString().replace("-", "").length();
                    if(sLenth>0)
                        cnt = Integer.parseInt(s.toString().replace("-", ""));
                    checkNum = false;
                }

                if(sLenth > 0) {
                    // The cost is taken from the tag because the visible text contains separators
                    // and the currency unit.
                    int money = Integer.parseInt(item2_2.getTag().toString());
                    String totalMoney = Util.setAddMoneyDot(String.valueOf(cnt * money));

                    item5_2.setText((checkNum == true ? "" : "-") + totalMoney+" "+getString(R.string.WON));
                }else{

                    // Only a lone "-" gets here with checkNum false; clearing the field re-enters
                    // this watcher with empty text, which takes the positive path and writes the
                    // zero total.
                    if(!checkNum) {
                        item4_2.setText(null);
                        item4_2.setTag("P");
                    }

                    item5_2.setText("0"+" "+getString(R.string.WON));
                }


            }
        };

        // The watcher belongs to this panel's field only and goes away with the panel when the
        // next lookup replaces it.
        item4_2.addTextChangedListener(textWatcher);


        // The old panel is removed first and productPanel then points at the new one, so repeated
        // scans never stack panels.
        if (productPanel != null) content.removeView(productPanel);
        productPanel = parent;
        content.addView(parent);

    }



    /**
     * Flips the quantity's sign by editing its text, which also fires the watcher so the total's
     * sign follows. It does nothing on an empty field, so a bare "-" cannot be produced here.
     * Example: "5" with tag "M" becomes "-5", and the button shows "+" with tag "P"; pressing
     * again restores "5", with "-" and "M".
     */
    View.OnClickListener changeNumberListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            if(item4_2.getText().toString().trim().length() > 0) {

                Button btn = (Button) v;
                String status = (String) v.getTag();

                switch (status){
                    case "M" :
                        item4_2.setText("-"+ item4_2.getText().toString());
                        btn.setText("+");
                        btn.setTag("P");
                        break;
                    case "P" :
                        item4_2.setText(item4_2.getText().toString().replace("-",""));
                        btn.setText("-");
                        btn.setTag("M");
                        break;
                }
            }
        }
    };




    @Override
    public void onStart() {
        super.onStart();
        setupChat();
    }


    /**
     * Decrements the quantity field found in the clicked view's parent layout by one and stops at
     * zero; the text must be a plain integer for parseInt.
     */
    View.OnClickListener minusCntListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

                TextView childTv = (TextView) ((LinearLayout)v.getParent()).findViewById(R.id.item4_2);

                int nowCount = Integer.parseInt(childTv.getText().toString());

                if (nowCount > 0) {

                    childTv.setText(String.valueOf(nowCount - 1));

                } else {

                    Toast.makeText(getActivity(), "더 이상 내릴 수 없습니다.", Toast.LENGTH_SHORT).show();

                }
        }
    };

    /**
     * Steps the same field down by 100 only while it is above 100. Example: 250 becomes 150, then
     * 50, and any further press shows the toast.
     */
    View.OnClickListener minusCostListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            TextView childTv = (TextView)((LinearLayout)v.getParent()).findViewById(R.id.item4_2);

            int nowCount = Integer.parseInt(childTv.getText().toString());

            if(nowCount > 100) {

                childTv.setText(String.valueOf(nowCount - 100));

            }else{

                Toast.makeText(getActivity(), "더 이상 내릴 수 없습니다.", Toast.LENGTH_SHORT).show();

            }
        }
    };


    /**
     * Sends a single line: StockInData holds exactly one record and StockTotalData reports
     * TotalCnt 1 to match it. Site, slip number, supplier code and quantity are sent as ints, and
     * the quantity keeps its sign, so "-3" is sent as -3.
     */
    public void uploadData() {

        try {

            // This URL string must stay identical to the one responseComplete compares against,
            // because that comparison is how the upload response is recognised.
            NetWorkController mNetworkController = new NetWorkController("http://m.stock-server.example:7060/Begin/MTD/MtdStockUpLoad.do?",getActivity());

            JSONArray array = new JSONArray();

            JSONObject obj = new JSONObject();
            obj.put("key", 1);
            obj.put("site",Integer.parseInt(DefaultUserDAO.getStore_cd()));
            obj.put("date", DefaultUserDAO.getDate());
            obj.put("no", Integer.parseInt(pur_number.getTag().toString()));
            obj.put("type", "1");
            obj.put("supCode",Integer.parseInt(sup_code));
            obj.put("bcode", scan_code.getText().toString());
            obj.put("qty", Integer.parseInt(item4_2.getText().toString()));


            array.put(obj);

            JSONArray array11 = new JSONArray();

            JSONObject totalData = new JSONObject();
            totalData.put("TotalCnt",1);

            array11.put(totalData);

            JSONObject finalData = new JSONObject();
            finalData.put("StockInData",array);
            finalData.put("StockTotalData",array11);

            // The listener is registered before sending so that the response reaches
            // responseComplete on this fragment.
            mNetworkController.setHttpConnectionListner(this);
            mNetworkController.sendParamAddJson(finalData,"jsonInData");


        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }


    }


    /**
     * Parses the whole response, but only acts for the upload URL: an ErrInfo entry with ErrCode
     * "0" shows success, while any other code or a missing ErrInfo shows failure.
     */
    @Override
    public void responseComplete(String url, String result) {


        ArrayList<DataObject> data = JsonParser.getData(result);


        if(url.equals("http://m.stock-server.example:7060/Begin/MTD/MtdStockUpLoad.do?")){

            DataObject item = DataParser.getFromParamtoItem(data,"ErrInfo");
            DataParser.getFromParamtoItem(data,"OrderTotalData");
            DataParser.getFromParamtoItem(data,"OrderInErrData");

            if(item != null) {
                String code = item.getValue("ErrCode");
                if (code.equals("-1")) {
                    Toast.makeText(getActivity(), "실패", Toast.LENGTH_SHORT).show();
                } else if (code.equals("0")) {
                    Toast.makeText(getActivity(), "성공", Toast.LENGTH_SHORT).show();
                } else {

                    Toast.makeText(getActivity(), "실패", Toast.LENGTH_SHORT).show();
                }
            }else{

                Toast.makeText(getActivity(),"실패", Toast.LENGTH_SHORT).show();
            }



        }

    }

    @Override
    public void onClick(View v) {

        switch (v.getId()){
            case R.id.regist_btn :

                // Counts the quantity's digits without its sign; no lookup yet (null field) or a
                // lone "-" counts as empty.
                int countCheck = item4_2 == null ? 0 : item4_2.getText().toString().replace("-","").length();
                if(countCheck ==0) {

                    Toast.makeText(getActivity(), getString(R.string.register_count_msg), Toast.LENGTH_SHORT).show();


                }else {
                    uploadData();
                }

                break;


            case R.id.save :
                if (item4_2 == null || item4_2.getText().toString().replace("-", "").length() == 0) {
                    Toast.makeText(getActivity(), getString(R.string.register_count_msg), Toast.LENGTH_SHORT).show();
                    break;
                }
                // The tag was set by selectBarcodeData; since item4_2 is only non-null after a
                // successful lookup, a PurchaseItem is present here.
                PurchaseItem insertData = (PurchaseItem) v.getTag();

                // The next index follows the last stored one for type "2", or is "0" when none
                // exist; for example, a last index of "7" gives "8".
                String index = DBAdapter.getInstance(getActivity()).selectLastIndex("2");

                if(index == null){
                    index = "0";
                }else{
                    index = String.valueOf(Integer.parseInt(index)+1);
                }

                insertData.set_pur_idx(index);
                insertData.set_pur_type("2");
                insertData.set_pur_sup_code(sup_code);
                insertData.set_pur_sup_name(sup_name);
                insertData.set_pur_slip(pur_number.getTag().toString());
                insertData.set_pur_date(date_tv.getTag().toString().replace(":", ""));
                // The quantity is stored exactly as typed, sign included.
                insertData.set_pur_amount(item4_2.getText().toString());
                insertData.set_pur_item_loc("");
                insertData.set_pur_item_discount("");
                insertData.set_pur_item_discount_per("");
                // "N" marks the record as not yet sent.
                insertData.set_pur_send_yn("N");

                // savePurchaseData reports success as "999"; every other code shows the failure
                // message.
                if(DBAdapter.getInstance(getActivity()).savePurchaseData(insertData).equalsIgnoreCase("999")){
                    Toast.makeText(getActivity(), "데이터가 신규 "+getString(R.string.register_success_msg), Toast.LENGTH_SHORT).show();
                }else{
                    Toast.makeText(getActivity(), getString(R.string.register_failed_msg), Toast.LENGTH_SHORT).show();
                }

                //계속 등록버튼을 눌렀을때
                if(popFragment()) {

                    Bundle bundle = new Bundle();
                    bundle.putString("selectMenu", selectMenu);
                    bundle.putString("sup_code", sup_code);
                    bundle.putString("sup_name", sup_name);
                    bundle.putString("mode", "search");

                    getFragmentManager().popBackStack();

                }
                break;


        }

    }






    /**
     * Stops discovery and persists the scanner address before stopping the service, so the next
     * setupChat can auto-connect.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBtAdapter != null) {
            mBtAdapter.cancelDiscovery();
        }


        if (mChatService != null) {
            if (StrMACAdress!= null) {
                SaveSelections();
            }
            mChatService.stop();
        }

    }

    /**
     * _handler switches on these what values; for MESSAGE_BARCODE, obj holds the scanned bytes and
     * arg1 their length.
     */
    public static final int MESSAGE_STATE_CHANGE        = 1;
    public static final int MESSAGE_BARCODE 			= 2;
    public static final int MESSAGE_WRITE 				= 3;
    public static final int MESSAGE_DEVICE_NAME 		= 4;
    public static final int MESSAGE_SEND                = 5;

    /**
     * Key under which the connected device's name is read from a message's data bundle.
     */
    public static final String DEVICE_NAME 				= "device_name";

    public static String EXTRA_DEVICE_ADDRESS 			= "device_address";
    private static final int BT_REQUEST_CONNECT_DEVICE = 1;
    private static final int   BT_REQUEST_ENABLE       = 2;

    private BluetoothAdapter mBtAdapter;
    private BluetoothAdapter mBluetoothAdapter    = null;
    private BluetoothChatService mChatService     = null;
    private ArrayAdapter<String> mNewDevicesArrayAdapter;
    private ArrayAdapter<String> mPairedDevicesArrayAdapter;


    /**
     * Static, so the scanner address loaded from preferences is shared across instances;
     * LoadSelections only replaces it when a saved value exists.
     */
    public static String StrMACAdress;
    private ListView bluetooth_list;
    private String mConnectedDeviceName          = null;


    /**
     * Wires the scanner service to _handler, then either auto-connects to the saved address or
     * offers to open ScanSettingActivity.
     */
    private void setupChat() {

        try {

            // The service is created once per fragment instance and reused on later onStart calls.
            if (mChatService == null) {

                mChatService = new BluetoothChatService(mContext, _handler);

            }


            SendCommand.SendCommandInit(mChatService, _handler);

            LoadSelections();

            // Auto-connect needs both a saved address and at least one bonded device; with a saved
            // address but no bonded devices, nothing happens and no dialog is shown.
            if(StrMACAdress != null){
                Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices();

                if(pairedDevices.size() != 0 ){
                    SaveSelections();
                    AutoConnect();
                }
            }else{

                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                // 제목셋팅
                builder.setTitle(getString(R.string.notice));
                // AlertDialog 셋팅
                builder.setMessage(getString(R.string.auto_connect_fail_to_scanner_msg))
                        .setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {

                                Intent intent = new Intent(getActivity(), ScanSettingActivity.class);
                                startActivity(intent);
                            }
                        })
                        .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        });

                // 다이얼로그 생성
                AlertDialog alertDialog = builder.create();

                // 다이얼로그 보여주기
                alertDialog.show();

            }

        }catch (Exception e){

            // Any failure during setup, such as a missing Bluetooth adapter, leads to the same
            // prompt as a missing saved address.
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            // 제목셋팅
            builder.setTitle(getString(R.string.notice));
            // AlertDialog 셋팅
            builder.setMessage(getString(R.string.auto_connect_fail_to_scanner_msg))
                    .setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {

                            Intent intent = new Intent(getActivity(),ScanSettingActivity.class);
                            startActivity(intent);
                        }
                    })
                    .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {

                            dialog.dismiss();
                        }
                    });

            // 다이얼로그 생성
            AlertDialog alertDialog = builder.create();

            // 다이얼로그 보여주기
            alertDialog.show();

        }
    }

    // Handles barcode and connection messages from the scanner service
    Handler _handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Runs on the main looper, so the barcode and connection cases can update views and
            // show toasts directly.
            switch (msg.what) {
                case MESSAGE_STATE_CHANGE:
                    break;
                case MESSAGE_WRITE:
                    break;
                case MESSAGE_BARCODE:
                    byte[] BarcodeBuff = (byte[]) msg.obj;
                    // Only the first arg1 bytes form the barcode, decoded with the platform
                    // default charset.
                    String barcode = new String(BarcodeBuff, 0, msg.arg1);

                    // Shows the scanned code in the input field, then runs the same lookup as
                    // manual entry.
                    scan_code.setText(barcode);
                    selectBarcodeData(barcode);
                    break;
                case MESSAGE_DEVICE_NAME:
                    // Kept for the connection toast that names the device.
                    mConnectedDeviceName = msg.getData().getString(DEVICE_NAME);
                    Toast.makeText(getActivity().getApplicationContext(),
                            mContext.getString(R.string.success_connect_msg) + mConnectedDeviceName,
                            Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    /**
     * PROGRESS_STOP is what the connect thread sends when it finishes; PROGRESS_DIALOG is the
     * dialog id handed to the host activity's showDialog.
     */
    private static final int PROGRESS_STOP      = 600;
    private static final int PROGRESS_DIALOG    = 1001;
    private static final int PROGRESS_NFC_DIALOG  = 1002;
    /**
     * Dismissed on PROGRESS_STOP only when it is non-null.
     */
    private static ProgressDialog progressDlg;
    private static ProgressAutoConnectTrhead progressAutoConnectThread;

    /**
     * Shows the progress dialog, then runs the connect off the UI thread so the screen does not
     * block.
     */
    public void AutoConnect(){
        getActivity().showDialog(PROGRESS_DIALOG);
        progressAutoConnectThread = new ProgressAutoConnectTrhead(mProgAutoConnHandler);
        progressAutoConnectThread.start();
    }

    /**
     * Resolves the saved address and asks the service to connect. An unparsable address makes
     * getRemoteDevice throw IllegalArgumentException, which is turned into a message carrying a
     * "toast" string. PROGRESS_STOP is sent afterwards in both outcomes.
     */
    private class ProgressAutoConnectTrhead extends Thread {
        Handler mProgAutoConnHandler;
        ProgressAutoConnectTrhead(Handler h) {
            mProgAutoConnHandler = h;
        }

        @Override
        public synchronized void run() {
            // Get the device MAC address
            String address = StrMACAdress;

            // Get the BluetoothDevice object
            try{
                BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(address);
                mChatService.connect(device);
            } catch(Exception e) {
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
     * Created without a Looper argument, so it is bound to the looper of the thread that
     * constructs the fragment.
     */
    Handler mProgAutoConnHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if(msg.what == PROGRESS_STOP) {
                if(progressDlg != null)
                    progressDlg.dismiss();
            }
        }
    };
    /**
     * The stored value has the form ",MACAdress,<address>"; splitting on commas gives an empty
     * string, the label and the address, so index 2 is the address.
     */
    private void LoadSelections(){
        SharedPreferences settingsActivity = getActivity().getSharedPreferences("MACAddress",0);

        if(settingsActivity.contains("MACAddresssave")) {
            String  savedItems = settingsActivity.getString("MACAddresssave","");
            StrMACAdress   =  savedItems.split(",")[2];
        }
    }
    /**
     * commit writes synchronously; every caller shown checks that StrMACAdress is non-null before
     * calling.
     */
    private void SaveSelections(){
        SharedPreferences settingsActivity = getActivity().getSharedPreferences("MACAddress",0);

        SharedPreferences.Editor prefEditor = settingsActivity.edit();

        String   savedItems = getSavedItems() ;

        prefEditor.putString("MACAddresssave", savedItems);
        prefEditor.commit();
    }
    /**
     * The leading comma is required: it produces the empty first element that places the address
     * at index 2 when LoadSelections splits the value.
     */
    private String getSavedItems(){
        String  savedItems = "";
        savedItems = savedItems + "," + "MACAdress" + "," + StrMACAdress;
        return savedItems;
    }
}

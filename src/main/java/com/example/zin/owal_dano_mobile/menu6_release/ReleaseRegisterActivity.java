/*
 * Registers one scanned product line for a supplier. It reads supplier and menu values from the
 * fragment arguments and shows a header with the slip number, today's date and the stored row
 * count. A barcode, typed into scan_code or delivered by the Bluetooth scanner through _handler,
 * is looked up in the local database, and a detail panel is built whose quantity field feeds a
 * running total. The save button writes a PurchaseItem locally, and the register button posts the
 * line as JSON, whose reply responseComplete reports. onStart sets up the scanner service and
 * auto-connects to the MAC address kept in SharedPreferences.
 */
package com.example.zin.owal_dano_mobile.menu6_release;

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
 * Acts as the click listener for its two buttons and as the network listener that receives the
 * upload reply.
 */
public class ReleaseRegisterActivity extends CommonFragment implements View.OnClickListener, NetWorkController.NetworkControllerListener{
    private ListView bluetooth_list;
    private LinearLayout content;
    private EditText item2_2;private EditText item4_2;private EditText item5_2;
    private LinearLayout productPanel;

    /**
     * Static, so every instance of this fragment shares the thread reference; each AutoConnect
     * call replaces it.
     */
    private static ProgressAutoConnectTrhead progressAutoConnectThread;
    private static ProgressDialog progressDlg;

    private BluetoothAdapter mBtAdapter;
    private ArrayAdapter<String> mPairedDevicesArrayAdapter;
    private ArrayAdapter<String> mNewDevicesArrayAdapter;
    private static final int BT_REQUEST_CONNECT_DEVICE = 1;
    private static final int BT_REQUEST_ENABLE = 2;
    int mDdok;

    public static String EXTRA_DEVICE_ADDRESS = "device_address";
    SoundPool mPool;

    /**
     * Scanner MAC address loaded by LoadSelections; null means none is saved, which decides the
     * branch in setupChat. It is static, so a value loaded by an earlier instance persists.
     */
    public static String StrMACAdress;

    /**
     * PROGRESS_DIALOG is passed to the activity's showDialog; PROGRESS_STOP is the message the
     * connect thread sends when it finishes.
     */
    private static final int	PROGRESS_DIALOG		= 1001;
    private static final int	PROGRESS_NFC_DIALOG	= 1002;
    private static final int	PROGRESS_STOP		= 600;

    // #1. 블루투스 통신 관련 설정 시작 -----------------------------------------------------
    private BluetoothAdapter mBluetoothAdapter = null;		// 블루투스 어댑터
    private BluetoothChatService mChatService = null;		// 블루투스 채팅 서비스
    private String mConnectedDeviceName = null;
    /**
     * _handler acts only on MESSAGE_DEVICE_NAME and MESSAGE_BARCODE; messages with other what
     * values pass through its switch with no effect.
     */
    public static final int MESSAGE_STATE_CHANGE = 1;
    public static final int MESSAGE_BARCODE = 2;
    public static final int MESSAGE_WRITE = 3;
    public static final int MESSAGE_DEVICE_NAME = 4;
    public static final int MESSAGE_SEND = 5;
    public static final String DEVICE_NAME = "device_name";
    // #1. 블루투스 통신 관련 설정 끝 -----------------------------------------------------

    private String selectMenu;
    private String subMenu;
    private String sup_code;
    private String sup_name;
    private TextView pur_number;
    private TextView date_tv;
    private EditText scan_code;
    private TextView input_scan_code;
    private Button save;

    /**
     * Static host activity, set in onCreate and used for strings by the handler and connect thread
     * and as the service context.
     */
    public static Context mContext;
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assigned here because setupChat, which runs later in onStart, passes it to
        // BluetoothChatService.
        mContext = getActivity();
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.owal_default_register_layout, container, false);
        this.content = v.findViewById(R.id.content);

        Button regist_btn = v.findViewById(R.id.regist_btn);
        save = v.findViewById(R.id.save);
        regist_btn.setOnClickListener(this);
        save.setOnClickListener(this);

        this.scan_code = v.findViewById(R.id.scan_code);
        scan_code.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if(event == null || event.getAction() == KeyEvent.ACTION_DOWN) selectBarcodeData(v.getText().toString()); // 직접 입력한 바코드 (Enter: 누를 때 한 번)
                // Reports the action as handled for every event, including the key-up that the
                // check above skips.
                return true;
            }
        });

        // The fragment must be created with an arguments bundle carrying sup_code, sup_name,
        // selectMenu and subMenu, or getString is called on null.
        Bundle bundle = getArguments();
        this.sup_code = bundle.getString("sup_code");
        this.sup_name = bundle.getString("sup_name");
        this.selectMenu = bundle.getString("selectMenu");
        this.subMenu = bundle.getString("subMenu");

        // The header, and with it pur_number and date_tv, is built only in this branch; save and
        // uploadData later read their tags.
        if(sup_code != null && !sup_code.equalsIgnoreCase("")){
            // Count of stored purchase rows for this supplier, returned as text; it is both shown
            // as the count and passed to Util.createNumber for the slip number.
            String dataCount = DBAdapter.getInstance(getActivity()).selectPurchaseCountData(sup_code);

            LinearLayout comm_product_info = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.common_product_info, null, false);
            TextView store_nm_tv = comm_product_info.findViewById(R.id.store_nm_tv);
            store_nm_tv.setText(sup_name);
            store_nm_tv.setTag(sup_code);
            pur_number = comm_product_info.findViewById(R.id.pur_number);
            this.pur_number.setText(getString(R.string.pur_number) + " : " + Util.createNumber(dataCount.toString()));
            // The tag keeps the bare slip number without the label, which uploadData parses as an
            // int and save stores as pur_slip.
            this.pur_number.setTag(Util.createNumber(dataCount.toString()));
            date_tv = comm_product_info.findViewById(R.id.date_tv);
            SimpleDateFormat format = new SimpleDateFormat("yyyy. MM. dd", Locale.getDefault());
            Calendar calendar = Calendar.getInstance();
            this.date_tv.setText(format.format(calendar.getTime()));
            // The tag keeps the same "yyyy. MM. dd" text for save, since the shown text is not
            // read back.
            this.date_tv.setTag(format.format(calendar.getTime()));
            TextView count_tv = comm_product_info.findViewById(R.id.count_tv);
            count_tv.setText(getActivity().getString(R.string.register_count) + " : " + dataCount.toString());
            this.content.addView(comm_product_info);
        }else{
            Toast.makeText(getActivity(),getActivity().getString(R.string.fail_load_to_company_info_msg),Toast.LENGTH_SHORT).show();
        }
        return v;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void selectBarcodeData(String barcode){
        DBAdapter dbHelper = DBAdapter.getInstance(getActivity());
        PurchaseItem productData = dbHelper.settingPuchaseItem(Util.returnMenuCode(selectMenu,subMenu), barcode);
        // A null result code or "888" means the barcode is not in the table for this menu code;
        // the current panel and the save tag stay as they were.
        if(productData.get_resultCode() == null || productData.get_resultCode().equalsIgnoreCase("888")){
            Toast.makeText(getActivity(),getString(R.string.not_exits_product_data_msg),Toast.LENGTH_SHORT).show();
            return;
        }
        // The save button carries the looked-up item until it is pressed; each successful scan
        // replaces it.
        save.setTag(productData);

        LinearLayout item_product_content_layout = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.item_product_content_layout, null);

        TextView item1_1 = item_product_content_layout.findViewById(R.id.item1_1);
        item1_1.setText(getString(R.string.product));

        TextView item1_2 = item_product_content_layout.findViewById(R.id.item1_2);
        item1_2.setText(productData.get_pur_item_name());

        TextView item1_3 = item_product_content_layout.findViewById(R.id.item1_3);
        StringBuffer product_kind = new StringBuffer();
        // Unit code "1" to "4" selects a unit label; any other code appends nothing, so the text
        // then starts with the space.
        switch (productData.get_item_kind()){
            case "1": product_kind.append(getString(R.string.EA)); break;
            case "2": product_kind.append(getString(R.string.Bundle)); break;
            case "3": product_kind.append(getString(R.string.Box)); break;
            case "4": product_kind.append(getString(R.string.Bom)); break;
        }
        product_kind.append(" ");
        // Tax code "0" is duty free and "1" is taxed; other codes add no label.
        switch (productData.get_pur_item_tax()){
            case "0": product_kind.append(getString(R.string.duty_free)); break;
            case "1": product_kind.append(getString(R.string.taxation)); break;
        }
        item1_3.setText(product_kind);

        TextView item2_1 = item_product_content_layout.findViewById(R.id.item2_1);
        item2_1.setText(getString(R.string.cost));

        item2_2 = item_product_content_layout.findViewById(R.id.item2_2);
        item2_2.setBackground(null);
        item2_2.setGravity(Gravity.LEFT);
        item2_2.setPadding(0,0,0,0);
        item2_2.setText(Util.setAddMoneyDot(productData.get_pur_item_buyCost()) + " " + getString(R.string.WON));
        // The tag keeps the raw cost, which the text watcher parses; the shown text carries
        // separators and the currency word and cannot be parsed.
        item2_2.setTag(productData.get_pur_item_buyCost());

        Button item2_btn = item_product_content_layout.findViewById(R.id.item2_btn);
        item2_btn.setVisibility(View.GONE);

        TextView item2_3 = item_product_content_layout.findViewById(R.id.item2_3);
        String type = "";
        // Supplier type "0", "1" or "2" picks a label; any other value leaves the field empty.
        switch (productData.get_pur_sup_type()){
            case "0": type = getString(R.string.direct_management); break;
            case "1": type = getString(R.string.particular); break;
            case "2": type = getString(R.string.rent); break;
        }
        item2_3.setText(type);

        TextView item3_1 = item_product_content_layout.findViewById(R.id.item3_1);
        item3_1.setText(getString(R.string.selling_price));

        TextView item3_2 = item_product_content_layout.findViewById(R.id.item3_2);
        TextView item3_3 = item_product_content_layout.findViewById(R.id.item3_3);
        // A non-null event price is shown with the event label; otherwise the sale price is shown
        // with the normal label.
        if(productData.get_pur_item_eventPrice() == null){
            item3_2.setText(Util.setAddMoneyDot(productData.get_pur_item_salePrice()) + " " + getString(R.string.WON));
            item3_3.setText(getString(R.string.normal));
        }else{
            item3_2.setText(Util.setAddMoneyDot(productData.get_pur_item_eventPrice()) + " " + getString(R.string.WON));
            item3_3.setText(getString(R.string.event));
        }

        TextView item4_1 = item_product_content_layout.findViewById(R.id.item4_1);
        item4_1.setText(getString(R.string.amount));

        item4_2 = item_product_content_layout.findViewById(R.id.item4_2);
        item4_2.setGravity(Gravity.CENTER);

        Button item4_btn = item_product_content_layout.findViewById(R.id.item4_btn);
        // The sign button starts in state "M", so its first press makes the quantity negative.
        item4_btn.setTag("M");
        item4_btn.setOnClickListener(changeNumberListener);

        TextView item4_3 = item_product_content_layout.findViewById(R.id.item4_3);
        item4_3.setText(productData.get_pur_cost_amount());

        TextView item5_1 = item_product_content_layout.findViewById(R.id.item5_1);
        item5_1.setText(getString(R.string.purchase));

        item5_2 = item_product_content_layout.findViewById(R.id.item5_2);
        item5_2.setGravity(Gravity.CENTER);
        // The total field is output only and is written by the text watcher below.
        item5_2.setClickable(false);
        item5_2.setEnabled(false);

        Button item5_btn = item_product_content_layout.findViewById(R.id.item5_btn);
        item5_btn.setVisibility(View.GONE);

        TextView item5_3 = item_product_content_layout.findViewById(R.id.item5_3);
        item5_3.setVisibility(View.GONE);


        // Recomputes the total from the quantity text on every change. For example, with cost tag
        // "1500" and quantity "3", cnt is 3 and the total shows setAddMoneyDot("4500") plus the
        // currency word. With "-3", the sign is stripped, so cnt is still 3, checkNum is false,
        // and the total gets a leading "-".
        TextWatcher textWatcher = new TextWatcher(){
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) { }
            @Override
            public void afterTextChanged(Editable s) {
                int cnt = 0; int sLenth; boolean checkNum;
                // Only the presence of "-" is checked; the remaining text must be digits for
                // parseInt.
                if(s.toString().indexOf("-") == -1){
                    sLenth = s.toString().length();
                    // changeNumberListener writes only digits and a sign into this field.
                    cnt = sLenth > 0? Integer.parseInt(s.toString()) : 0;
                    checkNum = true;
                }else{
                    sLenth = s.toString().replace("-","").length();
                    cnt = sLenth > 0? Integer.parseInt(s.toString().replace("-","")) : 0;
                    checkNum = false;
                }
                // An empty number, including a lone "-", falls to the else branch and shows a zero
                // total.
                if(sLenth > 0){
                    int money  = Integer.parseInt(item2_2.getTag().toString());
                    String totalMoney = Util.setAddMoneyDot(String.valueOf((cnt * money)));
                    item5_2.setText((checkNum ? "" : "-") + totalMoney + " " + getString(R.string.WON));
                }else{
                    if(!checkNum){
                        // Clearing the field runs this watcher again with empty text, which takes
                        // the checkNum branch and writes the zero total once more.
                        item4_2.setText(null);
                        item4_2.setTag("P");
                    }
                    item5_2.setText( "0" + " " + getString(R.string.WON));
                }
            }
        };
        // Each scan inflates a new quantity field, so the watcher is attached per panel.
        item4_2.addTextChangedListener(textWatcher);



        // Keeps a single product panel: the one from the previous scan is removed before the new
        // one is added.
        if (productPanel != null) this.content.removeView(productPanel);
        productPanel = item_product_content_layout;
        this.content.addView(item_product_content_layout);
    }

    /**
     * Flips the sign of a non-empty quantity and does nothing while it is empty. For example, "5"
     * in state "M" becomes "-5" and the button shows "+" in state "P"; pressing again gives "5".
     * The text change fires the watcher, so the total flips sign too.
     */
    View.OnClickListener changeNumberListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(item4_2.getText().toString().trim().length() > 0){
                Button btn = (Button) v;
                String status = (String) v.getTag();
                switch (status){
                    case "M":
                        item4_2.setText("-" + item4_2.getText().toString());
                        btn.setText("+");
                        btn.setTag("P");
                        break;
                    case "P":
                        item4_2.setText(item4_2.getText().toString().replace("-", ""));
                        btn.setText("-");
                        btn.setTag("M");

                        break;

                }
            }

        }
    };

    View.OnClickListener minusCntListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Finds the quantity field among the siblings of the pressed view in the same parent
            // layout.
            LinearLayout top_layout = (LinearLayout) v.getParent();
            TextView childTv = (TextView) top_layout.findViewById(R.id.item4_2);
            // Expects plain digits in item4_2; a "-" sign makes parseInt throw.
            int nowCount = Integer.parseInt(childTv.getText().toString());
            // Steps down by one while the count is above zero; at 0 it shows a toast and leaves
            // the value unchanged.
            if(nowCount > 0){
                childTv.setText(String.valueOf(nowCount - 1));
            }else{
                Toast.makeText(getActivity(),"더 이상 내릴 수 없습니다.",Toast.LENGTH_SHORT).show();
            }
        }
    };

    View.OnClickListener minusCostListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            LinearLayout top_layout = (LinearLayout) v.getParent();
            TextView childTv = (TextView) top_layout.findViewById(R.id.item4_2);

            int nowCount = Integer.parseInt(childTv.getText().toString());
            // Steps down by 100 only while the value is above 100. For example, 250 becomes 150,
            // while 100 stays and shows a toast.
            if(nowCount > 100){
                childTv.setText(String.valueOf(nowCount - 100));
            }else{
                Toast.makeText(getActivity(),"더 이상 내릴 수 없습니다.",Toast.LENGTH_SHORT).show();
            }
        }
    };

    @Override
    public void onStart() {
        super.onStart();
        // 블루투스 스캐너 서비스 셋팅
        setupChat();
    }
    /**
     * Sends one line as {"OrderInData":[{key, site, date, no, type, supCode, bcode, qty}],
     * "OrderTotalData":[{"TotalCnt":1}]} under the request parameter "jsonInData". Only
     * MalformedURLException and JSONException are caught; each is printed and nothing is sent.
     */
    public void uploadData() {
        try {
            NetWorkController mNetworkController = new NetWorkController("http://m.shop-server.example:7060/Begin/MTD/MtdOrderUpLoad.do?",
                    getActivity());

            JSONArray array = new JSONArray();
            JSONObject obj = new JSONObject();
            obj.put("key", 1);
            obj.put("site", Integer.parseInt(DefaultUserDAO.getStore_cd()));
            obj.put("date", DefaultUserDAO.getDate());
            obj.put("no", Integer.parseInt(this.pur_number.getTag().toString()));
            obj.put("type", "1");
            obj.put("supCode", Integer.parseInt(this.sup_code));
            // On the scanner path, _handler writes the barcode into scan_code before the lookup,
            // so this matches the shown product; on the typed path it is the typed text.
            obj.put("bcode", this.scan_code.getText().toString());
            // Parses the quantity as typed. A leading "-" yields a negative qty.
            obj.put("qty", Integer.parseInt(this.item4_2.getText().toString()));
            array.put(obj);

            JSONArray array11 = new JSONArray();
            JSONObject totalData = new JSONObject();
            totalData.put("TotalCnt", 1);
            array11.put(totalData);


            JSONObject finalData = new JSONObject();
            finalData.put("OrderInData", array);
            finalData.put("OrderTotalData", array11);

            // The listener is registered before sending so that the reply reaches
            // responseComplete.
            mNetworkController.setHttpConnectionListner(this);
            mNetworkController.sendParamAddJson(finalData, "jsonInData");
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void responseComplete(String url, String result) {
        // The reply is told apart by comparing the URL string with the one used in uploadData.
        ArrayList<DataObject> data = JsonParser.getData(result);
        if (url.equals("http://m.shop-server.example:7060/Begin/MTD/MtdOrderUpLoad.do?")) {
            DataObject item = DataParser.getFromParamtoItem(data, "ErrInfo");
            DataParser.getFromParamtoItem(data, "OrderTotalData");
            DataParser.getFromParamtoItem(data, "OrderInErrData");
            // ErrCode "0" shows success; "-1", any other code, or a missing ErrInfo entry shows
            // failure. The OrderTotalData and OrderInErrData lookups return values that are not
            // kept.
            if(item != null){
                String code = item.getValue("ErrCode");
                if(code.equals("-1")){
                    Toast.makeText(getActivity(),"실패",Toast.LENGTH_SHORT).show();
                }else if(code.equals("0")){
                    Toast.makeText(getActivity(),"성공",Toast.LENGTH_SHORT).show();
                }else{
                    Toast.makeText(getActivity(),"실패",Toast.LENGTH_SHORT).show();
                }
            }else{
                Toast.makeText(getActivity(),"실패",Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.regist_btn:
                // Before any scan item4_2 is null and counts as 0; a lone "-" also counts as empty
                // once the sign is removed.
                int countCheck = this.item4_2 == null ? 0 : this.item4_2.getText().toString().replace("-","").length();
                if(countCheck == 0){
                    Toast.makeText(getActivity(),getString(R.string.register_count_msg),Toast.LENGTH_SHORT).show();
                }else{
                    uploadData();
                }
                break;

            case R.id.save:
                // The tag is set only by selectBarcodeData: before a scan, or with no quantity,
                // only the quantity message shows.
                if(this.item4_2 == null || this.item4_2.getText().toString().replace("-","").length() == 0){
                    Toast.makeText(getActivity(),getString(R.string.register_count_msg),Toast.LENGTH_SHORT).show();
                    break;
                }
                // The item was put on the save button by selectBarcodeData.
                PurchaseItem insertData = (PurchaseItem) v.getTag();
                DBAdapter dbHelper = DBAdapter.getInstance(getActivity());
                // The next index is the last stored index plus one, or "0" when none exists. For
                // example, "41" gives "42".
                String index = dbHelper.selectLastIndex("6");
                if(index != null){
                    index = String.valueOf(Integer.parseInt(index) + 1);
                }else{
                    index = "0";
                }
                insertData.set_pur_idx(index);
                insertData.set_pur_type(Util.returnMenuCode(this.selectMenu,this.subMenu));
                insertData.set_pur_sup_code(this.sup_code);
                insertData.set_pur_sup_name(this.sup_name);
                insertData.set_pur_slip(this.pur_number.getTag().toString());
                // With the "yyyy. MM. dd" pattern the tag contains no ':', so the stored date
                // keeps its dots and spaces.
                insertData.set_pur_date(this.date_tv.getTag().toString().replace(":",""));
                // The amount is stored as typed, so a toggled quantity keeps its leading "-".
                insertData.set_pur_amount(this.item4_2.getText().toString());
                insertData.set_pur_item_loc("");
                insertData.set_pur_item_discount("");
                insertData.set_pur_item_discount_per("");
                // "N" marks the row as not yet sent.
                insertData.set_pur_send_yn("N");
                String result = dbHelper.savePurchaseData(insertData);
                // Only "999" from savePurchaseData counts as success; in either case the screen
                // then goes on to close.
                if(result.equalsIgnoreCase("999")){
                    Toast.makeText(getActivity(),"데이터가 신규 " + getString(R.string.register_success_msg),Toast.LENGTH_SHORT).show();
                }else{
                    Toast.makeText(getActivity(),getString(R.string.register_failed_msg),Toast.LENGTH_SHORT).show();
                }
                // The back stack is popped only when popFragment() returns true.
                if(popFragment()){
                    Bundle bundle = new Bundle();
                    bundle.putString("selectMenu",this.selectMenu);
                    bundle.putString("sup_code",this.sup_code);
                    bundle.putString("sup_name",this.sup_name);
                    bundle.putString("mode","search");
                    getFragmentManager().popBackStack();
                }
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Make sure we're not doing discovery anymore
        if (mBtAdapter != null) {
            mBtAdapter.cancelDiscovery();
        }

        // The MAC address is saved back to preferences before the chat service is stopped.
        if(mChatService != null){
            if(StrMACAdress != null) SaveSelections();		// macAdress Save

            // Stop the Bluetooth chat services
            mChatService.stop();
        }
    }

    // #2. 핸들러 정의 하기 시작 -----------------------------------------------------
    Handler _handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // The handler is bound to the main looper, so these cases can update views and show
            // toasts.
            switch (msg.what) {
                case MESSAGE_DEVICE_NAME:						// 장치와 연결 됐을 때,
                    mConnectedDeviceName = msg.getData().getString(DEVICE_NAME);
                    Toast.makeText(getActivity().getApplicationContext(),
                            mContext.getString(R.string.success_connect_msg) + mConnectedDeviceName,
                            Toast.LENGTH_SHORT).show();
                    break;

                case MESSAGE_BARCODE:		    // 바코드 데이터 수신시,
                    byte [] BarcodeBuff = (byte [])msg.obj;
                    // arg1 is the number of valid bytes in the buffer; only those bytes are
                    // decoded, with the platform default charset.
                    String barcode = new String(BarcodeBuff, 0, msg.arg1);
                    // Filling scan_code before the lookup keeps the field in step with the barcode
                    // that uploadData sends.
                    scan_code.setText(barcode);
                    selectBarcodeData(barcode);
                    break;
            }
        }
    };
    // #2. 핸들러 정의 하기 끝 ------------------------------------------------------

    private void setupChat() {
        // Any exception during setup shows the same dialog as a missing address, offering the
        // scanner settings screen.
        try{
            // mChatService 객체 생성
            if (mChatService == null)
                mChatService = new BluetoothChatService(mContext, _handler);

            // SendCommand is initialised with the same service and handler on every setup.
            SendCommand.SendCommandInit(mChatService, _handler);		// SendCommand 클래스 초기화

            LoadSelections();
            if(StrMACAdress !=  null){					// macAdress가 있다면,
                // If there are paired devices
                Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices();
                // Auto-connect needs at least one bonded device; the saved address itself is not
                // checked against the bonded set.
                if (pairedDevices.size() != 0) {
                    // Writes the address back in the ",MACAdress,<mac>" form before connecting.
                    SaveSelections();
                    AutoConnect();
                } // end of if pairedDevices
            }else{											// macAdress가 없다면,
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

        }catch (Exception e){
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
     * Shows the activity's progress dialog, then connects on a separate thread so the UI thread is
     * not blocked.
     */
    public void AutoConnect(){
        getActivity().showDialog(PROGRESS_DIALOG);

        progressAutoConnectThread = new ProgressAutoConnectTrhead(mProgAutoConnHandler);
        progressAutoConnectThread.start();
    }

    /**
     * Created without a looper argument, so it uses the looper of the thread that builds the
     * fragment. On PROGRESS_STOP it dismisses progressDlg if that is set.
     */
    Handler mProgAutoConnHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == PROGRESS_STOP) {
                if(progressDlg != null) progressDlg.dismiss();
            }
        }
    };

    // 2. 설정 값 읽고/저장 하기 시작 -----------------------------------------------------
    private void LoadSelections() {
        // Private preferences file "MACAddress"; the key is read only if it exists, otherwise
        // StrMACAdress keeps its current value.
        SharedPreferences settingsActivity = getActivity().getSharedPreferences("MACAddress", Context.MODE_PRIVATE);
        if (settingsActivity.contains("MACAddresssave")){ 		// macAdress를 불러옴.
            // The stored text is ",MACAdress,<mac>", so split(",") yields "", "MACAdress" and the
            // address, and index 2 is the address.
            StrMACAdress = settingsActivity.getString("MACAddresssave", "").split(",")[2];
        }
    }

    private void SaveSelections() {
        SharedPreferences settingsActivity = getActivity().getSharedPreferences("MACAddress", Context.MODE_PRIVATE);
        SharedPreferences.Editor prefEditor = settingsActivity.edit();
        String savedItems = getSavedItems();
        prefEditor.putString("MACAddresssave", savedItems);		//macAdress를 저장함
        // commit writes synchronously before returning.
        prefEditor.commit();
    }

    /**
     * The leading comma puts the address third after splitting, which is the index LoadSelections
     * reads.
     */
    private String getSavedItems() {
        String savedItems = "";
        savedItems += ",MACAdress,"+StrMACAdress;
        return savedItems;
    }
    // 설정 값 읽고/저장 하기 끝 -----------------------------------------------------

    // 저장된 MAC 주소의 스캐너와 자동연결 시킴
    private class ProgressAutoConnectTrhead extends Thread {
        Handler mProgAutoConnHandler;
        /**
         * Takes the handler that receives PROGRESS_STOP when the attempt ends.
         */
        ProgressAutoConnectTrhead(Handler h) {
            mProgAutoConnHandler = h;
        }
        public synchronized void run() {
            // Reads the static address when the thread runs, not when it is created.
            String address = StrMACAdress;
            try{
                // An address that getRemoteDevice rejects, or any failure in connect, lands in the
                // catch, which posts a message with what 6 and a "toast" string to _handler.
                BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(address);
                // Attempt to connect to the device
                mChatService.connect(device);
            }catch(Exception e){
                Message msgToast = _handler.obtainMessage(6);
                Bundle bundle = new Bundle();
                bundle.putString("toast", mContext.getString(R.string.not_correct_macAddress));
                msgToast.setData(bundle);
                _handler.sendMessage(msgToast);
            }

            // Sent after both success and failure, so the progress handler always gets its stop
            // signal.
            mProgAutoConnHandler.sendEmptyMessage(PROGRESS_STOP);
        }
    };
}

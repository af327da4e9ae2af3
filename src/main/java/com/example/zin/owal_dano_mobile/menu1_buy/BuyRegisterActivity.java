/*
 * Registers purchase lines, received or returned, for the supplier given in the fragment
 * arguments, one scanned or typed barcode at a time. onCreateView builds a header holding a
 * provisional slip number from DPurchase.CreateCode and today's date. Each barcode goes through
 * selectBarcodeData, which loads the item into the shared dPurchase object and shows one editable
 * panel in which quantity times unit cost gives the amount. The save button inserts dPurchase into
 * the local database and queues the line. The register button relaunches the scanner and uploads
 * the collected lines as JSON, and responseComplete reports the server's ErrCode. The Bluetooth
 * methods read a stored scanner MAC address, connect to it on a worker thread and keep the address
 * in shared preferences.
 */
package com.example.zin.owal_dano_mobile.menu1_buy;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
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
import com.example.zin.owal_dano_mobile.Util.ServiceException;
import com.example.zin.owal_dano_mobile.Util.Util;
import com.example.zin.owal_dano_mobile.common.CommonFragment;
import com.example.zin.owal_dano_mobile.dao.DefaultUserDAO;
import com.example.zin.owal_dano_mobile.database.DBAdapter;
import com.example.zin.owal_dano_mobile.dbStruct.DItem.DItem;
import com.example.zin.owal_dano_mobile.dbStruct.DPurchase.DPurchase;
import com.example.zin.owal_dano_mobile.dbStruct.SearchCondition;
import com.example.zin.owal_dano_mobile.main.CortexScan;
import com.example.zin.owal_dano_mobile.network.DataObject;
import com.example.zin.owal_dano_mobile.network.JsonParser;
import com.example.zin.owal_dano_mobile.network.NetWorkController;
import com.example.zin.owal_dano_mobile.preference.PreferenceManager;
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
 * Acts as its own click listener for the save and register buttons, and as the NetWorkController
 * listener that uploadData registers before sending.
 */
public class BuyRegisterActivity extends CommonFragment implements View.OnClickListener, NetWorkController.NetworkControllerListener {
    // message types sent from the BluetoothChatService Handler
    public static final int MESSAGE_STATE_CHANGE = 1;
    public static final int MESSAGE_BARCODE = 2;
    public static final int MESSAGE_WRITE = 3;
    public static final int MESSAGE_DEVICE_NAME = 4;
    public static final int MESSAGE_SEND = 5;
    // key names received from the BluetoothChatService Handler
    public static final String DEVICE_NAME = "device_name";

    public static String EXTRA_DEVICE_ADDRESS = "device_address";
    /**
     * Static, set to the host activity in onCreate; the handler and the auto-connect thread read
     * strings through it.
     */
    public static Context mContext;

    private BluetoothAdapter mBtAdapter;
    private BluetoothAdapter mBluetoothAdapter = null;
    /**
     * Created lazily in setupChat with _handler as its callback target; onDestroy saves the
     * address and stops it when it exists.
     */
    private BluetoothChatService mChatService = null;
    private String mConnectedDeviceName = null;
    private ArrayAdapter<String> mPairedDevicesArrayAdapter;
    private ArrayAdapter<String> mNewDevicesArrayAdapter;
    /**
     * Static; mProgAutoConnHandler dismisses it on PROGRESS_STOP only when it is not null.
     */
    private static ProgressDialog progressDlg;

    /**
     * Scanner MAC address, static so the worker thread can read it; LoadSelections fills it from
     * preferences, and SaveSelections is called only when it is non-null.
     */
    public static String StrMACAdress = null;
    /**
     * Dialog id passed to the activity's showDialog in AutoConnect; PROGRESS_STOP is the what
     * value the worker thread sends when it finishes.
     */
    private static final int PROGRESS_DIALOG = 1001;
    private static final int PROGRESS_STOP = 600;
    private static final int PROGRESS_NFC_DIALOG = 1002;


    private LinearLayout content;
    private TextView input_scan_code;
    private TextView date_tv,pur_number;
    private EditText scan_code,item2_2,item4_2,item5_2;
    private LinearLayout productPanel;
    private ListView bluetooth_list;
    /**
     * Current purchase line; selectBarcodeData refills this object in place through SelectItem and
     * adds its reference to saveItems, and onClick and uploadData read from it.
     */
    private DPurchase dPurchase;
    private DItem dItem;
    /**
     * One entry per accepted scan; its size sets the number of upload records and TotalCnt, and
     * tempSave inserts its last entry.
     */
    private ArrayList<DPurchase> saveItems;
    private Button save;
    private String selectMenu;
    private String subMenu;
    private String sup_name,sup_ucode,sup_code;
    /**
     * Provisional slip number read from dPurchase after CreateCode; Util.createNumber of it forms
     * both the header tag and the lookup code.
     */
    private int slipCode = 0;
    /**
     * True until the first barcode or a MESSAGE_WRITE arrives; onStart launches the scanner only
     * while it is true, and the register button sets it again.
     */
    private boolean isStart = true;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
        // 블루투스 아답터를 얻음
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        dPurchase = new DPurchase();
        saveItems = new ArrayList<>();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v =  inflater.inflate(R.layout.owal_default_register_layout,container,false);
        content = (LinearLayout)v.findViewById(R.id.content);
        Button register_btn = (Button)v.findViewById(R.id.regist_btn);
        save = (Button)v.findViewById(R.id.save);
        register_btn.setOnClickListener(this);
        save.setOnClickListener(this);
        scan_code = (EditText)v.findViewById(R.id.scan_code);
        scan_code.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // With a hardware Enter key the action fires for both key down and key up, so
                // filtering on ACTION_DOWN runs the lookup once; an IME action arrives with a null
                // event and also runs it. Returning true consumes the action.
                if(event == null || event.getAction() == KeyEvent.ACTION_DOWN) selectBarcodeData(v.getText().toString()); // 직접 입력한 바코드 (Enter: 누를 때 한 번)
                return true;
            }
        });
        scan_code.addTextChangedListener(new TextWatcher(){
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if(s.length()==16){}
            }
        });

        // The caller must supply arguments, since getArguments returns null otherwise and
        // getString would then throw; supplier code, user code, name and both menu flags come only
        // from here.
        Bundle bundle = getArguments();
        sup_code = bundle.getString("sup_code");
        sup_ucode = bundle.getString("sup_ucode");
        sup_name = bundle.getString("sup_name");
        selectMenu = bundle.getString("selectMenu");
        subMenu = bundle.getString("subMenu");

        // The header is built only for a non-empty supplier code; otherwise only a toast is shown
        // and pur_number and date_tv stay unassigned.
        if(sup_code != null && !sup_code.equalsIgnoreCase("")){
            try{
                SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
                Calendar calendar = Calendar.getInstance();

                dPurchase = new DPurchase();
                // The company code from preferences must be numeric; Integer.parseInt throws
                // NumberFormatException otherwise, which the ServiceException catch does not
                // cover.
                dPurchase.setSite(Integer.parseInt(PreferenceManager.getInstance().getCompanyCode())); // 객체 값에 매장코드 저장
                // Today formatted as yyyyMMdd becomes an eight-digit int, matching the day1 value
                // selectBarcodeData rebuilds from date_tv's tag.
                dPurchase.setDate(Integer.parseInt(format.format(calendar.getTime()))); // 객체 값에 날짜 저장
                dPurchase.setInType(2); // type저장 (매입, as selectBarcodeData's sc.type2)
                // 라인 코드 생성
                dPurchase.CreateCode(DBAdapter.getInstance(getActivity()).getDb());

                // Read only after CreateCode, which sets the slip number on dPurchase from the
                // database.
                slipCode = dPurchase.getSlip();//임시 slip num 세팅
                LinearLayout comm_product_info = (LinearLayout)getActivity().getLayoutInflater().inflate(R.layout.common_product_info,null,false);

                TextView store_nm_tv = (TextView)comm_product_info.findViewById(R.id.store_nm_tv);
                store_nm_tv.setText("["+sup_ucode+"]"+sup_name);
                store_nm_tv.setTag(sup_code);
                pur_number = (TextView)comm_product_info.findViewById(R.id.pur_number);
                // The tag holds the bare Util.createNumber string without the label; save,
                // tempSave and uploadData parse it back with Integer.parseInt.
                pur_number.setText(getString(R.string.pur_number)+" : "+ Util.createNumber(String.valueOf(slipCode)));
                pur_number.setTag(Util.createNumber(String.valueOf(slipCode)));
                date_tv = (TextView)comm_product_info.findViewById(R.id.date_tv);
                SimpleDateFormat format1 = new SimpleDateFormat("yyyy. MM. dd", Locale.getDefault());
                calendar = Calendar.getInstance();
                date_tv.setText(format1.format(calendar.getTime()));
                // The tag keeps the "yyyy. MM. dd" text; selectBarcodeData removes each ". " to
                // get back yyyyMMdd, so "yyyy. MM. dd" becomes "yyyyMMdd".
                date_tv.setTag(format1.format(calendar.getTime()));
                TextView count_tv = (TextView)comm_product_info.findViewById(R.id.count_tv);
                // Shows the sequence CreateCode produced; it is set once here and never refreshed
                // after later scans.
                count_tv.setText(getActivity().getString(R.string.register_count)+" : "+String.valueOf(dPurchase.getSeq()));
                content.addView(comm_product_info);
            }catch(ServiceException e){
                e.printStackTrace();
            }
        }else{
            Toast.makeText(getActivity(),getActivity().getString(R.string.fail_load_to_company_info_msg),Toast.LENGTH_SHORT).show();
        }

        return v;
    }


    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void selectBarcodeData(String barcode){
        try{
            SearchCondition sc = new SearchCondition();
            sc.type2 = 2;
            // date_tv must exist, which happens only when onCreateView built the header; "yyyy.
            // MM. dd" minus each ". " parses to yyyyMMdd.
            sc.day1 = Integer.parseInt(date_tv.getTag().toString().replace(". ",""));
            sc.code = Integer.parseInt(Util.createNumber(String.valueOf(slipCode)));
            // subMenu "0" searches with type 1; any other value, not only "1", gives -1.
            if(subMenu.equalsIgnoreCase("0"))sc.type = 1;
            else sc.type = -1;
            sc.nInsertType = 0;
            sc.site1 = Integer.parseInt(PreferenceManager.getInstance().getCompanyCode());
            sc.supplier = Integer.parseInt(sup_code);
            sc.strCode = barcode;

            // Fills dPurchase in place with the item's name, kind, tax flag, costs, prices and
            // supplier for this barcode.
            dPurchase.SelectItem(DBAdapter.getInstance(getActivity()).getDb(),sc);

            boolean isCheckProduct = DBAdapter.getInstance(getActivity()).isUseProduct(String.valueOf(dPurchase.getSup()));

            // Refuses only when the item's supplier differs from the selected supplier and
            // isUseProduct is false for the item's supplier; on refusal saveItems and the shown
            // panel are left unchanged.
            if(dPurchase.getSup()!=Integer.parseInt(sup_code) && !isCheckProduct){
                Util.commonAlert(getActivity(),getString(R.string.register_refusal_msg),false,false);
            }else{
                LinearLayout parent = (LinearLayout)getActivity().getLayoutInflater().inflate(R.layout.item_product_content_layout,null);
                TextView item1_1 = (TextView)parent.findViewById(R.id.item1_1);
                item1_1.setText(getString(R.string.product));//상품 텍스트뷰
                TextView item1_2 = (TextView)parent.findViewById(R.id.item1_2);
                item1_2.setText(dPurchase.getStrItemName()); //바코드를 통해 SQL lite 에서 SELECT 해온 상품명
                TextView item1_3 = (TextView)parent.findViewById(R.id.item1_3);
                StringBuffer product_kind = new StringBuffer();
                //상품구분
                switch (dPurchase.getItemType()){
                    case 1://EA (낱개)
                        product_kind.append(getString(R.string.EA));
                        break;
                    case 2://Bundle (묶음)
                        product_kind.append(getString(R.string.Bundle));
                        break;
                    case 3://Box(박스)
                        product_kind.append(getString(R.string.Box));
                        break;
                    case 4://Bom
                        product_kind.append(getString(R.string.Bom));
                        break;
                }
                product_kind.append(" ");
                //상품 과세 및 면세
                switch (dPurchase.getItemTax()) {
                    case 0://면세상품
                        product_kind.append(getString(R.string.duty_free));
                        break;
                    case 1://과세상품
                        product_kind.append(getString(R.string.taxation));
                        break;
                }
                item1_3.setText(product_kind);//상품 카테고리명
                TextView item2_1 = (TextView)parent.findViewById(R.id.item2_1);
                item2_1.setText(getString(R.string.cost));//원가 텍스트뷰
                item2_2 = (EditText)parent.findViewById(R.id.item2_2);
                item2_2.setBackground(null);
                item2_2.setGravity(Gravity.LEFT);
                item2_2.setPadding(0,0,0,0);
                // Drops everything from the first '.', so a cost rendered as "1500.0" becomes
                // "1500"; the tag keeps these plain digits for the quantity watcher to multiply.
                String costStr = String.valueOf(dPurchase.getItemBuyCost());
                if(costStr.indexOf(".")!=-1) costStr = costStr.substring(0,costStr.indexOf("."));
                item2_2.setText(Util.setAddMoneyDot(String.valueOf(costStr))+" "+getString(R.string.WON));//상품의 원가
                item2_2.setTag(costStr);

                Button item2_btn = (Button)parent.findViewById(R.id.item2_btn);
                // The cost row has no button, unlike the quantity row.
                item2_btn.setVisibility(View.GONE);
                TextView item2_3 = (TextView)parent.findViewById(R.id.item2_3);
                //텍스트뷰 세팅 매장 종류( 직영 | 특정 | 임차 )
                String type = "";
                // Supplier type 0, 1 or 2 picks a label; any other value leaves the text empty.
                switch (dPurchase.getSupType()) {
                    case 0: // 직영
                        type = getString(R.string.direct_management);
                        break;
                    case 1: // 특정
                        type = getString(R.string.particular);
                        break;
                    case 2: // 임차
                        type = getString(R.string.rent);
                        break;
                }
                item2_3.setText(type);
                TextView item3_1 = (TextView)parent.findViewById(R.id.item3_1);
                item3_1.setText(getString(R.string.selling_price));//판매가격 텍스트뷰
                TextView item3_2 = (TextView)parent.findViewById(R.id.item3_2);
                TextView item3_3 = (TextView)parent.findViewById(R.id.item3_3);
                //판매가격
                if(dPurchase.getItemEventPrice() == 0){
                    int salePrice =dPurchase.getItemSalePrice();
                    String saleStr = String.valueOf(salePrice);
                    if(saleStr.indexOf(".")!=-1) saleStr = saleStr.substring(0,saleStr.indexOf("."));

                    item3_2.setText(Util.setAddMoneyDot(saleStr)+" "+getString(R.string.WON));//상품의 가격
                    item3_3.setText(getString(R.string.normal));
                }else{
                    String eventStr = String.valueOf(dPurchase.getItemEventPrice());
                    if(eventStr.indexOf(".")!=-1) eventStr = eventStr.substring(0,eventStr.indexOf("."));
                    item3_2.setText(Util.setAddMoneyDot(String.valueOf(eventStr))+" "+getString(R.string.WON));
                    item3_3.setText(getString(R.string.event));
                }

                TextView item4_1 = (TextView)parent.findViewById(R.id.item4_1);
                item4_1.setText(getString(R.string.amount));//수량
                item4_2 = (EditText)parent.findViewById(R.id.item4_2);
                item4_2.setGravity(Gravity.CENTER);
                Button item4_btn = (Button)parent.findViewById(R.id.item4_btn);
                // "M" marks that the next press makes the quantity negative; changeNumberListener
                // flips this tag with each press.
                item4_btn.setTag("M");
                item4_btn.setOnClickListener(changeNumberListener);
                TextView item4_3 = (TextView)parent.findViewById(R.id.item4_3);
                // Shows the unit cost again beside the quantity, using the same digits stored in
                // item2_2's tag.
                item4_3.setText(Util.setAddMoneyDot(String.valueOf(costStr)));
                TextView item5_1 = (TextView)parent.findViewById(R.id.item5_1);
                item5_1.setText(getString(R.string.purchase));
                item5_2 = (EditText)parent.findViewById(R.id.item5_2);
                // The tag holds the line amount as an Integer; save, tempSave and uploadData read
                // it through toString, and only the quantity watcher changes it.
                item5_2.setTag(0);
                item5_2.setGravity(Gravity.CENTER);
                item5_2.setClickable(false);
                item5_2.setEnabled(false);
                Button item5_btn = (Button)parent.findViewById(R.id.item5_btn);
                item5_btn.setVisibility(View.GONE);
                TextView item5_3 = (TextView)parent.findViewById(R.id.item5_3);
                item5_3.setVisibility(View.GONE);

                //TEXT WATCHER
                TextWatcher textWatcher = new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }
                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                    }
                    @Override
                    public void afterTextChanged(Editable s) {
                        // Recomputes the amount from the quantity text and the cost tag. For cost
                        // tag "1500" and text "-3": the text holds '-', so sLenth 1, cnt 3 and
                        // checkNum false; the amount text becomes "-" plus the formatted 4500 plus
                        // the currency, and the tag becomes -4500.
                        int cnt = 0;
                        int sLenth = 0;
                        boolean checkNum = true;

                        if(s.toString().indexOf("-")==-1){//양수
                            sLenth = s.toString().length();
                            if(sLenth>0){
                                cnt = Integer.parseInt(s.toString());
                            }
                            checkNum =true;
                        }else{//음수
                            // replace removes every '-', so "--3" also yields cnt 3 with a
                            // negative sign.
                            sLenth = s.toString().replace("-","").length();
                            if(sLenth>0){
                                cnt = Integer.parseInt(s.toString().replace("-",""));
                            }
                            checkNum =false;
                        }
                        if(sLenth>0){//숫자가 입력되었다면
                            int money = Integer.parseInt(item2_2.getTag().toString());
                            String totalMoney = Util.setAddMoneyDot(String.valueOf(cnt * money));
                            item5_2.setText(((checkNum)?"":"-")+totalMoney+" "+getString(R.string.WON));
                            item5_2.setTag((checkNum)?money * cnt:(money * cnt)*(-1));
                        }else{
                            // A lone "-" has no digits, so the field is cleared; clearing fires
                            // this watcher again with empty text, which takes the positive branch
                            // and sets the amount to 0 with a tag of 0.
                            if(!checkNum){
                                item4_2.setText(null);
                                item4_2.setTag("P");
                            }
                            item5_2.setText("0 "+getString(R.string.WON));
                            item5_2.setTag(0);
                        }
                    }
                };
                item4_2.addTextChangedListener(textWatcher);
                // The panel's tag and the new saveItems entry both reference the same dPurchase
                // instance.
                parent.setTag(dPurchase);
                saveItems.add(dPurchase);

                // At most one product panel is shown: the previous one is removed before the new
                // one is added, while the header added in onCreateView stays.
                if (productPanel != null) content.removeView(productPanel);
                productPanel = parent;
                content.addView(parent);
            }


        }catch(ServiceException e){
            e.printStackTrace();
        }

    }

    @Override
    public void onStart() {
        super.onStart();
        if(isStart){

            System.out.println("[spirit] BuyRegisterActivity 에서 실행 handler : "+_handler);
            setHandler();
            Intent intent = new Intent(getContext(), CortexScan.class);
            startActivityForResult(intent, 1111);
        }
    }
    public void setHandler(){
        // Passes _handler to CortexScan's static setter; handleMessage expects a barcode as a
        // String in msg.obj.
        CortexScan.setmHandler(_handler);
    }

    /**
     * Flips the quantity's sign, and does nothing while the field is blank. With text "3" and tag
     * "M", the text becomes "-3" and the button turns to "+" with tag "P"; "P" removes every '-'.
     * Each text change fires the quantity watcher, which recomputes the amount.
     */
    View.OnClickListener changeNumberListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(item4_2.getText().toString().trim().length()<=0) return;
            Button btn = (Button)v;
            String status = (String)v.getTag();
            switch (status){
                case "M"://양수->음수
                    item4_2.setText("-"+item4_2.getText().toString());
                    btn.setText("+");
                    btn.setTag("P");
                    break;
                case "P"://음수->양수
                    item4_2.setText(item4_2.getText().toString().replace("-",""));
                    btn.setText("-");
                    btn.setTag("M");
                    break;
            }
        }
    };


    // The Handler that gets information back from the BluetoothChatService
    Handler _handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case MESSAGE_STATE_CHANGE:

                    break;
                case MESSAGE_BARCODE:
                    // 스캔 인식 데이터
                    String barcode = (String ) msg.obj;
                    System.out.println("[spirit] barcode3 ============================================> "+barcode);

                    isStart = false;// 스캔 서비스를 한번만 실행시키기 위한 flag값
                    scan_code.setText(barcode);
                    selectBarcodeData(barcode);
                    break;
                case MESSAGE_WRITE:
                    isStart = false;
                    // Calls onDestroy directly, which cancels discovery and stops the chat service
                    // while the fragment stays in place.
                    onDestroy();
                    break;
                case MESSAGE_DEVICE_NAME:
                    // save the connected device's name
                    mConnectedDeviceName = msg.getData().getString(DEVICE_NAME);
                    Toast.makeText(getActivity().getApplicationContext(), mContext.getString(R.string.success_connect_msg) + mConnectedDeviceName, Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    /**
     * Lowers the quantity in the clicked button's parent row by one, to a floor of 0; at 0 it only
     * shows a toast.
     */
    View.OnClickListener minusCntListener = new View.OnClickListener(){

        @Override
        public void onClick(View v) {
            LinearLayout view = (LinearLayout)v.getParent();
            TextView childTv = (TextView)view.findViewById(R.id.item4_2);

            int nowCount = Integer.parseInt(childTv.getText().toString());

            if(nowCount > 0){
                childTv.setText(String.valueOf(nowCount - 1));
            }else{
                Toast.makeText(getActivity(), "더 이상 내릴 수 없습니다.", Toast.LENGTH_SHORT).show();
            }

        }
    };

    /**
     * Lowers the same quantity by 100 only while it is above 100, so 150 becomes 50 and 100 stays
     * put with a toast.
     */
    View.OnClickListener minusCostListener = new View.OnClickListener(){

        @Override
        public void onClick(View v) {
            LinearLayout view = (LinearLayout)v.getParent();
            TextView childTv = (TextView)view.findViewById(R.id.item4_2);

            int nowCount = Integer.parseInt(childTv.getText().toString());

            if(nowCount > 100){
                childTv.setText(String.valueOf(nowCount - 100));
            }else{
                Toast.makeText(getActivity(), "더 이상 내릴 수 없습니다.", Toast.LENGTH_SHORT).show();
            }

        }
    };

    /**
     * Builds {"PurchaseInData": [...], "PurchaseTotalData": [{"TotalCnt": n}]} with one record per
     * saveItems entry, stores the last line locally through tempSave, and then sends the object as
     * the "jsonInData" parameter. Every record takes its barcode, quantity, amount and sale price
     * from the current widgets and dPurchase. A malformed URL or a JSON error is only printed.
     */
    public void uploadData(){


        try {
            NetWorkController mNetworkController = new NetWorkController("http://api.purchase.example:7060/Begin/MTD/MtdPurchaseUpLoad.do?", getActivity());


            JSONArray array = new JSONArray();//제이슨 객체를 담기위한 제이슨 어레이 객체생성

            // Keys run from 1 to size inclusive; an empty list gives an empty array and a TotalCnt
            // of 0.
            for(int i =1;i<=saveItems.size();i++){
                JSONObject obj = new JSONObject();
                obj.put("key",i);
                obj.put("site", Integer.parseInt(PreferenceManager.getInstance().getCompanyCode()));//(매장코드)
                obj.put("date", DefaultUserDAO.getDate());//(날짜)
                obj.put("no", Integer.parseInt(pur_number.getTag().toString()));//(미확정 매입넘버)
                // Only "0" and "1" set a type (1 and -1); any other subMenu sends the record
                // without a "type" key.
                if(subMenu.equalsIgnoreCase("0"))obj.put("type",1);//+1은 입고
                else if(subMenu.equalsIgnoreCase("1"))obj.put("type",-1);//-1은 출고
                obj.put("supCode", sup_ucode);
                obj.put("bcode", scan_code.getText().toString());//(상품바코드)
                // The quantity may carry a sign: parseInt turns "-3" into -3, and buyAmount then
                // holds the matching negative tag.
                obj.put("qty", Integer.parseInt(item4_2.getText().toString()));//(수량)
                obj.put("buyAmount", Integer.parseInt(item5_2.getTag().toString()));//(매입가격)
                obj.put("salePrice", dPurchase.getItemSalePrice());//(판매가격)
                obj.put("locBCode", "0");//(저장위치)
                obj.put("invoiceNo", 0);//(송장번호)
                array.put(obj);
            }

            JSONArray array1 = new JSONArray();
            JSONObject totalData = new JSONObject();
            totalData.put("TotalCnt", saveItems.size());
            array1.put(totalData);

            JSONObject finalData = new JSONObject();
            finalData.put("PurchaseInData", array);
            finalData.put("PurchaseTotalData", array1);

            //데이터 저장
            tempSave();

            // The listener is registered before the request is sent, so the reply reaches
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

        // Acts only on replies from the upload URL. ErrCode "0" shows success; "-1", any other
        // code or a missing ErrInfo item shows failure. The two other getFromParamtoItem calls
        // have their results discarded.
        ArrayList<DataObject> data = JsonParser.getData(result);
        if (url.equals("http://api.purchase.example:7060/Begin/MTD/MtdPurchaseUpLoad.do?")) {
            DataObject item = DataParser.getFromParamtoItem(data, "ErrInfo");
            DataParser.getFromParamtoItem(data, "PurchaseTotalData");
            DataParser.getFromParamtoItem(data, "PurchaseInErrData");

            if (item != null) {
                String code = item.getValue("ErrCode");
                if (code.equals("-1")) {
                    Toast.makeText(getActivity(),"실패",Toast.LENGTH_SHORT).show();
                } else if (code.equals("0")) {
                    Toast.makeText(getActivity(),"성공",Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getActivity(),"실패",Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(getActivity(),"실패",Toast.LENGTH_SHORT).show();
            }

        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.save:
                try{
                    // Same field copy as tempSave; the quantity must be a whole number, as
                    // parseInt of blank or "-" throws NumberFormatException.
                    dPurchase.setSlip(Integer.parseInt(pur_number.getTag().toString()));//(미확정 매입넘버)
                    dPurchase.setQty(Integer.parseInt(item4_2.getText().toString()));//(수량)
                    dPurchase.setAmount(Integer.parseInt(item5_2.getTag().toString()));
                    dPurchase.setLocBCode("0");
                    dPurchase.setServer_yn(0);
                    // Insert reports success as a boolean; only a true result queues the line
                    // through queuePurchaseLine with the menu, barcode, supplier, slip, date text,
                    // quantity and location code.
                    boolean isResult = dPurchase.Insert(DBAdapter.getInstance(getActivity()).getDb());

                    if(isResult){
                        Toast.makeText(getActivity(),"데이터가 신규 "+getString(R.string.register_success_msg),Toast.LENGTH_SHORT).show();
                        // 전송 대기: the send screens read the unsent TOTAL_DATA lines
                        DBAdapter.getInstance(getActivity()).queuePurchaseLine(subMenu, dPurchase.getBCode(), sup_code,
                                pur_number.getTag().toString(), date_tv.getTag().toString(), item4_2.getText().toString(), dPurchase.getLocBCode());
                    }else{
                        Toast.makeText(getActivity(),getString(R.string.register_failed_msg),Toast.LENGTH_SHORT).show();
                    }
                }catch(ServiceException e){
                    e.printStackTrace();
                }
                break;
            case R.id.regist_btn://등록

                // Ignores '-', so a blank quantity or one holding only signs counts as empty and
                // stops the upload with a toast.
                int countCheck = item4_2.getText().toString().replace("-","").length();
                if(countCheck==0){
                    Toast.makeText(getActivity(),getString(R.string.register_count_msg),Toast.LENGTH_SHORT).show();
                    return;
                }

                // Setting isStart and calling onStart directly relaunches CortexScan before the
                // upload is sent.
                isStart = true;
                onStart();
                uploadData();
                break;
        }
    }

    /**
     * Inserts the last scanned line locally with server flag 0; the local variable shadows the
     * dPurchase field. Callers need at least one scanned line, as get(size()-1) on an empty list
     * throws IndexOutOfBoundsException.
     */
    private void tempSave() {
        try{
            // 아무 데이터도 없을 경우 처리 할 것
            DPurchase dPurchase = saveItems.get(saveItems.size()-1);
            dPurchase.setSlip(Integer.parseInt(pur_number.getTag().toString()));//(미확정 매입넘버)
            dPurchase.setQty(Integer.parseInt(item4_2.getText().toString()));//(수량)
            dPurchase.setAmount(Integer.parseInt(item5_2.getTag().toString()));
            dPurchase.setLocBCode("0");
            dPurchase.setServer_yn(0);

            boolean isResult = dPurchase.Insert(DBAdapter.getInstance(getActivity()).getDb());

            if(isResult){
                Toast.makeText(getActivity(),"데이터가 신규 "+getString(R.string.register_success_msg),Toast.LENGTH_SHORT).show();
            }else{
                Toast.makeText(getActivity(),getString(R.string.register_failed_msg),Toast.LENGTH_SHORT).show();
            }
        }catch(ServiceException e){
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Make sure we're not doing discovery anymore
        if (mBtAdapter != null) {
            mBtAdapter.cancelDiscovery();
        }

        // Stop the Bluetooth chat services
        if (mChatService != null) {
            if (StrMACAdress != null) SaveSelections();
            mChatService.stop();
        }
    }

    /**
     * Static reference to the most recently started auto-connect thread.
     */
    private static ProgressAutoConnectTrhead progressAutoConnectThread;

    /**
     * Creates the chat service once, initialises SendCommand with it and _handler, and loads the
     * stored address. With an address and at least one bonded device it re-saves the address and
     * auto-connects; without an address, or on any exception, it offers to open
     * ScanSettingActivity.
     */
    private void setupChat() {
        try {
            // 블루투스 처리
            if (mChatService == null) {
                mChatService = new BluetoothChatService(mContext, _handler);
            }
            SendCommand.SendCommandInit(mChatService, _handler);
            LoadSelections();
            if (StrMACAdress != null) {

                Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices();

                // Checks only that some device is paired, not that the stored address is among the
                // paired devices.
                if (pairedDevices.size() != 0) {
                    SaveSelections();
                    AutoConnect();
                }

            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle(getString(R.string.notice));

                builder.setMessage(getString(R.string.auto_connect_fail_to_scanner_msg));

                builder.setPositiveButton(getString(R.string.confirm),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                Intent intent = new Intent(getActivity(), ScanSettingActivity.class);
                                startActivity(intent);
                            }
                        });
                builder.setNegativeButton(getString(R.string.cancel),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                dialog.dismiss();
                            }
                        });

                builder.show();
            }
        } catch (Exception e) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(getString(R.string.notice));

            builder.setMessage(getString(R.string.auto_connect_fail_to_scanner_msg));

            builder.setPositiveButton(getString(R.string.confirm),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            Intent intent = new Intent(getActivity(), ScanSettingActivity.class);
                            startActivity(intent);
                        }
                    });
            builder.setNegativeButton(getString(R.string.cancel),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.dismiss();
                        }
                    });

            builder.show();

        }

    }

    /**
     * Asks the activity to show dialog PROGRESS_DIALOG, then connects on a new worker thread so
     * the main thread is not held.
     */
    public void AutoConnect() {
        getActivity().showDialog(PROGRESS_DIALOG);

        progressAutoConnectThread = new ProgressAutoConnectTrhead(mProgAutoConnHandler);
        progressAutoConnectThread.start();
    }

    /**
     * Reads StrMACAdress once and connects to it; getRemoteDevice throws IllegalArgumentException
     * for an invalid address, in which case a what-6 message with a "toast" string goes to
     * _handler. PROGRESS_STOP is sent after success or failure alike.
     */
    private class ProgressAutoConnectTrhead extends Thread {
        Handler mProgAutoConnHandler;

        ProgressAutoConnectTrhead(Handler h) {
            mProgAutoConnHandler = h;
        }

        @Override
        public synchronized void run() {
            String address = StrMACAdress;
            try {
                // Get the BluetoothDevice object
                BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(address);
                // Attempt to connect to the device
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

    // 블루투스 자동 연결을 위한 Handler
    Handler mProgAutoConnHandler = new Handler() {
        // The no-argument Handler binds to the looper of the thread that builds the fragment; on
        // PROGRESS_STOP it dismisses progressDlg when that is set.
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == PROGRESS_STOP) {
                if (progressDlg != null)
                    progressDlg.dismiss();
            }
        }
    };
    // 블루투스 장치의 MAC 주소를 load
    private void LoadSelections() {
        // getSavedItems stores "" + ",MACAdress," + address, so splitting on ',' gives an empty
        // string, "MACAdress" and the address, and index 2 is the address. Mode 0 is MODE_PRIVATE.
        SharedPreferences settingsActivity = getActivity().getSharedPreferences("MACAddress", 0);

        if (settingsActivity.contains("MACAddresssave")) {
            StrMACAdress = settingsActivity.getString("MACAddresssave", "").split(",")[2];
        }
    }

    // 마지막 작업 처리를 하기위한 함수 (주소 저장 경우 mac주소 저장)
    private void SaveSelections() {
        // commit writes synchronously and returns whether it succeeded; the value comes from
        // getSavedItems, in the layout LoadSelections splits.
        SharedPreferences settingsActivity = getActivity().getSharedPreferences("MACAddress", 0);
        SharedPreferences.Editor prefEditor = settingsActivity.edit();

        String savedItems = getSavedItems();
        prefEditor.putString("MACAddresssave", savedItems);
        prefEditor.commit();
    }

    /**
     * The leading comma produces the empty first field that makes the address index 2 in
     * LoadSelections.
     */
    private String getSavedItems() {
        String savedItems = "";
        savedItems = savedItems + ",MACAdress," + StrMACAdress;
        return savedItems;
    }

}

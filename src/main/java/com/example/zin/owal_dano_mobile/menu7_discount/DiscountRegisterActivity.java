/*
 * Builds a purchase-entry screen for one supplier. On creation it generates a slip number through
 * DPurchase.CreateCode. It then looks up a scanned or typed barcode in the local database and
 * shows that item with an editable, signed quantity. The line is either stored locally or uploaded
 * to a server. Barcodes come from the keyboard through the scan field's Enter action, or from a
 * Bluetooth scanner through _handler, and both paths end in selectBarcodeData, which must run
 * before either button is used because it assigns item4_2 and item5_2. The scanner link is set up
 * in onStart from a MAC address kept in shared preferences and in the static StrMACAdress.
 */
package com.example.zin.owal_dano_mobile.menu7_discount;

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
import android.view.KeyEvent;
import android.view.LayoutInflater;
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
 * Acts as its own click listener for the register and save buttons, and as the network listener
 * that receives the upload reply in responseComplete.
 */
public class DiscountRegisterActivity extends  CommonFragment implements View.OnClickListener, NetWorkController.NetworkControllerListener{

    /**
     * Message codes for _handler; its handleMessage acts on MESSAGE_BARCODE and
     * MESSAGE_DEVICE_NAME, and the other values have no case there.
     */
    public final static int MESSAGE_STATE_CHANGE = 1;
    public final static int MESSAGE_BARCODE= 2;
    public final static int MESSAGE_WRITE = 3;
    public final static int MESSAGE_DEVICE_NAME = 4;
    public final static int MESSAGE_SEND= 5;
    public static final String DEVICE_NAME = "device_name";
    /**
     * Static, so the scanner address read by LoadSelections is shared by every instance of this
     * fragment and outlives it; null means no address has been loaded yet.
     */
    public static String StrMACAdress= null;
    public static String EXTRA_DEVICE_ADDRESS = "device_address";
    private BluetoothAdapter mBluetoothAdapter = null;
    private BluetoothChatService mChatService = null;
    private BluetoothAdapter mBtAdapter;
    private ArrayAdapter<String> mPairedDevicesArrayAdapter;
    private ArrayAdapter<String> mNewDevicesArrayAdapter;
    /**
     * Static context set in onCreate and used by _handler and the auto-connect thread to load
     * strings.
     */
    public static Context mContext=null;
    private String mConnectedDeviceName = null;

    private ListView bluetooth_list;
    private LinearLayout content;
    private Button save;
    private EditText scan_code;
    private TextView input_scan_code;
    /**
     * The tags carry raw values: pur_number holds the slip number from Util.createNumber, parsed
     * back to an int on upload and save, and date_tv holds the displayed date string passed to
     * queuePurchaseLine.
     */
    private TextView pur_number, date_tv;//전표번호
    private String sup_code;
    private String sup_name;
    private String selectMenu;
    /**
     * subMenu sets the sign of the line: "0" gives type 1; on upload "1" gives -1, while on save
     * any value other than "0" gives -1.
     */
    private String subMenu;
    /**
     * Refilled by Select on each lookup; the barcode comparison after Select decides whether the
     * lookup matched.
     */
    private DItem dItem;
    /**
     * Created only when a supplier code was passed; the save path reuses this object.
     */
    private DPurchase dPurchase;
    /**
     * Tag holds the purchase cost as plain digits with any fractional part cut off; the quantity
     * watcher multiplies by it.
     */
    private EditText item2_2;
    private EditText item4_2;
    /**
     * The product panel now shown, kept so the next scan can remove it before adding its own.
     */
    private LinearLayout productPanel;
    /**
     * Tag holds the signed line amount as an Integer (quantity times cost, negated for a minus
     * quantity); uploadData and the save path read this tag, not the formatted text.
     */
    private EditText item5_2;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mContext = getActivity();
        // getDefaultAdapter returns null on a device without Bluetooth; setupChat then fails
        // inside its try block and shows the scanner prompt.
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        dItem = new DItem();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.owal_default_register_layout, container, false);
        content = (LinearLayout)v.findViewById(R.id.content);
        Button register_btn = (Button)v.findViewById(R.id.regist_btn);
        save = (Button)v.findViewById(R.id.save);
        register_btn.setOnClickListener(this);
        save.setOnClickListener(this);
        scan_code = (EditText)v.findViewById(R.id.scan_code);
        scan_code.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // event is null when the action comes from the soft keyboard's action key. A
                // hardware Enter is handled only on key down, so the key-up event does not start a
                // second lookup. Returning true consumes every action.
                if(event == null || event.getAction() == KeyEvent.ACTION_DOWN) selectBarcodeData(v.getText().toString()); // 입력한 바코드 (Enter)
                return true;
            }
        });
        scan_code.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs on every change while the text is longer than 8 characters, including when
                // _handler writes a scanned barcode; both buttons only dismiss the dialog.
                if(s.length() > 8){
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setTitle(getString(R.string.notice));
                    builder.setMessage(getString(R.string.search_category_select_msg));
                    builder.setPositiveButton(getString(R.string.company), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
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
        });

        /**상단 상품, 이동반출 정보 ,회사 정보*/
        Bundle bundle = getArguments();
        // getArguments must be non-null here; sup_code, sup_name, selectMenu and subMenu are read
        // as strings.
        sup_code = bundle.getString("sup_code");
        sup_name = bundle.getString("sup_name");
        selectMenu = bundle.getString("selectMenu");
        subMenu = bundle.getString("subMenu");

        // Without a supplier code no slip is created, dPurchase and pur_number stay null, and only
        // a toast is shown.
        if(sup_code != null && !sup_code.equalsIgnoreCase("")) {
            try {
                SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
                Calendar calendar = Calendar.getInstance();
                /**전표 번호 생성*/
                dPurchase = new DPurchase();
                dPurchase.setSite(Integer.parseInt(DefaultUserDAO.getStore_cd())); // 저장할 때와 같은 매장, 같은 type
                // Today's date is formatted as yyyyMMdd and parsed to an int, so year, month and
                // day become one eight-digit number.
                dPurchase.setDate(Integer.parseInt(format.format(calendar.getTime())));
                dPurchase.setInType(1);
                // CreateCode fills the slip number using the database, and getSlip reads it back
                // for display.
                dPurchase.CreateCode(DBAdapter.getInstance(getActivity()).getDb());   //slip번호 생성
                int slipCode = dPurchase.getSlip();         //slip 번호
                LinearLayout comm_product_info = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.common_product_info, null, false);
                TextView store_nm_tv = (TextView) comm_product_info.findViewById(R.id.store_nm_tv);
                store_nm_tv.setText(sup_name);
                store_nm_tv.setTag(sup_code);
                pur_number = (TextView) comm_product_info.findViewById(R.id.pur_number);
                // The same formatted slip number is shown with a label and kept bare in the tag.
                pur_number.setText(getString(R.string.pur_number) + " : " + Util.createNumber(String.valueOf(slipCode)));
                pur_number.setTag(Util.createNumber(String.valueOf(slipCode)));
                date_tv = (TextView) comm_product_info.findViewById(R.id.date_tv);
                SimpleDateFormat format1 = new SimpleDateFormat("yyyy. MM. dd", Locale.getDefault());
                calendar = Calendar.getInstance();
                date_tv.setText(format1.format(calendar.getTime()));
                date_tv.setTag(format1.format(calendar.getTime()));
                TextView count_tv = (TextView) comm_product_info.findViewById(R.id.count_tv);
                // The register count shown is dPurchase's current sequence value.
                count_tv.setText(getActivity().getString(R.string.register_count) + " : " + String.valueOf(dPurchase.getSeq()));
                content.addView(comm_product_info);
            } catch (ServiceException e) {
                e.printStackTrace();
            }
        }else{
            Toast.makeText(getActivity(),getActivity().getString(R.string.fail_load_to_company_info_msg),Toast.LENGTH_SHORT).show();
        }
        return v;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void selectBarcodeData(String barcode) {
        SearchCondition sc = new SearchCondition();
        sc.strCode = barcode;
        try {
            // DB에서 데이타 읽기를 했을 때 처리
            dItem.Select(DBAdapter.getInstance(getActivity()).getDb(), sc);
            // A lookup counts as a hit only when the item's barcode equals the input exactly;
            // otherwise a not-found toast is shown and the current panel stays as it is.
            if(!barcode.equals(dItem.getBCode())){
                Toast.makeText(getActivity(),getString(R.string.not_exits_product_data_msg),Toast.LENGTH_SHORT).show();
                return;
            }
            // The save button's tag holds the current item; the save path itself reads dItem
            // directly.
            save.setTag(dItem);
            LinearLayout parent1 = (LinearLayout)getActivity().getLayoutInflater().inflate(R.layout.item_product_content_layout, null);
            TextView item1_1 = (TextView) parent1.findViewById(R.id.item1_1);
            item1_1.setText(getString(R.string.product));
            TextView item1_2 = (TextView) parent1.findViewById(R.id.item1_2);
            item1_2.setText(dItem.getName());
            TextView item1_3 = (TextView) parent1.findViewById(R.id.item1_3);
            StringBuffer product_kind = new StringBuffer();
            // Unit kind 1 to 4 picks the EA, Bundle, Box or Bom label, and tax 0 or 1 picks
            // duty-free or taxation; other values add nothing, leaving only the unit and a space.
            switch(dItem.getKind()){
                case 1:
                    product_kind.append(getString(R.string.EA));
                    break;
                case 2:
                    product_kind.append(getString(R.string.Bundle));
                    break;
                case 3:
                    product_kind.append(getString(R.string.Box));
                    break;
                case 4:
                    product_kind.append(getString(R.string.Bom));
                    break;
                default:
                    break;
            }
            product_kind.append(" ");
            switch(dItem.getTax()){
                case 0:
                    product_kind.append(getString(R.string.duty_free));
                    break;
                case 1:
                    product_kind.append(getString(R.string.taxation));
                    break;
                default:
                    break;
            }
            item1_3.setText(product_kind);

            TextView item2_1 = (TextView) parent1.findViewById(R.id.item2_1);
            item2_1.setText(getString(R.string.cost));
            item2_2 = (EditText) parent1.findViewById(R.id.item2_2);
            item2_2.setBackground(null);
            item2_2.setGravity(Gravity.LEFT);
            item2_2.setPadding(0,0,0,0);
            // Cuts the decimal part from the cost string, e.g. "1500.0" becomes "1500", so the tag
            // can be parsed as an int by the quantity watcher.
            String costStr = String.valueOf(dItem.getBuyCost());
            if(costStr.indexOf(".") != -1){
                costStr = costStr.substring(0, costStr.indexOf("."));
            }
            item2_2.setText(Util.setAddMoneyDot(String.valueOf(costStr)) + " " + getString(R.string.WON));
            item2_2.setTag(costStr);

            Button item2_btn = (Button)parent1.findViewById(R.id.item2_btn);
            item2_btn.setVisibility(View.GONE);

            TextView item2_3 = (TextView) parent1.findViewById(R.id.item2_3);
            String type="";
            // Supplier type 0, 1 or 2 chooses a label; any other value leaves the field empty.
            switch (dItem.getSupType()){
                case 0:
                    type = getString(R.string.direct_management);
                    break;
                case 1:
                    type = getString(R.string.particular);
                    break;
                case 2:
                    type = getString(R.string.rent);
                    break;
            }
            item2_3.setText(type);

            TextView item3_1 = (TextView) parent1.findViewById(R.id.item3_1);
            item3_1.setText(getString(R.string.selling_price));
            TextView item3_2 = (TextView) parent1.findViewById(R.id.item3_2);
            TextView item3_3 = (TextView) parent1.findViewById(R.id.item3_3);
            if(dItem.getEventPrice() == 0){//판매가격 가져오려면 이벤트 가격을 참고해서 변수에 담아야함.(0이면 판매가격, 아니면 이벤트가격)
                int temp = dItem.getSalePrice();
                String saleStr = String.valueOf(temp);
                if(saleStr.indexOf(".") != -1){
                    saleStr = saleStr.substring(0, saleStr.indexOf("."));
                }
                item3_2.setText(Util.setAddMoneyDot(saleStr) + " " + getString(R.string.WON));
                item3_3.setText(getString(R.string.normal));
            }else{
                String eventStr = String.valueOf(dItem.getEventPrice());
                if(eventStr.indexOf(".") != -1){
                    eventStr = eventStr.substring(0, eventStr.indexOf("."));
                }
                item3_2.setText(Util.setAddMoneyDot(String.valueOf(eventStr)) + " " + getString(R.string.WON));
                item3_3.setText(getString(R.string.event));
            }

            TextView item4_1 = (TextView) parent1.findViewById(R.id.item4_1);
            item4_1.setText(getString(R.string.amount));
            item4_2 = (EditText) parent1.findViewById(R.id.item4_2);
            item4_2.setGravity(Gravity.CENTER);
            Button item4_btn = (Button) parent1.findViewById(R.id.item4_btn);
            // The sign button starts in the "M" state, so its first press makes the quantity
            // negative.
            item4_btn.setTag("M");
            item4_btn.setOnClickListener(changeNumberListener);

            TextView item4_3 = (TextView) parent1.findViewById(R.id.item4_3);
            // item4_3 shows the unit cost beside the quantity.
            item4_3.setText(Util.setAddMoneyDot(String.valueOf(costStr)));

            TextView item5_1 = (TextView) parent1.findViewById(R.id.item5_1);
            item5_1.setText(getString(R.string.purchase));
            item5_2 = (EditText) parent1.findViewById(R.id.item5_2);
            // The amount starts at 0 until a quantity is typed, and the field is display-only.
            item5_2.setTag(0);

            item5_2.setGravity(Gravity.CENTER);
            item5_2.setClickable(false);
            item5_2.setEnabled(false);
            Button item5_btn = (Button) parent1.findViewById(R.id.item5_btn);
            item5_btn.setVisibility(View.GONE);
            TextView item5_3 = (TextView) parent1.findViewById(R.id.item5_3);
            item5_3.setVisibility(View.GONE);

            // 수량 입력에 따라 매입 금액 표시
            TextWatcher textWatcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // The minus sign is stripped before parsing and remembered in checkNum. For
                    // example, "-3" with a cost tag of "1500" gives cnt 3 and money 1500, so the
                    // text becomes "-" plus the formatted 4500 and the tag becomes -4500.
                    int sLenth = 0;
                    int cnt = 0;
                    boolean checkNum = true;
                    if (s.toString().indexOf("-") == -1) {
                        sLenth = s.toString().length();
                        if (sLenth > 0) {
                            cnt = Integer.parseInt(s.toString());
                        }
                    }else{
                        sLenth = s.toString().replace("-", "").length();
                        if (sLenth > 0) {
                            cnt = Integer.parseInt(s.toString().replace("-", ""));
                        }
                        checkNum = false;
                    }
                    if (sLenth > 0) {
                        int money = Integer.parseInt(item2_2.getTag().toString());
                        String totalMoney = Util.setAddMoneyDot(String.valueOf(cnt * money));
                        item5_2.setText((checkNum ?  "" : "-") + totalMoney + " " + getString(R.string.WON));
                        item5_2.setTag(checkNum ? cnt * money : -cnt * money);
                    } else {
                        // A lone "-" has no digits, so the quantity is cleared and item4_2's own
                        // tag is set to "P". The clearing runs this watcher again with empty text,
                        // which leaves the amount at 0.
                        if(!checkNum){
                            item4_2.setText(null);
                            item4_2.setTag("P");
                        }
                        item5_2.setText("0" + " " + getString(R.string.WON));
                        item5_2.setTag(0);
                    }
                }
            };
            item4_2.addTextChangedListener(textWatcher);

            // Only one product panel is shown at a time. The previous panel is removed before the
            // new one is added, and item2_2, item4_2 and item5_2 now point at the new panel's
            // views.
            if (productPanel != null) content.removeView(productPanel);
            productPanel = parent1;
            content.addView(parent1);


        } catch (ServiceException e) {
            e.printStackTrace();
        }
    }

    /**
     * Toggles the sign of the typed quantity and flips the button between "-"/"M" and "+"/"P"; an
     * empty quantity is left alone. Setting the text runs the quantity watcher, so item5_2's
     * amount follows the new sign.
     */
    View.OnClickListener changeNumberListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(item4_2.getText().toString().trim().length() > 0){
                Button btn = (Button)v;
                String status = (String)v.getTag();
                switch (status) {
                    case "M":
                        // 플러스인 경우 마이너스로
                        item4_2.setText("-" + item4_2.getText().toString());
                        btn.setText("+");
                        btn.setTag("P");
                        break;
                    case "P":
                        // 마이너스인 경우 플러스로
                        item4_2.setText(item4_2.getText().toString().replace("-",""));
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
            TextView childTv = (TextView)((LinearLayout)v.getParent()).findViewById(R.id.item4_2);
            int nowCount = Integer.parseInt(childTv.getText().toString());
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
            TextView childTv = (TextView)((LinearLayout)v.getParent()).findViewById(R.id.item4_2);
            int nowCount = Integer.parseInt(childTv.getText().toString());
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
        // Scanner setup runs on every start; setupChat creates the chat service only once per
        // instance.
        setupChat();
    }

    /**
     * Sends one purchase line to the server. It needs a loaded product panel and a slip number,
     * since it reads pur_number, item4_2 and item5_2. The reply arrives in responseComplete.
     */
    public void uploadData(){

        try {
            NetWorkController mNetworkController = new NetWorkController("http://m.store-backend.example:7060/Begin/MTD/MtdPurchaseUpLoad.do?",getActivity());
            JSONArray array = new JSONArray();
            JSONObject obj = new JSONObject();

            //PurchaseInData
            obj.put("key",1);
            obj.put("site",Integer.parseInt(DefaultUserDAO.getStore_cd()));
            // The date is taken from DefaultUserDAO, not from the date computed when the slip was
            // created.
            obj.put("date",DefaultUserDAO.getDate());
            obj.put("no",Integer.parseInt(pur_number.getTag().toString()));
            // subMenu "0" sends type 1 and "1" sends -1; any other value leaves out the type key.
            if(subMenu.equalsIgnoreCase("0")){
                obj.put("type",1);
            }else if(subMenu.equalsIgnoreCase("1")){
                obj.put("type",-1);
            }
            obj.put("supCode",sup_code);
            obj.put("bcode",scan_code.getText().toString());
            // Integer.parseInt accepts the leading minus, so "-3" is sent as qty -3; buyAmount is
            // item5_2's tag, already signed by the watcher.
            obj.put("qty",Integer.parseInt(item4_2.getText().toString()));
            obj.put("buyAmount",Integer.parseInt(item5_2.getTag().toString()));
            obj.put("salePrice",dItem.getSalePrice());
            obj.put("locBCode","0");
            // The slip number is sent as both no and invoiceNo.
            obj.put("invoiceNo",Integer.parseInt(pur_number.getTag().toString()));
            array.put(obj);

            //PurchaseTotalData
            JSONArray array11 = new JSONArray();
            JSONObject totalData = new JSONObject();
            totalData.put("TotalCnt",1);
            array11.put(totalData);

            //root
            JSONObject finalData = new JSONObject();
            finalData.put("PurchaseInData", array);
            finalData.put("PurchaseTotalData", array11);
            mNetworkController.setHttpConnectionListner(this);
            // The root object is sent as the jsonInData parameter; this instance is registered
            // first so the reply reaches responseComplete.
            mNetworkController.sendParamAddJson(finalData, "jsonInData");
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void responseComplete(String url, String result) {
        // Parses the reply into DataObjects and handles it only when the URL matches the upload
        // endpoint used by uploadData.
        ArrayList<DataObject> data = JsonParser.getData(result);
        if(url.equals("http://m.store-backend.example:7060/Begin/MTD/MtdPurchaseUpLoad.do?")){
            DataObject item = DataParser.getFromParamtoItem(data, "ErrInfo");
            DataParser.getFromParamtoItem(data,"PurchaseTotalData");
            DataParser.getFromParamtoItem(data, "PurchaseInErrData");

            // ErrInfo's ErrCode chooses the toast: "0" shows success, while "-1", any other code
            // or a missing ErrInfo block all show failure.
            if (item != null) {
                String code = item.getValue("ErrCode");
                if (code.equals("-1")) {
                    // 실패
                    Toast.makeText(getActivity(),"실패",Toast.LENGTH_SHORT).show();

                } else if (code.equals("0")) {
                    // 성공
                    Toast.makeText(getActivity(),"성공",Toast.LENGTH_SHORT).show();

                } else {
                    Toast.makeText(getActivity(),"실패",Toast.LENGTH_SHORT).show();
                }
            }else{

                // 데이터 에러 파라메타
                Toast.makeText(getActivity(),"실패",Toast.LENGTH_SHORT).show();

            }

        }
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.regist_btn:
                // 수량 입력 여부 체크
                int countCheck = item4_2.getText().toString().replace("-","").length();
                if(countCheck == 0){
                    Toast.makeText(getActivity(),getString(R.string.register_count_msg),Toast.LENGTH_SHORT).show();
                    return;
                }
                uploadData();
                break;
            case R.id.save:
                try {
                    // Fills the dPurchase created in onCreateView with the slip number from the
                    // tag, the current item, and the signed quantity and amount.
                    dPurchase.setInType(1);
                    dPurchase.setDate(DefaultUserDAO.getDate());
                    dPurchase.setSite(Integer.parseInt(DefaultUserDAO.getStore_cd()));
                    dPurchase.setSlip(Integer.parseInt(pur_number.getTag().toString()));
                    int inType;
                    // Unlike uploadData, any subMenu other than "0" gives type -1 here.
                    if(subMenu.equalsIgnoreCase("0")){
                        inType = 1;
                    }else{
                        inType = -1;
                    }
                    dPurchase.setSup_name(sup_name);
                    dPurchase.setType(inType);
                    dPurchase.setSup(Integer.parseInt(sup_code));
                    dPurchase.setSupSCode(sup_code);
                    dPurchase.setItem(dItem.getCode());
                    dPurchase.setBCode(dItem.getBCode());
                    dPurchase.setQty(Integer.parseInt(item4_2.getText().toString()));
                    // The amount is the signed value from item5_2's tag, not the formatted text.
                    dPurchase.setAmount(Integer.parseInt(item5_2.getTag().toString()));
                    dPurchase.setVat(dItem.getBuyVat());
                    dPurchase.setSaleAmount(0);
                    dPurchase.setSalePrice(dItem.getSalePrice());
                    dPurchase.setLocBCode("0");
                    // The server flag and invoice number start at 0 for a locally saved line.
                    dPurchase.setServer_yn(0);
                    dPurchase.setInvoiceNo(0L);
                    // The line is queued with the slip tag, the display date and the raw quantity
                    // text only when Insert reports success.
                    boolean isResult = dPurchase.Insert(DBAdapter.getInstance(getActivity()).getDb());
                    if(isResult){
                        Toast.makeText(getActivity(),"데이터가 신규 " + getString(R.string.register_success_msg),Toast.LENGTH_SHORT).show();
                        // 전송 대기: the send screens read the unsent TOTAL_DATA lines
                        DBAdapter.getInstance(getActivity()).queuePurchaseLine(subMenu, dPurchase.getBCode(), sup_code,
                                pur_number.getTag().toString(), date_tv.getTag().toString(), item4_2.getText().toString(), dPurchase.getLocBCode());
                    }else{
                        Toast.makeText(getActivity(),getString(R.string.register_failed_msg),Toast.LENGTH_SHORT).show();
                    }
                } catch (ServiceException e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    @Override
    public void onDestroy() {
        // Cancels discovery if mBtAdapter is set. When a chat service exists, it saves a known
        // scanner address and then stops the service.
        super.onDestroy();
        if (mBtAdapter != null) {
            mBtAdapter.cancelDiscovery();
        }
        if(mChatService!=null){
            if(StrMACAdress!=null)
                SaveSelections();
            mChatService.stop();
        }
    }

    // 저장된 MAC 주소가 있고 페어링된 기기가 있으면 스캐너 자동 연결
    private void setupChat() {
        try{
            // The chat service reports to _handler, and SendCommand is initialised with it on
            // every call.
            if (mChatService == null) {
                mChatService = new BluetoothChatService(mContext, _handler);
            }
            // Send Command & Property Class Initialize
            SendCommand.SendCommandInit(mChatService, _handler);

            // LoadSelections may set StrMACAdress from preferences; a static value left by an
            // earlier instance also counts.
            LoadSelections();
            if(StrMACAdress != null) {
                // Auto-connect needs at least one bonded device, though the address is not matched
                // against that set; the address is saved again before connecting.
                Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices();
                if(pairedDevices.size() != 0) {
                    SaveSelections();
                    AutoConnect();
                }
            }else{//처음을 설정이 한번도 되어있지 않을때.
                // With no stored address the user is offered the scanner settings screen: confirm
                // opens ScanSettingActivity and cancel only dismisses.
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

        }catch(Exception e){
            // Any exception during setup shows the same settings prompt as a missing address.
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

    // Bluetooth Scanner On/Off Setting & Barcode, Textvalue 를 처리
    Handler _handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Bound to the main looper, so the view updates below run on the UI thread.
            switch (msg.what) {
                case MESSAGE_BARCODE:
                    byte[] BarcodeBuff = (byte[])msg.obj;
                    // Only the first arg1 bytes are the barcode, decoded with the platform default
                    // charset. Writing it into scan_code also runs that field's length watcher
                    // before the lookup.
                    String barcode = new String(BarcodeBuff, 0, msg.arg1);
                    scan_code.setText(barcode);
                    selectBarcodeData(barcode);
                    break;
                case MESSAGE_DEVICE_NAME:
                    // The connected device name arrives in the message's bundle under DEVICE_NAME.
                    mConnectedDeviceName = msg.getData().getString(DEVICE_NAME);
                    Toast.makeText(getActivity().getApplicationContext(), mContext.getString(R.string.success_connect_msg) + mConnectedDeviceName, Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    /**
     * PROGRESS_STOP is the code the auto-connect thread sends when it finishes; these progress
     * fields are static and shared across instances.
     */
    private static final int PROGRESS_STOP = 600;
    private static ProgressAutoConnectTrhead progressAutoConnectThread;
    private static final int PROGRESS_DIALOG = 1001;
    private static final int PROGRESS_NFC_DIALOG = 1002;
    private static ProgressDialog progressDlg;

    public void AutoConnect() {
        // Shows the activity's managed dialog with id PROGRESS_DIALOG, then connects on a
        // background thread.
        getActivity().showDialog(PROGRESS_DIALOG);
        progressAutoConnectThread = new ProgressAutoConnectTrhead(mProgAutoConnHandler);
        progressAutoConnectThread.start();
    }

    Handler mProgAutoConnHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case PROGRESS_STOP:
                    // Dismisses progressDlg only when it has been set.
                    if (progressDlg != null)
                        progressDlg.dismiss();
                    break;
            }
        }
    };

    /**
     * Connects to the scanner at StrMACAdress off the UI thread, and sends PROGRESS_STOP whether
     * or not the attempt threw.
     */
    private class ProgressAutoConnectTrhead extends Thread {
        Handler mProgAutoConnHandler;

        ProgressAutoConnectTrhead(Handler handler) {
            mProgAutoConnHandler = handler;
        }

        @Override
        public synchronized void run() {
            // MAC address get
            String address = StrMACAdress;
            // Get the BLuetoothDevice object
            try {
                // getRemoteDevice throws for a string that is not a valid Bluetooth address, which
                // lands in the catch.
                BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(address);
                mChatService.connect(device);
            } catch (Exception e) {
                // The failure is posted to _handler as message code 6, with its text under the
                // "toast" key.
                Message msgToast = _handler.obtainMessage(6);
                Bundle bundle = new Bundle();
                bundle.putString("toast", mContext.getString(R.string.not_correct_macAddress));
                msgToast.setData(bundle);
                _handler.sendMessage(msgToast);
            }
            mProgAutoConnHandler.sendEmptyMessage(PROGRESS_STOP);
        }
    }

    private void LoadSelections() {
        // The address is kept in the private preferences file "MACAddress" under MAC_KEY.
        SharedPreferences settingsActivity = getActivity().getSharedPreferences("MACAddress", getActivity().MODE_PRIVATE);
        if (settingsActivity.contains(MAC_KEY)) {
            String item = settingsActivity.getString(MAC_KEY, "");
            // The stored value is a leading comma, the label and the address, so splitting on
            // commas gives an empty string, the label and the address; index 2 is therefore the
            // address.
            StrMACAdress = item.split(",")[2];
        }
    }

    private void SaveSelections() {
        SharedPreferences settingsActivity = getActivity().getSharedPreferences("MACAddress", getActivity().MODE_PRIVATE);
        SharedPreferences.Editor prefEditor = settingsActivity.edit();
        String item = getSavedItems();
        prefEditor.putString(MAC_KEY, item);
        // commit writes synchronously before returning.
        prefEditor.commit();
    }

    private static final String MAC_KEY = "MACAddresssave";
    private String getSavedItems() {
        String item = "";
        // The leading comma keeps the address at index 2 after LoadSelections splits the value.
        // Both callers check StrMACAdress for null first, so the text "null" is not stored.
        item += ",MACAdress," + StrMACAdress;
        return item;
    }
}

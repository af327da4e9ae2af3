/*
 * Registers a warehouse receipt for one supplier and product, using barcodes read from a paired
 * Bluetooth scanner or typed into the scan field. A 16-character code is treated as an invoice
 * number: it is sent to a fixed host over a DataRecThread, and the reply can replace the supplier
 * code and name. Any other scanned code is looked up in the local DBAdapter, which builds a
 * product panel where quantity, sign and purchase total are edited. The register button uploads
 * that entry as JSON through NetWorkController, and save writes it to the local purchase table as
 * type "5". Starting the fragment reconnects the scanner whose MAC address is kept in
 * SharedPreferences.
 */
package com.example.zin.owal_dano_mobile.menu5_warehouse;

import android.annotation.SuppressLint;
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
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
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
import com.example.zin.owal_dano_mobile.network.DataRecThread;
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
 * Acts as the click listener for the register and save buttons, and as the NetWorkController
 * listener for the upload reply.
 */
public class WareHouseRegisterActivity extends CommonFragment implements View.OnClickListener,
        NetWorkController.NetworkControllerListener {
    private LinearLayout content;

    private BluetoothAdapter mBluetoothAdapter = null;
    /**
     * Sent by the auto-connect thread to mProgAutoConnHandler once its connection attempt has
     * finished, whether it succeeded or failed.
     */
    private static final int PROGRESS_STOP = 0x258;
    /**
     * Static, so each call to AutoConnect replaces the thread held from any earlier call.
     */
    private static ProgressAutoConnectTrhead progressAutoConnectThread;
    /**
     * Message types sent from the BluetoothChatService Handler
     */
    public static final int MESSAGE_STATE_CHANGE = 1;
    public static final int MESSAGE_BARCODE = 2;
    public static final int MESSAGE_WRITE = 3;
    public static final int MESSAGE_DEVICE_NAME = 4;
    public static final int MESSAGE_SEND = 5;
    public static final String DEVICE_NAME = "device_name";

    /**
     * Static and set in onCreate; the chat service and the auto-connect thread read it to build
     * messages off the fragment's own lifecycle.
     */
    public static Context mContext;
    /**
     * Intent request codes
     */
    private static final int BT_REQUEST_CONNECT_DEVICE = 1;
    private static final int BT_REQUEST_ENABLE = 2;
    public static String EXTRA_DEVICE_ADDRESS = "device_address";

    private static final int PROGRESS_DIALOG = 1001;
    private static final int PROGRESS_NFC_DIALOG = 1002;

    /**
     * Static dialog that mProgAutoConnHandler dismisses only when it is non-null.
     */
    private static ProgressDialog progressDlg;

    private ListView bluetooth_list;
    private ProgressBar mProgress;

    /**
     * Newly discovered devices
     */
    private ArrayAdapter<String> mNewDevicesArrayAdapter;

    private ArrayAdapter<String> mPairedDevicesArrayAdapter;

    private ProgressDialog mDlg;
    /**
     * Static MAC address of the scanner, read by LoadSelections and written out by SaveSelections,
     * so every instance of this fragment shares it.
     */
    public static String StrMACAdress;
    private Button save;
    private TextView date_tv; //입고일자
    private TextView pur_number;//입고번호
    private TextView input_scan_code;
    private EditText scan_code;
    private TextView item2_2;
    private TextView item3_2;
    private EditText item4_2;
    private LinearLayout productPanel;
    private TextView item5_2;
    private String sup_code;//사입처 코드
    private String sup_name;//사입처 이름
    /**
     * Menu key from the arguments, passed back in the bundle built after a save.
     */
    private String selectMenu;

    private TextView store_nm_tv;//매장명
    private TextView location_tv;

    private String subMenu;

    SoundPool mPool;
    int mDdok;

    private final int MSG_START = 0;
    private final int MSG_UPDATE = 1;
    private final int MSG_END = 2;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this.getActivity();
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.owal_default_register_layout, container, false);
        content = (LinearLayout) v.findViewById(R.id.content);

        Button regist_btn = (Button) v.findViewById(R.id.regist_btn);
        save = (Button) v.findViewById(R.id.save);
        regist_btn.setOnClickListener(this);
        save.setOnClickListener(this);

        scan_code = (EditText) v.findViewById(R.id.scan_code);
        scan_code.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Exactly 16 characters marks an invoice code. The scanner handler calls setText,
                // so a scanned 16-character code also comes through here and starts the server
                // look-up.
                if (s.length() == 16) {
                    inVoiceNo = nowBarcode = s.toString();
                    requestPurCode();

                }
            }
        });
        // getArguments is used without a null check, so this fragment must be created with an
        // arguments bundle.
        Bundle bundle = getArguments();
        sup_code = bundle.getString("sup_code");
        sup_name = bundle.getString("sup_name");
        selectMenu = bundle.getString("selectMenu");
        subMenu = bundle.getString("subMenu");

        // Without a supplier code no header is built, which leaves store_nm_tv, pur_number,
        // date_tv and location_tv null for the later handlers that use them.
        if (sup_code != null && !sup_code.equalsIgnoreCase("")) {
            String dataCount = DBAdapter.getInstance(getActivity())
                    .selectPurchaseCountData(sup_code);
            // The header rows keep display text in the view's text and the raw value in its tag;
            // upload and save read the tags.
            LinearLayout comm_product_info = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.common_product_info, null, false);
            store_nm_tv = (TextView) comm_product_info.findViewById(R.id.store_nm_tv);
            store_nm_tv.setText(sup_name);
            store_nm_tv.setTag(sup_code);

            LinearLayout location_layout = (LinearLayout) comm_product_info.findViewById(R.id.location_layout);
            location_layout.setVisibility(View.VISIBLE);
            location_tv = (TextView) comm_product_info.findViewById(R.id.location_tv);

            pur_number = (TextView) comm_product_info.findViewById(R.id.pur_number);

            // The receipt number comes from Util.createNumber applied to the supplier's stored
            // purchase count. The same value is kept in the tag for the upload "no" field and the
            // saved slip.
            pur_number.setText(getString(R.string.pur_number) + " : " + Util.createNumber(dataCount.toString()));
            pur_number.setTag(Util.createNumber(dataCount.toString()));

            date_tv = (TextView) comm_product_info.findViewById(R.id.date_tv);
            // The date tag holds the same "yyyy. MM. dd" text that is displayed; the save handler
            // strips any ':' from it before storing.
            SimpleDateFormat format = new SimpleDateFormat("yyyy. MM. dd", Locale.getDefault());

            Calendar calendar = Calendar.getInstance();
            date_tv.setText(format.format(calendar.getTime()));
            date_tv.setTag(format.format(calendar.getTime()));

            TextView count_tv = (TextView) comm_product_info.findViewById(R.id.count_tv);
            count_tv.setText(getActivity().getString(R.string.register_count) + " : " + dataCount.toString());

            content.addView(comm_product_info);
        } else {
            Toast.makeText(getActivity(), getActivity().getString(R.string.fail_load_to_company_info_msg), Toast.LENGTH_SHORT).show();
        }

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Runs the invoice look-up on its own thread with the supplier code and the current barcode.
     * Replies arrive on purCodeHandler: what 0 opens the waiting dialog and what 2 carries the
     * reply text.
     */
    private void requestPurCode() {
        DataRecThread thread = new DataRecThread("203.0.113.10", 7061,
                purCodeHandler, getActivity(), 1, 2, sup_code, nowBarcode);

        thread.start();
    }

    @SuppressLint("HandlerLeak")
    public Handler purCodeHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    mDlg = new ProgressDialog(getActivity());
                    mDlg.setTitle(getString(R.string.notice));
                    mDlg.setCancelable(false);
                    mDlg.setMessage(getString(R.string.confirm_code_msg));
                    mDlg.show();
                    break;
                case 2:
                    final String purCode = msg.obj.toString();
                    try {
                        // The parse result is discarded, so a parse failure is only logged and the
                        // text below is still cut by position.
                        new JSONObject(msg.obj.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // A reply without a result (empty when the read failed) ends the look-up with
                    // the failure message.
                    if (purCode.indexOf("\"result\":") < 0) {
                        mDlg.dismiss();
                        Toast.makeText(getActivity(), getString(R.string.server_accept_failed_msg), Toast.LENGTH_SHORT).show();
                        break;
                    }

                    // The response fields are cut out of the raw JSON text by position
                    final String resultCode = purCode.substring(purCode.indexOf("\"result\":") + 9,
                            purCode.indexOf("\"result\":") + 10);


                    // The key "ucode": is 8 characters long; starting at +9 skips the colon plus
                    // one more character, the opening quote of a string value, and keeps the next
                    // 6. For example, "ucode":"A12345" gives A12345.
                    final String uCode = purCode.substring(purCode.indexOf("\"ucode\":") + 9,
                            purCode.indexOf("\"ucode\":") + 15);

                    // The label is cut from the same span as sup_name below.
                    String storeName = purCode.substring(purCode.indexOf("\"name\":") + 8,
                            purCode.indexOf(",\"supType\":") - 1).toString();

                    store_nm_tv.setText(storeName);

                    // Starting at +8 skips the 7-character key "name": and the opening quote, and
                    // stopping one before ,"supType": drops the closing quote. For example,
                    // "name":"Shop","supType": gives Shop.
                    sup_name = purCode.substring(purCode.indexOf("\"name\":") + 8 ,
                            purCode.indexOf(",\"supType\":") - 1).toString();

                    // Result codes "0" and "2" reset inVoiceNo to "", so a later upload sends
                    // invoice "0". Code "1" replaces sup_code with the ucode from the reply, which
                    // the upload and the save then use. Any other code changes nothing.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            switch (resultCode) {
                                case "0":
                                    inVoiceNo = "";
                                    Toast.makeText(getActivity(), "결과 코드 = " + resultCode + ", 오류\n다른 송장코드를 스캔하여 주세요.", Toast.LENGTH_SHORT).show();
                                    break;
                                case "1":
                                    sup_code = uCode;
                                    Toast.makeText(getActivity(), "결과 코드 = " + resultCode + ", 정상 등록 가능\n조회된 SUP_CODE = " + sup_code, Toast.LENGTH_SHORT).show();
                                    break;
                                case "2":
                                    inVoiceNo = "";
                                    Toast.makeText(getActivity(), "결과 코드 = " + resultCode + ", 정상 등록 불가\n전표를 확인하세요.", Toast.LENGTH_SHORT).show();
                                    break;
                            }

                        }
                    });

                    // Runs right after posting the Runnable, so the dialog may close before the
                    // result toast appears.
                    mDlg.dismiss();
                    break;
            }
        }
    };
    /**
     * Last barcode received from the scanner or typed in; requestPurCode sends it as the look-up
     * key.
     */
    private String nowBarcode = "";
    /**
     * Invoice number sent with the upload, set from a 16-character code and cleared to "" when the
     * server rejects it.
     */
    private String inVoiceNo = "";

    /**
     * Toggles the quantity's sign using the button's tag: "M" prefixes '-' and moves the tag to
     * "P", and "P" removes every '-' and moves it back to "M". Nothing changes while the quantity
     * is blank.
     */
    View.OnClickListener changeNumberListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (item4_2.getText().toString().trim().length() > 0) {
                Button btn = (Button) v;
                String status = (String) v.getTag();
                // The button label shows the sign the next tap will give: after adding '-' it
                // reads "+".
                switch (status) {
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
                    default:
                        break;
                }
            }
        }
    };

    /**
     * Lowers the item4_2 field in the same row as the tapped view by 1, stopping at 0 with a
     * toast. The field must hold a plain integer, or parseInt throws.
     */
    View.OnClickListener minusCntListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            TextView childTv = (TextView) ((LinearLayout) v.getParent()).findViewById(R.id.item4_2);
            int nowCount = Integer.parseInt(childTv.getText().toString());
            if (nowCount > 0) {
                childTv.setText(String.valueOf(nowCount - 1));
            } else {
                Toast.makeText(getActivity(), "더 이상 내릴 수 없습니다.", Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * Lowers the same row's item4_2 value in steps of 100 only while it stays above 100. For
     * example, 250 becomes 150, and 100 is refused with a toast.
     */
    View.OnClickListener minusCostListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            TextView childTv = (TextView) ((LinearLayout) v.getParent()).findViewById(R.id.item4_2);
            int nowCount = Integer.parseInt(childTv.getText().toString());
            if (nowCount > 100) {
                childTv.setText(String.valueOf(nowCount - 100));
            } else {
                Toast.makeText(getActivity(), "더 이상 내릴 수 없습니다.", Toast.LENGTH_SHORT).show();
            }
        }
    };

    @TargetApi(16)
    private void selectBarcodeData(String barcode) {
        PurchaseItem productData = null;
        // The result is dereferenced right away, so an unknown barcode stops this method if the
        // lookup returns null.
        productData = DBAdapter.getInstance(getActivity()).settingPuchaseItem("5", barcode);
        save.setTag(productData);

        //pur_item_loc
        String locationCode = DBAdapter.getInstance(getActivity()).selectItemLocatoin(productData.get_pur_item_code());

        location_tv.setText("".equals(locationCode) ? "위치 정보 없음" : locationCode);
        location_tv.setTag(locationCode);

        LinearLayout parent = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.stock_regist_content_layout, null);
        TextView item1_1 = (TextView) parent.findViewById(R.id.item1_1);
        item1_1.setText(getString(R.string.product));
        TextView item1_2 = (TextView) parent.findViewById(R.id.item1_2);
        item1_2.setText(productData.get_pur_item_name());
        TextView item1_3 = (TextView) parent.findViewById(R.id.item1_3);
        StringBuffer product_kind = new StringBuffer();
        // Unit codes "1" to "4" pick a unit label; any other code leaves only the space before the
        // tax label.
        switch (productData.get_item_kind()) {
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
            default:
                break;
        }
        product_kind.append(" ");
        // Tax code "0" or "1" adds a label; any other value adds nothing.
        switch (productData.get_pur_item_tax()) {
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
        item2_2 = (TextView) parent.findViewById(R.id.item2_2);
        item2_2.setText(Util.setAddMoneyDot(productData.get_pur_item_buyCost()) + " " + getString(R.string.WON));
        // The raw buy cost goes into the tag because the text carries thousands separators and a
        // currency suffix; the total watcher parses this tag.
        item2_2.setTag(productData.get_pur_item_buyCost());
        Button item2_btn = (Button) parent.findViewById(R.id.item2_btn);
        item2_btn.setVisibility(View.GONE);

        TextView item2_3 = (TextView) parent.findViewById(R.id.item2_3);
        String type = "";
        switch (productData.get_pur_sup_type()) {
            case "0":
                type = getString(R.string.direct_management);
                break;
            case "1":
                type = getString(R.string.particular);
                break;
            case "2":
                type = getString(R.string.rent);
                break;
            default:
                break;
        }
        item2_3.setText(type);
        TextView item3_1 = (TextView) parent.findViewById(R.id.item3_1);
        item3_1.setText(getString(R.string.selling_price));
        item3_2 = (TextView) parent.findViewById(R.id.item3_2);

        TextView item3_3 = (TextView) parent.findViewById(R.id.item3_3);

        if (productData.get_pur_item_eventPrice() != null) {
            item3_2.setText(Util.setAddMoneyDot(productData.get_pur_item_salePrice()) + " " + getString(R.string.WON));
            item3_3.setText(getString(R.string.normal));
        } else {
            item3_2.setText(Util.setAddMoneyDot(productData.get_pur_item_eventPrice()) + " " + getString(R.string.WON));
            item3_3.setText(getString(R.string.event));
        }

        TextView item4_1 = (TextView) parent.findViewById(R.id.item4_1);
        item4_1.setText(getString(R.string.amount));
        item4_2 = (EditText) parent.findViewById(R.id.item4_2);
        Button item4_btn = (Button) parent.findViewById(R.id.item4_btn);
        // The sign button starts at "M", so its first tap makes the quantity negative.
        item4_btn.setTag("M");

        item4_btn.setOnClickListener(changeNumberListener);

        TextView item4_3 = (TextView) parent.findViewById(R.id.item4_3);
        // Shows the product's stored cost amount beside the quantity row.
        item4_3.setText(productData.get_pur_cost_amount());

        TextView item5_1 = (TextView) parent.findViewById(R.id.item5_1);
        item5_1.setText(getString(R.string.purchase));
        item5_2 = (TextView) parent.findViewById(R.id.item5_2);
        Button item5_btn = (Button) parent.findViewById(R.id.item5_btn);
        item5_btn.setVisibility(View.GONE);

        TextView item5_3 = (TextView) parent.findViewById(R.id.item5_3);

        // Recomputes the purchase total each time the quantity changes: total = quantity × buy
        // cost from item2_2's tag, formatted by Util.setAddMoneyDot, with a leading '-' if the
        // text contains one.
        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                int sLenth = 0;
                boolean checkNum = true;
                int cnt = 0;

                // A minus anywhere marks the amount negative. All '-' are stripped before parsing,
                // so "-3" becomes cnt 3 with checkNum false.
                if (s.toString().indexOf("-") == -1) {
                    sLenth = s.toString().length();
                    if (sLenth > 0) {
                        cnt = Integer.parseInt(s.toString());
                    }
                    checkNum = true;
                } else {
                    sLenth = s.toString().replace("-", "").length();
                    if (sLenth > 0) {
                        cnt = Integer.parseInt(s.toString().replace("-", ""));
                    }
                    checkNum = false;
                }
                // For example, quantity "-3" with cost tag 1500 gives 3 × 1500 = 4500, which is
                // shown with a leading '-' and the currency label.
                if (sLenth > 0) {
                    int money = Integer.parseInt(item2_2.getTag().toString());
                    String totalMoney = Util.setAddMoneyDot(String.valueOf(cnt * money));
                    item5_2.setText((checkNum ? "" : "-") + totalMoney + " " + getString(R.string.WON));
                } else {
                    // A lone "-" clears the field, which runs this watcher again with empty text
                    // and sets the total to zero.
                    if (!checkNum) {
                        item4_2.setText(null);
                        item4_2.setTag("P");
                    }
                    item5_2.setText("0 " + getString(R.string.WON));
                }
            }
        };
        item4_2.addTextChangedListener(textWatcher);

        // Only one product panel is shown at a time; each new scan replaces the one before it.
        if (productPanel != null) content.removeView(productPanel);
        productPanel = parent;
        content.addView(parent);
    }

    @Override
    public void onStart() {
        super.onStart();

        setupChat();
    }

    /**
     * Sends one shipment record as
     * {"ShipmentInData":[record],"ShipmentTotalData":[{"TotalCnt":1}]} in the request parameter
     * "jsonInData". The reply arrives in responseComplete.
     */
    public void uploadData() {
        try {
            NetWorkController mNetworkController = new NetWorkController("http://shipment.example:7060/Begin/MTD/MtdShipmentUpLoad.do?", getActivity());

            JSONArray array = new JSONArray();
            JSONObject obj = new JSONObject();
            obj.put("key", 1);
            obj.put("site", Integer.parseInt(PreferenceManager.getInstance().getCompanyCode()));
            obj.put("date", DefaultUserDAO.getDate());
            obj.put("no", Integer.parseInt(pur_number.getTag().toString()));
            obj.put("type", 1);
            obj.put("supCode", sup_code);
            obj.put("bcode", scan_code.getText().toString());
            // Quantity is sent with its sign; "-3" is sent as -3.
            obj.put("qty", Integer.parseInt(item4_2.getText().toString()));
            // The total is parsed back from its displayed text. For example, "4,500 원" becomes
            // "4500 원" once commas are removed, and then 4500 once " 원" is removed.
            obj.put("buyAmount", Integer.parseInt(item5_2.getText().toString().replace(",", "").trim().replace(" 원", "")));
            obj.put("salePrice", Integer.parseInt(item3_2.getText().toString().replace(",", "").trim().replace(" 원", "")));
            obj.put("locBCode", location_tv.getTag().toString());
            // The reset value "" is sent as "0".
            obj.put("invoiceNo", inVoiceNo == "" ? "0" : inVoiceNo);

            array.put(obj);

            JSONArray array11 = new JSONArray();
            JSONObject totalData = new JSONObject();
            totalData.put("TotalCnt", 1);

            array11.put(totalData);

            JSONObject finalData = new JSONObject();
            finalData.put("ShipmentInData", array);
            finalData.put("ShipmentTotalData", array11);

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
        ArrayList<DataObject> data = JsonParser.getData(result);

        if (url.equals("http://shipment.example:7060/Begin/MTD/MtdShipmentUpLoad.do?")) {

            DataObject item = DataParser.getFromParamtoItem(data, "ErrInfo");
            DataObject totalData = DataParser.getFromParamtoItem(data, "ShipmentTotalData");
            DataObject injsonOutData = DataParser.getFromParamtoItem(data, "ShipmentInErrData");

            if (item != null) {
                String code = item.getValue("ErrCode");

                // ErrCode "0" means success. "-1" shows the server's ErrMessage when one is
                // present, and every other code shows a generic failure toast.
                if (code.equals("-1")) {

                    if (item.getValue("ErrMessage") != null)
                        Toast.makeText(getActivity(), item.getValue("ErrMessage").toString(), Toast.LENGTH_SHORT).show();
                    else
                        Toast.makeText(getActivity(), "실패", Toast.LENGTH_SHORT).show();

                } else if (code.equals("0")) {
                    Toast.makeText(getActivity(), "성공", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getActivity(), "실패", Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(getActivity(), getString(R.string.server_accept_failed_msg), Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.regist_btn:
                if (item4_2 != null) {
                    // item4_2 exists only after a product has been scanned. A quantity of nothing
                    // but '-' signs counts as empty.
                    int countCheck = item4_2.getText().toString().replace("-", "").length();
                    if (countCheck == 0) {
                        Toast.makeText(getActivity(), getString(R.string.register_count_msg), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    uploadData();
                } else {
                    Toast.makeText(getActivity(), "입력 값이 부족합니다.", Toast.LENGTH_SHORT).show();
                }
                break;

            case R.id.save:
                // The record stored on the button by selectBarcodeData. Without a scanned product
                // the tag is null and the setters below fail.
                PurchaseItem insertData = (PurchaseItem) v.getTag();
                // The next index is the last index for type "5" plus one, starting at "0" when
                // none is stored. For example, last "7" gives "8".
                String index = DBAdapter.getInstance(getActivity()).selectLastIndex("5");
                if (index == null)
                    index = "0";
                else
                    index = String.valueOf(Integer.parseInt(index) + 1);

                insertData.set_pur_idx(index);
                insertData.set_pur_type("5");
                insertData.set_pur_sup_code(sup_code);
                insertData.set_pur_sup_name(sup_name);
                insertData.set_pur_slip(pur_number.getTag().toString());
                insertData.set_pur_date(date_tv.getTag().toString().replace(":", ""));
                insertData.set_pur_amount(item4_2.getText().toString());
                insertData.set_pur_item_loc(location_tv.getTag().toString());
                insertData.set_pur_item_discount("");
                insertData.set_pur_item_discount_per("");
                insertData.set_pur_send_yn("N");

                // The DBAdapter signals success by returning "999".
                if (DBAdapter.getInstance(getActivity()).savePurchaseData(insertData).equalsIgnoreCase("999")) {
                    Toast.makeText(getActivity(), "데이터가 신규 " + getString(R.string.register_success_msg), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getActivity(), getString(R.string.register_failed_msg), Toast.LENGTH_SHORT).show();
                }

                // Pops the back stack only when popFragment returns true.
                if (popFragment()) {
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

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Make sure we're not doing discovery anymore
        if (mBtAdapter != null) {
            mBtAdapter.cancelDiscovery();
        }

        // Stop the Bluetooth chat services
        if (mChatService != null) {
            if(StrMACAdress != null) {
                SaveSelections();
            }
            mChatService.stop();
        }
    }

    private BluetoothAdapter mBtAdapter;
    private BluetoothChatService mChatService = null;
    private String mConnectedDeviceName = null;
    /**
     * Connects to the scanner: it builds the chat service once, registers _handler with
     * SendCommand, and loads the stored MAC address. It then either auto-connects or offers to
     * open ScanSettingActivity.
     */
    private void setupChat() {
        try {
            // Reuses the existing service when onStart runs again, so that only one service
            // delivers to _handler.
            if (mChatService == null) {
                mChatService = new BluetoothChatService(mContext, _handler);
            }
            SendCommand.SendCommandInit(mChatService, _handler);

            LoadSelections();

            // Auto-connect needs both a stored address and at least one bonded device. With an
            // address but no bonded device it does nothing and shows no dialog.
            if (StrMACAdress != null) {
                Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices();
                // Connect only when there are paired devices
                if (pairedDevices.size() != 0) {
                    SaveSelections();
                    AutoConnect();
                }
            } else {

                // With no stored address, the dialog lets the user open the scanner settings
                // screen or cancel.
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
        } catch (Exception e1) {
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
     * Shows the activity's PROGRESS_DIALOG and connects on a background thread; the thread reports
     * back through mProgAutoConnHandler.
     */
    public void AutoConnect() {
        getActivity().showDialog(PROGRESS_DIALOG);
        progressAutoConnectThread = new ProgressAutoConnectTrhead(mProgAutoConnHandler);
        progressAutoConnectThread.start();
    }

    /**
     * Worker thread that makes one connection attempt to the stored MAC address.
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
                // Puts the error text under the key "toast" in a message with what 6 and sends it
                // to _handler.
                Message msgToast = _handler.obtainMessage(6);
                Bundle bundle = new Bundle();
                bundle.putString("toast", mContext.getString(R.string.not_correct_macAddress));
                msgToast.setData(bundle);
                _handler.sendMessage(msgToast);
            }
            // Sent after every attempt, including failed ones, so the progress dialog is always
            // asked to close.
            mProgAutoConnHandler.sendEmptyMessage(PROGRESS_STOP);
        }
    }
    /**
     * Runs on the thread that created the fragment, so the dismiss happens off the worker thread.
     */
    Handler mProgAutoConnHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case PROGRESS_STOP:
                    if (progressDlg != null) {
                        progressDlg.dismiss();
                    }
                    break;
            }
        }

    };

    /**
     * Bound to the main looper because the chat service sends scanner events from its own threads,
     * while this code updates views.
     */
    Handler _handler = new Handler(Looper.getMainLooper()) {

        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MESSAGE_BARCODE:
                    byte[] BarcodeBuff = (byte[]) msg.obj;
                    // arg1 holds how many bytes of the buffer are valid; they are decoded with the
                    // platform's default charset.
                    String s = new String(BarcodeBuff, 0, msg.arg1);
                    scan_code.setText(s);
                    nowBarcode = s;
                    // A 16-character code is kept only as the invoice number; the scan field's
                    // watcher starts the server look-up for it. Any other length is treated as a
                    // product barcode and loaded from the local database.
                    if(s.length() == 16) {
                        inVoiceNo = s;
                    } else {
                        selectBarcodeData(s);
                    }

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
     * The stored value has the form ",MACAdress,<address>". Splitting on ',' gives an empty first
     * part, then the label, then the address at index 2.
     */
    private void LoadSelections() {
        SharedPreferences settingsActivity = getActivity().getSharedPreferences("MACAddress", Context.MODE_PRIVATE);

        // Check if values exist in SharedPreferences
        if (settingsActivity.contains("MACAddresssave")) {
            StrMACAdress = settingsActivity.getString("MACAddresssave", "").split(",")[2];
        }
    }

    /**
     * Writes the current static address back under "MACAddresssave", in the format that
     * LoadSelections reads.
     */
    private void SaveSelections() {
        SharedPreferences settingsActivity = getActivity().getSharedPreferences("MACAddress", Context.MODE_PRIVATE);
        SharedPreferences.Editor prefEditor = settingsActivity.edit();

        String savedItems = getSavedItems();
        // Write string to SharedPreferences
        prefEditor.putString("MACAddresssave", savedItems);
        // commit writes synchronously, so the value is on disk before onDestroy goes on to stop
        // the chat service.
        prefEditor.commit();
    }

    /**
     * Builds ",MACAdress," followed by the address. For example, address 00:11:22:33:44:55 gives
     * ",MACAdress,00:11:22:33:44:55".
     */
    private String getSavedItems() {
        String prefKey;
        String savedItems = "";
        prefKey = ",MACAdress," + StrMACAdress;
        savedItems = savedItems + prefKey;
        return savedItems;
    }
}

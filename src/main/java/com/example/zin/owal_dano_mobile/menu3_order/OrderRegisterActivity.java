/*
 * Drives one purchase-registration screen for a single supplier: it looks up a product by barcode,
 * shows its details, and then stores or uploads the entered quantity. A barcode reaches
 * selectBarcodeData either from the scan_code field's Enter action or from the Bluetooth scanner
 * through _handler. That lookup builds a product panel and stores the matched PurchaseItem as the
 * save button's tag. It also wires the quantity field (item4_2) and the purchase total (item5_2),
 * which the save and register handlers later read. The scanner connection is set up on every
 * onStart, auto-connects to the last MAC address kept in SharedPreferences, and is stopped in
 * onDestroy.
 */
package com.example.zin.owal_dano_mobile.menu3_order;

import android.annotation.TargetApi;
import android.app.Activity;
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
 * Fragment that also serves as the click listener for its own buttons and as the network listener
 * for the upload it starts, so responseComplete receives the reply to uploadData.
 */
public class OrderRegisterActivity extends CommonFragment implements View.OnClickListener , NetWorkController.NetworkControllerListener {
    /**
     * date_tv and pur_number carry raw values in their tags (date string, slip number), which save
     * and upload read instead of the displayed text.
     */
    private TextView date_tv, input_scan_code, pur_number;
    /**
     * item2_2, item4_2 and item5_2 stay null until a product has been found, so the click handlers
     * null-check item4_2 before using any of them.
     */
    private EditText scan_code, item2_2, item4_2, item5_2;
    /**
     * The product panel currently shown in content; a new lookup removes it first, so at most one
     * product panel is displayed at a time.
     */
    private LinearLayout productPanel;
    private Button  save;
    private LinearLayout content;
    /**
     * All four are read from the fragment arguments in onCreateView; selectBarcodeData calls
     * equalsIgnoreCase on subMenu, so a scan needs that argument to be present.
     */
    private String sup_code, sup_name,selectMenu, subMenu;

    /* Barcode Part */
    private static final int BT_REQUEST_ENABLE = 2;
    /**
     * Request codes for Bluetooth activities; in the shown code they are declared but only the
     * dialog and stop constants below are used.
     */
    private static final int BT_REQUEST_CONNECT_DEVICE = 1;
    // Message types sent from the BluetoothChatService Handler
    public static final int MESSAGE_STATE_CHANGE = 1;
    public static final int MESSAGE_BARCODE = 2;    // Receive barcode Data
    public static final int MESSAGE_WRITE = 3;
    public static final int MESSAGE_DEVICE_NAME = 4;    // connected device name
    public static final int MESSAGE_SEND = 5;
    public static final String DEVICE_NAME = "device_name";
    SoundPool mPool;
    int mDdok;
    /**
     * Static so that the handler and the auto-connect thread can load string resources; it is set
     * in onCreate and points at the hosting activity.
     */
    public static Context mContext;
    /**
     * Static MAC address of the scanner to auto-connect to, filled by LoadSelections and written
     * back by SaveSelections; being static, it outlives this fragment instance.
     */
    public static String StrMACAdress;
    public static String EXTRA_DEVICE_ADDRESS = "device_address";


    // Name of the connected device
    private String mConnectedDeviceName = null;
    private ArrayAdapter<String> mNewDevicesArrayAdapter,mPairedDevicesArrayAdapter;
    // Member object for the chat services
    private BluetoothAdapter mBluetoothAdapter = null;
    /**
     * Created once in setupChat and reused on later onStart calls; onDestroy stops it.
     */
    private BluetoothChatService mChatService = null;
    /**
     * This adapter is never assigned in the shown code, so the cancelDiscovery call in onDestroy
     * runs only if something else sets it.
     */
    private BluetoothAdapter mBtAdapter;
    private ListView bluetooth_list;
    private static final int PROGRESS_STOP = 600;
    private static final int PROGRESS_DIALOG = 1001;
    private static final int PROGRESS_NFC_DIALOG = 1002;
    /**
     * Static dialog that the stop handler dismisses when it is non-null; AutoConnect shows its
     * progress dialog through the activity instead.
     */
    private static ProgressDialog progressDlg;
    private static ProgressAutoConnectTrhead progressAutoConnectThread;

    /**
     * Captures the activity context and the default Bluetooth adapter before any view exists,
     * because setupChat in onStart needs both.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    }

    /**
     * Inflates the register layout, wires the two buttons and the manual barcode field, and adds a
     * header with supplier, slip number, date and stored count when a supplier code was passed.
     */
    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.owal_default_register_layout, container, false);
        content = (LinearLayout) v.findViewById(R.id.content);
        Button regist_btn = (Button) v.findViewById(R.id.regist_btn);
        save = (Button) v.findViewById(R.id.save);
        regist_btn.setOnClickListener(this);
        save.setOnClickListener(this);
        scan_code = (EditText) v.findViewById(R.id.scan_code);
        // Lets a user type a barcode and press Enter instead of scanning; returning true consumes
        // the action so the keyboard does not act on it.
        scan_code.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if(event == null || event.getAction() == KeyEvent.ACTION_DOWN) selectBarcodeData(v.getText().toString()); // 직접 입력한 바코드 (Enter: 누를 때 한 번)
                return true;
            }
        });

        // getArguments must be non-null here; the screen is expected to be opened with a bundle
        // holding these four keys.
        Bundle bundle = getArguments();
        sup_code = bundle.getString("sup_code");
        sup_name = bundle.getString("sup_name");
        selectMenu = bundle.getString("selectMenu");
        subMenu = bundle.getString("subMenu");
        // Without a supplier code no header is built, so pur_number and date_tv stay null and only
        // a failure toast is shown.
        if (sup_code!=null && !sup_code.equalsIgnoreCase("")) {
            // The stored purchase count for this supplier drives both the slip number, through
            // Util.createNumber, and the displayed register count.
            String dataCount = DBAdapter.getInstance(getActivity()).selectPurchaseCountData(sup_code);
            LinearLayout comm_product_info = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.common_product_info, null, false);
            TextView store_nm_tv = (TextView) comm_product_info.findViewById(R.id.store_nm_tv);
            store_nm_tv.setText(sup_name);
            store_nm_tv.setTag(sup_code);
            pur_number = (TextView) comm_product_info.findViewById(R.id.pur_number);
            pur_number.setText(getString(R.string.pur_number) + " : " + Util.createNumber(dataCount.toString()));
            // The tag keeps the generated slip number without the label prefix; uploadData parses
            // it as an int and save stores it as the slip.
            pur_number.setTag(Util.createNumber(dataCount.toString()));
            date_tv = (TextView) comm_product_info.findViewById(R.id.date_tv);
            // The same formatted date string is shown and also kept in the tag, which save later
            // copies into the purchase record.
            SimpleDateFormat format = new SimpleDateFormat("yyyy. MM. dd", Locale.getDefault());
            Calendar calendar = Calendar.getInstance();
            date_tv.setText(format.format(calendar.getTime()));
            date_tv.setTag(format.format(calendar.getTime()));
            TextView count_tv = (TextView) comm_product_info.findViewById(R.id.count_tv);
            count_tv.setText(getActivity().getString(R.string.register_count) + " : " + dataCount.toString());

            // The header is added first, so any product panel added later by selectBarcodeData
            // appears below it.
            content.addView(comm_product_info);

        } else {
            // The header is skipped on this branch, so a later save would fail when it reads the
            // tags of pur_number and date_tv.
            Toast.makeText(getActivity(), getActivity().getString(R.string.fail_load_to_company_info_msg),Toast.LENGTH_SHORT).show();
        }
        return v;
    }

    /**
     * Looks up the barcode in the local database and, if the product may be registered, replaces
     * the product panel with its details and a quantity editor. subMenu "0" maps to search code
     * "3" and "1" to "4"; any other value searches with an empty code.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void selectBarcodeData(String barcode) {
        String searchCode = "";
        if (subMenu.equalsIgnoreCase("0")) {
            searchCode = "3";
        } else if (subMenu.equalsIgnoreCase("1")) {
            searchCode = "4";
        }
            // Get All Show Data
        PurchaseItem productData = DBAdapter.getInstance(getActivity()).settingPuchaseItem(searchCode, barcode);
        // A product counts as found when its result code is present and is not "888"; anything
        // else falls to the not-found toast.
        if (productData.get_resultCode() != null && !productData.get_resultCode().equalsIgnoreCase("888")) {

            // The Supplier table's row count is shown as a toast, and when it is "0" nothing
            // further happens: no panel and no refusal message.
            String count = DBAdapter.getInstance(getActivity()).thisTableRowCnt("Supplier");
            Toast.makeText(getActivity(), "해당 테이블 데이터 로우 수는 "+count+" 개", Toast.LENGTH_SHORT).show();
            if(!count.equalsIgnoreCase("0")) {
                // Checks whether the product's supplier is allowed to register; a false result
                // only shows the refusal toast and leaves any earlier panel in place.
                boolean isCheckProduct = DBAdapter.getInstance(getActivity()).isUseProduct(productData.get_supplier());
                if (!isCheckProduct) {
                    Toast.makeText(getActivity(), getString(R.string.register_refusal_msg), Toast.LENGTH_SHORT).show();
                } else {
                    // The matched item rides on the save button's tag; the save handler casts it
                    // back and fills in the remaining fields before inserting it.
                    save.setTag(productData);
                    LinearLayout parent = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.item_product_content_layout, null);

                    TextView item1_1 = (TextView) parent.findViewById(R.id.item1_1);
                    item1_1.setText(getString(R.string.product));
                    TextView item1_2 = (TextView) parent.findViewById(R.id.item1_2);
                    item1_2.setText(productData.get_pur_item_name());
                    TextView item1_3 = (TextView) parent.findViewById(R.id.item1_3);
                    // Combines the unit label (codes 1 to 4) and the tax label (0 or 1) with one
                    // space; an unknown code simply adds nothing for that part.
                    StringBuffer product_kind = new StringBuffer();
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
                    switch (productData.get_pur_item_tax()) {
                        case "0":
                            product_kind.append(getString(R.string.duty_free));
                            break;
                        case "1":
                            product_kind.append(getString(R.string.taxation));
                            break;
                        default:
                            break;
                    }
                    item1_3.setText(product_kind);

                    TextView item2_1 = (TextView) parent.findViewById(R.id.item2_1);
                    item2_1.setText(getString(R.string.cost));
                    item2_2 = (EditText) parent.findViewById(R.id.item2_2);
                    item2_2.setBackground(null);
                    item2_2.setGravity(Gravity.LEFT);
                    item2_2.setPadding(0, 0, 0, 0);
                    // The cost field is stripped of its background and padding so it reads like a
                    // label, and its side button is hidden just below.
                    item2_2.setText(Util.setAddMoneyDot(productData.get_pur_item_buyCost()) + " " + getString(R.string.WON));
                    // The tag holds the unformatted buy cost, which the text watcher parses as an
                    // int to compute the total; the displayed text has formatting and a currency
                    // suffix.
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
                    TextView item3_2 = (TextView) parent.findViewById(R.id.item3_2);
                    TextView item3_3 = (TextView) parent.findViewById(R.id.item3_3);
                    // A null event price means the regular sale price is shown with the normal
                    // label; otherwise the event price and the event label are shown.
                    if (productData.get_pur_item_eventPrice() == null) {
                        item3_2.setText(Util.setAddMoneyDot(productData.get_pur_item_salePrice()) + " " + getString(R.string.WON));
                        item3_3.setText(getString(R.string.normal));
                    } else {
                        item3_2.setText(Util.setAddMoneyDot(productData.get_pur_item_eventPrice()) + " " + getString(R.string.WON));
                        item3_3.setText(getString(R.string.event));
                    }

                    TextView item4_1 = (TextView) parent.findViewById(R.id.item4_1);
                    item4_1.setText(getString(R.string.amount));
                    item4_2 = (EditText) parent.findViewById(R.id.item4_2);
                    item4_2.setGravity(Gravity.CENTER);
                    Button item4_btn = (Button) parent.findViewById(R.id.item4_btn);
                    // The sign button starts in "M" state; changeNumberListener flips it between
                    // "M" and "P" and adds or strips the minus sign on the quantity.
                    item4_btn.setTag("M");
                    item4_btn.setOnClickListener(changeNumberListener);
                    TextView item4_3 = (TextView) parent.findViewById(R.id.item4_3);
                    item4_3.setText(productData.get_pur_cost_amount());

                    TextView item5_1 = (TextView) parent.findViewById(R.id.item5_1);
                    item5_1.setText(getString(R.string.purchase));
                    item5_2 = (EditText) parent.findViewById(R.id.item5_2);
                    item5_2.setGravity(Gravity.CENTER);
                    // The purchase total is shown but cannot be edited; only the text watcher
                    // writes it.
                    item5_2.setClickable(false);
                    item5_2.setEnabled(false);
                    Button item5_btn = (Button) parent.findViewById(R.id.item5_btn);
                    item5_btn.setVisibility(View.GONE);
                    TextView item5_3 = (TextView) parent.findViewById(R.id.item5_3);
                    item5_3.setVisibility(View.GONE);

                    // Recomputes the purchase total whenever the quantity changes, treating a
                    // leading minus as a return of that many units.
                    TextWatcher textWatcher = new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {

                        }

                        @Override
                        public void afterTextChanged(Editable s) {
                            boolean checkNum;
                            int sLenth, cnt = 0;
                            // For example, "-3" with a cost tag of 1500 gives cnt 3 and checkNum
                            // false, so the total becomes the formatted 4500 with a minus prefix.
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

                            // The product is computed in int, so the quantity times the cost must
                            // fit in an int.
                            if (sLenth > 0) {
                                int money = Integer.parseInt(item2_2.getTag().toString());
                                String totalMoney = Util.setAddMoneyDot(String.valueOf(cnt * money));
                                item5_2.setText((checkNum ? "" : "-") + totalMoney + " " + getString(R.string.WON));
                            } else {
                                // A bare "-" leaves no digits, so the field is cleared;
                                // setText(null) fires this watcher again with empty text, which
                                // then shows a zero total.
                                if (!checkNum) {
                                    item4_2.setText(null);
                                    item4_2.setTag("P");
                                }
                                item5_2.setText("0 " + getString(R.string.WON));
                            }
                        }
                    };
                    // The watcher is attached after the initial setup, so the total stays empty
                    // until the user first types a quantity.
                    item4_2.addTextChangedListener(textWatcher);
                    // Removing the previous panel before adding the new one keeps item2_2, item4_2
                    // and item5_2 pointing at the visible views.
                    if (productPanel != null) content.removeView(productPanel);
                    productPanel = parent;
                    content.addView(parent);
                }
            }
        } else {
            Toast.makeText(getActivity(), getString(R.string.not_exits_product_data_msg), Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Listener 선언
     */
    View.OnClickListener changeNumberListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Ignored while the quantity is empty, so the sign cannot be toggled before digits
            // exist. For example, "5" in "M" state becomes "-5" and the button shows "+".
            if (item4_2.getText().toString().trim().length() > 0) {
                Button btn = (Button) v;
                String status = (String) v.getTag();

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
                }
            }
        }
    };

    /**
     * -버튼
     */
    View.OnClickListener minusCntListener = new View.OnClickListener() {
        // Decrements the integer in the sibling item4_2 view by one, refusing below zero; it is
        // not attached to any view in the shown code.
        @Override
        public void onClick(View v) {
            LinearLayout parent = (LinearLayout) v.getParent();
            TextView childTv = (TextView) parent.findViewById(R.id.item4_2);

            // The text must be a plain integer; a formatted or empty value would make parseInt
            // throw.
            int nowCount = Integer.parseInt(childTv.getText().toString());
            if (nowCount > 0) {
                childTv.setText(String.valueOf(nowCount - 1));
            } else {
                Toast.makeText(getActivity(), "더 이상 내릴 수 없습니다.", Toast.LENGTH_SHORT).show();
            }
        }
    };
    /**
     * -100 버튼
     */
    View.OnClickListener minusCostListener = new View.OnClickListener() {
        // Same pattern as the minus-one listener but steps by 100, and it only steps while the
        // value is above 100, so 100 itself cannot be reduced.
        @Override
        public void onClick(View v) {
            LinearLayout parent = (LinearLayout) v.getParent();
            TextView childTv = (TextView) parent.findViewById(R.id.item4_2);
            int nowCount = Integer.parseInt(childTv.getText().toString());
            if (nowCount > 100) {
                childTv.setText(String.valueOf(nowCount - 100));
            } else {
                Toast.makeText(getActivity(), "더 이상 내릴 수 없습니다.", Toast.LENGTH_SHORT).show();
            }
        }
    };


    /**
     * Barcode part
     */
    // The Handler that gets information back from the BluetoothChatService
    // 핸들러 클래스 선언 - 바코드 스캔 결과를 처리
    Handler _handler = new Handler(Looper.getMainLooper()) {
        // Runs on the main looper, so the view updates below are made on the UI thread even though
        // the messages come from the Bluetooth service.
        @Override
        public void handleMessage(Message msg) {
            byte[] readBuf;
            switch (msg.what) {
                case MESSAGE_BARCODE:
                    readBuf = (byte[]) msg.obj;
                    // Only the first arg1 bytes of the buffer hold the barcode; they are decoded
                    // with the platform default charset, shown in the field and looked up just as
                    // a typed code would be.
                    String strBarcode = new String(readBuf, 0, msg.arg1);
                    scan_code.setText(strBarcode);
                    selectBarcodeData(strBarcode);
                    break;
                case MESSAGE_DEVICE_NAME:
                    // get connected device name
                    mConnectedDeviceName = msg.getData().getString(DEVICE_NAME);
                    Toast.makeText(getActivity().getApplicationContext(), mContext.getString(R.string.success_connect_msg) + mConnectedDeviceName, Toast.LENGTH_SHORT).show();
                    break;
            }
        }

    };

    // Dismisses the progress dialog once the auto connect attempt has finished
    Handler mProgAutoConnHandler = new Handler() {

        // Created without an explicit looper, so it binds to the looper of the thread that builds
        // the fragment.
        @Override
        public void handleMessage(Message msg) {


            if (msg.what == PROGRESS_STOP) {

                // The null check matters because progressDlg is static and may not have been
                // created.
                if (progressDlg != null) {

                    progressDlg.dismiss();
                }


            }
        }
    };

    /**
     * setupChat runs on every start, so the scanner connection and the auto-connect prompt are
     * retried whenever the screen becomes visible again.
     */
    @Override
    public void onStart() {
        super.onStart();
        setupChat();

    }


    /**
     * Sends the current product and quantity as a single-line order to the server; this fragment
     * is registered as listener so responseComplete handles the reply.
     */
    public void uploadData(){


        try {
            // The same URL string is compared in responseComplete to route the reply, so the two
            // must stay identical.
            NetWorkController mNetworkController = new NetWorkController("http://m.shop.example:7060/Begin/MTD/MtdOrderUpLoad.do?", getActivity());

            // One order line is built from the store code, the date from DefaultUserDAO, the slip
            // number tag, the supplier code, the scanned barcode and the quantity; a quantity of
            // "-3" parses to -3.
            JSONArray array = new JSONArray();
            JSONObject obj = new JSONObject();
            obj.put("key",1);
            obj.put("site",Integer.parseInt(DefaultUserDAO.getStore_cd()));
            obj.put("date", DefaultUserDAO.getDate());
            obj.put("no", Integer.parseInt(pur_number.getTag().toString()));
            obj.put("type", "1");
            obj.put("supCode",Integer.parseInt(sup_code));
            obj.put("bcode",scan_code.getText().toString());
            obj.put("qty", Integer.parseInt(item4_2.getText().toString()));
            array.put(obj);

            // The total block always reports one line, matching the single entry placed in
            // OrderInData.
            JSONArray array11 = new JSONArray();
            JSONObject totalData = new JSONObject();
            totalData.put("TotalCnt", 1);
            array11.put(totalData);

            JSONObject finalData = new JSONObject();
            finalData.put("OrderInData", array);
            finalData.put("OrderTotalData", array11);

            // The listener is set before the request is sent so the response cannot arrive without
            // a receiver.
            mNetworkController.setHttpConnectionListner(this);
            mNetworkController.sendParamAddJson(finalData, "jsonInData");

        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }


    }



    /**
     * Parses the reply and, for the order upload URL, shows success only when ErrInfo has ErrCode
     * "0"; "-1", any other code or a missing ErrInfo all show failure.
     */
    @Override
    public void responseComplete(String url, String result) {

        // The reply is parsed before the URL check, so it is parsed even when the URL does not
        // match.
        ArrayList<DataObject> data = JsonParser.getData(result);

        // Replies from any other URL are parsed but otherwise ignored.
        if (url.equals("http://m.shop.example:7060/Begin/MTD/MtdOrderUpLoad.do?")) {
            DataObject item = DataParser.getFromParamtoItem(data, "ErrInfo");
            DataParser.getFromParamtoItem(data, "OrderTotalData");
            DataParser.getFromParamtoItem(data, "OrderInErrData");
            // The ErrInfo item is null when the reply has no such section, which is treated as a
            // failure.
            if(item!=null) {
                String code = item.getValue("ErrCode");

                if (code.equals("-1")) {
                    Toast.makeText(getActivity(), "실패", Toast.LENGTH_SHORT).show();
                } else if (code.equals("0")) {
                    Toast.makeText(getActivity(), "성공", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getActivity(), "실패" , Toast.LENGTH_SHORT).show();
                }
            }else{
                Toast.makeText(getActivity(), "실패" , Toast.LENGTH_SHORT).show();
            }

        }

    }

    /**
     * Both buttons require a non-empty quantity, with the minus sign ignored; the register button
     * uploads to the server while the save button writes a local record.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.regist_btn:

                // item4_2 is null until a product panel exists, so this also blocks registering
                // before any scan; a lone "-" counts as empty.
                int countCheck = item4_2 == null ? 0 : item4_2.getText().toString().replace("-", "").length();

                if(countCheck==0){
                    Toast.makeText(getActivity(), getString(R.string.register_count_msg),Toast.LENGTH_SHORT).show();
                }else{
                    uploadData();
                }

                break;
            // Saves the displayed product locally with the next index for this menu, then leaves
            // the screen.
            case R.id.save:
                if (item4_2 == null || item4_2.getText().toString().replace("-", "").length() == 0) {
                    Toast.makeText(getActivity(), getString(R.string.register_count_msg), Toast.LENGTH_SHORT).show();
                    break;
                }
                // Non-null here because the save tag and item4_2 are set in the same branch of
                // selectBarcodeData, and the check above requires item4_2.
                PurchaseItem insertData = (PurchaseItem) v.getTag();
                // The new index is one past the last stored index for this menu code, or "0" for
                // the first record; for example, a last index of "7" gives "8".
                String index = DBAdapter.getInstance(getActivity()).selectLastIndex(Util.returnMenuCode(selectMenu,subMenu));

                // The menu code from Util.returnMenuCode also becomes the record's type, so index
                // and type come from the same menu pair.
                if (index == null) {
                    index = "0";
                } else {
                    index = String.valueOf(Integer.parseInt(index) + 1);
                }
                insertData.set_pur_idx(index);
                insertData.set_pur_type(Util.returnMenuCode(selectMenu,subMenu));
                insertData.set_pur_sup_code(sup_code);
                insertData.set_pur_sup_name(sup_name);
                insertData.set_pur_slip(pur_number.getTag().toString());
                insertData.set_pur_date(date_tv.getTag().toString().replace(":",""));
                insertData.set_pur_amount(item4_2.getText().toString());
                insertData.set_pur_item_loc("");
                insertData.set_pur_item_discount("");
                insertData.set_pur_item_discount_per("");
                insertData.set_pur_send_yn("N");

                // Only a return value of "999" counts as a successful insert; any other value
                // shows the failure message, and the screen is left in both cases.
                if(DBAdapter.getInstance(getActivity()).savePurchaseData(insertData).equalsIgnoreCase("999")){
                    Toast.makeText(getActivity(), "데이터가 신규 "+getString(R.string.register_success_msg),Toast.LENGTH_SHORT).show();
                }else{
                    Toast.makeText(getActivity(), getString(R.string.register_failed_msg),Toast.LENGTH_SHORT).show();
                }
                // The back stack is popped only when popFragment reports true; the bundle built
                // inside is not passed on.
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


    /**
     * Stops the scanner connection when the fragment is destroyed, first saving the current MAC
     * address so the next screen can auto-connect.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stop the Bluetooth chat services
        if (mBtAdapter != null)
            mBtAdapter.cancelDiscovery();

        // Saving happens only when an address is known, so an empty address is never written over
        // a stored one.
        if (mChatService != null) {
            if (StrMACAdress != null) {
                SaveSelections(); // 환경설정에 블루투스 자동 연결 저장
            }
            mChatService.stop();
        }
    }



    /**
     * private Method - 기타 메소드 선언
     */
    private void setupChat() {
        // Any exception during setup, including a missing Bluetooth adapter, leads to the same
        // dialog that offers the scanner settings screen.
        try{
            // The service is created only once per fragment and bound to _handler, so barcodes and
            // device-name messages come back to this fragment.
            if (mChatService == null) {
                // Initialize the BluetoothChatService to perform bluetooth connections
                mChatService = new BluetoothChatService(mContext, _handler);

            }

            // Points the command helper at the same service and handler, so commands and replies
            // share one connection.
            SendCommand.SendCommandInit(mChatService, _handler);

            LoadSelections(); // 마지막으로 연결했던 블루투스 MAC Adress를 읽어온다.

            // Auto-connect is attempted only when a saved address exists and at least one device
            // is paired; with no paired devices nothing happens and no dialog appears.
            if(StrMACAdress!=null){
                Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices();
                if(pairedDevices.size() != 0){ // 페어링 된 기기가 있다면?
                    SaveSelections(); // 환경설정에 블루투스 자동 연결 저장
                    AutoConnect();
                }
            }else{
                // With no saved address, the user can open the scanner settings screen to pick a
                // device or dismiss the prompt.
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
        }catch(Exception e){
            // Same prompt as the no-address case, so a setup failure also lets the user open the
            // scanner settings.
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
     * Shows the activity's progress dialog and starts a background thread that connects to the
     * saved address; the thread signals the stop handler when it finishes.
     */
    public void AutoConnect() {
        // Uses the activity's managed dialog id, so the hosting activity must create a dialog for
        // PROGRESS_DIALOG.
        getActivity().showDialog(PROGRESS_DIALOG);
        progressAutoConnectThread = new ProgressAutoConnectTrhead(mProgAutoConnHandler);
        progressAutoConnectThread.start();
    }

    /**
     * private Class - ProgreassbarAutoConnect Thread
     */
    private class ProgressAutoConnectTrhead extends Thread {
        /**
         * Kept per thread so the finished signal goes to the handler passed in by AutoConnect.
         */
        Handler mProgAutoConnHandler;

        ProgressAutoConnectTrhead(Handler h) {
            mProgAutoConnHandler = h;
        }

        /**
         * The connect call runs off the UI thread; the stop message is sent whether the connection
         * attempt succeeds or throws.
         */
        @Override
        public synchronized void run() {
            String address = StrMACAdress;
            try {
                // getRemoteDevice throws IllegalArgumentException for a malformed address, which
                // lands in the catch block and posts a message carrying a toast string to
                // _handler.
                BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(address);
                mChatService.connect(device); // 전달받은 MAC Adress로 Bluetooth 연결 시도
            } catch (Exception e) {
                // toast message
                Message msgToast = _handler.obtainMessage(6);
                Bundle bundle = new Bundle();
                bundle.putString("toast", mContext.getString(R.string.not_correct_macAddress));
                msgToast.setData(bundle);
                _handler.sendMessage(msgToast);
            }
            // Sent after both the success and the failure path, so the progress dialog is always
            // asked to close.
            mProgAutoConnHandler.sendEmptyMessage(PROGRESS_STOP);
        }
    }

    // 블루투스 자동 연결을 위한 MAC Adress 값 가져오기
    // Load Auto connect bluetooth - using Shared Preferences
    private void LoadSelections() {
        // The preference value has the form ",MACAdress,<address>" written by getSavedItems.
        SharedPreferences Settings = getActivity().getSharedPreferences("MACAddress", Activity.MODE_PRIVATE);
        if (Settings.contains("MACAddresssave")) {
            String items[] = Settings.getString("MACAddresssave", "").split(",");
            // Splitting ",MACAdress,AA" on commas gives "", "MACAdress" and "AA", so index 2 is
            // the address; a value with fewer parts would throw.
            StrMACAdress = items[2];
        }
    }

    // 블루투스 자동 연결을 위한 MAC Adress 값 저장
    // Save Auto connect bluetooth - using Shared Preferences
    private void SaveSelections() {
        // Overwrites the single stored key with the current static address.
        SharedPreferences Settings = getActivity().getSharedPreferences("MACAddress", Activity.MODE_PRIVATE);
        SharedPreferences.Editor prefEditor = Settings.edit();

        String saveItems = getSavedItems(); // 자동 연결하고자 하는 MAC Adress값 호출
        prefEditor.putString("MACAddresssave", saveItems);
        // commit writes synchronously and returns only after the value is stored.
        prefEditor.commit();
    }

    // 자동 연결하고자 하는 MAC Adress값 문열으로 반환
    private String getSavedItems() {
        // Builds the comma-separated value that LoadSelections splits, placing the address third
        // after an empty leading field and a fixed label.
        String saveItems = "";
        saveItems += ("," + "MACAdress" + "," + StrMACAdress);
        return saveItems;
    }
}

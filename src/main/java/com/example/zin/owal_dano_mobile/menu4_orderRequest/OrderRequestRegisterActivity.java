/*
 * Lets a user pick one of the locally stored order sheets and record a picking quantity for each
 * of its product lines. Sheets are read from DBAdapter into a horizontal header strip, and
 * selecting a header fills the customer fields and rebuilds one row per detail line. A barcode
 * typed into scan_code, or received from a Bluetooth scanner through _handler, moves focus to the
 * matching row's quantity field. Editing a quantity recomputes that row's total, Save writes every
 * row back to the local database under htd_ keys, and Delete posts a JSON request whose
 * asynchronous reply, handled in responseComplete, removes the sheet locally and redraws the
 * strip. The selected sheet is carried in shared state: nowIndex, headerItem, and the tags on
 * delete_btn, save_btn and requestName. onStart sets up the scanner connection from a MAC address
 * kept in SharedPreferences, and onDestroy saves that address again.
 */
package com.example.zin.owal_dano_mobile.menu4_orderRequest;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.SynoLor.PMSyncService.BluetoothChatService;
import com.SynoLor.PMSyncService.SendCommand;
import com.example.zin.owal_dano_mobile.R;
import com.example.zin.owal_dano_mobile.Util.DataParser;
import com.example.zin.owal_dano_mobile.Util.Util;
import com.example.zin.owal_dano_mobile.common.CommonFragment;
import com.example.zin.owal_dano_mobile.common.PurchaseItem;
import com.example.zin.owal_dano_mobile.database.DBAdapter;
import com.example.zin.owal_dano_mobile.network.DataObject;
import com.example.zin.owal_dano_mobile.network.JsonParser;
import com.example.zin.owal_dano_mobile.network.NetWorkController;
import com.example.zin.owal_dano_mobile.preference.PreferenceManager;
import com.example.zin.owal_dano_mobile.scanner.ScanSettingActivity;

import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderRequestRegisterActivity extends CommonFragment implements View.OnClickListener, NetWorkController.NetworkControllerListener {

    /**
     * Dismissed by mProgAutoConnHandler when the connect thread reports PROGRESS_STOP, but only if
     * it is non-null at that point.
     */
    private static ProgressDialog progressDlg;
    /**
     * Dialog id handed to the host activity's showDialog in AutoConnect.
     */
    private static final int PROGRESS_DIALOG = 1001;
    private static final int PROGRESS_NFC_DIALOG = 1002;
    /**
     * Message code the connect thread sends when its attempt ends, whether or not the connection
     * succeeded.
     */
    private static final int PROGRESS_STOP = 600;
    /**
     * Static, so each AutoConnect call replaces the reference held by any earlier instance of the
     * fragment.
     */
    private static ProgressAutoConnectTrhead progressAutoConnectThread;
    /**
     * Scanner MAC address shared statically, filled by LoadSelections from the third
     * comma-separated field of the stored preference. A null value makes setupChat show the
     * scanner-setup dialog instead of connecting.
     */
    public static String StrMACAdress;
    /*
    Make static Context for other classes Start
     */
    public static Context mContext;
    /*
    Make static Context for other classes End
     */
    // Intent request codes
    private static final int BT_REQUEST_CONNECT_DEVICE = 1;
    private static final int BT_REQUEST_ENABLE = 2;
    /**
     * MAC ADDRESS 가져올 때
     */
    public static String EXTRA_DEVICE_ADDRESS = "device_address";

    private String selectMenu;
    private String subMenu;
    private String mode;

    int mDdok;
    SoundPool mPool;

    /*
    Bluetooth Start
     */
    private BluetoothAdapter mBluetoothAdapter = null;//블루투스 어댑터
    /**
     * Created once in setupChat with _handler as its callback, reused on later onStart calls, and
     * stopped in onDestroy.
     */
    private BluetoothChatService mChatService = null;//블루투스 소켓 서비스

    /**
     * Of these codes, _handler reacts only to MESSAGE_BARCODE and MESSAGE_DEVICE_NAME.
     */
    public static final int MESSAGE_STATE_CHANGE = 1;
    public static final int MESSAGE_BARCODE = 2;
    public static final int MESSAGE_WRITE = 3;
    public static final int MESSAGE_DEVICE_NAME = 4;
    public static final int MESSAGE_SEND = 5;
    /**
     * Bundle key read in the MESSAGE_DEVICE_NAME branch of _handler.
     */
    public static final String DEVICE_NAME = "device_name";
    private String mConnectedDeviceName = null;
    /*
    Bluetooth List 가져올 때(두개 모두) 사용하는 Adpater
     */
    private ArrayAdapter<String> mPairedDevicesArrayAdapter;
    private ArrayAdapter<String> mNewDevicesArrayAdapter;
    /**
     * Only read in onDestroy, where discovery is cancelled if it is non-null.
     */
    private BluetoothAdapter mBtAdapter;
    /*
    Bluetooth END
     */

    private LinearLayout horizontal_content;
    /**
     * Holds one row per order detail line. Each row's tag is that line's HashMap, which
     * selectBarcodeLine and saveDatas read back.
     */
    private LinearLayout content_scroll;

    private TextView scan_code;

    /**
     * Besides the display text, its tag carries the selected sheet's ors_member, which saveDatas
     * copies into htd_member.
     */
    private TextView requestName;
    private TextView requestPhone;
    private TextView requestRemark;
    private TextView requestDate;

    private TextView requestNum;
    private TextView requestCompRemark;

    private Button delete_btn;
    private Button save_btn;

    /**
     * ors_no of the selected sheet, set from the first sheet in onCreateView and again on each
     * header click; removeHeaderItem only proceeds while it is not 999.
     */
    private int nowIndex;

    /**
     * Rows returned by selectOrderSheetDatas, reloaded each time settingHeaderItems runs.
     */
    private ArrayList<HashMap<String, String>> orderSheetItems;
    /**
     * The selected sheet's row; its ors_date becomes the Day field of the delete request.
     */
    private HashMap<String, String> headerItem;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();//블루투스 어댑터 가져오기
    }

    @Override
    public void onStart() {
        // setupChat runs on every start, so the saved MAC is reloaded and an auto-connect is
        // attempted each time the fragment becomes visible.
        super.onStart();
        setupChat();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.menu4_register_layout, container, false);

        horizontal_content = (LinearLayout) v.findViewById(R.id.horizontal_content);
        content_scroll = (LinearLayout) v.findViewById(R.id.content_scroll);

        /*
        스캔한 바코드 텍스트뷰
         */
        scan_code = (TextView) v.findViewById(R.id.scan_code);
        // A null event comes from a soft-keyboard action and ACTION_DOWN comes from a hardware
        // Enter key, so the key-up half of the same press does not search a second time. Returning
        // true consumes the action.
        scan_code.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if(event == null || event.getAction() == KeyEvent.ACTION_DOWN) selectBarcodeLine(v.getText().toString());
                return true;
            }
        });
        /*
        스캔한 바코드 클리어 버튼
         */
        Button clear_content = (Button) v.findViewById(R.id.clear_content);
        clear_content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scan_code.setText("");
            }
        });

        /*
        고객명
         */
        requestName = (TextView) v.findViewById(R.id.requestName);
        /*
        전화번호
         */
        requestPhone = (TextView) v.findViewById(R.id.requestPhone);
        /*
        주소
         */
        requestRemark = (TextView) v.findViewById(R.id.requestRemark);
        /*
        요청일
         */
        requestDate = (TextView) v.findViewById(R.id.requestDate);

        /*
        요청횟수
         */
        requestNum = (TextView) v.findViewById(R.id.requestNum);
        /*
        배송기사 전달사항
         */
        requestCompRemark = (TextView) v.findViewById(R.id.requestCompRemark);

        delete_btn = (Button)v.findViewById(R.id.delete_btn);
        delete_btn.setOnClickListener(this);

        save_btn = (Button)v.findViewById(R.id.save_btn);
        save_btn.setOnClickListener(this);

        // Must run after the text views and both buttons are looked up, because it writes the
        // first sheet's values and tags into them.
        settingHeaderItems();
        LinearLayout contentItem = (LinearLayout)getActivity().getLayoutInflater().inflate(R.layout.menu4_register_content_item, null);
        // Placeholder row shown when there are no sheets; settingContentLayout clears it as soon
        // as a sheet is selected.
        content_scroll.addView(contentItem);
        if(!orderSheetItems.isEmpty()){
            // Preselects the first sheet, matching the red header that settingHeaderItems marks.
            // ors_no must parse as an int or a NumberFormatException is thrown here.
            nowIndex = Integer.parseInt(orderSheetItems.get(0).get("ors_no"));
            settingContentLayout(nowIndex);
        }


        return v;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // An ArrayList of HashMaps can be stored with putSerializable because both types are
        // Serializable.
        outState.putSerializable("orderSheetItems", orderSheetItems);
    }

    /**
     * 상단 헤더 영역 데이터 설정하는 메소드
     */
    private void settingHeaderItems(){
        // Appends header views without clearing the strip first, so a caller that redraws must
        // empty horizontal_content beforehand, as initView does.
        orderSheetItems = DBAdapter.getInstance(getActivity()).selectOrderSheetDatas();

        for(int i=0; i<orderSheetItems.size(); i++){
            final HashMap<String, String> item = orderSheetItems.get(i);

            LinearLayout addHeader = (LinearLayout)getActivity().getLayoutInflater().inflate(R.layout.menu4_register_hearder_item, null);

            TextView header_item_tv = (TextView)addHeader.findViewById(R.id.header_item_tv);

            header_item_tv.setTag(item.get("ors_no"));

            // Keeps only the first 16 characters, which with the format noted here drops the
            // seconds. A value shorter than 16 characters makes substring throw.
            String orderDate = item.get("ors_reqDate").substring(0, 16);//yyyy.MM.dd hh:mm:ss.ss -> yyyy.MM.dd hh:mm
            header_item_tv.setText(getString(R.string.order_paper) + "_" + item.get("ors_no") + "\n" + orderDate);

            // The first sheet starts selected: red background, tag true, customer fields filled,
            // and delete_btn and save_btn tagged with its ors_no.
            if(i == 0){
                addHeader.setTag(true);
                addHeader.setBackgroundColor(Color.RED);
                delete_btn.setTag(item.get("ors_no"));

                requestName.setText("고객명 : " + item.get("ors_memName"));
                requestName.setTag(item.get("ors_member"));
                requestPhone.setText(item.get("ors_callbackNo"));
                requestRemark.setText(item.get("ors_remark"));
                requestDate.setText(item.get("ors_reqDate"));


                save_btn.setTag(item.get("ors_no"));

                this.headerItem = item;
            }else{
                addHeader.setTag(false);
            }

            // Each listener captures its own final item, so a click shows the data of the header
            // that was actually tapped.
            addHeader.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    boolean isSelect = (boolean)v.getTag();

                    //1) 먼저 Layout 내용을 모두 false 처리해준다.
                    for(int j=0; j<horizontal_content.getChildCount(); j++){
                        // All headers are reset to white and false before the clicked one is
                        // marked, which keeps exactly one header red at a time.
                        LinearLayout headerChild = (LinearLayout)horizontal_content.getChildAt(j);
                        headerChild.setTag(false);
                        headerChild.setBackgroundColor(Color.WHITE);
                    }

                    TextView indexView = (TextView)v.findViewById(R.id.header_item_tv);
                    // Reads the ors_no stored on the header's TextView, not the LinearLayout's own
                    // boolean tag.
                    int settingIndex = Integer.parseInt(indexView.getTag().toString());
                    nowIndex = settingIndex;
                    v.setTag(true);

                    v.setBackgroundColor(Color.RED);

                    requestName.setText("고객명 : " + item.get("ors_memName"));
                    requestName.setTag(item.get("ors_member"));
                    requestPhone.setText(item.get("ors_callbackNo"));
                    requestRemark.setText(item.get("ors_remark"));
                    requestDate.setText(item.get("ors_reqDate"));

                    // Rebuilds the detail rows for the newly chosen sheet.
                    settingContentLayout(settingIndex);

                    // This stores an Integer, while the first-sheet path stores a String; both are
                    // read back through toString().
                    delete_btn.setTag(settingIndex);
                    headerItem = item;
                }
            });

            horizontal_content.addView(addHeader);
        }
    }

    /**
     * 선택한 주문서의 상품 컨텐츠 박스를 설정하는 메소드
     */
    private void settingContentLayout(int index){
        // Clearing first stops rows from different sheets from piling up when the user switches
        // between them.
        if(content_scroll.getChildCount() > 0){
            content_scroll.removeAllViews();
        }

        //셀렉트 데이터 가져오기
        try{
            //1) 먼저, no 값을 가지고 데이터를 불러온다.
            ArrayList<HashMap<String, String>> detailItems = DBAdapter.getInstance(getActivity()).selectOrderDetails(index);
            // Each matching detail line becomes one inflated row, with product data looked up
            // through selectItem by ord_item.
            for(int i=0; i<detailItems.size(); i++){
                HashMap<String, String> item = detailItems.get(i);
                // Rows are kept only when ord_no equals the requested index.
                if(Integer.parseInt(item.get("ord_no")) == index){//순번을 비교해서 맞는 경우에만 추가한다.
                    PurchaseItem productData = DBAdapter.getInstance(getActivity()).selectItem(Integer.parseInt(item.get("ord_item")));

                    final LinearLayout contentItem = (LinearLayout)getActivity().getLayoutInflater().inflate(R.layout.menu4_register_content_item, null);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    params.setMargins(0, 0, 0, 10);
                    contentItem.setLayoutParams(params);

                    TextView product_nm_tv = (TextView)contentItem.findViewById(R.id.product_nm_tv);
                    product_nm_tv.setText(item.get("ord_name"));

                    TextView item_kind_tv = (TextView)contentItem.findViewById(R.id.item_kind_tv);
                    StringBuffer product_kind = new StringBuffer();

                    // The tax flag "0" shows the duty-free label and "1" shows the taxation label;
                    // any other value leaves the kind text empty.
                    switch (productData.get_pur_item_tax()){
                        case "0"://비과세
                            product_kind.append(getString(R.string.duty_free));
                            break;
                        case "1"://과세
                            product_kind.append(getString(R.string.taxation));
                            break;
                    }
                    item_kind_tv.setText(product_kind.toString());

                    final TextView money = (TextView)contentItem.findViewById(R.id.money);
                    // The raw unit cost is kept in the tag for the arithmetic in afterTextChanged;
                    // only the displayed text goes through Util.setAddMoneyDot.
                    money.setTag(productData.get_pur_item_buyCost());
                    money.setText(Util.setAddMoneyDot(productData.get_pur_item_buyCost()) + " " + getString(R.string.WON));

                    final EditText input_number_et = (EditText)contentItem.findViewById(R.id.input_number_et);
                    final TextView total_money = (TextView)contentItem.findViewById(R.id.total_money);

                    TextWatcher textWatcher = new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {

                        }

                        @Override
                        public void afterTextChanged(Editable s) {
                            // When the quantity field is not empty, the total is quantity times
                            // the tagged unit cost. For example, a quantity of 3 with a tag of
                            // "1500" gives 4500, which is then formatted. Clearing the field
                            // leaves the last total on screen.
                            if(s.length() > 0 && input_number_et.getText() != null){
                                //1) 먼저, 수량을 가져온다.
                                int cnt = Integer.parseInt(input_number_et.getText().toString());

                                //2) 금액을 가지고 온다.
                                int selectMoney = Integer.parseInt(money.getTag().toString());

                                //3) 두 개를 곱하여 누계에 추가한다.
                                String totalMoney = Util.setAddMoneyDot(String.valueOf(cnt * selectMoney));
                                total_money.setText(totalMoney + " " + getString(R.string.WON));
                            }
                        }
                    };

                    input_number_et.addTextChangedListener(textWatcher);

                    TextView item_total_cnt_tv = (TextView)contentItem.findViewById(R.id.item_total_cnt_tv);
                    // Shows the product's cost amount field from the item record, not the sheet's
                    // quantity.
                    item_total_cnt_tv.setText(productData.get_pur_cost_amount());

                    // The tag is the same HashMap that saveDatas later fills with htd_ keys before
                    // saving.
                    contentItem.setTag(item);

                    content_scroll.addView(contentItem);
                }
            }
        }catch (Exception e){
            // Any failure while building the rows, such as a non-numeric ord_no or ord_item, ends
            // the loop here; rows already added stay on screen.
            Toast.makeText(getActivity(), "데이터 호출 실패", Toast.LENGTH_SHORT).show();
            e.toString();
        }
    }

    /**
     * 스캔하거나 입력한 바코드의 주문서 상품으로 수량 입력을 옮기는 메소드
     */
    private void selectBarcodeLine(String barcode){
        // Finds the first row whose ord_bcode equals the barcode and focuses its quantity field.
        // The null check skips the untagged placeholder row. If nothing matches, a not-found toast
        // is shown.
        for(int i=0; i<content_scroll.getChildCount(); i++){
            HashMap<String, String> item = (HashMap<String, String>)content_scroll.getChildAt(i).getTag();
            if(item != null && barcode.equals(item.get("ord_bcode"))){
                content_scroll.getChildAt(i).findViewById(R.id.input_number_et).requestFocus();
                return;
            }
        }
        Toast.makeText(getActivity(), getString(R.string.not_exits_product_data_msg), Toast.LENGTH_SHORT).show();
    }

    private void removeHeaderItem(String no){
        // Sends the delete request and clears the rows right away, but the header strip only
        // changes after the server reply reaches responseComplete.
        if(nowIndex != 999){//순번이 유요한 경우에만 제거한다.
            if(horizontal_content != null){
                requestDeleteData(no);

                content_scroll.removeAllViews();
            }
        }
    }

    /**
     * Builds {"TableInfo":[{Table:2, Site, Day, No, Type:1}]} and sends it under the parameter
     * name jsonInData. The reply arrives asynchronously in responseComplete because this fragment
     * registers itself as the listener. The company code must parse as an int.
     */
    private void requestDeleteData(String no){
        try {
            NetWorkController mNetworkManager = new NetWorkController("http://m.shop.example:7060/Begin/MTD/OrderSheet/OrderDown.do?", getActivity());
            JSONObject obj = new JSONObject();
            obj.put("Table", 2);
            obj.put("Site", Integer.parseInt(PreferenceManager.getInstance().getCompanyCode()));
            obj.put("Day", headerItem.get("ors_date"));
            obj.put("No", no);
            obj.put("Type", 1);

            JSONArray sendData = new JSONArray();
            sendData.put(obj);

            JSONObject finalData = new JSONObject();
            finalData.put("TableInfo", sendData);

            mNetworkManager.setHttpConnectionListner(this);
            mNetworkManager.sendParamAddJson(finalData, "jsonInData");
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.delete_btn:
                // delete_btn's tag holds the selected sheet's ors_no, set during header setup or
                // on a header click.
                String no = v.getTag().toString();
                removeHeaderItem(no);
                break;
            case R.id.save_btn:
                saveDatas();
                break;
        }
    }

    /**
     * 데이터 저장하는 메소드
     */
    private void saveDatas(){
        // Works in two passes. The first pass aborts before anything is written if any row has an
        // empty quantity, and the second saves every row.
        try{
            for (int i=0; i<content_scroll.getChildCount(); i++){//피킹 수량이 빈 상품이 있으면 저장하지 않는다
                if(((EditText)content_scroll.getChildAt(i).findViewById(R.id.input_number_et)).getText().length() == 0){
                    Toast.makeText(getActivity(), getString(R.string.register_count_msg), Toast.LENGTH_SHORT).show();
                    return;
                }
            }
            //그냥 컨트롤러에 컨덴츠 아이템이 추가되어 있는만큼 디비에 저장하면 된다.
            for (int i=0; i<content_scroll.getChildCount(); i++){
                LinearLayout contentLayout = (LinearLayout)content_scroll.getChildAt(i);
                HashMap<String, String> contentItem = (HashMap<String, String>)contentLayout.getTag();

                // Copies each ord_ field of the row's map to the matching htd_ key that
                // saveHtdOrderData receives. htd_status is written twice with the same value.
                contentItem.put("htd_site", contentItem.get("ord_site"));
                contentItem.put("htd_date", contentItem.get("ord_date"));
                contentItem.put("htd_no", contentItem.get("ord_no"));
                contentItem.put("htd_seq", contentItem.get("ord_seq"));
                // Every row gets the member of the selected sheet, read from requestName's tag.
                contentItem.put("htd_member", requestName.getTag().toString());
                contentItem.put("htd_status", contentItem.get("ord_status"));
                contentItem.put("htd_add", contentItem.get("ord_add"));
                contentItem.put("htd_bcode", contentItem.get("ord_bcode"));
                contentItem.put("htd_picking", ((EditText)contentLayout.findViewById(R.id.input_number_et)).getText().toString());
                contentItem.put("htd_salePrice", contentItem.get("ord_sale_price"));
                contentItem.put("htd_status", contentItem.get("ord_status"));
                contentItem.put("htd_item", contentItem.get("ord_item"));

                // Saves one row per call and shows one toast per row, so a sheet with three lines
                // gives three toasts.
                String ordDate = DBAdapter.getInstance(getActivity()).saveHtdOrderData(contentItem);

                // A returned value equal to "999", ignoring case, is treated as success; any other
                // value shows the failure message.
                if(ordDate.equalsIgnoreCase("999")){
                    Toast.makeText(getActivity(), getString(R.string.register_success_msg), Toast.LENGTH_SHORT).show();
                }else{
                    Toast.makeText(getActivity(), getString(R.string.register_failed_msg), Toast.LENGTH_SHORT).show();
                }
            }
        }catch (Exception e){
            // A failure partway through does not undo rows that were already saved.
            Toast.makeText(getActivity(), getString(R.string.register_failed_msg), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void responseComplete(String url, String result) {
        // Parses the raw response into DataObjects; only replies to the delete URL are handled.
        ArrayList<DataObject> data = JsonParser.getData(result);

        if(url.equals("http://m.shop.example:7060/Begin/MTD/OrderSheet/OrderDown.do?")){
            //삭제 성공 유무
            DataObject head = DataParser.getFromParamtoItem(data, "HeadInfo");

            // A missing HeadInfo item counts as a server failure, and a RowCount of "0" counts as
            // a failed delete.
            if(head != null){
                String resultCnt = head.getValue("RowCount");
                if(!resultCnt.equalsIgnoreCase("0")){
                    // The local order is identified by delete_btn's tag when the reply arrives,
                    // not when the request was sent.
                    DBAdapter.getInstance(getActivity()).deleteOrder(Integer.parseInt(delete_btn.getTag().toString()));
                    Toast.makeText(getActivity(), resultCnt + " 개 항목이 삭제 되었습니다.", Toast.LENGTH_SHORT).show();
                    initView();
                }else{
                    Toast.makeText(getActivity(), getString(R.string.delete_failed_msg), Toast.LENGTH_SHORT).show();
                }
            }else{
                Toast.makeText(getActivity(), getString(R.string.server_accept_failed_msg), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Drops the header whose tag matches delete_btn's tag, then rebuilds the whole strip from the
     * database, which now no longer holds the deleted order.
     */
    private void initView(){
        TextView item_tv;

        for(int i=0; i<horizontal_content.getChildCount(); i++){
            LinearLayout headerLayout = (LinearLayout)horizontal_content.getChildAt(i);
            item_tv = (TextView) headerLayout.findViewById(R.id.header_item_tv);

            int no = Integer.parseInt(item_tv.getTag().toString());
            int nowNo = Integer.parseInt(delete_btn.getTag().toString());

            if(no == nowNo){
                horizontal_content.removeViewAt(i);
            }
        }

        horizontal_content.removeAllViews();//남은 주문서를 모두 다시 그리므로 먼저 비운다
        settingHeaderItems();
    }

    @Override
    public void onDestroy() {
        // The MAC address is saved before the service is stopped, so the next start can reconnect
        // to the same scanner.
        super.onDestroy();
        // Make sure we're not doing discovery anymore
        if (mBtAdapter != null) {
            mBtAdapter.cancelDiscovery();
        }

        // Stop the Bluetooth chat services
        if (mChatService != null) {
            if (StrMACAdress != null)
                SaveSelections();
            mChatService.stop();
        }
    }
    /*
    Bluetooth Start
     */
    private void setupChat() {
        // Reuses an existing chat service and registers it with SendCommand. With a saved MAC and
        // at least one bonded device, it saves the MAC and auto-connects. With a saved MAC but no
        // bonded devices it does nothing, and without a MAC it offers to open ScanSettingActivity.
        try {
            if (mChatService == null) {
                mChatService = new BluetoothChatService(mContext, _handler);
            }
            SendCommand.SendCommandInit(mChatService, _handler);
            LoadSelections();
            if (StrMACAdress != null) {
                Set<BluetoothDevice> pairedDevices = mBluetoothAdapter
                        .getBondedDevices();
                if (pairedDevices.size() != 0) {
                    SaveSelections();
                    // 블루투스 스캐너 자동 연결
                    AutoConnect();
                }
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(
                        getActivity());
                builder.setTitle(getString(R.string.notice));
                builder.setMessage(getString(R.string.auto_connect_fail_to_scanner_msg));
                builder.setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(getActivity(),
                                ScanSettingActivity.class);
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
            // Any exception thrown during setup leads to the same scanner-setup dialog as a
            // missing MAC address.
            AlertDialog.Builder builder = new AlertDialog.Builder(
                    getActivity());
            builder.setTitle(getString(R.string.notice));
            builder.setMessage(getString(R.string.auto_connect_fail_to_scanner_msg));
            builder.setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent(getActivity(),
                            ScanSettingActivity.class);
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

    /**
     * Bound to the main looper, so handleMessage runs on the main thread where the views can be
     * updated, even when messages come from the service's threads.
     */
    Handler _handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MESSAGE_BARCODE:
                    byte[] BarcodeBuff = (byte[]) msg.obj;
                    // Only the first arg1 bytes of the buffer are decoded, using the platform
                    // default charset.
                    String barcode = new String(BarcodeBuff, 0, msg.arg1);

                    // The scanned code is shown in the input field and then matched against the
                    // rows, the same path a typed code takes.
                    scan_code.setText(barcode);
                    selectBarcodeLine(barcode);
                    break;

                case MESSAGE_DEVICE_NAME:
                    // save the connected device's name
                    mConnectedDeviceName = msg.getData().getString(DEVICE_NAME);
                    // Uses the application context for the toast, and the connection message text
                    // comes from mContext.
                    Toast.makeText(getActivity().getApplicationContext(),
                            mContext.getString(R.string.success_connect_msg)
                                    + mConnectedDeviceName, Toast.LENGTH_SHORT)
                            .show();
                    break;
            }
        }
    };

    /**
     *
     * AutoConnect : shows the progress dialog and starts the auto connect thread
     */
    public void AutoConnect() {
        // Relies on the host activity creating the dialog for PROGRESS_DIALOG through the
        // framework's showDialog and onCreateDialog mechanism, then starts the connection on a
        // background thread.
        getActivity().showDialog(PROGRESS_DIALOG);
        // Auto Connect Thread Start
        progressAutoConnectThread = new ProgressAutoConnectTrhead(
                mProgAutoConnHandler);
        progressAutoConnectThread.start();
    }

    /**
     *
     * mProgAutoConnHandler : AutoConnect Thread Handler
     */
    Handler mProgAutoConnHandler = new Handler() {
        public void handleMessage(Message msg) {
            // Ignores every message except PROGRESS_STOP.
            if (msg.what == PROGRESS_STOP) {
                if (progressDlg != null) {
                    progressDlg.dismiss();
                }
            }

        }
    };


    /**
     *
     * ProgressAutoConnectTrhead : Auto connect Thread
     */
    private class ProgressAutoConnectTrhead extends Thread {
        Handler mProgAutoConnHandler;

        ProgressAutoConnectTrhead(Handler h) {
            mProgAutoConnHandler = h;
        }

        /**
         * Looks up the device from the saved MAC and asks the chat service to connect. An
         * exception, such as one from a malformed address, posts message code 6 with a toast text
         * to _handler. PROGRESS_STOP is sent in every case so the progress dialog can be closed.
         */
        public synchronized void run() {
            // MAC Address get
            String address = StrMACAdress;
            try {
                // Get the BluetoothDevice object
                BluetoothDevice device = mBluetoothAdapter
                        .getRemoteDevice(address);
                // Attempt to connect to the device
                mChatService.connect(device);
            } catch (Exception e) {
                Message msgToast = _handler.obtainMessage(6);
                Bundle bundle = new Bundle();
                bundle.putString("toast", mContext
                        .getString(R.string.not_correct_macAddress));
                msgToast.setData(bundle);
                _handler.sendMessage(msgToast);
            }

            mProgAutoConnHandler.sendEmptyMessage(PROGRESS_STOP);
        }
    }

    /**
     *
     * 기능: 자동연결하기 위해 설정 정보 Load
     */
    private void LoadSelections() {
        // Mode 0 is private access. The stored value has the form ",MACAdress,<mac>", which
        // split(",") turns into empty string, "MACAdress" and <mac>, so index 2 is the address.
        SharedPreferences settingsActivity = getActivity().getSharedPreferences(
                "MACAddress", 0); // 0 - for private access

        // When the key is absent, StrMACAdress keeps whatever value it already held, since it is
        // static.
        if (settingsActivity.contains("MACAddresssave")) {
            StrMACAdress = settingsActivity.getString("MACAddresssave", "")
                    .split(",")[2];
        }
    }

    /**
     *
     * 기능: 자동연결하기 위해 설정 정보 Save
     */
    private void SaveSelections() {
        SharedPreferences settingsActivity = getActivity().getSharedPreferences(
                "MACAddress", 0); // 0 - for private access
        SharedPreferences.Editor prefEditor = settingsActivity.edit();
        // commit writes synchronously before returning.
        String savedItems = getSavedItems();
        prefEditor.putString("MACAddresssave", savedItems);
        prefEditor.commit();

    }

    /**
     *
     * 기능: 자동연결을 저장할 문자열 구성
     */
    private String getSavedItems() {
        // Builds the exact format LoadSelections splits on commas. Callers only reach this when
        // StrMACAdress is non-null.
        String savedItems = "";
        savedItems += ",MACAdress,";
        savedItems += StrMACAdress;
        return savedItems;
    }
}

/*
 * Lists order sheets for the stored company code and the selected date, lets the user pick rows,
 * and downloads the details of the picked sheets into the local database. Both requests go to the
 * same endpoint and differ by the "Table" value: 1 asks for the sheet list and 2 asks for details
 * of the chosen numbers. Since both replies arrive through responseComplete with the same url, the
 * isDowndload flag records which request was sent last. The selectItems map is shared by the
 * adapter's toggle buttons, the download handler and the saved instance state.
 */
package com.example.zin.owal_dano_mobile.menu4_orderRequest;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.zin.owal_dano_mobile.R;
import com.example.zin.owal_dano_mobile.Util.DataParser;
import com.example.zin.owal_dano_mobile.common.CommonFragment;
import com.example.zin.owal_dano_mobile.database.DBAdapter;
import com.example.zin.owal_dano_mobile.network.DataObject;
import com.example.zin.owal_dano_mobile.network.JsonParser;
import com.example.zin.owal_dano_mobile.network.NetWorkController;
import com.example.zin.owal_dano_mobile.preference.PreferenceManager;

import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//다운로드 fragment
public class OrderRequestDownloadActivity extends CommonFragment implements View.OnClickListener, NetWorkController.NetworkControllerListener {


    private ListView list;

    private OrderRequestAdapter adapter;

    /**
     * Selected rows keyed by the "memName" value, mapped to the row's "no" value. Two rows with
     * the same memName therefore share one entry, and toggling either one affects both.
     */
    private HashMap<String, String> selectItems;

    private String selectDate;

    /**
     * Set before the detail request and cleared before the list request, so a reply is read as
     * whichever request was started most recently.
     */
    private boolean isDowndload = false; //다운로드 버튼이 click 되었는지 flag

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.menu4_download_layout, container, false);

        Button download_btn = (Button) v.findViewById(R.id.download_btn);

        download_btn.setOnClickListener(this);

        list = (ListView) v.findViewById(R.id.list);

        // After recreation the selection and date are restored, and the list is requested again
        // below. The adapter then marks previously picked rows from the restored map.
        if(savedInstanceState != null) { //화면이 회전될경우
            selectItems = (HashMap<String, String>) savedInstanceState.getSerializable("selectItems");
            selectDate = savedInstanceState.getString("selectDate");
        } else {
            selectItems = new HashMap<String, String>();
            //bundle 에서 선택 날짜 받아오기
            Bundle bundle = getArguments();

            selectDate = bundle.getString("selectDate");
        }

        requestOrderList();

        return v;
    }

    //발주서 목록 요청
    private void requestOrderList() {

        // Clearing the flag first makes the reply to this request go down the sheet-list branch of
        // responseComplete.
        isDowndload = false;

        // Both the null check and the empty-string check show the same message, so no request is
        // sent without a company code.
        if(PreferenceManager.getInstance().getCompanyCode() != null) {
            if(!PreferenceManager.getInstance().getCompanyCode().equalsIgnoreCase("")) {

                try {

                    NetWorkController mNetworkManager = new NetWorkController("http://m.vendor.example:7060/Begin/MTD/OrderSheet/OrderDown.do?", getActivity());

                    JSONObject obj = new JSONObject();
                    obj.put("Table", 1); //int
                    obj.put("Site", Integer.parseInt(PreferenceManager.getInstance().getCompanyCode()));
                    // Drops each ". " separator, so a "yyyy. MM. dd" date becomes the eight-digit
                    // yyyyMMdd form.
                    obj.put("Day", selectDate.replace(". ", "").trim());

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

            } else {
                Toast.makeText(getActivity(), getString(R.string.not_select_company_info_msg), Toast.LENGTH_SHORT).show();
            }

        } else {
            Toast.makeText(getActivity(), getString(R.string.not_select_company_info_msg), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.download_btn: //다운로드
                isDowndload = true;

                int totalCnt = 0;
                StringBuffer sb = new StringBuffer();

                // Collects only the values (sheet numbers) of the map. Map iteration order is not
                // defined, so the numbers are joined in no particular order.
                String[] select = new String[selectItems.size()];

                Iterator<String> itr = selectItems.keySet().iterator();

                while(itr.hasNext()) {
                    String s = itr.next();

                    select[totalCnt] = selectItems.get(s);
                    sb.append(select[totalCnt]);
                    sb.append(", ");
                    totalCnt++;
                }

                // Strips the trailing separator. With values A and B the buffer is "A, B, ", the
                // last comma is at index 4, and the substring is "A, B". With nothing selected
                // there is no comma and "No" is sent as an empty string.
                int lastComma = sb.toString().lastIndexOf(",");
                String no = lastComma >= 0 ? sb.toString().substring(0, lastComma) : "";
                Toast.makeText(getActivity(), "전체 선택 "+ totalCnt +" 개 , 선택된 키값 = [" + no + "]", Toast.LENGTH_SHORT).show();

                try {
                    NetWorkController mNetworkManager = new NetWorkController("http://m.vendor.example:7060/Begin/MTD/OrderSheet/OrderDown.do?", getActivity());

                    JSONObject obj = new JSONObject();

                    obj.put("Table", 2); //int
                    // Unlike requestOrderList, the company code is not checked here.
                    // Integer.parseInt throws NumberFormatException for both null and non-numeric
                    // text, and the last catch turns that into the same company message.
                    obj.put("Site", Integer.parseInt(PreferenceManager.getInstance().getCompanyCode()));
                    obj.put("Day", selectDate.replace(". ", "").trim());
                    obj.put("No", no);
                    obj.put("Type", 0);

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
                } catch (NumberFormatException e) {
                    Toast.makeText(getActivity(), getString(R.string.not_select_company_info_msg), Toast.LENGTH_SHORT).show();
                }

                break;
        }
    }

    @Override
    public void responseComplete(String url, String result) {

        // The reply is parsed once. The "HeadInfo" part is used only for the list reply; the
        // detail branch reads only "OrderDetail".
        ArrayList<DataObject> data = JsonParser.getData(result);

        if(url.equals("http://m.vendor.example:7060/Begin/MTD/OrderSheet/OrderDown.do?")) {

            DataObject head = DataParser.getFromParamtoItem(data, "HeadInfo");

            // Chooses the branch by the flag rather than by the reply contents. If a second
            // request starts before the first reply arrives, the flag already reflects the newer
            // one.
            if(isDowndload) {

                final ArrayList<DataObject> items = DataParser.getFromParamtoArray(data, "OrderDetail");

                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        saveData(items);
                    }
                });

            } else {

                final ArrayList<DataObject> items = DataParser.getFromParamtoArray(data, "OrderSheet");

                if (head != null) {

                    // The list is shown and saved only when the header reports at least one row. A
                    // zero count or a missing header gives the no-data toast instead.
                    int rowCount = Integer.parseInt(head.getValue("RowCount"));

                    if (rowCount > 0) {

                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Every received sheet is inserted each time the list loads,
                                // including after a rotation triggers requestOrderList again.
                                saveOrderSheetData(items); //전표 저장
                            }
                        });

                        // A new adapter replaces any previous one, so the list always shows only
                        // the latest reply.
                        adapter = new OrderRequestAdapter(getActivity(), R.layout.menu4_download_item_layout, items);

                        list.setAdapter(adapter);

                    } else {
                        //받아온 데이터가 없음
                        Toast.makeText(getActivity(), getString(R.string.do_not_exist_data_msg), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    //받아온 데이터가 없음
                    Toast.makeText(getActivity(), getString(R.string.do_not_exist_data_msg), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }


    //전표 기본 정보 저장
    private void saveOrderSheetData(ArrayList<DataObject> datas) {

        try {
            for (int i = 0; i < datas.size(); i++) {
                DataObject item = datas.get(i);
                DBAdapter.getInstance(getActivity()).insertOrderSheet(item);
            }
        } catch (Exception e) {
            Toast.makeText(getActivity(), getString(R.string.register_failed_msg), Toast.LENGTH_SHORT).show();
        }
    }

    //필수 정보 저장하기
    private void saveData(ArrayList<DataObject> datas) {

        //1. 전표번호를 가져오기
        try {
            for (int i = 0; i < datas.size(); i++) {
                DataObject item = datas.get(i);
                // Reads the last order-sheet index from the database on every iteration and gives
                // each detail that value plus one. For example, a reported index of "4" links the
                // detail to 5. A null or non-numeric result throws and ends the loop at the
                // failure toast.
                String idx = DBAdapter.getInstance(getActivity()).selectOrderSheetLastIdx();

                DBAdapter.getInstance(getActivity()).insertOrderSheetDetail(item, Integer.parseInt(idx) + 1);

            }

            Toast.makeText(getActivity(), getString(R.string.register_success_msg), Toast.LENGTH_SHORT).show();

            // Reports the total number of rows in the ORDER_DETAIL table, not only the rows added
            // by this download.
            String count = DBAdapter.getInstance(getActivity()).countOrderTable("ORDER_DETAIL");

            Toast.makeText(getActivity(), "총 개수 = " + count, Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            Toast.makeText(getActivity(), getString(R.string.register_failed_msg), Toast.LENGTH_SHORT).show();
        }
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // HashMap is Serializable, which lets the selection survive recreation; onCreateView reads
        // it back under the same key.
        outState.putSerializable("selectItems", selectItems);
        outState.putString("selectDate", selectDate);
    }

    /**
     * Row adapter whose toggle button adds a row to selectItems or removes it. Button state is
     * rebuilt from that map each time a row is drawn.
     */
    public class OrderRequestAdapter extends ArrayAdapter{

        private ArrayList<DataObject> items;

        private Context mCotext;

        public OrderRequestAdapter(Context context, int resource, ArrayList<DataObject> objects) {
            super(context, resource, objects);
            this.mCotext = context;
            // getItem reads from this same list, so positions map directly to the reply's
            // OrderSheet entries.
            items = objects;

        }

        @Override
        public DataObject getItem(int position) {
            return items.get(position);
        }


        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflates a new row on every call and ignores convertView. Because of this, the
            // toggle state always comes from selectItems and never from a reused view.
            View layout = OrderRequestDownloadActivity.this.getActivity().getLayoutInflater().inflate(R.layout.menu4_download_item_layout, null, false);

            TextView item1 = (TextView) layout.findViewById(R.id.item1); //거래처 명
            TextView item2 = (TextView) layout.findViewById(R.id.item2);
            TextView item3 = (TextView) layout.findViewById(R.id.item3);
            Button item4 = (Button) layout.findViewById(R.id.item4); //버튼

            DataObject getItem = getItem(position);

            // The size check gives the same result as containsKey on an empty map; either way an
            // unselected row shows the gray picking state.
            if(selectItems.size() > 0) {
                if(selectItems.containsKey(getItem.getValue("memName"))) {

                    item4.setTag(true);
                    item4.setText(OrderRequestDownloadActivity.this.getActivity().getString(R.string.select));
                    item4.setBackgroundColor(Color.RED);
                } else {

                    item4.setTag(false);
                    item4.setText(OrderRequestDownloadActivity.this.getActivity().getString(R.string.picking));
                    item4.setBackgroundColor(Color.DKGRAY);
                }
            } else {
                item4.setTag(false);
                item4.setText(OrderRequestDownloadActivity.this.getActivity().getString(R.string.picking));
                item4.setBackgroundColor(Color.DKGRAY);
            }

            item1.setText(getItem.getValue("memName"));
            item2.setText(getItem.getValue("itemRow"));
            // The third column is always shown as zero.
            item3.setText("0");


            item4.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the row data from the parent view's tag, which is set on the row
                    // layout below. This works only while the button is a direct child of that
                    // LinearLayout root.
                    LinearLayout parent = (LinearLayout) v.getParent();

                    DataObject thisItem = (DataObject) parent.getTag();

                    // The Boolean tag on the button, set whenever the row is drawn or toggled,
                    // records whether the row is currently selected.
                    boolean isChecked = (boolean)v.getTag();

                    if(isChecked) {
                        // 선택 취소 ( hashmap 에서 제거 )
                        try {
                            // Removes by memName, matching the key used by put below and by
                            // containsKey when drawing.
                            selectItems.remove(thisItem.getValue("memName"));
                        } catch (Exception e) {

                        }


                        item4.setTag(false);
                        item4.setText(OrderRequestDownloadActivity.this.getActivity().getString(R.string.picking));
                        item4.setBackgroundColor(Color.DKGRAY);
                    } else {

                        selectItems.put(thisItem.getValue("memName"), thisItem.getValue("no"));

                        item4.setTag(true);
                        item4.setText(OrderRequestDownloadActivity.this.getActivity().getString(R.string.select));
                        item4.setBackgroundColor(Color.RED);
                    }
                }
            });

            // Attaches the row's data to the layout so that the click handler above can find it
            // through the button's parent.
            layout.setTag(getItem);

            return layout;
        }
    }
}

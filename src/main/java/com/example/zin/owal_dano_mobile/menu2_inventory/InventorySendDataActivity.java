/*
 * Uploads the purchase rows stored locally under code "2" to a stock upload service as JSON, and
 * lets the user delete those rows locally. The send button reloads the rows, passes them to
 * sendData(), and starts a three-second progress animation that runs apart from the request. The
 * reply comes back through responseComplete(). On ErrCode "0" it sets the uploaded flag and calls
 * updateSendData() to mark the same rows as sent. The animation's end toast checks that flag, so a
 * success message there appears only if the reply arrived before the animation finished.
 */
package com.example.zin.owal_dano_mobile.menu2_inventory;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.ProgressBar;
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
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself as the network listener in sendData(), so the upload reply is delivered to
 * responseComplete() on this fragment.
 */
public class InventorySendDataActivity extends CommonFragment implements NetWorkController.NetworkControllerListener {

    /**
     * Comes from the fragment arguments and limits which rows deletePurchaseData() removes when
     * the delete button is used.
     */
    private String selectMenu;
    private String subMenu;
    /**
     * Each map is one stored row, read by key: DATE, SLIP, SCODE, BCODE and COUNT for the JSON
     * body, and IDX for delete and update.
     */
    private ArrayList<HashMap<String, String>> sendData;
    private ObjectAnimator animation;
    private boolean uploaded; // the server took the rows of the last send
    private ProgressBar mProgress;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.data_send_layout, container, false);
        // The fragment must be created with an arguments bundle, because getArguments() is read
        // without a null check.
        selectMenu = getArguments().getString("selectMenu");

        Button complete_btn = (Button)v.findViewById(R.id.complete_btn);
        Button delete_btn = (Button)v.findViewById(R.id.delete_btn);

        complete_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Finishing only pops this screen off the back stack; it neither sends nor changes
                // the stored rows.
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });

        delete_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dropTableData();
            }
        });

        Drawable drawable = getResources().getDrawable(R.drawable.horizontal_progress);
        mProgress = (ProgressBar) v.findViewById(R.id.progressbar);
        mProgress.setProgressDrawable(drawable);

        // Rows are loaded when the view is built and again at each send; the delete and mark
        // steps work on the last list loaded.
        sendData = DBAdapter.getInstance(getActivity()).selectPurchaseItems("2");

        Button receive_data_btn = (Button)v.findViewById(R.id.receive_data_btn);

        receive_data_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                sendData = DBAdapter.getInstance(getActivity()).selectPurchaseItems("2");
                // Cleared before each send so that a success from an earlier send cannot trigger
                // this run's end-of-animation toast.
                uploaded = false;
                sendData(sendData);

                // Max is ten per row, so 5 rows give a max of 50. The animator below moves
                // progress from 0 to 100, and ProgressBar clamps to its max. With fewer than 10
                // rows the bar is therefore full before the animation ends.
                mProgress.setProgress(sendData.size());
                mProgress.setSecondaryProgress(0);
                mProgress.setMax(10 * sendData.size());
                // The animation is only visual; its length does not follow the request, which
                // finishes on its own schedule.
                animation = ObjectAnimator.ofInt(mProgress, "progress", 0, 100);
                animation.setDuration(3000);
                animation.setInterpolator(new DecelerateInterpolator());
                animation.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        Toast.makeText(getActivity(), getString(R.string.data_receive_start_msg), Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        SimpleDateFormat mFormat = new SimpleDateFormat("yyyy.MM.dd HH:mm", Locale.getDefault());
                        Calendar mCalendar = Calendar.getInstance();
                        mFormat.format(mCalendar.getTime());

                        // Shown only once the server took the rows, and while the screen is still there.
                        if (!uploaded || getActivity() == null) return;
                        Toast.makeText(getActivity(), getString(R.string.data_receive_success_msg), Toast.LENGTH_SHORT).show();
                    }
                    @Override
                    public void onAnimationCancel(Animator animation) {
                        // A cancel shows its own toast; nothing in this class cancels the
                        // animator, so this runs only if something else ends it early.
                        Toast.makeText(getActivity(), getString(R.string.data_receive_cancel_msg), Toast.LENGTH_SHORT).show();
                    }
                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });

                animation.start();
            }
        });

        return v;
    }

    /**
     * Builds {OrderInData: [one object per row], OrderTotalData: [{TotalCnt: n}]} and sends it
     * under the parameter name jsonInData. Only MalformedURLException and JSONException are
     * caught, so a missing DATE, SLIP, SCODE or BCODE value, or a non-numeric one, throws out of
     * this method.
     */
    private void sendData(ArrayList<HashMap<String, String>> sendData) {

        try {

            NetWorkController mNetworkController = new NetWorkController("http://m.store.example:7060/Begin/MTD/MtdStockUpLoad.do?", getActivity());

            // Counts the rows as they are added, so after the loop j equals sendData.size() and
            // becomes TotalCnt.
            int j = 0;
            JSONArray array = new JSONArray();
            for (int i = 0; i < sendData.size(); i++) {

                j = j + 1;

                HashMap<String, String> item = sendData.get(i);
                JSONObject object = new JSONObject();

                // The key is the row's zero-based position in the list, not its stored IDX.
                object.put("key", i);      //순차번호
                object.put("site", Integer.parseInt(PreferenceManager.getInstance().getCompanyCode()));    //사업장코드
                // Removing the ". " separators from the stored date leaves only digits, which are
                // then parsed as one integer.
                object.put("date", Integer.parseInt((item.get("DATE").toString()).replace(". ", "")));      //등록일
                object.put("no", Integer.parseInt(item.get("SLIP").toString()));      //전표번호
                object.put("type", "1");      //구분
                object.put("supCode", Integer.parseInt(item.get("SCODE").toString()));     //거래처코드
                object.put("bcode", item.get("BCODE").toString());    //대표바코드
                String cnt = item.get("COUNT");
                // A row with no COUNT is sent with qty 0 instead of failing the parse.
                if (cnt == null) {
                    cnt = "0";
                }
                object.put("qty", Integer.parseInt(cnt));       //입고수량
                array.put(object);
            }

            JSONArray array2 = new JSONArray();

            JSONObject jsonObj = new JSONObject();
            jsonObj.put("TotalCnt", j);
            array2.put(jsonObj);

            JSONObject mWhooleObject = new JSONObject();
            mWhooleObject.put("OrderInData", array);
            mWhooleObject.put("OrderTotalData", array2);

            // The listener is set before the request is sent, so the reply reaches
            // responseComplete() on this fragment.
            mNetworkController.setHttpConnectionListner(this);
            mNetworkController.sendParamAddJson(mWhooleObject, "jsonInData");

        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Gathers the IDX of every row in the last loaded list and deletes them, limited by
     * selectMenu. A return value of "999" from DBAdapter counts as success; any other value shows
     * the failure toast.
     */
    private void dropTableData() {
        String[] insertItem = new String[sendData.size()];

        for (int i = 0; i < sendData.size(); i++) {
            HashMap<String, String> item = sendData.get(i);

            String idx = item.get("IDX");
            insertItem[i] = idx;
        }

        String success_yn = DBAdapter.getInstance(getActivity()).deletePurchaseData(insertItem, selectMenu);

        if (success_yn.equalsIgnoreCase("999")) {
            Toast.makeText(getActivity(), getString(R.string.delete_success_msg), Toast.LENGTH_SHORT).show();
        }
        else {
            Toast.makeText(getActivity(), getString(R.string.delete_failed_msg), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Marks the rows of the last loaded list as sent, using their IDX values. It is called only
     * from responseComplete() after the server answers with ErrCode "0".
     */
    private void updateSendData() {
        String[] updateIdx = new String[sendData.size()];

        for (int i = 0; i < updateIdx.length; i++) {

            HashMap<String, String> item = sendData.get(i);

            String idx = item.get("IDX");
            updateIdx[i] = idx;
        }

        String success_yn = DBAdapter.getInstance(getActivity()).updateSendData(updateIdx);

        if (success_yn.equalsIgnoreCase("999")) {
            Toast.makeText(getActivity(), "정보 저장에 성공하였습니다.", Toast.LENGTH_SHORT).show();
        }
        else {
            Toast.makeText(getActivity(), "정보 저장에 실패하였습니다.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Handles only the reply to the upload address. A missing ErrInfo object, ErrCode "-1", or any
     * code other than "0" all show the same failure toast and leave the rows unmarked.
     */
    @Override
    public void responseComplete(String strUrl, String result) {

        ArrayList<DataObject> dataList = JsonParser.getData(result);

        if (strUrl.equals("http://m.store.example:7060/Begin/MTD/MtdStockUpLoad.do?")) {

            DataObject errInfo = DataParser.getFromParamtoItem(dataList, "ErrInfo");
            DataParser.getFromParamtoItem(dataList, "StockTotalData");
            DataParser.getFromParamtoItem(dataList, "StockInErrData");

            if (errInfo != null) {
                String errCode = errInfo.getValue("ErrCode");
                if (errCode.equals("-1")) {
                    Toast.makeText(getActivity(), "실패", Toast.LENGTH_SHORT).show();
                } else if (errCode.equals("0")) {
                    // Set before the success toast and the update, so that an animation still
                    // running will show its own success message when it ends.
                    uploaded = true;
                    // The count shown is the size of the list loaded at the last send click, which
                    // is the list that was uploaded.
                    Toast.makeText(getActivity(), "총 " + sendData.size() + "개 등록에 성공하였습니다.", Toast.LENGTH_SHORT).show();
                    updateSendData();
                } else {
                    Toast.makeText(getActivity(), "실패", Toast.LENGTH_SHORT).show();
                }
            }
            else {
                Toast.makeText(getActivity(), "실패", Toast.LENGTH_SHORT).show();
            }
        }

    }
}

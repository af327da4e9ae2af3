/*
 * Shows the locally stored purchase rows that are waiting to be uploaded, and lets the user send
 * them to the server, delete them, or leave the screen. The rows come from
 * DBAdapter.selectPurchaseItems with the codes "0" and "1". The send button reads them again,
 * builds a JSON payload in sendData and posts it through NetWorkController. A three-second
 * ObjectAnimator moves the progress bar on its own, without regard to the request. The reply
 * arrives in responseComplete; on ErrCode "0" it sets uploaded and marks the same rows as sent
 * through updateSendData. The click handler, the animation listener and the network callback share
 * the sendData and uploaded fields.
 */
package com.example.zin.owal_dano_mobile.menu1_buy;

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
 * 매입관리 -> 전송하지 않은 상품매입 데이터
 */

public class BuySendDataActivity extends CommonFragment implements NetWorkController.NetworkControllerListener {

    private String subMenu;
    private String selectMenu;
    /**
     * Rows from the last read, each a map from column name to value. The list changes only when
     * the view is built and at each send click. So dropTableData and updateSendData act on the
     * rows of the latest send.
     */
    private ArrayList<HashMap<String, String>> sendData;
    private ProgressBar mProgress;
    private ObjectAnimator animation;
    private boolean uploaded; // the server took the rows of the last send

    public BuySendDataActivity() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.data_send_layout, container, false);
        // getArguments() must hold a Bundle here. selectMenu is later passed on to
        // deletePurchaseData.
        selectMenu = getArguments().getString("selectMenu");


        Button complete_btn = (Button)v.findViewById(R.id.complete_btn);
        Button delete_btn = (Button)v.findViewById(R.id.delete_btn);
        complete_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaves the screen by popping the back stack. Nothing is saved or sent.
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
        // The list is read when the view is built and again at each send. Deleting and the
        // send-status update work on the last list read.
        sendData = DBAdapter.getInstance(getActivity()).selectPurchaseItems(new String[]{"0", "1"});
        Button receive_data_btn = (Button)v.findViewById(R.id.receive_data_btn);
        receive_data_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the rows again so the upload includes anything stored since the view was
                // built. Clears uploaded so that a success flag from an earlier send cannot
                // trigger the success toast for this one.
                sendData = DBAdapter.getInstance(getActivity()).selectPurchaseItems(new String[]{"0", "1"});
                uploaded = false;
                sendData(sendData);
                // The bar's maximum is ten units per row, while the animation below drives
                // progress from 0 to 100, and ProgressBar clamps progress at its maximum. With 5
                // rows (max 50) the bar fills before the run ends; with 20 rows (max 200) it stops
                // at half. The progress set on this line is replaced as soon as the animation
                // starts at 0.
                mProgress.setProgress(sendData.size());
                mProgress.setSecondaryProgress(0);
                mProgress.setMax(sendData.size() * 10);
                // The animation always runs for 3000 ms, whatever the network does. It is not tied
                // to the request's real progress.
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
                        // The formatted time is kept only in a local variable.
                        SimpleDateFormat transFormat = new SimpleDateFormat("yyyy.MM.dd HH:mm", Locale.getDefault());
                        Calendar cal = Calendar.getInstance();
                        String currentDate = transFormat.format(cal.getTime());

                        // Shown only once the server took the rows, and while the screen is still there.
                        if (!uploaded || getActivity() == null) return;
                        // If the reply arrives after the three-second run, uploaded is still false
                        // at this point. That send then gets only the count toast from
                        // responseComplete.
                        Toast.makeText(getActivity(), getString(R.string.data_receive_success_msg), Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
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
     * 매입정보 전송(수신)
     */
    private void sendData(ArrayList<HashMap<String, String>> sendItems) {
        try {
            // responseComplete recognises this request by comparing conId with the same literal,
            // so the two strings must change together.
            NetWorkController mNetworkController = new NetWorkController("http://m.shop.example:7060/Begin/MTD/MtdPurchaseUpLoad.do?", getActivity());
            JSONArray data = new JSONArray();
            // totalCnt ends equal to sendItems.size(). An empty list still posts an empty
            // PurchaseInData array with TotalCnt 0.
            int totalCnt = 0;
            for (int i = 0; i < sendItems.size(); i++) {
                totalCnt++;

                HashMap<String, String> items = sendItems.get(i);
                JSONObject eachSendData = new JSONObject();
                // key is the row's position in this payload (0, 1, 2 and so on), not its database
                // IDX.
                eachSendData.put("key", i);
                // The company code and the DATE, SLIP, SCODE, QTY, BUY, SALE and COUNT values must
                // all parse as ints. Only MalformedURLException and JSONException are caught
                // below.
                eachSendData.put("site", Integer.parseInt(PreferenceManager.getInstance().getCompanyCode()));
                // Removing every ". " turns a dotted date value into plain digits before parsing.
                eachSendData.put("date", Integer.parseInt(items.get("DATE").toString().replace(". ", "")));
                eachSendData.put("no", Integer.parseInt(items.get("SLIP").toString()));
                // TOTAL_DATA type "1" is a return, sent as -1 as the register sends it; "0" is a receipt, +1.
                eachSendData.put("type", "1".equals(items.get("TYPE")) ? -1 : 1);
                eachSendData.put("supCode", Integer.parseInt(items.get("SCODE").toString()));
                eachSendData.put("qty", Integer.parseInt(items.get("QTY").toString()));
                eachSendData.put("buyAmount", Integer.parseInt(items.get("BUY").toString()));
                eachSendData.put("salePrice", Integer.parseInt(items.get("SALE").toString()));
                eachSendData.put("locBCode", items.get("LOC").toString());
                eachSendData.put("invoiceNo", items.get("NO").toString());
                eachSendData.put("bcode", items.get("BCODE").toString());
                // qty is put a second time below, and JSONObject.put replaces the earlier QTY
                // value. So the qty sent is COUNT, or 0 when the row has no COUNT.
                String qty = items.get("COUNT");
                if (qty == null) {
                    qty = "0";
                }
                eachSendData.put("qty", Integer.parseInt(qty));
                data.put(eachSendData);
            }

            JSONArray totalCntArray = new JSONArray();
            JSONObject totalDataObject = new JSONObject();
            totalDataObject.put("TotalCnt", totalCnt);
            totalCntArray.put(totalDataObject);

            // The server receives {"PurchaseInData":[rows], "PurchaseTotalData":[{"TotalCnt":n}]}
            // as the jsonInData parameter. The count sits in a one-element array.
            JSONObject mainObject = new JSONObject();
            mainObject.put("PurchaseInData", data);
            mainObject.put("PurchaseTotalData", totalCntArray);
            // Registers this fragment so that the reply is delivered to responseComplete.
            mNetworkController.setHttpConnectionListner(this);
            mNetworkController.sendParamAddJson(mainObject, "jsonInData");

        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes every row in the list last read (when the view was built or at a send), not a
     * selection. The on-screen list is not refreshed afterwards.
     */
    private void dropTableData() {
        String[] insertItem = new String[sendData.size()];
        for (int i = 0; i < sendData.size(); i++) {
            HashMap<String, String> insertData = sendData.get(i);
            insertItem[i] = insertData.get("IDX");
        }
        String code = DBAdapter.getInstance(getActivity()).deletePurchaseData(insertItem, selectMenu);
        // DBAdapter reports success with the code "999". Any other code shows the failure toast,
        // and the list in sendData is left unchanged either way.
        if (code.equalsIgnoreCase("999")) {
            Toast.makeText(getActivity(), getString(R.string.delete_success_msg), Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(getActivity(), getString(R.string.delete_failed_msg), Toast.LENGTH_SHORT).show();

        }
    }

    /**
     * Marks the rows of the last send as sent in the local database, by their IDX values, with the
     * same "999" success code as deletion. It is called only from responseComplete after ErrCode
     * "0".
     */
    private void updateSendData() {
        String[] updateIdx = new String[sendData.size()];
        for (int i = 0; i < updateIdx.length; i++) {
            HashMap<String, String> code = sendData.get(i);
            updateIdx[i] = code.get("IDX");
        }
        String code = DBAdapter.getInstance(getActivity()).updateSendData(updateIdx);
        if (code.equalsIgnoreCase("999")) {
            Toast.makeText(getActivity(), "정보 저장에 성공하였습니다.", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(getActivity(), "정보 저장에 실패하였습니다.", Toast.LENGTH_SHORT).show();
        }

    }


    @Override
    public void responseComplete(String conId, String result) {
        // The reply is parsed into DataObject entries and searched for the ErrInfo item. ErrCode
        // "0" is the only success; "-1", any other code or a missing ErrInfo shows the failure
        // toast.
        ArrayList<DataObject> paramList = JsonParser.getData(result);
        if (conId.equals("http://m.shop.example:7060/Begin/MTD/MtdPurchaseUpLoad.do?")) {
            DataObject item = DataParser.getFromParamtoItem(paramList, "ErrInfo");
            DataObject totalAmount = DataParser.getFromParamtoItem(paramList, "OrderTotalData");
            DataObject errorItem = DataParser.getFromParamtoItem(paramList, "OrderInErrData");
            if (item != null) {
                String errCode = item.getValue("ErrCode");
                if (errCode.equals("-1")) {
                    Toast.makeText(getActivity(), "실패", Toast.LENGTH_SHORT).show();
                } else if (errCode.equals("0")) {
                    // uploaded is set before updateSendData, so an animation still running shows
                    // its success toast when it ends. The count shown is the size of the list last
                    // read.
                    uploaded = true;
                    Toast.makeText(getActivity(), "총 " + sendData.size() + "개 등록에 성공하였습니다.", Toast.LENGTH_SHORT).show();
                    updateSendData();
                } else {
                    Toast.makeText(getActivity(), "실패", Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(getActivity(), "실패", Toast.LENGTH_SHORT).show();
            }


        }
    }
}

/*
 * Uploads the purchase rows that selectPurchaseItems returns for the values "0" and "1", and marks
 * them as sent once the server accepts them. The send button reloads those rows into sendData,
 * clears uploaded, posts them as one JSON payload through a NetWorkController and starts a 3000 ms
 * progress animation. The server's reply reaches responseComplete. On an ErrCode of "0" it sets
 * uploaded and calls updateSendData, so the animation's end toast shows only if that reply came
 * first. The delete button removes the IDX values of whatever list sendData last held.
 */
package com.example.zin.owal_dano_mobile.menu8_event;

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
 * Acts as the NetWorkController listener for its own upload, so the reply comes back to this
 * fragment.
 */
public class EventSendDataActivity extends CommonFragment implements NetWorkController.NetworkControllerListener{
    private String subMenu;
    private ProgressBar mProgress;
    private ObjectAnimator animation;
    private boolean uploaded; // the server took the rows of the last send
    private String selectMenu;
    /**
     * Each row maps column names such as IDX, DATE, SLIP, QTY and COUNT to string values.
     */
    private ArrayList<HashMap<String, String>> sendData;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.data_send_layout, container,false);
        // Needs arguments that hold a selectMenu entry. The value is used only as the second
        // argument of deletePurchaseData.
        selectMenu = getArguments().getString("selectMenu");

        Button complete_btn = (Button)v.findViewById(R.id.complete_btn);
        Button delete_btn = (Button)v.findViewById(R.id.delete_btn);
        complete_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaves the screen without sending or deleting anything.
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });

        delete_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dropTableData();
            }
        });

        Drawable draw = getResources().getDrawable(R.drawable.horizontal_progress);
        mProgress = (ProgressBar)v.findViewById(R.id.progressbar);
        mProgress.setProgressDrawable(draw);

        // Loaded when the view is created and again at each send. Deleting and marking as sent
        // work on the last list loaded.
        ArrayList<HashMap<String, String>> stockData = DBAdapter.getInstance(getActivity()).selectPurchaseItems(
                new String[] {"0","1"});
        sendData = stockData;

        // Final so the click listener below can refer to it.
        final Button receive_data_btn = (Button)v.findViewById(R.id.receive_data_btn);
        receive_data_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The upload runs before the animation starts. The animation's toasts follow its
                // fixed 3000 ms timer; the end one shows only when the server's reply, which
                // arrives in responseComplete, has already taken the rows.
                sendData = DBAdapter.getInstance(getActivity()).selectPurchaseItems(new String[] {"0","1"});
                uploaded = false;
                sendData(sendData);
                // The bar's max is ten times the row count, and the animation drives progress from
                // 0 to 100. With 5 rows the max is 50, so the bar looks full once the animated
                // value passes 50, because ProgressBar clamps progress to max.
                mProgress.setProgress(sendData.size());
                mProgress.setSecondaryProgress(0);
                mProgress.setMax(sendData.size()*10);
                // A new animator is built on each click and replaces the one held in the field.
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
                        SimpleDateFormat date = new SimpleDateFormat("yyyy.MM.dd HH:mm", Locale.getDefault());
                        Calendar c = Calendar.getInstance();
                        date.format(c.getTime());
                        // Shown only once the server took the rows, and while the screen is still there.
                        if (!uploaded || getActivity() == null) return;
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
    private void sendData(ArrayList<HashMap<String, String>> data){
        try {
            // A fresh controller is created for each send, and its URL is the key that
            // responseComplete matches on.
            NetWorkController mNetworkController = new NetWorkController("http://m.purchase-host.example:7060/Begin/MTD/MtdPurchaseUpLoad.do?", getActivity());
            JSONArray jsonArr = new JSONArray();
            int totalCnt = 0;
            for (int i = 0; i < data.size(); i++) {
                totalCnt++;
                HashMap<String, String> temp = data.get(i);
                JSONObject orderInData = new JSONObject();
                // The row's 0-based position in the list.
                orderInData.put("key", i);
                // Every row carries the same company code from preferences, parsed as an int.
                orderInData.put("site", Integer.parseInt(PreferenceManager.getInstance().getCompanyCode()));
                // Removing each ". " turns a value shaped like "YYYY. MM. DD" into the integer
                // YYYYMMDD. Any other spacing leaves characters that make parseInt throw.
                orderInData.put("date", Integer.parseInt(temp.get("DATE").toString().replace(". ", "")));
                // DATE, SLIP, SCODE, QTY, BUY and SALE must hold plain integers. A
                // NumberFormatException is not among the exceptions caught below.
                orderInData.put("no", Integer.parseInt(temp.get("SLIP").toString()));
                // Sent as the string "1", unlike the numeric fields around it.
                orderInData.put("type", "1");
                orderInData.put("supCode", Integer.parseInt(temp.get("SCODE").toString()));
                orderInData.put("qty", Integer.parseInt(temp.get("QTY").toString()));
                orderInData.put("buyAmount", Integer.parseInt(temp.get("BUY").toString()));
                orderInData.put("salePrice", Integer.parseInt(temp.get("SALE").toString()));
                orderInData.put("locBCode", temp.get("LOC").toString());
                orderInData.put("invoiceNo", temp.get("NO").toString());
                orderInData.put("bcode", temp.get("BCODE").toString());

                // Rows with no COUNT entry are sent with a quantity of 0.
                String count = temp.get("COUNT");

                if(count == null){
                    count = "0";
                }

                // the counted quantity replaces the stored QTY value
                orderInData.put("qty", Integer.parseInt(count));
                jsonArr.put(orderInData);
            }
            // TotalCnt is counted in the loop and always equals data.size(). It goes in a
            // one-element array under PurchaseTotalData, beside PurchaseInData.
            JSONArray jsonArr2 = new JSONArray();
            JSONObject object2 = new JSONObject();
            object2.put("TotalCnt", totalCnt);
            jsonArr2.put(object2);
            JSONObject totalObj = new JSONObject();
            totalObj.put("PurchaseInData", jsonArr);
            totalObj.put("PurchaseTotalData", jsonArr2);

            mNetworkController.setHttpConnectionListner(this);
            // The whole payload is sent as one parameter named jsonInData.
            mNetworkController.sendParamAddJson(totalObj, "jsonInData");
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void dropTableData(){
        // Deletes by the IDX values of the last list loaded, not by a fresh query. After a delete,
        // sendData still holds the removed rows until the next send reloads it.
        String[] insertItem = new String[sendData.size()];
        for(int i=0; i<sendData.size(); i++){
            insertItem[i] = sendData.get(i).get("IDX");
        }
        String result = DBAdapter.getInstance(getActivity()).deletePurchaseData(insertItem, selectMenu);
        // Success is shown only when deletePurchaseData returns "999", compared ignoring case. Any
        // other string counts as a failure.
        if(result.equalsIgnoreCase("999")){
            Toast.makeText(getActivity(), getString(R.string.delete_success_msg), Toast.LENGTH_SHORT).show();
        }
        else{
            Toast.makeText(getActivity(), getString(R.string.delete_failed_msg), Toast.LENGTH_SHORT).show();
        }
    }

    private void updateSendData(){
        // Marks the rows just uploaded, by IDX, so they are recorded as sent in the local
        // database.
        String updateIdx[] = new String[sendData.size()];
        for(int i=0; i<updateIdx.length; i++){
            updateIdx[i] = sendData.get(i).get("IDX");
        }

        String result = DBAdapter.getInstance(getActivity()).updateSendData(updateIdx);
        // Uses the same "999" success code as deletePurchaseData.
        if(result.equalsIgnoreCase("999")){
            Toast.makeText(getActivity(), "정보 저장에 성공하였습니다.", Toast.LENGTH_SHORT).show();
        }
        else{
            Toast.makeText(getActivity(), "정보 저장에 실패하였습니다.", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void responseComplete(String url, String result) {
            // The reply body is parsed before the URL is checked, whichever request it answers.
            ArrayList<DataObject> data = JsonParser.getData(result);
            // Only replies to the upload URL are handled. Any other URL is parsed and then
            // ignored.
            if(url.equals("http://m.purchase-host.example:7060/Begin/MTD/MtdPurchaseUpLoad.do?")){
                DataObject errInfoItem = DataParser.getFromParamtoItem(data, "ErrInfo");
                DataParser.getFromParamtoItem(data, "OrderTotalData");
                DataParser.getFromParamtoItem(data, "OrderInErrData");
                // A reply without an ErrInfo item is treated as a failure, the same as ErrCode
                // "-1" or any code other than "0".
                if(errInfoItem != null){
                    String errCode = errInfoItem.getValue("ErrCode");
                    if(errCode.equals("-1")){
                        Toast.makeText(getActivity(), "실패", Toast.LENGTH_SHORT).show();
                    }
                    else if(errCode.equals("0")){
                        // Set before the toast and the update, so an animation still running sees
                        // it at its end. A reply after the 3000 ms have passed leaves the end
                        // toast unshown.
                        uploaded = true;
                        // The count shown is the size of the list loaded at the latest click, not
                        // a figure taken from the server's reply.
                        Toast.makeText(getActivity(), "총 " + sendData.size() + "개 등록에 성공하였습니다.", Toast.LENGTH_SHORT).show();
                        updateSendData();
                    }
                    else{
                        Toast.makeText(getActivity(), "실패", Toast.LENGTH_SHORT).show();
                    }

                }
                else{
                    Toast.makeText(getActivity(), "실패", Toast.LENGTH_SHORT).show();
                }
            }

    }
}

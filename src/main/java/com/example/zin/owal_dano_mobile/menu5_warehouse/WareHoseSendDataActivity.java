/*
 * A fragment screen that uploads locally stored purchase rows as a shipment to a server, then
 * marks those rows as sent in the local database. The send button reloads the rows through
 * selectPurchaseItems, sendData posts them as one JSON payload, and a 3-second progress-bar
 * animation runs at the same time. responseComplete checks ErrInfo/ErrCode. On "0" it sets the
 * uploaded flag, which the animation's end handler reads, and calls updateSendData. The delete and
 * update steps both take their row IDX values from the sendData field, so they act on the list as
 * last loaded.
 */
package com.example.zin.owal_dano_mobile.menu5_warehouse;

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

public class WareHoseSendDataActivity extends CommonFragment implements NetWorkController.NetworkControllerListener{

    private String selectMenu, subMenu;
    /**
     * Rows from selectPurchaseItems. dropTableData and updateSendData both read their IDX values
     * from this list as last loaded, not from a fresh query.
     */
    private ArrayList<HashMap<String, String>> sendData ;
    private ObjectAnimator animation;
    private boolean uploaded; // the server took the rows of the last send
    private ProgressBar mProgress;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.data_send_layout, container, false) ;

        // A required argument, since a null arguments Bundle throws here; its value is passed on
        // to deletePurchaseData.
        selectMenu = getArguments().getString("selectMenu");

        Button complete_btn = (Button) v.findViewById(R.id.complete_btn) ;
        Button delete_btn = (Button) v.findViewById(R.id.delete_btn) ;
        complete_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });

        delete_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dropTableData();
            }
        });


        android.graphics.drawable.Drawable drawable = getResources().getDrawable(R.drawable.horizontal_progress);
        mProgress = (ProgressBar) v.findViewById(R.id.progressbar);
        mProgress.setProgressDrawable(drawable);

        // Initial load. It lets the delete button work before any send, using the rows as they
        // were when the view was created.
        sendData = DBAdapter.getInstance(getActivity()).selectPurchaseItems("5") ;
        Button receive_data_btn = (Button) v.findViewById(R.id.receive_data_btn) ;

        receive_data_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reloaded with the same argument as the initial load, so the upload, the later
                // update and any delete all use one selection.
                sendData = DBAdapter.getInstance(getActivity()).selectPurchaseItems("5");
                // Cleared before each send so that only this send's ErrCode "0" reply can enable
                // the success toast at the end of the animation.
                uploaded = false;
                sendData(sendData);
                mProgress.setProgress(sendData.size());
                mProgress.setSecondaryProgress(0);
                // The max is rows × 10, and the animation moves progress from 0 to 100 with
                // clamping at max. With 8 rows (max 80) the bar fills at 80; with 30 rows (max
                // 300) it ends one third full.
                mProgress.setMax(sendData.size() * 10);

                // The animation is independent of the network call and always lasts 3000 ms,
                // whether or not a reply has arrived.
                animation = ObjectAnimator.ofInt(mProgress, "progress", 0, 100);
                animation.setDuration(3000);
                animation.setInterpolator(new DecelerateInterpolator());
                animation.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {
                        Toast.makeText(getActivity(), getString(R.string.data_receive_start_msg), Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        SimpleDateFormat sdfNow = new SimpleDateFormat("yyyy.MM.dd HH:mm", Locale.getDefault());
                        Calendar calendar = Calendar.getInstance();
                        sdfNow.format(calendar.getTime());

                        // Shown only once the server took the rows, and while the screen is still there.
                        if (!uploaded || getActivity() == null) return;
                        Toast.makeText(getActivity(), getString(R.string.data_receive_success_msg), Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {
                        Toast.makeText(getActivity(), getString(R.string.data_receive_cancel_msg), Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {

                    }
                });
                animation.start();



            }
        });

        return v ;
    }

    private void sendData(ArrayList<HashMap<String, String>> sendData) {

        try {
            // The reply is recognised in responseComplete by this exact address string, so both
            // literals must match.
            NetWorkController mNetworkController = new NetWorkController("http://m.orderhub.example:7060/Begin/MTD/MtdShipmentUpLoad.do?",getActivity()) ;


            JSONArray array = new JSONArray() ;
            int totalCnt = 0 ;
            // key is the row's index in the list, and totalCnt ends equal to sendData.size().
            for(int i = 0 ; i < sendData.size() ; i++) {
                totalCnt++;
                HashMap<String, String> item = sendData.get(i);

                JSONObject obj = new JSONObject();
                obj.put("key", i);
                obj.put("site", Integer.parseInt(PreferenceManager.getInstance().getCompanyCode()));
                // ". " sequences are stripped before parsing, so a date text shaped "yyyy. MM. dd"
                // becomes the integer yyyyMMdd. DATE and SLIP must hold integer text, or parseInt
                // throws NumberFormatException, which is not caught below.
                obj.put("date", Integer.parseInt(item.get("DATE").toString().replace(". ", "")));
                obj.put("no", Integer.parseInt(item.get("SLIP").toString()));
                // The type value is the same for every row of this upload.
                obj.put("type", 1);
                obj.put("supCode", item.get("SCODE").toString());
                obj.put("bcode", item.get("BCODE").toString());
                String count = item.get("COUNT") ;
                // Only COUNT has a default: a missing quantity is sent as 0, while a missing DATE,
                // SLIP, SCODE or BCODE throws on toString().
                if(count == null) count = "0" ;
                obj.put("qty", Integer.parseInt(count));

                array.put(obj);

            }

            JSONArray array1 = new JSONArray() ;

            JSONObject totalData = new JSONObject() ;
            totalData.put("TotalCnt", totalCnt);
            array1.put(totalData) ;

            // The same payload keys as the order-request upload: the row objects under
            // "OrderInData" and a one-element array holding {"TotalCnt": n} under
            // "OrderTotalData".
            JSONObject finalData = new JSONObject() ;
            finalData.put("OrderInData", array);
            finalData.put("OrderTotalData", array1);

            // Registered before the send so that the reply reaches this fragment's
            // responseComplete.
            mNetworkController.setHttpConnectionListner(this);
            mNetworkController.sendParamAddJson(finalData, "jsonInData");

        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    private void dropTableData() {

        // One slot per row of the last loaded list. A row without IDX leaves a null in that slot,
        // and deletePurchaseData receives it as is.
        String insertItem[] = new String[sendData.size()];

        for(int i = 0 ; i < sendData.size() ; i++) {
            HashMap<String, String> getItem = sendData.get(i) ;
            insertItem[i] = getItem.get("IDX") ;
        }
        // The result text "999" counts as success. With an empty list, an empty array is passed.
        String result = DBAdapter.getInstance(getActivity()).deletePurchaseData(insertItem, selectMenu) ;
        // "999" marks a successful delete
        if(result.equalsIgnoreCase("999")) {
            Toast.makeText(getActivity(), getString(R.string.delete_success_msg), Toast.LENGTH_SHORT).show();
        }else {
            Toast.makeText(getActivity(), getString(R.string.delete_failed_msg), Toast.LENGTH_SHORT).show();
        }

    }


    /**
     * Runs only from responseComplete after ErrCode "0". It passes the IDX of every row in
     * sendData to DBAdapter.updateSendData and treats the result "999" as saved, with any other
     * result shown as a failure toast.
     */
    private void updateSendData() {
        String[] updateIdx = new String[sendData.size()] ;
        for(int i = 0 ; i < updateIdx.length ; i++) {
            updateIdx[i] = sendData.get(i).get("IDX") ;
        }
        String result = DBAdapter.getInstance(getActivity()).updateSendData(updateIdx) ;

        if(result.equalsIgnoreCase("999")) {
            Toast.makeText(getActivity(), "정보 저장에 성공하였습니다.", Toast.LENGTH_SHORT).show();
        }else {
            Toast.makeText(getActivity(), "정보 저장에 실패하였습니다.", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void responseComplete(String url, String result) {
        // The reply is parsed before the address check; only the shipment upload address is
        // handled.
        ArrayList<DataObject> data = JsonParser.getData(result);
        if(url.equals("http://m.orderhub.example:7060/Begin/MTD/MtdShipmentUpLoad.do?")) {
            DataObject item = com.example.zin.owal_dano_mobile.Util.DataParser.getFromParamtoItem(data, "ErrInfo");
            com.example.zin.owal_dano_mobile.Util.DataParser.getFromParamtoItem(data, "ShipmentTotalData");
            com.example.zin.owal_dano_mobile.Util.DataParser.getFromParamtoItem(data, "ShipmentInErrData");
            // With no ErrInfo item, or a code other than "-1" and "0", the generic failure toast
            // is shown; "-1" shows the server's ErrMessage instead.
            if(item == null) {
                Toast.makeText(getActivity(), "실패", Toast.LENGTH_SHORT).show();
            }else {
                String errCode = item.getValue("ErrCode");
                if(errCode.equals("-1")) {
                    Toast.makeText(getActivity(), item.getValue("ErrMessage"), Toast.LENGTH_SHORT).show();
                }else if (errCode.equals("0")) {
                    // uploaded is set before the local update, so the end-of-animation success
                    // toast depends only on the server reply, not on the result of updateSendData.
                    uploaded = true;
                    Toast.makeText(getActivity(), "총 "+sendData.size()+"개 등록에 성공하였습니다.", Toast.LENGTH_SHORT).show();
                    updateSendData() ;
                }else {
                    Toast.makeText(getActivity(), "실패", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }
}

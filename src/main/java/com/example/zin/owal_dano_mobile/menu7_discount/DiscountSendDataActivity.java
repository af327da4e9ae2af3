/*
 * Lets the user upload locally stored purchase rows to a server, or delete them. The send button
 * reloads rows from DBAdapter and builds one JSON payload in sendData. It hands that payload to a
 * NetWorkController with this fragment as listener, while a three-second progress animation runs.
 * responseComplete reads the server's ErrCode, and on "0" it sets the shared uploaded flag and
 * calls updateSendData to record those rows through DBAdapter. The animation's end toast checks
 * that flag, so it appears only if a successful response has already arrived.
 */
package com.example.zin.owal_dano_mobile.menu7_discount;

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

public class DiscountSendDataActivity extends CommonFragment implements NetWorkController.NetworkControllerListener{
    private ObjectAnimator animation;
    private boolean uploaded; // the server took the rows of the last send
    private ProgressBar mProgress;

    private String selectMenu;
    private String subMenu;
    /**
     * Rows from the most recent load, each a map of column name to value. dropTableData and
     * updateSendData take their IDX values from here, so they act on the rows loaded when the view
     * was created or at the latest send press, not on a fresh query.
     */
    private ArrayList<HashMap<String, String>> sendData;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.data_send_layout, container, false);
        // Requires the fragment to be created with arguments. selectMenu is used only to pass on
        // to deletePurchaseData.
        selectMenu = getArguments().getString("selectMenu");
        Button complete_btn = (Button) v.findViewById(R.id.complete_btn);
        Button delete_btn = (Button) v.findViewById(R.id.delete_btn);

        complete_btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });

        delete_btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dropTableData();
            }
        });

        Drawable drawable = getResources().getDrawable(
                R.drawable.horizontal_progress);
        mProgress = (ProgressBar) v.findViewById(R.id.progressbar);
        mProgress.setProgressDrawable(drawable);

        // Loaded here so the delete button has rows to act on before any send has happened.
        sendData = DBAdapter.getInstance(getActivity()).selectPurchaseItems(new String[]{"0", "1"});

        Button receive_data_btn = (Button) v.findViewById(R.id.receive_data_btn);
        receive_data_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reloaded on each press so rows added since the view opened are included.
                // uploaded is cleared so that a success from an earlier send cannot trigger this
                // send's end toast.
                sendData = DBAdapter.getInstance(getActivity()).selectPurchaseItems(new String[]{"0", "1"});
                uploaded = false;
                sendData(sendData);
                mProgress.setProgress(sendData.size());
                mProgress.setSecondaryProgress(0);
                // The animator drives progress from 0 to 100 against a max of ten per row. With 10
                // rows the max is 100 and the bar fills; with 5 rows the max is 50, and the
                // progress is held at 50 by the bar.
                mProgress.setMax(sendData.size() * 10);
                animation = ObjectAnimator.ofInt(mProgress, "progress", 0,
                        100);
                animation.setDuration(3000);
                animation.setInterpolator(new DecelerateInterpolator());

                animation.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationCancel(Animator arg0) {
                        Toast.makeText(
                                getActivity(),
                                getString(R.string.data_receive_cancel_msg),
                                Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onAnimationEnd(Animator arg0) {
                        SimpleDateFormat simpleDate = new SimpleDateFormat(
                                "yyyy.MM.dd HH:mm", Locale.getDefault());
                        Calendar calendar = Calendar.getInstance();
                        simpleDate.format(calendar.getTime());
                        // Shown only once the server took the rows, and while the screen is still there.
                        if (!uploaded || getActivity() == null) return;
                        Toast.makeText(
                                getActivity(),
                                getString(R.string.data_receive_success_msg),
                                Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onAnimationRepeat(Animator arg0) {

                    }

                    @Override
                    public void onAnimationStart(Animator arg0) {
                        Toast.makeText(
                                getActivity(),
                                getString(R.string.data_receive_start_msg),
                                Toast.LENGTH_SHORT).show();
                    }
                });

                animation.start();
            }
        });

        return v;
    }

    /**
     * Builds {PurchaseInData: [one object per row], PurchaseTotalData: [{TotalCnt: n}]} and sends
     * it as the jsonInData parameter. Only MalformedURLException and JSONException are caught and
     * printed. A NumberFormatException from a non-numeric column, or a NullPointerException from a
     * missing column, leaves this method before anything is sent and reaches the click handler.
     */
    private void sendData(ArrayList<HashMap<String, String>> sendData) {
        try {
            NetWorkController mNetworkController = new NetWorkController(
                    "http://m.shop-server.example:7060/Begin/MTD/MtdPurchaseUpLoad.do?",
                    getActivity());
            JSONArray inData = new JSONArray();

            // Ends equal to sendData.size(), since it is incremented once per row.
            int totalCnt = 0;
            for (int i = 0; i < sendData.size(); i++) {
                totalCnt++;
                HashMap<String,String> dataHash = sendData.get(i);
                JSONObject single = new JSONObject();
                // key is the row's position in this payload, not its database IDX.
                single.put("key", i);
                single.put("site", Integer.parseInt(PreferenceManager
                        .getInstance().getCompanyCode()));
                // Every ". " is removed before parsing, so "12. 34" becomes 1234. Any other
                // separator left in the value makes parseInt throw.
                single.put("date", Integer.parseInt(dataHash.get("DATE").toString().replace(". ", "")));
                single.put("no", Integer.parseInt(dataHash.get("SLIP").toString()));
                single.put("type", "1");
                single.put("supCode", Integer.parseInt(dataHash.get("SCODE").toString()));
                single.put("qty", Integer.parseInt(dataHash.get("QTY").toString()));
                single.put("buyAmount", Integer.parseInt(dataHash.get("BUY").toString()));
                single.put("salePrice",  Integer.parseInt(dataHash.get("SALE").toString()));
                single.put("locBCode", dataHash.get("LOC").toString());
                single.put("invoiceNo", dataHash.get("NO").toString());
                single.put("bcode", dataHash.get("BCODE").toString());
                // qty is put a second time below, and JSONObject.put replaces the earlier value
                // from QTY. The qty actually sent is therefore the COUNT column, or 0 when the row
                // has no COUNT.
                String tempCount = dataHash.get("COUNT");
                if(tempCount == null){
                    tempCount = "0";
                }
                single.put("qty", Integer.parseInt(tempCount));
                inData.put(single);
            }

            JSONArray totalAry = new JSONArray();
            JSONObject jsonTotal = new JSONObject();
            jsonTotal.put("TotalCnt", totalCnt);
            totalAry.put(jsonTotal);

            JSONObject resultData = new JSONObject();
            resultData.put("PurchaseInData", inData);
            resultData.put("PurchaseTotalData", totalAry);
            // The listener is registered before the request so that the reply is delivered to
            // responseComplete.
            mNetworkController.setHttpConnectionListner(this);
            mNetworkController.sendParamAddJson(resultData, "jsonInData");
        } catch (MalformedURLException e1) {
            e1.printStackTrace();
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
    }

    /**
     * Deletes the loaded rows by their IDX values. With no rows loaded, the array is empty and the
     * database call still runs. Success is judged only by the returned string equalling 999,
     * ignoring case.
     */
    private void dropTableData() {
        String[] insertItem = new String[sendData.size()];
        for(int i=0; i<sendData.size(); i++) {
            insertItem[i] = sendData.get(i).get("IDX");
        }

        String msg = DBAdapter.getInstance(getActivity()).deletePurchaseData(insertItem, selectMenu);
        if(msg.equalsIgnoreCase("999")) {
            Toast.makeText(getActivity(), getString(R.string.delete_success_msg), Toast.LENGTH_SHORT).show();
        }else{
            Toast.makeText(getActivity(), getString(R.string.delete_failed_msg), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Reached only from responseComplete after ErrCode 0. It passes the same IDX values that were
     * sent to DBAdapter.updateSendData, and it reports success only when the result equals 999.
     */
    private void updateSendData() {
        String[] updateIdx = new String[sendData.size()];
        for(int i=0; i<updateIdx.length; i++) {
            updateIdx[i] = sendData.get(i).get("IDX");
        }

        String resultMsg = DBAdapter.getInstance(getActivity()).updateSendData(updateIdx);
        if(resultMsg.equalsIgnoreCase("999")) {
            Toast.makeText(getActivity(), "정보 저장에 성공하였습니다.", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(getActivity(), "정보 저장에 실패하였습니다.", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void responseComplete(String networkDivideCode, String jsondata) {
        // Replies are told apart by the request URL. This string must match the one given to
        // NetWorkController in sendData, or the response is ignored.
        ArrayList<DataObject> array = JsonParser.getData(jsondata);
        if(networkDivideCode.equals("http://m.shop-server.example:7060/Begin/MTD/MtdPurchaseUpLoad.do?")) {
            DataObject errorItem = DataParser.getFromParamtoItem(array,
                    "ErrInfo");
            DataParser.getFromParamtoItem(array,
                    "OrderTotalData");
            DataParser.getFromParamtoItem(array, "OrderInErrData");

            // A missing ErrInfo block, ErrCode -1 and any code other than 0 all show the same
            // failure toast. Only 0 counts as success.
            if (errorItem != null) {
                String resultCode = errorItem.getValue("ErrCode");

                if (resultCode.equals("-1")) {
                    Toast.makeText(getActivity(),
                            "실패", Toast.LENGTH_SHORT).show();
                } else if (resultCode.equals("0")) {
                    // Read by the animation's end listener. If this response arrives after the
                    // three-second animation has ended, no end toast is shown for this send. The
                    // count in the toast below is the number of rows loaded at the press.
                    uploaded = true;
                    Toast.makeText(getActivity(),
                            "총 "+sendData.size()+"개 등록에 성공하였습니다.",
                            Toast.LENGTH_SHORT).show();
                    updateSendData();
                } else {
                    Toast.makeText(getActivity(),
                            "실패", Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(getActivity(),
                        "실패", Toast.LENGTH_SHORT).show();
            }
        }
    }
}

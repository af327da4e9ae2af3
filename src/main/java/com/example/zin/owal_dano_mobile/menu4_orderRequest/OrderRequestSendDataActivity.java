/*
 * A fragment screen that uploads locally stored order-request rows to a server and can clear the
 * local table. The send button reloads the rows from DBAdapter. sendData turns them into one JSON
 * payload and hands it to a NetWorkController, while a 3-second progress-bar animation runs. The
 * reply arrives in responseComplete, which checks ErrInfo/ErrCode, shows a toast and sets the
 * uploaded flag. The animation's end handler reads that flag before showing its own success toast.
 * The delete button clears the local table, and the complete button pops the fragment back stack.
 */
package com.example.zin.owal_dano_mobile.menu4_orderRequest;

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
import com.example.zin.owal_dano_mobile.dao.DefaultUserDAO;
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

public class OrderRequestSendDataActivity extends CommonFragment implements NetWorkController.NetworkControllerListener{

    private String selectMenu, subMenu;
    /**
     * Rows as maps of column name to text. They are loaded in onCreateView and reloaded on each
     * send click, and responseComplete reports the size of this list as the number registered.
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

        // The fragment must be created with an arguments Bundle; if getArguments() returns null,
        // this line throws.
        selectMenu = getArguments().getString("selectMenu");

        Button complete_btn = (Button) v.findViewById(R.id.complete_btn) ;
        Button delete_btn = (Button) v.findViewById(R.id.delete_btn) ;
        complete_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only leaves the screen; nothing is sent or deleted here.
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

        // Initial load only; the send click reloads the rows so that each upload uses the table as
        // it stands at click time.
        sendData = DBAdapter.getInstance(getActivity()).orderDatas();
        Button receive_data_btn = (Button) v.findViewById(R.id.receive_data_btn) ;

        receive_data_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendData = DBAdapter.getInstance(getActivity()).orderDatas();
                // Reset before every send so that a success from an earlier send cannot trigger
                // this run's end-of-animation toast; responseComplete sets it again only on
                // ErrCode "0".
                uploaded = false;
                sendData(sendData);
                mProgress.setProgress(sendData.size());
                mProgress.setSecondaryProgress(0);
                // The bar's max is rows × 10, while the animation below drives progress from 0 to
                // 100. ProgressBar clamps progress to its max, so with 5 rows (max 50) the bar is
                // full halfway through, and with 20 rows (max 200) it stops at half.
                mProgress.setMax(sendData.size() * 10);

                // The animation does not follow the upload; it always runs 0 to 100 over 3000 ms
                // with deceleration, and its listener's toasts mark the start and end of that
                // time.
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
            // A new controller is made per send. responseComplete recognises the reply by
            // comparing against this same address string, so the two literals must stay identical.
            NetWorkController mNetworkController = new NetWorkController("http://m.orderhub.example:7060/Begin/MTD/OrderSheet/OrderUp.do?",getActivity()) ;


            JSONArray array = new JSONArray() ;
            int totalCnt = 0 ;
            // One JSON object per row, with key set to the row's index in the list; totalCnt ends
            // equal to sendData.size().
            for(int i = 0 ; i < sendData.size() ; i++) {
                totalCnt++;
                HashMap<String, String> item = sendData.get(i);
                DBAdapter.getInstance(getActivity()).getUserName(Integer.parseInt(item.get("htd_no"))) ;
                JSONObject obj = new JSONObject();
                obj.put("key", i);
                // site and emp come from the company-code preference and the current user code,
                // not from the row, so every object in one send carries the same two values.
                obj.put("site", Integer.parseInt(PreferenceManager.getInstance().getCompanyCode()));
                // Dots followed by a space are removed before parsing, so a date stored as "yyyy.
                // MM. dd" becomes the integer yyyyMMdd.
                obj.put("date", Integer.parseInt(item.get("htd_date").toString().replace(". ", "")));
                obj.put("no", Integer.parseInt(item.get("htd_no").toString()));
                obj.put("seq", Integer.parseInt(item.get("htd_seq")));
                obj.put("member", Integer.parseInt(item.get("htd_member").toString()));
                obj.put("status", Integer.parseInt(item.get("htd_status").toString()));
                obj.put("add",Integer.parseInt(item.get("htd_add").toString()));
                // bcode is the only row field kept as text. Every other field read here must hold
                // decimal integer text; otherwise parseInt throws NumberFormatException, which the
                // catches below do not handle.
                obj.put("bcode", item.get("htd_bcode").toString());
                obj.put("picking", Integer.parseInt(item.get("htd_picking").toString()));
                obj.put("salePrice", Integer.parseInt(item.get("htd_salePrice").toString()));
                obj.put("item", Integer.parseInt(item.get("htd_item").toString()));
                obj.put("emp", Integer.parseInt(DefaultUserDAO.getUesr_code()));
                array.put(obj);

            }

            // Payload shape: {"OrderInData":[row objects], "OrderTotalData":[{"TotalCnt":n}]},
            // handed to the controller under the name "jsonInData".
            JSONArray array1 = new JSONArray() ;

            JSONObject totalData = new JSONObject() ;
            totalData.put("TotalCnt", totalCnt);
            array1.put(totalData) ;

            JSONObject finalData = new JSONObject() ;
            finalData.put("OrderInData", array);
            finalData.put("OrderTotalData", array1);

            // The listener is registered before the send starts, so the reply is delivered to this
            // fragment's responseComplete.
            mNetworkController.setHttpConnectionListner(this);
            mNetworkController.sendParamAddJson(finalData, "jsonInData");

        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    private void dropTableData() {

        // Takes no arguments, so the contents of sendData play no part in this delete.
        String result = DBAdapter.getInstance(getActivity()).deleteOrderRequestData() ;
        // "999" marks a successful delete
        if(result.equalsIgnoreCase("999")) {
            Toast.makeText(getActivity(), getString(R.string.delete_success_msg), Toast.LENGTH_SHORT).show();
        }else {
            Toast.makeText(getActivity(), getString(R.string.delete_failed_msg), Toast.LENGTH_SHORT).show();
        }

    }

    @Override
    public void responseComplete(String url, String result) {
        // The reply is parsed first, and then acted on only when url matches the upload address;
        // replies for any other address are ignored.
        ArrayList<DataObject> data = JsonParser.getData(result);
        if(url.equals("http://m.orderhub.example:7060/Begin/MTD/OrderSheet/OrderUp.do?")) {
            DataObject item = com.example.zin.owal_dano_mobile.Util.DataParser.getFromParamtoItem(data, "ErrInfo");
            com.example.zin.owal_dano_mobile.Util.DataParser.getFromParamtoItem(data, "OrderTotalData");
            com.example.zin.owal_dano_mobile.Util.DataParser.getFromParamtoItem(data, "OrderInErrData");
            // A missing ErrInfo item, ErrCode "-1" and any code other than "0" all end in the same
            // failure toast; only "0" counts as success.
            if(item == null) {
                Toast.makeText(getActivity(), "실패", Toast.LENGTH_SHORT).show();
            }else {
                String errCode = item.getValue("ErrCode");
                if(errCode.equals("-1")) {
                    Toast.makeText(getActivity(), "실패", Toast.LENGTH_SHORT).show();
                }else if (errCode.equals("0")) {
                    // Read by onAnimationEnd. The count in the toast below is the size of the list
                    // loaded at the last send click.
                    uploaded = true;
                    Toast.makeText(getActivity(), "총 "+sendData.size()+"개 등록에 성공하였습니다.", Toast.LENGTH_SHORT).show();
                }else {
                    Toast.makeText(getActivity(), "실패", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }
}

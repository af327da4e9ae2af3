/*
 * Lists the order rows stored on the device and lets the user upload them to the server, delete
 * them, or leave the screen. On a send click the rows are reloaded from DBAdapter, turned into a
 * JSON payload and posted through NetWorkController, with this fragment as the listener.
 * responseComplete reads the reply's ErrInfo, and only on code "0" does it set uploaded and mark
 * the same rows as sent in the database. A progress animation runs beside the request and does not
 * wait for it. Its end toast depends on uploaded having been set first. The sendData list is
 * shared by delete, upload and mark-sent, so each of them works on whichever rows were last
 * loaded.
 */
package com.example.zin.owal_dano_mobile.menu3_order;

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
 *  메뉴3 발주 페이지의 업로드 fragment
 *  지금까지 등록한 항목들을 서버로 전송하거나 삭제한다
 */
public class OrderSendDataActivity extends CommonFragment implements NetWorkController.NetworkControllerListener {

    /**
     * Read from the "selectMenu" argument; it picks which purchase types are loaded and is passed
     * on to deletePurchaseData.
     */
    private String selectMenu;

    private String subMenu;

    private ProgressBar mProgress;

    /**
     * Created anew on each send click; its end listener reads uploaded.
     */
    private ObjectAnimator animation;
    private boolean uploaded; // the server took the rows of the last send

    /**
     * Rows from selectPurchaseItems, each a map with keys such as IDX, DATE, SLIP, SCODE, BCODE
     * and COUNT; set at view creation and again on each send click.
     */
    private ArrayList<HashMap<String, String>> sendData;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.data_send_layout, container, false);

        Bundle bundle = getArguments();
        // The fragment must be created with an arguments bundle, since a null bundle here throws.
        selectMenu = bundle.getString("selectMenu");

        Button complete_btn = (Button) v.findViewById(R.id.complete_btn); //완료 버튼

        Button delete_btn = (Button) v.findViewById(R.id.delete_btn); //삭제 버튼

        complete_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaves the screen without uploading or deleting anything.
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });

        delete_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deletes the rows held in sendData as last loaded, either at view creation or by
                // the latest send click.
                dropTableData(); //db 삭제
            }
        });

        Drawable drawable = getResources().getDrawable(R.drawable.horizontal_progress);
        mProgress = (ProgressBar) v.findViewById(R.id.progressbar);
        mProgress.setProgressDrawable(drawable);

        // 출고 메뉴(5)에서 열면 출고(6)를, 발주 메뉴에서는 발주(3)와 반품 발주(4)를 읽는다
        sendData = DBAdapter.getInstance(this.getActivity()).selectPurchaseItems(
                "5".equals(selectMenu) ? new String[]{"6", "6"} : new String[]{"3", "4"});

        Button receive_data_btn = (Button) v.findViewById(R.id.receive_data_btn);

        receive_data_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //지금까지의 sheet들 서버에 전송
                sendData = DBAdapter.getInstance(getActivity()).selectPurchaseItems("5".equals(selectMenu) ? new String[]{"6", "6"} : new String[]{"3", "4"});
                // Cleared so that a success from an earlier send cannot make this animation end
                // with a success toast.
                uploaded = false;
                sendData(sendData);

                mProgress.setProgress(sendData.size());
                mProgress.setSecondaryProgress(0);
                mProgress.setMax(sendData.size() * 10);
                // Moves the bar's progress from 0 to 100 over 3000 ms, on its own timer and apart
                // from the network reply.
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

                        SimpleDateFormat sdfToDay = new SimpleDateFormat("yyyy.MM.dd HH:mm", Locale.getDefault());
                        Calendar calender = Calendar.getInstance();
                        String today = sdfToDay.format(calender.getTime());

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

    /**
     * Builds {OrderInData:[one object per row], OrderTotalData:[{TotalCnt:n}]} and posts it as the
     * jsonInData parameter; the reply arrives in responseComplete.
     */
    private void sendData(ArrayList<HashMap<String, String>> sendData) {
        try {
            NetWorkController mNetworkController = new NetWorkController("http://m.vendor.example:7060/Begin/MTD/MtdOrderUpLoad.do?", getActivity());

            JSONArray orderInData = new JSONArray();

            // Ends equal to sendData.size(), so three rows give TotalCnt 3.
            int totalCnt = 0;
            //HashMap 을 서버에 전송하는 json 어레이로 만들기
            for (int i = 0; i < sendData.size(); i++) {
                totalCnt++;
                HashMap<String, String> item = sendData.get(i);
                JSONObject obj = new JSONObject();
                // The key is the row's position in the list, starting at 0.
                obj.put("key", i);
                // The company code from preferences must be all digits, since parseInt throws
                // otherwise.
                obj.put("site", Integer.parseInt(PreferenceManager.getInstance().getCompanyCode()));
                // Every ". " is removed and the rest is parsed as an int; a NumberFormatException
                // from this or the other parses is not caught below, so no request is sent.
                obj.put("date", Integer.parseInt(item.get("DATE").toString().replace(". ", "")));
                obj.put("no", Integer.parseInt(item.get("SLIP").toString()));
                obj.put("type", "1");
                obj.put("supCode", Integer.parseInt(item.get("SCODE").toString()));
                obj.put("bcode", item.get("BCODE").toString());
                String cnt = item.get("COUNT");
                // A row without COUNT is sent with quantity 0.
                if(cnt == null)
                    cnt = "0";
                obj.put("qty", Integer.parseInt(cnt));


                orderInData.put(obj);
            }

            JSONArray orderTotalData = new JSONArray();

            JSONObject totalData = new JSONObject();
            totalData.put("TotalCnt", totalCnt);

            orderTotalData.put(totalData);

            JSONObject finalData = new JSONObject();
            finalData.put("OrderInData", orderInData);
            finalData.put("OrderTotalData", orderTotalData);

            // The listener is set before sending so that the reply reaches responseComplete.
            mNetworkController.setHttpConnectionListner(this);
            mNetworkController.sendParamAddJson(finalData, "jsonInData");

        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Gathers the IDX of each loaded row and deletes them for the current menu; the success toast
     * shows only when the returned string equals "999", ignoring case.
     */
    private void dropTableData() {
        String[] insertItem = new String[sendData.size()];
        for (int i = 0; i < sendData.size(); i++) {
            insertItem[i] = sendData.get(i).get("IDX");
        }
        String result = DBAdapter.getInstance(getActivity()).deletePurchaseData(insertItem, selectMenu);
        if (result.equalsIgnoreCase("999")) {
            Toast.makeText(getActivity(), getString(R.string.delete_success_msg), Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(getActivity(), getString(R.string.delete_failed_msg), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Called only after the server accepts the upload, and marks the same IDX rows as sent, using
     * the same "999" check for its toast.
     */
    private void updateSendData() {
        String[] updateIdx = new String[sendData.size()];

        for (int i = 0; i < updateIdx.length; i++) {
            updateIdx[i] = sendData.get(i).get("IDX");
        }

        String result = DBAdapter.getInstance(getActivity()).updateSendData(updateIdx);
        if (result.equalsIgnoreCase("999")) {
            Toast.makeText(getActivity(), "정보 저장에 성공하였습니다.", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(getActivity(), "정보 저장에 실패하였습니다.", Toast.LENGTH_SHORT).show();
        }
    }




    //서버에 업로드 완료
    @Override
    public void responseComplete(String url, String result) {
        // The reply is parsed into DataObjects first, and only the upload URL's reply is handled.
        ArrayList<DataObject> data = JsonParser.getData(result);
        if (url.equals("http://m.vendor.example:7060/Begin/MTD/MtdOrderUpLoad.do?")) {
            DataObject errInfo = DataParser.getFromParamtoItem(data, "ErrInfo");// 에러 정보가 담긴 데이터

            DataParser.getFromParamtoItem(data, "OrderTotalData");//건수 정보

            DataParser.getFromParamtoItem(data, "OrderInErrData");// 에러 정보가 담긴 데이터

            // A reply without ErrInfo is treated as a failure.
            if(errInfo != null) {
                String errCode = errInfo.getValue("ErrCode");

                // Only "0" counts as success; "-1" and any other code show the failure toast.
                if (errCode.equals("-1")) {
                    Toast.makeText(getActivity(), "실패", Toast.LENGTH_SHORT).show();
                } else if (errCode.equals("0")) {

                    // Set before the toast and the DB update, so the animation shows its success
                    // toast only if it ends after this point.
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

/*
 * Logs the device in on open: onCreate posts the stored user id as "ip4" to the login address, and
 * responseComplete, called later on the main thread, reads the "login" record from the parsed
 * answer. On success it fills the static user fields of DefaultUserDAO, hands the "store" and
 * "storeType" lists to MasterReceiveActivity and closes. On failure it shows a toast and stays on
 * the splash layout.
 */
package com.example.zin.owal_dano_mobile.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.example.zin.owal_dano_mobile.R;
import com.example.zin.owal_dano_mobile.Util.DataParser;
import com.example.zin.owal_dano_mobile.common.Constants;
import com.example.zin.owal_dano_mobile.dao.DefaultUserDAO;
import com.example.zin.owal_dano_mobile.network.DataObject;
import com.example.zin.owal_dano_mobile.network.JsonParser;
import com.example.zin.owal_dano_mobile.network.NetWorkController;
import com.example.zin.owal_dano_mobile.preference.PreferenceManager;

import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.HashMap;

// 로그인: splash 가 사용자 id 로 저장한 기기 uuid 로 로그인하고, 받은 매장 목록으로 마스터 수신 화면을 연다
public class LoginActivity extends Activity implements NetWorkController.NetworkControllerListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.owal_splash_layout);

        try {

            NetWorkController mNetworkController = new NetWorkController(Constants.LOGIN_REQUEST, this);
            HashMap<String, String> postParams = new HashMap<String, String>();

            postParams.put("ip4", PreferenceManager.getInstance().getUserId());
            // The listener is set before sending because the answer goes to whatever listener the
            // controller holds when it arrives.
            mNetworkController.setHttpConnectionListner(this);
            mNetworkController.sendParams(postParams);

        } catch (MalformedURLException e) {
            // A malformed login address is only logged; no request goes out and the screen stays
            // on the splash layout with no message.
            e.printStackTrace();
        }
    }

    @Override
    public void responseComplete(String url, String result) {

        // A failed request arrives as an empty string, which parses to an empty list.
        ArrayList<DataObject> mlist = JsonParser.getData(result);

        if (url.equals(Constants.LOGIN_REQUEST)) { // 로그인

            DataObject loginItem = DataParser.getFromParamtoItem(mlist, "login");

            if (loginItem == null) { // server error
                Toast.makeText(this, getString(R.string.fail_to_server_connect_msg), Toast.LENGTH_SHORT).show();
            } else if (!loginItem.getValue("Result").equals("1")) { // 등록되지 않은 기기
                Toast.makeText(this, getString(R.string.not_register_device_msg), Toast.LENGTH_SHORT).show();
            } else {
                DefaultUserDAO.setUser_id(PreferenceManager.getInstance().getUserId());
                // Only the user and company fields are set here; the store fields are left as they
                // were.
                DefaultUserDAO.setUesr_code(loginItem.getValue("code"));
                DefaultUserDAO.setUser_nm(loginItem.getValue("name"));
                DefaultUserDAO.setComp_cd(loginItem.getValue("compCode"));
                DefaultUserDAO.setComp_nm(loginItem.getValue("compName"));

                Intent intent = new Intent(this, MasterReceiveActivity.class);
                intent.putExtra("storeList", DataParser.getFromParamtoArray(mlist, "store"));
                intent.putExtra("storeTypeList", DataParser.getFromParamtoArray(mlist, "storeType"));
                startActivity(intent);
                // Finishing takes login off the back stack, so going back from the next screen
                // does not repeat the login request.
                finish();
            }
        }
    }
}

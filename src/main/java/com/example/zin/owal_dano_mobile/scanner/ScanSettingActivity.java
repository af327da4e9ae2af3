/*
 * Lists the bonded Bluetooth devices and, on a tap, saves the chosen device's address to the
 * "MACAddress" preferences file and closes.
 */
package com.example.zin.owal_dano_mobile.scanner;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.example.zin.owal_dano_mobile.R;

import java.util.ArrayList;

// 블루투스 스캐너 설정: 페어링된 기기 중 하나를 골라 각 화면이 읽는 곳에 주소를 저장
public class ScanSettingActivity extends Activity {

    /**
     * Filled in the same order as the names shown, so a tapped row's position indexes the matching
     * device.
     */
    private final ArrayList<BluetoothDevice> devices = new ArrayList<BluetoothDevice>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.setting_bluetooth);

        ArrayList<String> names = new ArrayList<String>();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // With no Bluetooth adapter the list is simply empty.
        if (adapter != null) {
            for (BluetoothDevice device : adapter.getBondedDevices()) {
                devices.add(device);
                names.add(device.getName() + "\n" + device.getAddress());
            }
        }

        ListView list = new ListView(this);
        list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SharedPreferences.Editor editor = getSharedPreferences("MACAddress", MODE_PRIVATE).edit();
                // The address is stored after the prefix ",MACAdress," under the key
                // "MACAddresssave", so a reader gets that whole text, not the bare address.
                editor.putString("MACAddresssave", ",MACAdress," + devices.get(position).getAddress());
                // commit writes synchronously, so the address is on disk before the screen
                // finishes.
                editor.commit();
                finish();
            }
        });
        setContentView(list);
    }
}

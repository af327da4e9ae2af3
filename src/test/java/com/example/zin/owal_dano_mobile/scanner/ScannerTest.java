/*
 * Checks the Bluetooth scanner flow under Robolectric with a fake bonded device. Choosing a paired
 * device in ScanSettingActivity stores its MAC in shared preferences. With that preference
 * present, the stock-count register screen connects and fills in the barcode and item name from
 * scanned data. Without it, the screen offers to open the scan settings. A reset before each test
 * clears static state, the database singleton and the stored MAC, which would otherwise carry over
 * between tests.
 */
package com.example.zin.owal_dano_mobile.scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ContentValues;
import android.content.Context;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.example.zin.owal_dano_mobile.AppFlow;
import com.example.zin.owal_dano_mobile.R;
import com.example.zin.owal_dano_mobile.database.DBAdapter;
import com.example.zin.owal_dano_mobile.main.BaseActivity;
import com.example.zin.owal_dano_mobile.main.MainActivity;
import com.example.zin.owal_dano_mobile.menu2_inventory.InventoryRegisterActivity;
import com.example.zin.owal_dano_mobile.preference.PreferenceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class ScannerTest {

    /**
     * Used both as the fake device's address and inside the stored preference value, so the two
     * must match.
     */
    static final String MAC = "00:11:22:33:44:55";
    Application app;

    @Before
    public void freshProcess() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Clearing the private static singleton stops a DBAdapter built on an earlier test's
        // application from being reused, along with its rows.
        Field instance = DBAdapter.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        // Static, so a MAC picked up in one test would otherwise make the next test's register
        // screen try to connect.
        InventoryRegisterActivity.StrMACAdress = null;
        // Granted up front so Bluetooth calls guarded by BLUETOOTH_CONNECT on newer Android are
        // permitted.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
    }

    static void idle() {
        // Runs every task queued on the main looper. Posted work, dialogs and activity starts only
        // happen when this is called.
        shadowOf(Looper.getMainLooper()).idle();
    }

    BluetoothDevice pairScanner() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice device = adapter.getRemoteDevice(MAC);
        // The name "Scanner" is what the settings list shows and what the connection toast ends
        // with.
        shadowOf(device).setName("Scanner");
        // The one bonded device, so it is item 0 in the settings list.
        shadowOf(adapter).setBondedDevices(Collections.singleton(device));
        return device;
    }

    @Test
    public void scanSettingSavesThePickedPairedDevice() {
        pairScanner();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.setting).performClick();
        idle();
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // Robolectric records the started intent instead of launching it, so the activity is built
        // from that intent.
        ScanSettingActivity setting = Robolectric.buildActivity(ScanSettingActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        ListView list = (ListView) shadowOf(setting).getContentView();
        // Each list item is the device name, a newline, then the address.
        assertEquals("Scanner\n" + MAC, list.getAdapter().getItem(0));
        list.performItemClick(null, 0, 0);
        // Written as a fixed prefix plus the MAC under this file and key, the same form the
        // connect test writes by hand.
        assertEquals(",MACAdress," + MAC, app.getSharedPreferences("MACAddress", Context.MODE_PRIVATE).getString("MACAddresssave", null));
        assertTrue(setting.isFinishing());
    }

    /** Tile 2 (stock count), row 0, "new", then the supplier found in the master data. */
    BaseActivity openInventoryRegister() {
        ContentValues supplier = new ContentValues();
        supplier.put("sup_code", "1001");
        supplier.put("sup_ucode", "A01001");
        supplier.put("sup_name", "가나상사");
        supplier.put("sup_ordWed", "0");
        // The store search dialog finds this row, so it is result 0 below.
        DBAdapter.getInstance(app).insert("Supplier", supplier);
        PreferenceManager.getInstance().setCompanyCode("7");

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.menu_2_btn).performClick();
        // The tile button only queues a start, so BaseActivity is built here from the captured
        // intent.
        BaseActivity base = Robolectric.buildActivity(BaseActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        idle();
        ((ListView) base.findViewById(R.id.buy_main_list)).performItemClick(null, 0, 0);
        idle();
        base.findViewById(R.id.new_btn).performClick();
        // The new button opens the store search dialog, taken as the latest dialog shown.
        Dialog stores = ShadowDialog.getLatestDialog();
        stores.findViewById(R.id.search_btn).performClick();
        ((ListView) stores.findViewById(R.id.search_lsit_lv)).performItemClick(null, 0, 0);
        idle();
        // The register screen is a fragment placed in changeFrag, not an activity.
        assertTrue(base.getSupportFragmentManager().findFragmentById(R.id.changeFrag) instanceof InventoryRegisterActivity);
        return base;
    }

    static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        // Polls at most 500 times with 10 ms sleeps, about five seconds, and drains the main
        // looper each round so results posted from background threads are applied. If the
        // condition already holds, the loop never runs.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle();
        }
        // Fails the test if the condition still does not hold after the last round.
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void registerScreenConnectsAndTakesScannedBarcode() throws Exception {
        BluetoothDevice device = pairScanner();
        // Makes the register screen find a stored scanner and connect on its own.
        app.getSharedPreferences("MACAddress", Context.MODE_PRIVATE).edit().putString("MACAddresssave", ",MACAdress," + MAC).commit();
        ContentValues item = new ContentValues();
        item.put("item_code", "501");
        item.put("item_bcode", "8801234567890");
        item.put("item_name", "라면");
        item.put("item_buyCost", "700");
        item.put("item_buyVat", "70");
        item.put("item_salePrice", "1000");
        item.put("item_stock", "12");
        item.put("item_tax", "1");
        item.put("item_supType", "0");
        item.put("item_kind", "1");
        // Supplier 1001 matches the seeded supplier the register screen is opened for.
        item.put("item_supplier", "1001");
        DBAdapter.getInstance(app).insert("Item", item);

        BaseActivity base = openInventoryRegister();
        // The toast naming the device marks the connection as made, so the barcode is sent only
        // after it.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().endsWith("Scanner"));

        AppFlow.scannerSends(device, "8801234567890");

        TextView scanCode = (TextView) base.findViewById(R.id.scan_code);
        // The barcode arrives on the reader thread, so the field is polled rather than read at
        // once.
        waitFor(() -> "8801234567890".equals(scanCode.getText().toString()));
        // The name comes from the seeded Item row, looked up by the scanned barcode.
        assertEquals("라면", ((TextView) base.findViewById(R.id.item1_2)).getText().toString());
    }

    @Test
    public void registerScreenWithoutScannerOffersScanSetting() {
        // Neither the preference nor a bonded device is set here, so the automatic connect fails.
        BaseActivity base = openInventoryRegister();
        AlertDialog offer = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.auto_connect_fail_to_scanner_msg), shadowOf(offer).getMessage().toString());
        offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // The positive button queues ScanSettingActivity as the next started activity.
        assertEquals(ScanSettingActivity.class.getName(), shadowOf(base).getNextStartedActivity().getComponent().getClassName());
    }
}

package com.example.zin.owal_dano_mobile;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import com.SynoLor.PMSyncService.Protocol;
import com.example.zin.owal_dano_mobile.main.BaseActivity;
import com.example.zin.owal_dano_mobile.main.LoginActivity;
import com.example.zin.owal_dano_mobile.main.MainActivity;
import com.example.zin.owal_dano_mobile.main.MasterReceiveActivity;
import com.example.zin.owal_dano_mobile.main.SplashActivity;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static com.example.zin.owal_dano_mobile.HeadOfficeServerRule.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The app's own way through its screens, as a user taps it (the head-office stand-in must be running). */
public final class AppFlow {

    private AppFlow() {
    }

    /** The activity that from starts next, checked to be to, once the main looper has run until it does. */
    public static Intent started(Activity from, Class<?> to) throws InterruptedException {
        // Polls until the activity is queued, then pops it, so the next call sees the activity
        // after it.
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(to.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Splash, login, the store of row storeRow picked, its master data received, and start: the main menu. */
    public static MainActivity startToMainMenu(int storeRow) throws InterruptedException {
        // Each screen is built from the intent the previous one started, in the order a user would
        // go.
        SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, started(splash, LoginActivity.class)).setup().get();
        MasterReceiveActivity master = Robolectric.buildActivity(MasterReceiveActivity.class,
                started(login, MasterReceiveActivity.class)).setup().get();
        master.findViewById(R.id.search_store_btn).performClick();
        ListView stores = ShadowDialog.getLatestDialog().findViewById(R.id.search_lsit_lv);
        shadowOf(stores).performItemClick(storeRow);
        master.findViewById(R.id.receive_data_btn).performClick();
        String done = master.getString(R.string.setting_master_data_complete_msg);
        // Waits for the completion toast, because the master data arrives on a background thread.
        waitFor(() -> done.equals(ShadowToast.getTextOfLatestToast()));
        ShadowDialog.getLatestDialog().findViewById(R.id.start_btn).performClick();
        return Robolectric.buildActivity(MainActivity.class, started(master, MainActivity.class)).setup().get();
    }

    /** Taps the main menu's tile (menu_1_btn is 1) and opens the menu screen it starts. */
    public static BaseActivity openMenu(MainActivity main, int tile) throws InterruptedException {
        // The tile's id is looked up by name: tile 3 is menu_3_btn.
        int id = main.getResources().getIdentifier("menu_" + tile + "_btn", "id", main.getPackageName());
        main.findViewById(id).performClick();
        return Robolectric.buildActivity(BaseActivity.class, started(main, BaseActivity.class)).setup().get();
    }

    /** Taps row of the menu screen's sub-menu list and returns the screen it shows. */
    public static Fragment openSubMenu(BaseActivity base, int row) {
        ListView list = (ListView) base.findViewById(R.id.buy_main_list);
        shadowOf(list).performItemClick(row);
        return current(base);
    }

    /** Types a barcode into a register screen's scan field and presses Enter, as a keyboard or a wedge scanner does. */
    public static void typeBarcode(BaseActivity base, String barcode) {
        EditText scan = (EditText) base.findViewById(R.id.scan_code);
        scan.setText(barcode);
        scan.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // Runs the queued main-thread work so the scan is handled before this returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The paired scanner sends barcode in a notification frame (STX, length LL HL, type 0x4E, barcode id 0x01, the barcode, ETX, LRC). */
    public static void scannerSends(BluetoothDevice scanner, String barcode) throws IOException {
        // Example: "12345" makes a 12-byte frame whose length byte is 7, counting type, id and
        // barcode.
        byte[] code = barcode.getBytes(StandardCharsets.US_ASCII);
        byte[] frame = new byte[code.length + 7];
        frame[0] = Protocol.STX;
        // Only the low length byte is set and the high byte stays 0. Barcodes must stay under 254
        // bytes for (byte) not to wrap.
        frame[1] = (byte) (code.length + 2);
        frame[3] = 0x4E;
        frame[4] = 0x01;
        System.arraycopy(code, 0, frame, 5, code.length);
        frame[frame.length - 2] = Protocol.ETX;
        // The LRC is computed with every other byte in place. Its own slot is still 0 at that
        // time.
        frame[frame.length - 1] = Protocol.LRCCalculator(frame);
        OutputStream feeder = shadowOf(scanner.createRfcommSocketToServiceRecord(
                UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"))).getInputStreamFeeder();
        feeder.write(frame);
        feeder.flush();
    }

    /** The screen shown in the menu screen's content. */
    public static Fragment current(BaseActivity base) {
        return base.getSupportFragmentManager().findFragmentById(R.id.changeFrag);
    }
}

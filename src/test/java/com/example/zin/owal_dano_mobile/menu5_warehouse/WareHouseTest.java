/*
 * Robolectric tests of goods receipt (tile 5): a receipt registered with an invoice looked up over
 * the socket and an item sent by a paired Bluetooth scanner, a supplier's receipts browsed and
 * deleted, and unsent rows sent. Receipts live in the local TOTAL_DATA table with pur_type 5.
 * saveReceipt inserts rows directly so that browse and send start from known data, and receipts
 * reads the table back ordered by pur_idx. The static scanner address on WareHouseRegisterActivity
 * is reset to null before each test.
 */
package com.example.zin.owal_dano_mobile.menu5_warehouse;

import android.Manifest;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.example.zin.owal_dano_mobile.AppFlow;
import com.example.zin.owal_dano_mobile.HeadOfficeServerRule;
import com.example.zin.owal_dano_mobile.R;
import com.example.zin.owal_dano_mobile.database.DBAdapter;
import com.example.zin.owal_dano_mobile.database.DBHelper;
import com.example.zin.owal_dano_mobile.main.BaseActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import static com.example.zin.owal_dano_mobile.HeadOfficeServerRule.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Goods receipt (tile 5): register with the invoice look-up over the socket, browse, send. */
@RunWith(RobolectricTestRunner.class)
public class WareHouseTest {

    /**
     * The invoice the server's look-up accepts once; after the receipt is registered, a second
     * look-up of it is refused.
     */
    static final String INVOICE = "2015030506030008";
    /**
     * Bluetooth address of the fake bonded scanner, also written to the preferences the register
     * screen reads.
     */
    static final String SCANNER = "00:11:22:33:44:55";

    @Rule
    public HeadOfficeServerRule headOffice = new HeadOfficeServerRule();

    @Before
    public void noScannerYet() {
        WareHouseRegisterActivity.StrMACAdress = null;
    }

    /** The register screen of supplier 100234 (가나상사), opened from the main menu as a user does. */
    static BaseActivity openRegister() throws InterruptedException {
        // Opens from a fresh start, filters the supplier dialog by code 100234 and clicks the
        // first result.
        BaseActivity base = AppFlow.openMenu(AppFlow.startToMainMenu(0), 5);
        AppFlow.openSubMenu(base, 0);
        base.findViewById(R.id.new_btn).performClick();
        Dialog suppliers = ShadowDialog.getLatestDialog();
        ((TextView) suppliers.findViewById(R.id.store_nm_et)).setText("100234");
        suppliers.findViewById(R.id.search_btn).performClick();
        shadowOf((ListView) suppliers.findViewById(R.id.search_lsit_lv)).performItemClick(0);
        assertTrue(AppFlow.current(base) instanceof WareHouseRegisterActivity);
        return base;
    }

    static String text(BaseActivity base, int id) {
        return ((TextView) base.findViewById(id)).getText().toString();
    }

    /**
     * A null where returns every row; ordering by pur_idx puts the earliest insert at index 0.
     */
    static List<ContentValues> receipts(String where) {
        List<ContentValues> rows = new ArrayList<>();
        try (Cursor c = new DBHelper(RuntimeEnvironment.getApplication()).getReadableDatabase()
                .query("TOTAL_DATA", null, where, null, null, null, "pur_idx")) {
            while (c.moveToNext()) {
                ContentValues row = new ContentValues();
                DatabaseUtils.cursorRowToContentValues(c, row);
                rows.add(row);
            }
        }
        return rows;
    }

    /**
     * The quantity goes into pur_amount and pur_type is always 5; sent is "Y" or "N" for
     * pur_send_yn.
     */
    static void saveReceipt(String date, String slip, String supCode, String bcode, String qty, String sent) {
        ContentValues row = new ContentValues();
        row.put("pur_type", "5");
        row.put("pur_slip", slip);
        row.put("pur_sup_code", supCode);
        row.put("pur_bcode", bcode);
        row.put("pur_amount", qty);
        row.put("pur_date", date);
        row.put("pur_send_yn", sent);
        DBAdapter.getInstance(RuntimeEnvironment.getApplication()).insert("TOTAL_DATA", row);
    }

    @Test
    public void registerLooksTheInvoiceUpAndUploadsAndSavesTheReceipt() throws Exception {
        headOffice.server().change("tItem", 0, "item_storage", "1"); // 새우깡 is kept cold: 냉장창고
        // The grant, a bonded device named Scanner and a preference of the form
        // ",MACAdress,<address>" under MACAddresssave together lead to the connected toast below.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice scanner = adapter.getRemoteDevice(SCANNER);
        shadowOf(scanner).setName("Scanner");
        shadowOf(adapter).setBondedDevices(Collections.singleton(scanner));
        RuntimeEnvironment.getApplication().getSharedPreferences("MACAddress", Context.MODE_PRIVATE).edit()
                .putString("MACAddresssave", ",MACAdress," + SCANNER).commit();

        // An earlier sent receipt with slip 0000, after which the register shows slip 0001.
        saveReceipt("2024. 01. 02", "0000", "2001", "8801234567892", "1", "Y");
        BaseActivity base = openRegister();
        waitFor(() -> ShadowToast.showedToast("연결되었습니다 : Scanner"));
        assertEquals(base.getString(R.string.pur_number) + " : 0001", text(base, R.id.pur_number));

        ((TextView) base.findViewById(R.id.scan_code)).setText(INVOICE);
        // Setting the invoice text starts the look-up; result code 1 names the supplier whose name
        // then appears.
        waitFor(() -> ShadowToast.showedToast("결과 코드 = 1, 정상 등록 가능\n조회된 SUP_CODE = 100234"));
        assertEquals("가나상사", text(base, R.id.store_nm_tv));

        // The barcode arrives from the fake scanner, and waitFor holds until the line's views
        // exist.
        AppFlow.scannerSends(scanner, "8801234567890");
        waitFor(() -> base.findViewById(R.id.item4_2) != null);
        assertEquals("새우깡", text(base, R.id.item1_2));
        assertEquals("L0000003", text(base, R.id.location_tv));

        ((TextView) base.findViewById(R.id.item4_2)).setText("3");
        // 3 × 800 cost = 2,400 원.
        assertEquals("2,400 원", text(base, R.id.item5_2));
        base.findViewById(R.id.regist_btn).performClick();
        waitFor(() -> ShadowToast.showedToast("성공"));
        Map<String, Object> sent = headOffice.server().uploads("MtdShipmentUpLoad").get(0);
        // The date is stripped by the regex because it changes from day to day; the rest must
        // match field by field.
        assertEquals("{key=1, site=1001, no=1, type=1, supCode=100234, bcode=8801234567890, qty=3, buyAmount=2400, salePrice=1200, "
                + "locBCode=L0000003, invoiceNo=" + INVOICE + "}", sent.toString().replaceFirst(", date=\\d{8}", ""));
        assertEquals("38", headOffice.server().rows("tItem").get(0).get("item_stock"));
        ((TextView) base.findViewById(R.id.scan_code)).setText(INVOICE);
        // The same invoice looked up again now gets result code 2.
        waitFor(() -> ShadowToast.showedToast("결과 코드 = 2, 정상 등록 불가\n전표를 확인하세요."));

        base.findViewById(R.id.save).performClick();
        // Index 1 is the row just saved, since index 0 is the one inserted by saveReceipt above.
        ContentValues saved = receipts(null).get(1);
        assertEquals("5/0001/100234/가나상사/8801234567890/1001/3/L0000003/N", saved.getAsString("pur_type") + "/" + saved.getAsString("pur_slip")
                + "/" + saved.getAsString("pur_sup_code") + "/" + saved.getAsString("pur_sup_name") + "/" + saved.getAsString("pur_bcode")
                + "/" + saved.getAsString("pur_item_code") + "/" + saved.getAsString("pur_amount") + "/" + saved.getAsString("pur_item_loc")
                + "/" + saved.getAsString("pur_send_yn"));
        // After the save the screen returns to the receipt list.
        waitFor(() -> AppFlow.current(base) instanceof WareHouseComActivity);
    }

    @Test
    public void unknownInvoiceIsRefusedAndRegisterNeedsAnItem() throws Exception {
        BaseActivity base = openRegister();
        ((TextView) base.findViewById(R.id.scan_code)).setText("9999999999999999");
        // An unknown invoice gets result code 0.
        waitFor(() -> ShadowToast.showedToast("결과 코드 = 0, 오류\n다른 송장코드를 스캔하여 주세요."));

        base.findViewById(R.id.regist_btn).performClick();
        // With no item line, registering is refused and nothing is uploaded.
        assertEquals("입력 값이 부족합니다.", ShadowToast.getTextOfLatestToast());
        assertTrue(headOffice.server().uploads("MtdShipmentUpLoad").isEmpty());
    }

    @Test
    public void browseListsTheSuppliersReceiptsAndDeletesTheCheckedOne() throws Exception {
        BaseActivity base = AppFlow.openMenu(AppFlow.startToMainMenu(0), 5);
        // The rows are inserted after the menu opens but before entry 1's screen, which lists
        // them.
        saveReceipt("2024. 01. 02", "0000", "2001", "8801234567890", "2", "Y");
        saveReceipt("2024. 01. 03", "0001", "2001", "8801234567891", "4", "N");
        saveReceipt("2024. 01. 03", "0000", "2002", "8801234567892", "1", "N");
        AppFlow.openSubMenu(base, 1);
        // The browse screen hides the new button.
        assertEquals(View.GONE, base.findViewById(R.id.new_btn).getVisibility());
        base.findViewById(R.id.input_code).performClick();
        Dialog suppliers = ShadowDialog.getLatestDialog();
        ((TextView) suppliers.findViewById(R.id.store_nm_et)).setText("100234");
        suppliers.findViewById(R.id.search_btn).performClick();
        shadowOf((ListView) suppliers.findViewById(R.id.search_lsit_lv)).performItemClick(0);

        LinearLayout list = (LinearLayout) base.findViewById(R.id.list_layout);
        // Only the two rows of supplier 2001 are listed, not the 2002 row, and the later-dated one
        // comes first.
        waitFor(() -> list.getChildCount() == 2);
        LinearLayout newest = (LinearLayout) list.getChildAt(0);
        StringBuilder shown = new StringBuilder();
        for (int id : new int[]{R.id.item1, R.id.item2, R.id.item3, R.id.item4, R.id.item5}) {
            shown.append(((TextView) newest.findViewById(id)).getText()).append('|');
        }
        // Slip, date, quantity 4, type 5 and the receipt title.
        assertEquals("0001|2024. 01. 03|4|5|입고|", shown.toString());

        ((CheckBox) newest.findViewById(R.id.check_item)).setChecked(true);
        base.findViewById(R.id.delete_btn).performClick();
        assertTrue(ShadowToast.showedToast(base.getString(R.string.delete_success_msg)));
        // Only the checked row's barcode is gone from the table.
        assertEquals("[8801234567890, 8801234567892]", bcodes(receipts(null)));
        waitFor(() -> list.getChildCount() == 1);
    }

    static String bcodes(List<ContentValues> rows) {
        List<String> codes = new ArrayList<>();
        // Barcodes in receipts order, rendered as a list's toString.
        for (ContentValues row : rows) codes.add(row.getAsString("pur_bcode"));
        return codes.toString();
    }

    @Test
    public void sendUploadsTheUnsentReceiptsAndMarksThemSent() throws Exception {
        BaseActivity base = AppFlow.openMenu(AppFlow.startToMainMenu(0), 5);
        saveReceipt("2024. 01. 02", "0000", "2001", "8801234567890", "2", "Y");
        // Only the unsent (N) row is uploaded; the Y row is skipped.
        saveReceipt("2024. 01. 03", "0001", "100234", "8801234567891", "4", "N");
        AppFlow.openSubMenu(base, 2);
        base.findViewById(R.id.receive_data_btn).performClick();
        waitFor(() -> ShadowToast.showedToast("총 1개 등록에 성공하였습니다."));

        List<Map<String, Object>> sent = headOffice.server().uploads("MtdShipmentUpLoad");
        assertEquals("[{key=0, site=1001, date=20240103, no=1, type=1, supCode=100234, bcode=8801234567891, qty=4}]", sent.toString());
        // The second item's stock on the server after the upload is 24.
        assertEquals("24", headOffice.server().rows("tItem").get(1).get("item_stock"));
        assertEquals("[]", bcodes(receipts("pur_send_yn = 'N'")));
        // The success message appears only after the 3-second wait.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(ShadowToast.showedToast(base.getString(R.string.data_receive_success_msg)));

        // With the Choreographer paused, the progress stays on screen; the second send finds no
        // unsent rows, and complete leaves the screen before the progress ends.
        ShadowChoreographer.setPaused(true); // the progress holds while the answer comes
        base.findViewById(R.id.receive_data_btn).performClick(); // again: the rows sent are not sent twice
        waitFor(() -> ShadowToast.showedToast("총 0개 등록에 성공하였습니다."));
        assertEquals(1, headOffice.server().uploads("MtdShipmentUpLoad").size());
        base.findViewById(R.id.complete_btn).performClick(); // left before the progress ends
        ShadowChoreographer.setPaused(false);
        // Unpausing and idling runs the progress's delayed work after the screen was left.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    }

    @Test
    public void sendShowsTheServersRefusalAndKeepsTheReceiptsUnsent() throws Exception {
        BaseActivity base = AppFlow.openMenu(AppFlow.startToMainMenu(0), 5);
        saveReceipt("2024. 01. 03", "0001", "100234", "8800000000000", "4", "N");
        AppFlow.openSubMenu(base, 2);
        base.findViewById(R.id.receive_data_btn).performClick();
        // The server refuses the unknown item with its own message, which is shown as a toast.
        waitFor(() -> ShadowToast.showedToast("row 0 has an unknown item 8800000000000"));

        assertTrue(headOffice.server().uploads("MtdShipmentUpLoad").isEmpty());
        // The refused row stays unsent, and the success message never appears.
        assertEquals("[8800000000000]", bcodes(receipts("pur_send_yn = 'N'")));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertFalse(ShadowToast.showedToast(base.getString(R.string.data_receive_success_msg)));

        // Delete on the send screen removes the unsent rows, so the next send reports 0 and
        // uploads nothing.
        base.findViewById(R.id.delete_btn).performClick(); // the deleted rows are not sent
        base.findViewById(R.id.receive_data_btn).performClick();
        waitFor(() -> ShadowToast.showedToast("총 0개 등록에 성공하였습니다."));
        assertTrue(headOffice.server().uploads("MtdShipmentUpLoad").isEmpty());
    }
}

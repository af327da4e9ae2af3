/*
 * Robolectric tests of the purchase entries (tile 1): a receipt or return registered by scanning,
 * slips listed, browsed by supplier and sent to the rule's head-office server. The helpers walk
 * the screens as a user does. openRegister picks the supplier and reaches the register screen with
 * the camera started; scan posts a decoded code to the handler the camera screen keeps in a static
 * field; saveSlip repeats scan, quantity and save for each line. Results are checked in the views'
 * text, in the local database through query, and in the server's recorded uploads and rows.
 * SearchTest also uses the public static helpers and barcodes.
 */
package com.example.zin.owal_dano_mobile.menu1_buy;

import android.app.AlertDialog;
import android.app.Dialog;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.example.zin.owal_dano_mobile.AppFlow;
import com.example.zin.owal_dano_mobile.HeadOfficeServerRule;
import com.example.zin.owal_dano_mobile.R;
import com.example.zin.owal_dano_mobile.database.DBAdapter;
import com.example.zin.owal_dano_mobile.main.BaseActivity;
import com.example.zin.owal_dano_mobile.main.CortexScan;
import com.example.zin.owal_dano_mobile.main.MainActivity;
import com.example.zin.owal_dano_mobile.menu10_search.SearchTest;
import com.example.zin.owal_dano_mobile.network.DataObject;
import com.example.zin.owal_dano_mobile.network.ParseValue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static com.example.zin.owal_dano_mobile.AppFlow.typeBarcode;
import static com.example.zin.owal_dano_mobile.HeadOfficeServerRule.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Purchases (menu 0): receipt and return registered, listed, browsed and sent to the head office. */
@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {

    /**
     * Expected amounts follow from these prices, e.g. 3 × 800 = 2400 for SHRIMP and 5 × 900 = 4500
     * for CHIPS.
     */
    public static final String SHRIMP = "8801234567890"; // 새우깡 of 가나상사 (2001): cost 800, sale 1200, event 1000
    public static final String CHIPS = "8801234567891";  // 감자칩 of 가나상사: cost 900, sale 1500

    @Rule
    public HeadOfficeServerRule headOffice = new HeadOfficeServerRule();

    /**
     * Robolectric's main looper runs posted work only when idled, so every click that posts to a
     * handler needs this before its effects are read.
     */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String text(BaseActivity base, int id) {
        return ((TextView) base.findViewById(id)).getText().toString();
    }

    /** Tile 1 (purchases), the entry's list, "new" and the supplier 가나상사: the register screen, the camera opened. */
    static BaseActivity openRegister(MainActivity main, int entry) throws InterruptedException {
        // The entry's list screen must be BuyComActivity; its new button opens the supplier
        // dialog.
        BaseActivity base = AppFlow.openMenu(main, 1);
        assertTrue(AppFlow.openSubMenu(base, entry) instanceof BuyComActivity);
        base.findViewById(R.id.new_btn).performClick();
        Dialog suppliers = ShadowDialog.getLatestDialog();
        suppliers.findViewById(R.id.search_btn).performClick();
        ListView list = suppliers.findViewById(R.id.search_lsit_lv);
        // Same matching loop as SearchTest.pickSupplier: each row whose first value is the name is
        // clicked.
        for (int row = 0; row < list.getAdapter().getCount(); row++) {
            if (((ParseValue) ((DataObject) list.getAdapter().getItem(row)).getDataList().get(0)).getValue().equals("가나상사")) {
                shadowOf(list).performItemClick(row);
            }
        }
        idle();
        // The supplier click must lead to the register screen, and the camera screen must have
        // been started from it.
        assertTrue(AppFlow.current(base) instanceof BuyRegisterActivity);
        AppFlow.started(base, CortexScan.class);
        return base;
    }

    /** What the camera screen does with a decoded barcode: message 2 to the handler the register screen gave it. */
    static void scan(String barcode) throws Exception {
        // mHandler is read with get(null), so it is a static field of CortexScan. openRegister
        // must run first; if the field is still null, sendToTarget throws a NullPointerException.
        Field handler = CortexScan.class.getDeclaredField("mHandler");
        handler.setAccessible(true);
        // Here obj is the code as a String, whereas the search screens are handed the bytes.
        Message.obtain((Handler) handler.get(null), 2, barcode).sendToTarget();
        idle();
    }

    /** Scans the barcode and types the quantity into the line it adds. */
    static void scanLine(BaseActivity base, String barcode, String qty) throws Exception {
        scan(barcode);
        // The quantity goes into the last child of content, which is the line the scan added or
        // replaced.
        LinearLayout content = (LinearLayout) base.findViewById(R.id.content);
        ((TextView) content.getChildAt(content.getChildCount() - 1).findViewById(R.id.item4_2)).setText(qty);
    }

    /** Lines scanned and kept with the register screen's save button, one slip. */
    public static BaseActivity saveSlip(MainActivity main, int entry, String... barcodeQty) throws Exception {
        BaseActivity base = openRegister(main, entry);
        // barcodeQty alternates barcode and quantity; an odd count makes barcodeQty[i + 1] throw
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < barcodeQty.length; i += 2) {
            scanLine(base, barcodeQty[i], barcodeQty[i + 1]);
            // Each line is saved on its own click, and every save must toast the new-data message.
            base.findViewById(R.id.save).performClick();
            assertEquals("데이터가 신규 " + base.getString(R.string.register_success_msg), ShadowToast.getTextOfLatestToast());
        }
        return base;
    }

    /** Tile 1 and the entry's screen. */
    static BaseActivity openEntry(MainActivity main, int entry) throws InterruptedException {
        BaseActivity base = AppFlow.openMenu(main, 1);
        AppFlow.openSubMenu(base, entry);
        return base;
    }

    /** The rows of the list screen shown: supplier, slip, lines, title. */
    public static List<String> listRows(BaseActivity base) {
        // Joins item1, item2, item4 and item5 with single spaces (item3 is skipped), e.g. "가나상사 1
        // 2 매입" for supplier, slip 1, two lines and title.
        List<String> rows = new ArrayList<>();
        LinearLayout list = (LinearLayout) base.findViewById(R.id.list_layout);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView[] cells = {list.getChildAt(i).findViewById(R.id.item1), list.getChildAt(i).findViewById(R.id.item2),
                    list.getChildAt(i).findViewById(R.id.item4), list.getChildAt(i).findViewById(R.id.item5)};
            StringBuilder row = new StringBuilder();
            // The separator goes in only once something has been appended; an empty first cell
            // adds no separator, while a later empty cell leaves two spaces.
            for (TextView cell : cells) row.append(row.length() > 0 ? " " : "").append(cell.getText());
            rows.add(row.toString());
        }
        return rows;
    }

    public static List<String> query(String sql) {
        List<String> rows = new ArrayList<>();
        // Reads through the app's DBAdapter instance, so it sees what the app wrote. Each row's
        // columns are joined by spaces, a NULL column comes out as "null", and try-with-resources
        // closes the cursor.
        try (Cursor c = DBAdapter.getInstance(RuntimeEnvironment.getApplication()).getDb().rawQuery(sql, null)) {
            while (c.moveToNext()) {
                StringBuilder row = new StringBuilder();
                for (int i = 0; i < c.getColumnCount(); i++) row.append(i > 0 ? " " : "").append(c.getString(i));
                rows.add(row.toString());
            }
        }
        return rows;
    }

    /**
     * Expected upload and row dates are built from this, as yyyyMMdd in the default locale.
     */
    static String today() {
        return new SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(new Date());
    }

    /** The purchase rows the head office kept: site, date, no, type, supCode, bcode, qty, buyAmount, salePrice, locBCode, invoiceNo. */
    List<String> uploads() {
        List<String> rows = new ArrayList<>();
        // Uploads come in the order the server recorded them; a field missing from a row is
        // appended as "null".
        for (Map<String, Object> row : headOffice.server().uploads("MtdPurchaseUpLoad")) {
            StringBuilder s = new StringBuilder();
            for (String field : new String[]{"site", "date", "no", "type", "supCode", "bcode", "qty", "buyAmount", "salePrice", "locBCode", "invoiceNo"}) {
                s.append(s.length() > 0 ? " " : "").append(row.get(field));
            }
            rows.add(s.toString());
        }
        return rows;
    }

    @Test
    public void receiptRegisteredFromTheScanIsUploadedKeptAndListed() throws Exception {
        BaseActivity base = openRegister(AppFlow.startToMainMenu(0), 0);
        // The scan fills the line: cost 800 in item2_2, event price 1,000 in item3_2, marked 행사 in
        // item3_3.
        scan(SHRIMP);
        assertEquals(SHRIMP, text(base, R.id.scan_code));
        assertEquals("새우깡", text(base, R.id.item1_2));
        assertEquals("800 원", text(base, R.id.item2_2));
        assertEquals("1,000 원", text(base, R.id.item3_2));
        assertEquals("행사", text(base, R.id.item3_3));
        ((TextView) base.findViewById(R.id.item4_2)).setText("3");
        // Amount = quantity × cost: 3 × 800 = 2,400 원.
        assertEquals("2,400 원", text(base, R.id.item5_2));

        base.findViewById(R.id.regist_btn).performClick();
        // The register button uploads at once, so waitFor polls until the success toast appears.
        waitFor(() -> "성공".equals(ShadowToast.getTextOfLatestToast()));
        // The upload carries the line amount 2400 and the sale price 1200, not the event price.
        assertEquals(Arrays.asList("1001 " + today() + " 1 1 100234 " + SHRIMP + " 3 2400 1200 0 0"), uploads());
        assertEquals("38", headOffice.server().rows("tItem").get(0).get("item_stock"));
        // The local row keeps the event price 1000 as pur_salePrice, with pur_server_yn 0.
        assertEquals(Arrays.asList("2 " + today() + " 1001 1 1 1 2001 100234 1001 " + SHRIMP + " 3 2400 1000 0"),
                query("SELECT pur_inType, pur_date, pur_site, pur_slip, pur_seq, pur_type, pur_supplier, pur_supSCode,"
                        + " pur_item, pur_bcode, pur_qty, pur_amount, pur_salePrice, pur_server_yn FROM Purchase"));

        base.findViewById(R.id.back_btn).performClick();
        idle();
        // One slip listed: supplier, slip 1, one line, receipt title.
        assertEquals(Arrays.asList("가나상사 1 1 매입"), listRows(base));
    }

    /** The sign button keeps a quantity of a thousand a plain number, and a second scan replaces the line. */
    @Test
    public void signButtonKeepsALargeQuantityAndTheNextScanReplacesTheLine() throws Exception {
        BaseActivity base = openRegister(AppFlow.startToMainMenu(0), 0);
        LinearLayout content = (LinearLayout) base.findViewById(R.id.content);
        scanLine(base, SHRIMP, "1000");
        int lines = content.getChildCount();
        // The sign button negates the quantity to -1000, and the amount follows: -1000 × 800 =
        // -800,000 원.
        base.findViewById(R.id.item4_btn).performClick();
        assertEquals("-1000", text(base, R.id.item4_2));
        assertEquals("-800,000 원", text(base, R.id.item5_2));

        scan(CHIPS);
        // A second scan leaves the number of lines unchanged and shows the new product in the
        // line.
        assertEquals(lines, content.getChildCount());
        assertEquals("감자칩", text(base, R.id.item1_2));
    }

    @Test
    public void returnIsKeptWithItsSignAndBrowseShowsEveryPurchase() throws Exception {
        headOffice.server().change("tSupplier", 1, "sup_ordWed", "0"); // 다라유업 (2002) may be picked; it has no purchases
        MainActivity main = AppFlow.startToMainMenu(0);
        saveSlip(main, 0, SHRIMP, "3", CHIPS, "5");
        BaseActivity returns = saveSlip(main, 1, CHIPS, "2");
        // The slips number 1 and 2 with seq restarting per slip; the return line keeps type -1 and
        // amount 2 × 900 = 1800.
        assertEquals(Arrays.asList("1 1 1 " + SHRIMP + " 3 2400", "1 2 1 " + CHIPS + " 5 4500", "2 1 -1 " + CHIPS + " 2 1800"),
                query("SELECT pur_slip, pur_seq, pur_type, pur_bcode, pur_qty, pur_amount FROM Purchase ORDER BY pur_key"));

        returns.findViewById(R.id.back_btn).performClick();
        idle();
        assertEquals(Arrays.asList("가나상사 2 1 매입(반품)"), listRows(returns));
        // Entry 2 browses every slip regardless of which entry saved it.
        BaseActivity browse = openEntry(main, 2);
        assertEquals(2, listRows(browse).size());
        assertTrue(listRows(browse).containsAll(Arrays.asList("가나상사 1 2 매입", "가나상사 2 1 매입(반품)")));
        SearchTest.pickSupplier(browse, "다라유업"); // the picked supplier's slips only
        assertEquals(Collections.emptyList(), listRows(browse));
        SearchTest.pickSupplier(browse, "가나상사");
        assertEquals(2, listRows(browse).size());
    }

    /** A receipt goes up with type 1 and a return with -1, as the register sends them. */
    @Test
    public void sendUploadsTheSavedLinesAndMarksThemSent() throws Exception {
        MainActivity main = AppFlow.startToMainMenu(0);
        saveSlip(main, 0, SHRIMP, "3", CHIPS, "5");
        saveSlip(main, 1, CHIPS, "2");
        assertEquals(Arrays.asList("0 N", "0 N", "1 N"), query("SELECT pur_type, pur_send_yn FROM TOTAL_DATA"));

        BaseActivity send = openEntry(main, 3);
        assertTrue(AppFlow.current(send) instanceof BuySendDataActivity);
        send.findViewById(R.id.receive_data_btn).performClick();
        waitFor(() -> ShadowToast.showedToast("정보 저장에 성공하였습니다."));
        assertTrue(ShadowToast.showedToast("총 3개 등록에 성공하였습니다."));
        // The sent lines carry unit cost (800, 900) as buyAmount rather than the line amount, and
        // the last field is the slip as 0001 or 0002.
        assertEquals(Arrays.asList("1001 " + today() + " 1 1 2001 " + SHRIMP + " 3 800 1200 0 0001",
                "1001 " + today() + " 1 1 2001 " + CHIPS + " 5 900 1500 0 0001",
                "1001 " + today() + " 2 -1 2001 " + CHIPS + " 2 900 1500 0 0002"), uploads());
        assertEquals("38", headOffice.server().rows("tItem").get(0).get("item_stock"));
        assertEquals("23", headOffice.server().rows("tItem").get(1).get("item_stock"));
        // Every sent line is marked Y after the success.
        assertEquals(Arrays.asList("0 Y", "0 Y", "1 Y"), query("SELECT pur_type, pur_send_yn FROM TOTAL_DATA"));
    }

    @Test
    public void unknownBarcodeIsRefusedAndAnEmptyQuantityIsNotRegistered() throws Exception {
        BaseActivity base = openRegister(AppFlow.startToMainMenu(0), 0);
        // A code unknown to the item data brings up the refusal alert.
        typeBarcode(base, "8800000000000");
        assertEquals(base.getString(R.string.register_refusal_msg),
                shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        typeBarcode(base, SHRIMP);
        // The line has no quantity, so registering is refused with the count message.
        base.findViewById(R.id.regist_btn).performClick();
        assertEquals(base.getString(R.string.register_count_msg), ShadowToast.getTextOfLatestToast());
        // Idling first lets any posted upload run, so the empty checks below do not pass only
        // because the work was still pending.
        idle();
        assertEquals(0, uploads().size());
        assertEquals(Arrays.asList("0"), query("SELECT count(*) FROM Purchase"));
    }

    @Test
    public void errorAnswerLeavesTheLinesUnsent() throws Exception {
        MainActivity main = AppFlow.startToMainMenu(0);
        saveSlip(main, 0, SHRIMP, "3");
        headOffice.server().change("store", 0, "code", "1009"); // the head office no longer has store 1001

        BaseActivity send = openEntry(main, 3);
        send.findViewById(R.id.receive_data_btn).performClick();
        // On the failure toast nothing was recorded, and the line stays unsent (N).
        waitFor(() -> ShadowToast.showedToast("실패"));
        assertEquals(0, uploads().size());
        assertEquals(Arrays.asList("0 N"), query("SELECT pur_type, pur_send_yn FROM TOTAL_DATA"));
    }
}

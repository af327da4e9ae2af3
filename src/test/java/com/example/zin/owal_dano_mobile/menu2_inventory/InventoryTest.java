/*
 * Runs the stock-count screens (tile 2) as a user would under Robolectric, with the head-office
 * server supplied by HeadOfficeServerRule, and checks each outcome in three places: the latest
 * toast, the app's TOTAL_DATA table read back through rows, and the uploads and tItem rows the
 * server keeps. Every test starts at startToMainMenu and walks down with openMenu and openSubMenu
 * before using the helpers. The public static helpers here are reused by the order, release and
 * discount tests. countOf chains "new", pickSupplier and a scan, so it has to start from the list
 * screen, and save then leads back to that list.
 */
package com.example.zin.owal_dano_mobile.menu2_inventory;

import android.app.Dialog;
import android.database.Cursor;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.example.zin.owal_dano_mobile.HeadOfficeServerRule;
import com.example.zin.owal_dano_mobile.R;
import com.example.zin.owal_dano_mobile.dao.DefaultUserDAO;
import com.example.zin.owal_dano_mobile.database.DBHelper;
import com.example.zin.owal_dano_mobile.main.BaseActivity;
import com.example.zin.owal_dano_mobile.main.MainActivity;
import com.example.zin.owal_dano_mobile.main.SubMainActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static com.example.zin.owal_dano_mobile.AppFlow.typeBarcode;
import static com.example.zin.owal_dano_mobile.AppFlow.current;
import static com.example.zin.owal_dano_mobile.AppFlow.openMenu;
import static com.example.zin.owal_dano_mobile.AppFlow.openSubMenu;
import static com.example.zin.owal_dano_mobile.AppFlow.startToMainMenu;
import static com.example.zin.owal_dano_mobile.HeadOfficeServerRule.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Stock count (tile 2, menu 1): register and save, the list and its delete, the send entry. */
@RunWith(RobolectricTestRunner.class)
public class InventoryTest {

    /**
     * JUnit builds a new test instance, and with it a new rule, for each test method.
     */
    @Rule
    public HeadOfficeServerRule headOffice = new HeadOfficeServerRule();

    /**
     * After a scan this barcode shows the item name 새우깡, as the first test asserts.
     */
    static final String SNACK = "8801234567890";

    public static void idle() {
        // Runs the tasks already queued on the main looper, so that work posted by handlers and
        // clicks has finished before the caller asserts on it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Picks 가나상사 (code 2001) in the supplier dialog: the one supplier open to new lines (sup_ordWed 0). */
    public static void pickSupplier() {
        // The supplier dialog must be the latest dialog shown, so this is only valid right after a
        // click that opens it.
        Dialog stores = ShadowDialog.getLatestDialog();
        // The search fills the dialog's list first, and only then does the click at position 2 (id
        // 2, no view) have a row to land on.
        stores.findViewById(R.id.search_btn).performClick();
        ((ListView) stores.findViewById(R.id.search_lsit_lv)).performItemClick(null, 2, 2);
        // Lets the selection's posted work finish: after "new" it opens the register screen, and
        // after input_code it loads the list for that supplier.
        idle();
    }

    /** The barcode as the scanner service hands it to the register screen's handler. */
    static void scan(InventoryRegisterActivity screen, String barcode) {
        // Barcodes are digits, so US-ASCII gives one byte per character: "8801234567890" becomes
        // 13 bytes and arg1 becomes 13.
        byte[] bytes = barcode.getBytes(StandardCharsets.US_ASCII);
        // arg1 carries the length, arg2 is -1 and obj holds the bytes; sendToTarget queues the
        // message on the handler, and idle runs it before scan returns.
        screen._handler.obtainMessage(InventoryRegisterActivity.MESSAGE_BARCODE, bytes.length, -1, bytes).sendToTarget();
        idle();
    }

    /** Rows of a query on the app's database, each row's columns joined by "|". */
    public static List<String> rows(BaseActivity base, String sql) {
        List<String> rows = new ArrayList<>();
        // Opens a new DBHelper for each call, and try-with-resources closes it together with the
        // cursor, even if the query throws.
        try (DBHelper helper = new DBHelper(base); Cursor c = helper.getReadableDatabase().rawQuery(sql, null)) {
            while (c.moveToNext()) {
                StringBuilder row = new StringBuilder();
                // The first column gets no separator, so a row of 3 and 7 reads "3|7"; a NULL
                // column gives a null from getString, which append writes as "null". A query with
                // no rows returns an empty list.
                for (int i = 0; i < c.getColumnCount(); i++) row.append(i == 0 ? "" : "|").append(c.getString(i));
                rows.add(row.toString());
            }
        }
        return rows;
    }

    /** From the list of entry 0: "new", the supplier, a scan and the quantity; the register screen ready to save. */
    public static void countOf(BaseActivity base, String qty) {
        // new_btn opens the supplier dialog that pickSupplier expects to find.
        base.findViewById(R.id.new_btn).performClick();
        pickSupplier();
        // After pickSupplier the register screen is the current activity; the scan fills item1_2
        // with the name, and the quantity then goes into item4_2.
        scan((InventoryRegisterActivity) current(base), SNACK);
        ((TextView) base.findViewById(R.id.item4_2)).setText(qty);
    }

    public static void save(BaseActivity base) {
        base.findViewById(R.id.save).performClick();
        idle();
        // Any other toast after the click, such as the quantity message, fails the calling test
        // here.
        assertEquals("데이터가 신규 " + base.getString(R.string.register_success_msg), ShadowToast.getTextOfLatestToast());
    }

    public static LinearLayout listOfSupplier(BaseActivity base, int rows) throws InterruptedException {
        // On the list screen, input_code opens the same supplier dialog, and picking the supplier
        // loads that supplier's lines into list_layout.
        base.findViewById(R.id.input_code).performClick();
        pickSupplier();
        LinearLayout list = (LinearLayout) base.findViewById(R.id.list_layout);
        // The rows are awaited rather than read at once; the wait ends only when exactly the
        // expected number of rows is shown.
        waitFor(() -> list.getChildCount() == rows);
        return list;
    }

    @Test
    public void countIsSentToTheServerSavedAndListed() throws Exception {
        MainActivity main = startToMainMenu(0);
        BaseActivity base = openMenu(main, 2);
        openSubMenu(base, 0);
        countOf(base, "7");
        // The scan alone has put the item's name on screen before any quantity is given.
        assertEquals("새우깡", ((TextView) base.findViewById(R.id.item1_2)).getText().toString());

        // regist_btn uploads the line straight away, without saving it, and the "성공" toast marks
        // the end of that upload.
        base.findViewById(R.id.regist_btn).performClick();
        waitFor(() -> "성공".equals(ShadowToast.getTextOfLatestToast()));
        Map<String, Object> sent = headOffice.server().uploads("MtdStockUpLoad").get(0);
        // Site 1001, today's date, number 0, supplier 2001, the barcode and quantity 7, joined
        // with "|" so that a single assertion shows every field.
        assertEquals("1001|" + DefaultUserDAO.getDate() + "|0|2001|" + SNACK + "|7",
                sent.get("site") + "|" + sent.get("date") + "|" + sent.get("no") + "|" + sent.get("supCode") + "|" + sent.get("bcode") + "|" + sent.get("qty"));
        // The server's stock becomes the counted 7 itself; the discount test shows the same item
        // holding 35 before, so the count is not added to it.
        assertEquals("7", headOffice.server().rows("tItem").get(0).get("item_stock"));

        save(base);
        assertTrue(current(base) instanceof InventoryComActivity);
        // Type 2 marks a stock count; the slip is "0000" and pur_send_yn stays N, because the
        // earlier upload from regist_btn does not mark the saved row.
        assertEquals(List.of("2|2001|가나상사|0000|" + SNACK + "|새우깡|7|N"), rows(base,
                "SELECT pur_type, pur_sup_code, pur_sup_name, pur_slip, pur_bcode, pur_item_name, pur_amount, pur_send_yn FROM TOTAL_DATA"));

        LinearLayout row = (LinearLayout) listOfSupplier(base, 1).getChildAt(0);
        assertEquals("7", ((TextView) row.findViewById(R.id.item3)).getText().toString());
        // item5 shows the line's kind, 재고 for counts, where orders show 발주.
        assertEquals("재고", ((TextView) row.findViewById(R.id.item5)).getText().toString());

        base.onBackPressed(); // back from the list, after the register screen was left, to the sub-menu
        idle();
        assertTrue(current(base) instanceof SubMainActivity);
        // Only the list was closed; the host activity stays open.
        assertFalse(base.isFinishing());
    }

    @Test
    public void sendEntryUploadsTheUnsentCountsAndMarksThemSent() throws Exception {
        MainActivity main = startToMainMenu(0);
        BaseActivity base = openMenu(main, 2);
        openSubMenu(base, 0);
        countOf(base, "12");
        save(base);
        // Turns the saved row into the form the upload uses: replace drops the ". " separators
        // from pur_date, and the cast turns the slip "0000" into 0, matching the uploaded "no".
        String saved = rows(base, "SELECT replace(pur_date, '. ', '') || '|' || CAST(pur_slip AS INTEGER) || '|' || pur_sup_code || '|' || pur_bcode || '|' || pur_amount FROM TOTAL_DATA").get(0);

        // The main menu is opened again, and entry 2 of tile 2 is the send screen.
        base = openMenu(main, 2);
        assertTrue(openSubMenu(base, 2) instanceof InventorySendDataActivity);
        assertEquals("재고실사 전송", ((TextView) base.findViewById(R.id.center_title)).getText().toString());
        base.findViewById(R.id.receive_data_btn).performClick();
        // The lambda below needs an effectively final variable, and base is reassigned above.
        BaseActivity menu = base;
        // The send is finished once the only saved row turns from N to Y.
        waitFor(() -> rows(menu, "SELECT pur_send_yn FROM TOTAL_DATA").equals(List.of("Y")));
        Map<String, Object> sent = headOffice.server().uploads("MtdStockUpLoad").get(0);
        assertEquals(saved, sent.get("date") + "|" + sent.get("no") + "|" + sent.get("supCode") + "|" + sent.get("bcode") + "|" + sent.get("qty"));
        // The stock again equals the count, 12.
        assertEquals("12", headOffice.server().rows("tItem").get(0).get("item_stock"));
    }

    @Test
    public void deleteRemovesOnlyTheCheckedCounts() throws Exception {
        MainActivity main = startToMainMenu(0);
        BaseActivity base = openMenu(main, 2);
        openSubMenu(base, 0);
        // Deleting with nothing checked shows check_item_not_find_msg and does not touch the
        // database.
        base.findViewById(R.id.delete_btn).performClick();
        assertEquals(base.getString(R.string.check_item_not_find_msg), ShadowToast.getTextOfLatestToast());
        countOf(base, "3");
        save(base);
        // Each save returns to the list screen, so the second countOf can press "new" there again.
        countOf(base, "4");
        save(base);

        LinearLayout list = listOfSupplier(base, 2);
        ((CheckBox) list.getChildAt(1).findViewById(R.id.check_item)).setChecked(true);
        base.findViewById(R.id.delete_btn).performClick();
        // The list reloads after the delete; two rows minus the one checked leave one.
        waitFor(() -> list.getChildCount() == 1);
        assertEquals(1, rows(base, "SELECT * FROM TOTAL_DATA").size());
        // Comparing against whatever quantity the surviving row shows proves that the unchecked
        // row is the one kept, without assuming whether 3 or 4 is listed first.
        assertEquals(((TextView) list.getChildAt(0).findViewById(R.id.item3)).getText().toString(),
                rows(base, "SELECT pur_amount FROM TOTAL_DATA").get(0));
    }

    @Test
    public void unknownBarcodeAndMissingQuantityGiveTheirMessages() throws Exception {
        MainActivity main = startToMainMenu(0);
        BaseActivity base = openMenu(main, 2);
        openSubMenu(base, 0);
        base.findViewById(R.id.new_btn).performClick();
        pickSupplier();
        InventoryRegisterActivity register = (InventoryRegisterActivity) current(base);
        String needQuantity = base.getString(R.string.register_count_msg);

        // With no item scanned, both register and save stop at the quantity message.
        base.findViewById(R.id.regist_btn).performClick();
        assertEquals(needQuantity, ShadowToast.getTextOfLatestToast());
        base.findViewById(R.id.save).performClick();
        assertEquals(needQuantity, ShadowToast.getTextOfLatestToast());

        typeBarcode(base, "0000000000000");
        // A barcode the item list lacks shows not_exits_product_data_msg.
        assertEquals(base.getString(R.string.not_exits_product_data_msg), ShadowToast.getTextOfLatestToast());
        typeBarcode(base, SNACK);
        base.findViewById(R.id.regist_btn).performClick();
        // A known item with an empty quantity still stops at the quantity message.
        assertEquals(needQuantity, ShadowToast.getTextOfLatestToast());
        base.findViewById(R.id.save).performClick();
        assertEquals(needQuantity, ShadowToast.getTextOfLatestToast());

        // None of the refused attempts saved a row or sent an upload.
        assertEquals(0, rows(base, "SELECT * FROM TOTAL_DATA").size());
        assertEquals(0, headOffice.server().uploads("MtdStockUpLoad").size());
    }
}

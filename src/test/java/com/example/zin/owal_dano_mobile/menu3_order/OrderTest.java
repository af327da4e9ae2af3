/*
 * Exercises the order screens of tile 3 in the same way InventoryTest exercises stock counts,
 * reusing its idle, pickSupplier, rows, save and listOfSupplier helpers. scan here casts to
 * OrderRegisterActivity, so it only works while that screen is current. orderOf runs one line from
 * the main menu through to save for a given entry row; entry 0 saves a line listed as 발주 and entry
 * 1 a line listed as 발주반품, as the browse test shows. The results are checked in toasts, in
 * TOTAL_DATA and in the server's MtdOrderUpLoad uploads.
 */
package com.example.zin.owal_dano_mobile.menu3_order;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.zin.owal_dano_mobile.HeadOfficeServerRule;
import com.example.zin.owal_dano_mobile.R;
import com.example.zin.owal_dano_mobile.dao.DefaultUserDAO;
import com.example.zin.owal_dano_mobile.main.BaseActivity;
import com.example.zin.owal_dano_mobile.main.MainActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import static com.example.zin.owal_dano_mobile.AppFlow.typeBarcode;
import static com.example.zin.owal_dano_mobile.AppFlow.current;
import static com.example.zin.owal_dano_mobile.AppFlow.openMenu;
import static com.example.zin.owal_dano_mobile.AppFlow.openSubMenu;
import static com.example.zin.owal_dano_mobile.AppFlow.startToMainMenu;
import static com.example.zin.owal_dano_mobile.HeadOfficeServerRule.waitFor;
import static com.example.zin.owal_dano_mobile.menu2_inventory.InventoryTest.idle;
import static com.example.zin.owal_dano_mobile.menu2_inventory.InventoryTest.listOfSupplier;
import static com.example.zin.owal_dano_mobile.menu2_inventory.InventoryTest.pickSupplier;
import static com.example.zin.owal_dano_mobile.menu2_inventory.InventoryTest.rows;
import static com.example.zin.owal_dano_mobile.menu2_inventory.InventoryTest.save;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Orders (tile 3, menu 2): order and return register and save, browse, send. */
@RunWith(RobolectricTestRunner.class)
public class OrderTest {

    /**
     * JUnit creates a new rule for each test method, along with the new test instance.
     */
    @Rule
    public HeadOfficeServerRule headOffice = new HeadOfficeServerRule();

    /**
     * The same barcode as InventoryTest.SNACK; its item is named 새우깡.
     */
    static final String SNACK = "8801234567890";

    /**
     * The register screen takes an item only when isUseProduct finds its supplier: 가나상사's two codes
     * (sup_code and sup_ucode) are made equal, so the item is taken whichever of them the look-up reads.
     */
    static void scan(BaseActivity base, String barcode) {
        // One byte per digit, so arg1 holds the barcode's length.
        byte[] bytes = barcode.getBytes(StandardCharsets.US_ASCII);
        ((OrderRegisterActivity) current(base))._handler.obtainMessage(OrderRegisterActivity.MESSAGE_BARCODE, bytes.length, -1, bytes).sendToTarget();
        // Runs the queued message so the register screen has handled the barcode before scan
        // returns.
        idle();
    }

    /** Entry row's list, "new", the supplier, a scan and the quantity: the register screen ready to save. */
    static void orderOf(MainActivity main, int row, String qty) throws InterruptedException {
        // Each call reopens tile 3 from the main menu, so successive calls start again from the
        // menu rather than from the list the previous save left.
        BaseActivity base = openMenu(main, 3);
        openSubMenu(base, row);
        base.findViewById(R.id.new_btn).performClick();
        pickSupplier();
        scan(base, SNACK);
        ((TextView) base.findViewById(R.id.item4_2)).setText(qty);
        // The save must show the new-record toast, or the calling test fails here.
        save(base);
    }

    @Test
    public void orderIsSentToTheServerSavedAndListed() throws Exception {
        MainActivity main = startToMainMenu(0);
        BaseActivity base = openMenu(main, 3);
        openSubMenu(base, 0);
        base.findViewById(R.id.new_btn).performClick();
        pickSupplier();
        scan(base, SNACK);
        assertEquals("새우깡", ((TextView) base.findViewById(R.id.item1_2)).getText().toString());
        ((TextView) base.findViewById(R.id.item4_2)).setText("5");

        // The upload from regist_btn is done once the "성공" toast appears.
        base.findViewById(R.id.regist_btn).performClick();
        waitFor(() -> "성공".equals(ShadowToast.getTextOfLatestToast()));
        Map<String, Object> sent = headOffice.server().uploads("MtdOrderUpLoad").get(0);
        // Site 1001, today's date, number 0, supplier 2001, the barcode and quantity 5.
        assertEquals("1001|" + DefaultUserDAO.getDate() + "|0|2001|" + SNACK + "|5",
                sent.get("site") + "|" + sent.get("date") + "|" + sent.get("no") + "|" + sent.get("supCode") + "|" + sent.get("bcode") + "|" + sent.get("qty"));

        save(base);
        assertTrue(current(base) instanceof OrderComActivity);
        // Type 3 marks an order line; the slip is "0000" and the row is not yet marked sent.
        assertEquals(List.of("3|2001|0000|" + SNACK + "|5|N"),
                rows(base, "SELECT pur_type, pur_sup_code, pur_slip, pur_bcode, pur_amount, pur_send_yn FROM TOTAL_DATA"));
        LinearLayout row = (LinearLayout) listOfSupplier(base, 1).getChildAt(0);
        assertEquals("5", ((TextView) row.findViewById(R.id.item3)).getText().toString());
        // item5 gives the line's kind, 발주 for an order.
        assertEquals("발주", ((TextView) row.findViewById(R.id.item5)).getText().toString());
    }

    @Test
    public void browseListsTheSuppliersOrdersAndReturns() throws Exception {
        MainActivity main = startToMainMenu(0);
        orderOf(main, 0, "5");
        orderOf(main, 1, "2");
        BaseActivity base = openMenu(main, 3);
        openSubMenu(base, 2);
        // The browse entry hides "new", so lines can be viewed there but not added.
        assertEquals(View.GONE, base.findViewById(R.id.new_btn).getVisibility());

        // Picking the supplier lists both lines saved through entries 0 and 1.
        LinearLayout list = listOfSupplier(base, 2);
        StringBuilder shown = new StringBuilder();
        for (int i = 0; i < 2; i++) {
            shown.append(((TextView) list.getChildAt(i).findViewById(R.id.item5)).getText()).append(' ')
                    .append(((TextView) list.getChildAt(i).findViewById(R.id.item3)).getText()).append(';');
        }
        // The two rows are gathered into one string and checked with contains, so the test does
        // not depend on their order; the string is also the failure message.
        assertTrue(shown.toString(), shown.toString().contains("발주 5;") && shown.toString().contains("발주반품 2;"));
    }

    @Test
    public void sendEntryUploadsTheUnsentOrdersAndMarksThemSent() throws Exception {
        MainActivity main = startToMainMenu(0);
        orderOf(main, 1, "4");
        BaseActivity base = openMenu(main, 3);
        // The expected upload is built from the saved row before sending: the ". " separators are
        // dropped from the date and the slip is cast to a number.
        String saved = rows(base, "SELECT replace(pur_date, '. ', '') || '|' || CAST(pur_slip AS INTEGER) || '|' || pur_sup_code || '|' || pur_bcode || '|' || pur_amount FROM TOTAL_DATA").get(0);

        // Entry 3 of tile 3 is the send screen.
        assertTrue(openSubMenu(base, 3) instanceof OrderSendDataActivity);
        base.findViewById(R.id.receive_data_btn).performClick();
        // base is never reassigned in this test, so the lambda can use it directly.
        waitFor(() -> rows(base, "SELECT pur_send_yn FROM TOTAL_DATA").equals(List.of("Y")));
        Map<String, Object> sent = headOffice.server().uploads("MtdOrderUpLoad").get(0);
        // The sent line matches the saved one field for field.
        assertEquals(saved, sent.get("date") + "|" + sent.get("no") + "|" + sent.get("supCode") + "|" + sent.get("bcode") + "|" + sent.get("qty"));
    }

    @Test
    public void unknownBarcodeAndMissingQuantityGiveTheirMessages() throws Exception {
        MainActivity main = startToMainMenu(0);
        BaseActivity base = openMenu(main, 3);
        openSubMenu(base, 0);
        // Deleting with nothing checked shows check_item_not_find_msg.
        base.findViewById(R.id.delete_btn).performClick();
        assertEquals(base.getString(R.string.check_item_not_find_msg), ShadowToast.getTextOfLatestToast());
        base.findViewById(R.id.new_btn).performClick();
        pickSupplier();
        String needQuantity = base.getString(R.string.register_count_msg);

        base.findViewById(R.id.regist_btn).performClick();
        // Both register and save stop at the quantity message when no item has been scanned.
        assertEquals(needQuantity, ShadowToast.getTextOfLatestToast());
        base.findViewById(R.id.save).performClick();
        assertEquals(needQuantity, ShadowToast.getTextOfLatestToast());
        typeBarcode(base, "0000000000000");
        // A barcode the item list lacks shows not_exits_product_data_msg.
        assertEquals(base.getString(R.string.not_exits_product_data_msg), ShadowToast.getTextOfLatestToast());

        // None of the refused attempts saved a row or reached the server.
        assertEquals(0, rows(base, "SELECT * FROM TOTAL_DATA").size());
        assertEquals(0, headOffice.server().uploads("MtdOrderUpLoad").size());
    }
}

/*
 * Exercises the release screens of tile 6 with the shared helpers from InventoryTest. Release
 * lines reach the server through MtdOrderUpLoad, the endpoint orders use, and entry 2 of tile 6
 * opens OrderSendDataActivity. openRegister leads from the main menu to the register screen, and
 * scan feeds a barcode to that screen's handler. The single flow test registers a line, saves it,
 * browses it and sends it, so the server ends up holding two uploads of the same line.
 */
package com.example.zin.owal_dano_mobile.menu6_release;

import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.zin.owal_dano_mobile.HeadOfficeServerRule;
import com.example.zin.owal_dano_mobile.R;
import com.example.zin.owal_dano_mobile.dao.DefaultUserDAO;
import com.example.zin.owal_dano_mobile.main.BaseActivity;
import com.example.zin.owal_dano_mobile.main.MainActivity;
import com.example.zin.owal_dano_mobile.menu3_order.OrderSendDataActivity;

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
import static com.example.zin.owal_dano_mobile.menu2_inventory.InventoryTest.pickSupplier;
import static com.example.zin.owal_dano_mobile.menu2_inventory.InventoryTest.rows;
import static com.example.zin.owal_dano_mobile.menu2_inventory.InventoryTest.save;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Release (tile 6, menu 5): register and save, browse, and the send entry. */
@RunWith(RobolectricTestRunner.class)
public class ReleaseTest {

    /**
     * JUnit makes a new rule for each test method.
     */
    @Rule
    public HeadOfficeServerRule headOffice = new HeadOfficeServerRule();

    /**
     * After a scan this barcode shows the item name 우유.
     */
    static final String MILK = "8801234567892";

    /** Entry 0's list, "new" and the supplier: the register screen. */
    static BaseActivity openRegister(MainActivity main) throws InterruptedException {
        BaseActivity base = openMenu(main, 6);
        openSubMenu(base, 0);
        base.findViewById(R.id.new_btn).performClick();
        pickSupplier();
        // Fails at once if "new" and the supplier did not lead to the release register screen.
        assertTrue(current(base) instanceof ReleaseRegisterActivity);
        return base;
    }

    static void scan(BaseActivity base, String barcode) {
        // One byte per digit; arg1 carries the byte count.
        byte[] bytes = barcode.getBytes(StandardCharsets.US_ASCII);
        ((ReleaseRegisterActivity) current(base))._handler.obtainMessage(ReleaseRegisterActivity.MESSAGE_BARCODE, bytes.length, -1, bytes).sendToTarget();
        // The queued message is handled before scan returns.
        idle();
    }

    @Test
    public void releaseIsSentToTheServerSavedAndBrowsed() throws Exception {
        MainActivity main = startToMainMenu(0);
        BaseActivity base = openRegister(main);
        scan(base, MILK);
        assertEquals("우유", ((TextView) base.findViewById(R.id.item1_2)).getText().toString());
        ((TextView) base.findViewById(R.id.item4_2)).setText("6");

        // regist_btn uploads the line without saving it, and the "성공" toast marks that the upload
        // finished.
        base.findViewById(R.id.regist_btn).performClick();
        waitFor(() -> "성공".equals(ShadowToast.getTextOfLatestToast()));
        Map<String, Object> sent = headOffice.server().uploads("MtdOrderUpLoad").get(0);
        // The register's upload carries site, date, number 0, supplier 2001, the barcode and 6; no
        // type field is checked here.
        assertEquals("1001|" + DefaultUserDAO.getDate() + "|0|2001|" + MILK + "|6",
                sent.get("site") + "|" + sent.get("date") + "|" + sent.get("no") + "|" + sent.get("supCode") + "|" + sent.get("bcode") + "|" + sent.get("qty"));

        save(base);
        assertTrue(current(base) instanceof ReleaseComActivity);
        // Type 6 marks a release line, saved as slip "0000" and not yet sent.
        assertEquals(List.of("6|2001|0000|" + MILK + "|6|N"),
                rows(base, "SELECT pur_type, pur_sup_code, pur_slip, pur_bcode, pur_amount, pur_send_yn FROM TOTAL_DATA"));

        // browse lists every supplier's releases at once
        base = openMenu(main, 6);
        openSubMenu(base, 1);
        LinearLayout list = (LinearLayout) base.findViewById(R.id.list_layout);
        // Unlike the inventory and order lists, no supplier is picked here; the one saved release
        // shows up on its own.
        waitFor(() -> list.getChildCount() == 1);
        assertEquals("6", ((TextView) list.getChildAt(0).findViewById(R.id.item3)).getText().toString());
        // item5 gives the line's kind, 출고.
        assertEquals("출고", ((TextView) list.getChildAt(0).findViewById(R.id.item5)).getText().toString());

        // the send entry uploads the saved release as the register does and marks it sent
        base = openMenu(main, 6);
        assertTrue(openSubMenu(base, 2) instanceof OrderSendDataActivity);
        base.findViewById(R.id.receive_data_btn).performClick();
        // A final copy for the lambda, because base is reassigned in this test.
        BaseActivity send = base;
        waitFor(() -> rows(send, "SELECT pur_send_yn FROM TOTAL_DATA").equals(List.of("Y")));
        // Index 1 is the send screen's upload; index 0 came from regist_btn above.
        sent = headOffice.server().uploads("MtdOrderUpLoad").get(1);
        // This upload also carries type 1, between the number and the supplier.
        assertEquals("1001|" + DefaultUserDAO.getDate() + "|0|1|2001|" + MILK + "|6", sent.get("site") + "|" + sent.get("date") + "|"
                + sent.get("no") + "|" + sent.get("type") + "|" + sent.get("supCode") + "|" + sent.get("bcode") + "|" + sent.get("qty"));
    }

    @Test
    public void unknownBarcodeAndMissingQuantityGiveTheirMessages() throws Exception {
        MainActivity main = startToMainMenu(0);
        BaseActivity base = openMenu(main, 6);
        openSubMenu(base, 0);
        // Deleting with nothing checked gives check_item_not_find_msg.
        base.findViewById(R.id.delete_btn).performClick();
        assertEquals(base.getString(R.string.check_item_not_find_msg), ShadowToast.getTextOfLatestToast());
        base = openRegister(main);
        String needQuantity = base.getString(R.string.register_count_msg);

        base.findViewById(R.id.regist_btn).performClick();
        // Both register and save stop at the quantity message when no item has been scanned.
        assertEquals(needQuantity, ShadowToast.getTextOfLatestToast());
        base.findViewById(R.id.save).performClick();
        assertEquals(needQuantity, ShadowToast.getTextOfLatestToast());
        typeBarcode(base, "0000000000000");
        // A barcode the item list lacks shows not_exits_product_data_msg.
        assertEquals(base.getString(R.string.not_exits_product_data_msg), ShadowToast.getTextOfLatestToast());

        // Nothing was saved and nothing was uploaded.
        assertEquals(0, rows(base, "SELECT * FROM TOTAL_DATA").size());
        assertEquals(0, headOffice.server().uploads("MtdOrderUpLoad").size());
    }
}

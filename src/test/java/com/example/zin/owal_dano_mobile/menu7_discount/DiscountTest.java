/*
 * Tests the discount tile 7 and supplies public helpers that tests of other tiles use with their
 * own tile number. Lines here are kept in the Purchase table as well as in TOTAL_DATA, and go to
 * the server through MtdPurchaseUpLoad with a buy amount and a sale price. scan reaches the
 * register screen's handler by reflection, type enters a barcode through the scan field and Enter,
 * and quantity writes into the last line the look-up added. refusesUnknownBarcodeAndEmptyQuantity
 * bundles the refusal checks so that each tile's test can call it with its own tile.
 */
package com.example.zin.owal_dano_mobile.menu7_discount;

import android.os.Handler;
import android.view.KeyEvent;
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

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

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

/** Discounts (tile 7, menu 6): a typed or scanned line registered, saved, listed and sent; helpers for the clones (events, barcodes). */
@RunWith(RobolectricTestRunner.class)
public class DiscountTest {

    public static final String SHRIMP = "8801234567890"; // 새우깡 of 가나상사 (2001): cost 800, sale 1200, stock 35
    public static final String CHIPS = "8801234567891";  // 감자칩 of 가나상사: cost 900, sale 1500, stock 20

    /**
     * JUnit builds a new rule for each test method.
     */
    @Rule
    public HeadOfficeServerRule headOffice = new HeadOfficeServerRule();

    /** The tile's entry 0 list, "new" and the supplier 가나상사: the register screen. */
    public static BaseActivity openRegister(MainActivity main, int tile) throws InterruptedException {
        // The tile is a parameter, so other tiles' tests reuse the same path: list, "new",
        // supplier.
        BaseActivity base = openMenu(main, tile);
        openSubMenu(base, 0);
        base.findViewById(R.id.new_btn).performClick();
        pickSupplier();
        return base;
    }

    /** The barcode as the scanner service hands it to the register screen's handler. */
    public static void scan(BaseActivity base, String barcode) throws Exception {
        // getDeclaredField looks only at the current activity's own class, not its superclasses,
        // so that class itself must declare _handler.
        Field handler = current(base).getClass().getDeclaredField("_handler");
        // Allows reading the field even when it is private.
        handler.setAccessible(true);
        byte[] bytes = barcode.getBytes(StandardCharsets.US_ASCII);
        ((Handler) handler.get(current(base))).obtainMessage(2, bytes.length, -1, bytes).sendToTarget();
        // The message with what 2, the length and the bytes is handled before scan returns.
        idle();
    }

    /** The barcode typed into the scan field and Enter pressed (key down and up). */
    public static void type(BaseActivity base, String barcode) {
        TextView field = (TextView) base.findViewById(R.id.scan_code);
        field.setText(barcode);
        // The key goes down and then up, as a hardware Enter would.
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        idle();
    }

    /** The quantity typed into the line the last look-up added. */
    public static void quantity(BaseActivity base, String qty) {
        // content starts with the slip header and each look-up appends a line, so with no line
        // added the last child is the header.
        LinearLayout content = (LinearLayout) base.findViewById(R.id.content);
        ((TextView) content.getChildAt(content.getChildCount() - 1).findViewById(R.id.item4_2)).setText(qty);
    }

    public static String text(BaseActivity base, int id) {
        return ((TextView) base.findViewById(id)).getText().toString();
    }

    /** Rows of the list screen shown: supplier, slip, type. */
    public static List<String> listRows(BaseActivity base) {
        List<String> rows = new ArrayList<>();
        LinearLayout list = (LinearLayout) base.findViewById(R.id.list_layout);
        // Rows are read in the order they are shown, each as item1|item2|item5.
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(((TextView) list.getChildAt(i).findViewById(R.id.item1)).getText() + "|"
                    + ((TextView) list.getChildAt(i).findViewById(R.id.item2)).getText() + "|"
                    + ((TextView) list.getChildAt(i).findViewById(R.id.item5)).getText());
        }
        return rows;
    }

    /** The purchase rows the head office kept: site, date, no, type, supCode, bcode, qty, buyAmount, salePrice. */
    public static List<String> uploads(HeadOfficeServerRule headOffice) {
        List<String> rows = new ArrayList<>();
        // Upload rows are kept in the order the server received them, so index 0 is the first line
        // sent.
        for (Map<String, Object> row : headOffice.server().uploads("MtdPurchaseUpLoad")) {
            rows.add(row.get("site") + "|" + row.get("date") + "|" + row.get("no") + "|" + row.get("type") + "|" + row.get("supCode")
                    + "|" + row.get("bcode") + "|" + row.get("qty") + "|" + row.get("buyAmount") + "|" + row.get("salePrice"));
        }
        return rows;
    }

    /** A barcode the item list doesn't have, then a known one registered with no quantity: the code's messages, nothing kept. */
    public static void refusesUnknownBarcodeAndEmptyQuantity(HeadOfficeServerRule headOffice, int tile) throws Exception {
        // Starts its own flow from the main menu, so it can be called once from any test.
        BaseActivity base = openRegister(startToMainMenu(0), tile);
        scan(base, "8800000000000");
        assertEquals(base.getString(R.string.not_exits_product_data_msg), ShadowToast.getTextOfLatestToast());
        // The unknown barcode added no line to content.
        assertEquals(1, ((LinearLayout) base.findViewById(R.id.content)).getChildCount()); // the slip header only

        type(base, SHRIMP);
        // The item was looked up but no quantity was typed, so register shows the quantity
        // message.
        base.findViewById(R.id.regist_btn).performClick();
        assertEquals(base.getString(R.string.register_count_msg), ShadowToast.getTextOfLatestToast());
        // Lets any queued work run, so the empty checks below cannot pass merely because an upload
        // or save was still waiting.
        idle();
        assertEquals(0, uploads(headOffice).size());
        // count(*) comes back as the text "0" through rows.
        assertEquals(List.of("0"), rows(base, "SELECT count(*) FROM Purchase"));
    }

    @Test
    public void discountIsRegisteredSavedListedAndSent() throws Exception {
        MainActivity main = startToMainMenu(0);
        BaseActivity base = openRegister(main, 7);
        assertTrue(current(base) instanceof DiscountRegisterActivity);
        type(base, SHRIMP);
        assertEquals("새우깡", text(base, R.id.item1_2));
        assertEquals(2, ((LinearLayout) base.findViewById(R.id.content)).getChildCount()); // one look-up per Enter
        // Fills item4_2 of the line just added.
        quantity(base, "3");
        base.findViewById(R.id.regist_btn).performClick();
        waitFor(() -> "성공".equals(ShadowToast.getTextOfLatestToast()));
        String day = String.valueOf(DefaultUserDAO.getDate());
        // The register's upload sends buyAmount 2400, which is 3 × the cost of 800, and salePrice
        // 1200 per unit; number and type are both 1.
        assertEquals(List.of("1001|" + day + "|1|1|2001|" + SHRIMP + "|3|2400|1200"), uploads(headOffice));

        scan(base, CHIPS);
        // A scan also writes the barcode into scan_code.
        assertEquals(CHIPS, text(base, R.id.scan_code));
        quantity(base, "5");
        save(base);
        // The saved Purchase row has slip 1 and sequence 1 at site 1001 for supplier 2001.
        assertEquals(List.of("1|1001|1|1|1|2001|" + CHIPS + "|5"),
                rows(base, "SELECT pur_inType, pur_site, pur_slip, pur_seq, pur_type, pur_supplier, pur_bcode, pur_qty FROM Purchase"));
        // TOTAL_DATA keeps the discount as type 0 with slip "0001", unsent.
        assertEquals(List.of("0|2001|0001|" + CHIPS + "|5|N"),
                rows(base, "SELECT pur_type, pur_sup_code, pur_slip, pur_bcode, pur_amount, pur_send_yn FROM TOTAL_DATA"));

        // back_btn returns to the list, which shows the saved slip 1 under 가나상사 as 매입.
        base.findViewById(R.id.back_btn).performClick();
        idle();
        assertEquals(List.of("가나상사|1|매입"), listRows(base));
        base.findViewById(R.id.new_btn).performClick();
        pickSupplier();
        assertEquals(base.getString(R.string.pur_number) + " : 0002", text(base, R.id.pur_number)); // the next slip of the day
        base = openMenu(main, 7); // the browse entry lists them too
        assertTrue(openSubMenu(base, 1) instanceof DiscountComActivity);
        assertEquals(List.of("가나상사|1|매입"), listRows(base));

        base = openMenu(main, 7);
        assertTrue(openSubMenu(base, 2) instanceof DiscountSendDataActivity);
        base.findViewById(R.id.receive_data_btn).performClick();
        // The send entry is done once this toast has been shown at any point.
        waitFor(() -> ShadowToast.showedToast("정보 저장에 성공하였습니다."));
        // Sending gives buyAmount 900, the unit cost of 감자칩, where the register's upload sent the
        // total 2400.
        assertEquals("1001|" + day + "|1|1|2001|" + CHIPS + "|5|900|1500", uploads(headOffice).get(1));
        // 38 is the stock of 35 plus the 3 registered.
        assertEquals("38", headOffice.server().rows("tItem").get(0).get("item_stock"));
        // 25 is the stock of 20 plus the 5 sent.
        assertEquals("25", headOffice.server().rows("tItem").get(1).get("item_stock"));
        assertEquals(List.of("Y"), rows(base, "SELECT pur_send_yn FROM TOTAL_DATA"));
    }

    @Test
    public void unknownBarcodeAndEmptyQuantityGiveTheirMessages() throws Exception {
        // Tile 7 passes through the same shared refusal checks that the other tiles' tests call.
        refusesUnknownBarcodeAndEmptyQuantity(headOffice, 7);
    }
}

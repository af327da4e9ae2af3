/*
 * Drives the barcode register screen end to end under Robolectric against a fake head office
 * server held by the rule. It borrows the typing, quantity, upload, save and list helpers from the
 * discount and inventory tests. The first test follows one registration from the main menu through
 * the server upload, the local save into the Purchase and TOTAL_DATA tables, and the slip list
 * with its supplier filter. Each step relies on the state the step before it left, so the calls
 * must keep this order.
 */
package com.example.zin.owal_dano_mobile.menu9_barcodeRegister;

import com.example.zin.owal_dano_mobile.HeadOfficeServerRule;
import com.example.zin.owal_dano_mobile.R;
import com.example.zin.owal_dano_mobile.dao.DefaultUserDAO;
import com.example.zin.owal_dano_mobile.main.BaseActivity;
import com.example.zin.owal_dano_mobile.menu10_search.SearchTest;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static com.example.zin.owal_dano_mobile.AppFlow.current;
import static com.example.zin.owal_dano_mobile.AppFlow.startToMainMenu;
import static com.example.zin.owal_dano_mobile.HeadOfficeServerRule.waitFor;
import static com.example.zin.owal_dano_mobile.menu2_inventory.InventoryTest.idle;
import static com.example.zin.owal_dano_mobile.menu2_inventory.InventoryTest.rows;
import static com.example.zin.owal_dano_mobile.menu2_inventory.InventoryTest.save;
import static com.example.zin.owal_dano_mobile.menu7_discount.DiscountTest.CHIPS;
import static com.example.zin.owal_dano_mobile.menu7_discount.DiscountTest.listRows;
import static com.example.zin.owal_dano_mobile.menu7_discount.DiscountTest.openRegister;
import static com.example.zin.owal_dano_mobile.menu7_discount.DiscountTest.quantity;
import static com.example.zin.owal_dano_mobile.menu7_discount.DiscountTest.refusesUnknownBarcodeAndEmptyQuantity;
import static com.example.zin.owal_dano_mobile.menu7_discount.DiscountTest.text;
import static com.example.zin.owal_dano_mobile.menu7_discount.DiscountTest.type;
import static com.example.zin.owal_dano_mobile.menu7_discount.DiscountTest.uploads;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Barcode registration (tile 9, menu 8): a typed barcode registered against its item, uploaded, saved and listed. */
@RunWith(RobolectricTestRunner.class)
public class BarcodeTest {

    /**
     * JUnit builds a new test object for each test method, so each test gets its own rule
     * instance.
     */
    @Rule
    public HeadOfficeServerRule headOffice = new HeadOfficeServerRule();

    @Test
    public void barcodeIsRegisteredUploadedSavedAndListed() throws Exception {
        headOffice.server().change("tSupplier", 1, "sup_ordWed", "0"); // 다라유업 (2002) may be picked; it has no purchases
        // Tile 9 of the main menu has to open BarcodeRegisterActivity.
        BaseActivity base = openRegister(startToMainMenu(0), 9);
        assertTrue(current(base) instanceof BarcodeRegisterActivity);
        type(base, CHIPS);
        // The item name appearing in item1_2 shows the typed barcode was matched before a quantity
        // is entered.
        assertEquals("감자칩", text(base, R.id.item1_2));
        quantity(base, "4");
        base.findViewById(R.id.regist_btn).performClick();
        // Registration completes asynchronously, so the test polls for the success toast before
        // reading what the server received.
        waitFor(() -> "성공".equals(ShadowToast.getTextOfLatestToast()));
        // The single uploaded line holds site 1001, today's date from DefaultUserDAO, 1, 1,
        // supplier 2001, the barcode and quantity 4, then 3600 and 1500.
        assertEquals(List.of("1001|" + DefaultUserDAO.getDate() + "|1|1|2001|" + CHIPS + "|4|3600|1500"), uploads(headOffice));
        // The server side is already changed by the upload: item row 1's stock reads 24.
        assertEquals("24", headOffice.server().rows("tItem").get(1).get("item_stock"));

        save(base);
        assertEquals(List.of("1|1001|1|1|1|2001|" + CHIPS + "|4"),
                rows(base, "SELECT pur_inType, pur_site, pur_slip, pur_seq, pur_type, pur_supplier, pur_bcode, pur_qty FROM Purchase"));
        // TOTAL_DATA keeps the same purchase under slip number "0001", with pur_send_yn still "N".
        assertEquals(List.of("0|2001|0001|" + CHIPS + "|4|N"),
                rows(base, "SELECT pur_type, pur_sup_code, pur_slip, pur_bcode, pur_amount, pur_send_yn FROM TOTAL_DATA"));
        base.findViewById(R.id.back_btn).performClick();
        idle();
        assertEquals(List.of("가나상사|1|매입"), listRows(base));
        SearchTest.pickSupplier(base, "다라유업"); // the picked supplier's slips only
        assertEquals(List.of(), listRows(base));
        // Picking the owning supplier again brings the slip back, so the list follows the picker
        // rather than staying empty.
        SearchTest.pickSupplier(base, "가나상사");
        assertEquals(List.of("가나상사|1|매입"), listRows(base));
    }

    @Test
    public void unknownBarcodeAndEmptyQuantityGiveTheirMessages() throws Exception {
        // Reuses the discount test's check on menu tile 9, expecting its messages for an unknown
        // barcode and for an empty quantity.
        refusesUnknownBarcodeAndEmptyQuantity(headOffice, 9);
    }
}

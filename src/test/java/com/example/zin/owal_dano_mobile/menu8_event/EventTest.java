/*
 * Drives the event menu (tile 8) end to end against a fake head-office server: a scanned line
 * registered, a typed line saved, listed and then sent. The register button uploads straight away
 * and leaves no Purchase row. The save button stores the line locally, and only the send screen
 * uploads it. Helpers shared with the inventory and discount tests do the screen work.
 */
package com.example.zin.owal_dano_mobile.menu8_event;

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

import java.util.List;

import static com.example.zin.owal_dano_mobile.AppFlow.current;
import static com.example.zin.owal_dano_mobile.AppFlow.openMenu;
import static com.example.zin.owal_dano_mobile.AppFlow.openSubMenu;
import static com.example.zin.owal_dano_mobile.AppFlow.startToMainMenu;
import static com.example.zin.owal_dano_mobile.HeadOfficeServerRule.waitFor;
import static com.example.zin.owal_dano_mobile.menu2_inventory.InventoryTest.idle;
import static com.example.zin.owal_dano_mobile.menu2_inventory.InventoryTest.rows;
import static com.example.zin.owal_dano_mobile.menu2_inventory.InventoryTest.save;
import static com.example.zin.owal_dano_mobile.menu7_discount.DiscountTest.CHIPS;
import static com.example.zin.owal_dano_mobile.menu7_discount.DiscountTest.SHRIMP;
import static com.example.zin.owal_dano_mobile.menu7_discount.DiscountTest.listRows;
import static com.example.zin.owal_dano_mobile.menu7_discount.DiscountTest.openRegister;
import static com.example.zin.owal_dano_mobile.menu7_discount.DiscountTest.quantity;
import static com.example.zin.owal_dano_mobile.menu7_discount.DiscountTest.refusesUnknownBarcodeAndEmptyQuantity;
import static com.example.zin.owal_dano_mobile.menu7_discount.DiscountTest.scan;
import static com.example.zin.owal_dano_mobile.menu7_discount.DiscountTest.text;
import static com.example.zin.owal_dano_mobile.menu7_discount.DiscountTest.type;
import static com.example.zin.owal_dano_mobile.menu7_discount.DiscountTest.uploads;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Events (tile 8, menu 7): a scanned line registered, a typed one saved, listed and sent. */
@RunWith(RobolectricTestRunner.class)
public class EventTest {

    /**
     * JUnit builds a new test instance, and so a new head-office rule, for each test method.
     * Uploads and server rows therefore start empty in each test.
     */
    @Rule
    public HeadOfficeServerRule headOffice = new HeadOfficeServerRule();

    @Test
    public void eventIsRegisteredSavedListedAndSent() throws Exception {
        MainActivity main = startToMainMenu(0);
        BaseActivity base = openRegister(main, 8);
        assertTrue(current(base) instanceof EventRegisterActivity);
        scan(base, SHRIMP);
        assertEquals("새우깡", text(base, R.id.item1_2));
        quantity(base, "3");
        base.findViewById(R.id.regist_btn).performClick();
        // Registering finishes off the main thread, so this polls until the latest toast reads
        // exactly this text.
        waitFor(() -> "성공".equals(ShadowToast.getTextOfLatestToast()));
        // Read after registering so the expected upload carries the same date the app stamped.
        String day = String.valueOf(DefaultUserDAO.getDate());
        // Exactly one upload so far: site 1001, the date, then fields ending with barcode,
        // quantity 3 and two amounts.
        assertEquals(List.of("1001|" + day + "|1|1|2001|" + SHRIMP + "|3|2400|1200"), uploads(headOffice));

        // Typing the barcode instead of scanning takes the save path rather than the register
        // path.
        type(base, CHIPS);
        quantity(base, "5");
        save(base);
        // Only the typed line is in Purchase. This shows the registered scanned line went to the
        // server and was not stored.
        assertEquals(List.of("1|1001|1|1|1|2001|" + CHIPS + "|5"),
                rows(base, "SELECT pur_inType, pur_site, pur_slip, pur_seq, pur_type, pur_supplier, pur_bcode, pur_qty FROM Purchase"));
        base.findViewById(R.id.back_btn).performClick();
        // Lets the list screen reload on the main looper before it is read.
        idle();
        // One list row for the single saved slip: supplier name, count 1 and a type label.
        assertEquals(List.of("가나상사|1|매입"), listRows(base));
        base = openMenu(main, 8); // the browse entry lists them too
        assertTrue(openSubMenu(base, 1) instanceof EventComActivity);
        assertEquals(List.of("가나상사|1|매입"), listRows(base));

        base = openMenu(main, 8);
        // Sub-menu 2 is the send screen; its receive_data_btn uploads the saved lines.
        assertTrue(openSubMenu(base, 2) instanceof EventSendDataActivity);
        base.findViewById(R.id.receive_data_btn).performClick();
        waitFor(() -> ShadowToast.showedToast("정보 저장에 성공하였습니다."));
        // Index 1 is the second upload, the typed line: quantity 5 and two amounts.
        assertEquals("1001|" + day + "|1|1|2001|" + CHIPS + "|5|900|1500", uploads(headOffice).get(1));
        // The send reached the server's item table: the second tItem row now shows stock 25.
        assertEquals("25", headOffice.server().rows("tItem").get(1).get("item_stock"));
        // The single TOTAL_DATA row is flagged as sent.
        assertEquals(List.of("Y"), rows(base, "SELECT pur_send_yn FROM TOTAL_DATA"));
    }

    @Test
    public void unknownBarcodeAndEmptyQuantityGiveTheirMessages() throws Exception {
        // The shared refusal checks from the discount test, run here on tile 8.
        refusesUnknownBarcodeAndEmptyQuantity(headOffice, 8);
    }
}

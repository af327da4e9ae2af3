/*
 * Runs screen-level flows against the head-office server rule, reaching the main menu through
 * AppFlow helpers. It walks every row of every tile, recreates a menu screen to count its lists,
 * and sends saved purchases and stock counts. The send test checks both the local TOTAL_DATA send
 * flags and the uploads the server recorded. Network answers reach the app through the main
 * looper, so waitFor polls the expected state while idling it.
 */
package com.example.zin.owal_dano_mobile.main;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.ListView;

import com.example.zin.owal_dano_mobile.AppFlow;
import com.example.zin.owal_dano_mobile.HeadOfficeServerRule;
import com.example.zin.owal_dano_mobile.R;
import com.example.zin.owal_dano_mobile.menu1_buy.BuySendDataActivity;
import com.example.zin.owal_dano_mobile.menu1_buy.PurchaseTest;
import com.example.zin.owal_dano_mobile.menu2_inventory.InventorySendDataActivity;
import com.example.zin.owal_dano_mobile.menu2_inventory.InventoryTest;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;
import java.util.Map;

import static com.example.zin.owal_dano_mobile.AppFlow.current;
import static com.example.zin.owal_dano_mobile.AppFlow.openMenu;
import static com.example.zin.owal_dano_mobile.AppFlow.openSubMenu;
import static com.example.zin.owal_dano_mobile.AppFlow.startToMainMenu;
import static com.example.zin.owal_dano_mobile.HeadOfficeServerRule.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    @Rule
    public HeadOfficeServerRule headOffice = new HeadOfficeServerRule();

    /** Every sub-menu row of every tile opens its screen with its views. */
    @Test
    public void everySubMenuRowOpensItsScreen() throws Exception {
        MainActivity main = startToMainMenu(0);
        // Tiles are numbered 1 to 11 for openMenu. Row counts come from each list's adapter, so
        // the loop follows the item arrays.
        for (int tile = 1; tile <= 11; tile++) {
            BaseActivity base = openMenu(main, tile);
            int rows = ((ListView) base.findViewById(R.id.buy_main_list)).getAdapter().getCount();
            for (int row = 0; row < rows; row++) {
                Fragment screen = openSubMenu(base, row);
                // The message names the tile and row so a failure points at one screen; a null
                // view means the fragment never made its layout.
                assertNotNull("tile " + tile + " row " + row, screen.getView());
                // Back after each row returns to the list, so the next openSubMenu starts from the
                // list rather than from a screen.
                base.onBackPressed();
                shadowOf(Looper.getMainLooper()).idle();
            }
        }
    }

    /** A menu screen made again, as on turning the device, shows its one list, not a second one over it. */
    @Test
    public void menuScreenMadeAgainKeepsOneList() throws Exception {
        MainActivity main = startToMainMenu(0);
        main.findViewById(R.id.menu_2_btn).performClick();
        // AppFlow.started supplies the intent that the tile click queued. recreate tears the
        // activity down and rebuilds it, as a configuration change does, and the fragment manager
        // restores its fragments.
        ActivityController<BaseActivity> base = Robolectric.buildActivity(BaseActivity.class,
                AppFlow.started(main, BaseActivity.class)).setup();
        base.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        int lists = 0;
        for (Fragment screen : base.get().getSupportFragmentManager().getFragments()) {
            // A second fragment tagged "base" would mean a new list was added on top of the
            // restored one.
            if ("base".equals(screen.getTag())) lists++;
        }
        assertEquals(1, lists);
    }

    /** Tile 11's rows 0 and 1 send the unsent purchases and stock counts; back returns to the tile's list. */
    @Test
    public void dataSendRowsSendThePurchasesAndTheStockCounts() throws Exception {
        MainActivity main = startToMainMenu(0);
        // Saves a purchase slip of 3 SHRIMP, then a stock count of 12 from tile 2 row 0.
        // TOTAL_DATA then holds a pur_type 0 row and a pur_type 2 row, both unsent.
        PurchaseTest.saveSlip(main, 0, PurchaseTest.SHRIMP, "3");
        BaseActivity stock = openMenu(main, 2);
        openSubMenu(stock, 0);
        InventoryTest.countOf(stock, "12");
        InventoryTest.save(stock);

        BaseActivity send = openMenu(main, 11);
        assertTrue(openSubMenu(send, 0) instanceof BuySendDataActivity);
        send.findViewById(R.id.receive_data_btn).performClick();
        // Rows read as "pur_type pur_send_yn". "0 Y" with "2 N" shows that row 0 of tile 11 sent
        // only the purchase and left the stock count unsent.
        waitFor(() -> PurchaseTest.query("SELECT pur_type, pur_send_yn FROM TOTAL_DATA").equals(List.of("0 Y", "2 N")));
        // The first upload the server recorded under that method name. Its bcode and qty must
        // match the saved slip.
        Map<String, Object> sent = headOffice.server().uploads("MtdPurchaseUpLoad").get(0);
        assertEquals(PurchaseTest.SHRIMP + " 3", sent.get("bcode") + " " + sent.get("qty"));
        send.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(current(send) instanceof SubMainActivity);

        assertTrue(openSubMenu(send, 1) instanceof InventorySendDataActivity);
        send.findViewById(R.id.receive_data_btn).performClick();
        // The second send flips only the stock row to Y, giving "0 Y" and "2 Y".
        waitFor(() -> PurchaseTest.query("SELECT pur_type, pur_send_yn FROM TOTAL_DATA").equals(List.of("0 Y", "2 Y")));
        sent = headOffice.server().uploads("MtdStockUpLoad").get(0);
        assertEquals(PurchaseTest.SHRIMP + " 12", sent.get("bcode") + " " + sent.get("qty"));
        // Beyond recording the upload, the server's first tItem row now holds the counted stock of
        // 12.
        assertEquals("12", headOffice.server().rows("tItem").get(0).get("item_stock"));
        send.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(current(send) instanceof SubMainActivity);
    }
}

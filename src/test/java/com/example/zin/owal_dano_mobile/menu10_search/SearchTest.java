/*
 * Robolectric tests of the search menu (tile 10), run against the head-office server that the rule
 * provides. Purchases are first saved through the purchase screens with PurchaseTest's helpers.
 * They are then found from the product search screen, where a barcode is fed to its handler, or
 * from the supplier search screen, where a supplier is picked in the dialog, and checked rows are
 * deleted. Each test compares the rows the list shows with the local Purchase table, read through
 * plain SQL. PurchaseTest calls the static helpers here as well, and each helper works only from
 * the activity passed in and from the latest dialog that Robolectric recorded.
 */
package com.example.zin.owal_dano_mobile.menu10_search;

import android.app.AlertDialog;
import android.app.Dialog;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.example.zin.owal_dano_mobile.AppFlow;
import com.example.zin.owal_dano_mobile.HeadOfficeServerRule;
import com.example.zin.owal_dano_mobile.R;
import com.example.zin.owal_dano_mobile.main.BaseActivity;
import com.example.zin.owal_dano_mobile.main.MainActivity;
import com.example.zin.owal_dano_mobile.network.DataObject;
import com.example.zin.owal_dano_mobile.network.ParseValue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;

import static com.example.zin.owal_dano_mobile.menu1_buy.PurchaseTest.CHIPS;
import static com.example.zin.owal_dano_mobile.menu1_buy.PurchaseTest.SHRIMP;
import static com.example.zin.owal_dano_mobile.menu1_buy.PurchaseTest.idle;
import static com.example.zin.owal_dano_mobile.menu1_buy.PurchaseTest.listRows;
import static com.example.zin.owal_dano_mobile.menu1_buy.PurchaseTest.query;
import static com.example.zin.owal_dano_mobile.menu1_buy.PurchaseTest.saveSlip;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Search (menu 9, tile 10): purchases saved through tile 1 found by product and by supplier, and deleted. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    /**
     * Each test gets its own server through this rule. The one test that edits server rows with
     * server().change does so before AppFlow.startToMainMenu.
     */
    @Rule
    public HeadOfficeServerRule headOffice = new HeadOfficeServerRule();

    /** The dialog a code of more than 8 characters opens: search by supplier (the code's search) rather than invoice code. */
    static void searchBySupplier(BaseActivity base) {
        // Reads the most recent AlertDialog, so call this right after the action that opened it;
        // an older dialog would fail the message check.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(base.getString(R.string.search_category_select_msg), shadowOf(dialog).getMessage().toString());
        // The positive button picks the supplier search; idle() then runs the posted work that
        // fills the list before the caller reads it.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** The search button, then the supplier of that name in SearchStoreDialog. */
    public static void pickSupplier(BaseActivity base, String name) {
        // The activity's search button opens the supplier dialog, and the dialog's own button with
        // the same id, looked up on the dialog, fills its list.
        base.findViewById(R.id.search_btn).performClick();
        Dialog suppliers = ShadowDialog.getLatestDialog();
        suppliers.findViewById(R.id.search_btn).performClick();
        ListView list = suppliers.findViewById(R.id.search_lsit_lv);
        // Every row whose first parsed value equals name is clicked, so duplicates are each
        // clicked; if none match, nothing is clicked and only the caller's later assertions
        // notice.
        for (int row = 0; row < list.getAdapter().getCount(); row++) {
            if (((ParseValue) ((DataObject) list.getAdapter().getItem(row)).getDataList().get(0)).getValue().equals(name)) {
                shadowOf(list).performItemClick(row);
            }
        }
        idle();
    }

    /**
     * row counts from 0 in list_layout's child order; an index past the child count yields null
     * and a NullPointerException.
     */
    static void checkRow(BaseActivity base, int row) {
        ((LinearLayout) base.findViewById(R.id.list_layout)).getChildAt(row).findViewById(R.id.check_item).performClick();
    }

    @Test
    public void productSearchListsTheScannedProductsPurchasesAndDeletesTheCheckedOne() throws Exception {
        // A receipt slip from entry 0 with two lines and a return slip from entry 1 with one line,
        // so the unfiltered product list shows 3 rows.
        MainActivity main = AppFlow.startToMainMenu(0);
        saveSlip(main, 0, SHRIMP, "3", CHIPS, "5");
        saveSlip(main, 1, CHIPS, "2");
        BaseActivity base = AppFlow.openMenu(main, 10);
        ProductSsearchActivity search = (ProductSsearchActivity) AppFlow.openSubMenu(base, 0);
        assertEquals(3, listRows(base).size());

        // The code reaches the screen as message 2 with arg1 = byte length (13 for this 13-digit
        // code), arg2 = -1 and the ASCII bytes as obj.
        byte[] barcode = CHIPS.getBytes("US-ASCII");
        search._handler.obtainMessage(2, barcode.length, -1, barcode).sendToTarget();
        idle();
        // The code has 13 characters, more than 8, so the category dialog opens and the supplier
        // search is chosen.
        searchBySupplier(base);
        assertEquals(CHIPS, ((EditText) base.findViewById(R.id.input_code)).getText().toString());
        // One row per slip that holds this product: slip 1 (receipt) and slip 2 (return).
        assertEquals(Arrays.asList("가나상사 1 0 매입", "가나상사 2 0 매입(반품)"), listRows(base));

        // Deleting the checked row of slip 1 removes only its CHIPS line, leaving SHRIMP of slip 1
        // and the return line with type -1.
        checkRow(base, 0);
        base.findViewById(R.id.delete_btn).performClick();
        assertTrue(ShadowToast.showedToast(base.getString(R.string.delete_success_msg)));
        assertEquals(Arrays.asList("1 1 " + SHRIMP + " 3", "2 -1 " + CHIPS + " 2"),
                query("SELECT pur_slip, pur_type, pur_bcode, pur_qty FROM Purchase ORDER BY pur_key"));
        assertEquals(2, listRows(base).size());
    }

    @Test
    public void supplierSearchListsThePickedSuppliersPurchasesAndDeletesTheCheckedOnes() throws Exception {
        MainActivity main = AppFlow.startToMainMenu(0);
        saveSlip(main, 0, SHRIMP, "3");
        saveSlip(main, 1, CHIPS, "2");
        BaseActivity base = AppFlow.openMenu(main, 10);
        // Entry 1 of this menu is the supplier search screen.
        assertTrue(AppFlow.openSubMenu(base, 1) instanceof SupplierSearchActivity);

        pickSupplier(base, "가나상사");
        assertEquals(Arrays.asList("가나상사 1 0 매입", "가나상사 2 0 매입(반품)"), listRows(base));

        // all_check checks both slips, so the delete leaves the Purchase table with a count of 0.
        base.findViewById(R.id.all_check).performClick();
        base.findViewById(R.id.delete_btn).performClick();
        assertTrue(ShadowToast.showedToast(base.getString(R.string.delete_success_msg)));
        assertEquals(Arrays.asList("0"), query("SELECT count(*) FROM Purchase"));
        assertEquals(Collections.emptyList(), listRows(base));
    }

    @Test
    public void noMatchGivesTheMessageAndLeavesNothingCheckedToDelete() throws Exception {
        headOffice.server().change("tSupplier", 1, "sup_ordWed", "0"); // 다라유업 (2002) may be picked; it has no purchases
        MainActivity main = AppFlow.startToMainMenu(0);
        saveSlip(main, 0, SHRIMP, "3");

        BaseActivity products = AppFlow.openMenu(main, 10);
        AppFlow.openSubMenu(products, 0);
        // The check is made on the unfiltered list. After a search with no match the list is
        // empty, and the delete reports that nothing is checked.
        checkRow(products, 0);
        ((EditText) products.findViewById(R.id.input_code)).setText("8800000000000");
        searchBySupplier(products);
        assertEquals(products.getString(R.string.do_not_exist_data_msg), ShadowToast.getTextOfLatestToast());
        assertEquals(Collections.emptyList(), listRows(products));
        products.findViewById(R.id.delete_btn).performClick();
        assertEquals(products.getString(R.string.check_item_not_find_msg), ShadowToast.getTextOfLatestToast());
        // The one saved purchase is still there after the refused delete.
        assertEquals(Arrays.asList("1"), query("SELECT count(*) FROM Purchase"));

        // The same outcome on the supplier screen, with a supplier that has no purchases.
        BaseActivity suppliers = AppFlow.openMenu(main, 10);
        AppFlow.openSubMenu(suppliers, 1);
        pickSupplier(suppliers, "다라유업");
        assertEquals(suppliers.getString(R.string.do_not_exist_data_msg), ShadowToast.getTextOfLatestToast());
        assertEquals(Collections.emptyList(), listRows(suppliers));
    }
}

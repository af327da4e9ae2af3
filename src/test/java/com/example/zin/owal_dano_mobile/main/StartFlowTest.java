/*
 * Follows the start-up path against the head-office server rule: splash, login, master data
 * receive, then the main menu. Each next activity is built from the intent the previous one
 * started. The two other tests cover an unregistered device and a server version that differs, and
 * check that neither goes past its step. The column helpers sort values from the server and from
 * the local database, so the comparisons ignore row order.
 */
package com.example.zin.owal_dano_mobile.main;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.ListView;
import android.widget.TextView;

import com.example.zin.owal_dano_mobile.HeadOfficeServerRule;
import com.example.zin.owal_dano_mobile.R;
import com.example.zin.owal_dano_mobile.dao.DefaultUserDAO;
import com.example.zin.owal_dano_mobile.database.DBHelper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import static com.example.zin.owal_dano_mobile.AppFlow.started;
import static com.example.zin.owal_dano_mobile.HeadOfficeServerRule.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartFlowTest {

    @Rule
    public HeadOfficeServerRule headOffice = new HeadOfficeServerRule();

    @Test
    public void startLogsInReceivesTheChosenStoresMasterDataAndOpensTheMainMenu() throws Exception {
        SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
        assertEquals("1.0", ((TextView) splash.findViewById(R.id.version_tv)).getText().toString());
        // Login is expected to log in and start master receive during setup, with no input,
        // setting the user code and name from the server.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, started(splash, LoginActivity.class)).setup().get();
        Intent toMaster = started(login, MasterReceiveActivity.class);
        assertEquals("7", DefaultUserDAO.getUesr_code());
        assertEquals("홍길동", DefaultUserDAO.getUser_nm());
        MasterReceiveActivity master = Robolectric.buildActivity(MasterReceiveActivity.class, toMaster).setup().get();

        master.findViewById(R.id.receive_data_btn).performClick();
        // Receiving before a store is chosen only shows select_store_msg.
        assertEquals(master.getString(R.string.select_store_msg), ShadowToast.getTextOfLatestToast());

        master.findViewById(R.id.search_store_btn).performClick();
        ListView stores = ShadowDialog.getLatestDialog().findViewById(R.id.search_lsit_lv);
        // Row 1 of the store search dialog is the second store, expected to have code 1002 and the
        // name the label shows.
        shadowOf(stores).performItemClick(1);
        assertEquals("역전점", ((TextView) master.findViewById(R.id.search_store_tv)).getText().toString());
        assertEquals("1002", DefaultUserDAO.getStore_cd());

        master.findViewById(R.id.receive_data_btn).performClick();
        String done = master.getString(R.string.setting_master_data_complete_msg);
        // The receive finishes asynchronously through the main looper, so the test waits for the
        // completion toast before reading the database.
        waitFor(() -> done.equals(ShadowToast.getTextOfLatestToast()));

        // A new DBHelper opens the database the app wrote. Each local table is compared with one
        // server column: tItem to Item, tSupplier to Supplier, tLocation to LOCATION, and
        // store.name to Site.site_name.
        SQLiteDatabase db = new DBHelper(master).getReadableDatabase();
        assertEquals(column("tItem", "item_name"), column(db, "SELECT item_name FROM Item"));
        assertEquals(column("tSupplier", "sup_ucode"), column(db, "SELECT sup_ucode FROM Supplier"));
        assertEquals(column("tLocation", "loc_name"), column(db, "SELECT loc_name FROM LOCATION"));
        assertEquals(column("store", "name"), column(db, "SELECT site_name FROM Site"));

        // The completion dialog's start button starts MainActivity. Its header joins the logged-in
        // company with the store chosen above.
        ShadowDialog.getLatestDialog().findViewById(R.id.start_btn).performClick();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, started(master, MainActivity.class)).setup().get();
        assertEquals("다노상사 > 역전점", ((TextView) main.findViewById(R.id.main_store_text_tv)).getText().toString());
    }

    @Test
    public void unregisteredDeviceIsToldAndLoginGoesNoFurther() throws Exception {
        // Replaces the registered ANDROID_ID that the rule set, so the device is not the one the
        // server's data file registers.
        HeadOfficeServerRule.setAndroidId("7b1d2e3f4a5c6b80");
        SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
        Intent toLogin = started(splash, LoginActivity.class);
        // The splash shows the not-registered toast and still starts login.
        assertEquals(splash.getString(R.string.not_register_device_msg), ShadowToast.getTextOfLatestToast());

        // Without the reset, the splash's toast would satisfy the wait below at once. After it,
        // only a toast from login counts.
        ShadowToast.reset();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, toLogin).setup().get();
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals(login.getString(R.string.not_register_device_msg), ShadowToast.getTextOfLatestToast());
        // peek leaves the queue as it is. Nothing was started and login stays open.
        assertNull(shadowOf(login).peekNextStartedActivity());
        assertFalse(login.isFinishing());
    }

    @Test
    public void anotherServerVersionOffersTheUpdateInsteadOfTheLogin() throws Exception {
        // Row 0 of the server's version table now holds 1.1 before the splash starts, so it
        // differs from the 1.0 the splash shows in the first test.
        headOffice.server().change("version", 0, "htVer", "1.1");
        SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        assertEquals(splash.getString(R.string.new_update_file_install_msg),
                shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
        // Instead of starting login, the splash waits on the update dialog.
        assertNull(shadowOf(splash).peekNextStartedActivity());
    }

    /**
     * Values of one column across every row the server holds for the table, sorted.
     */
    private List<String> column(String table, String name) {
        List<String> values = new ArrayList<>();
        for (Map<String, String> row : headOffice.server().rows(table)) values.add(row.get(name));
        Collections.sort(values);
        return values;
    }

    /**
     * The first column of every result row, sorted. try-with-resources closes the cursor even if a
     * read throws.
     */
    private static List<String> column(SQLiteDatabase db, String sql) {
        List<String> values = new ArrayList<>();
        try (Cursor c = db.rawQuery(sql, null)) {
            while (c.moveToNext()) values.add(c.getString(0));
        }
        Collections.sort(values);
        return values;
    }
}

/*
 * Robolectric tests of the order-sheet menu (tile 4): the sheets of a chosen day are downloaded
 * from the head-office server, their lines are picked by barcode, the picks are sent, and a sheet
 * is deleted. openDay, downloadSheets, openFirstSheet and pickFirstSheet build on one another, so
 * each test reaches its screen through the same taps. Local state is read with column, which opens
 * a fresh DBHelper database on each call, and server state with server(), so a test can compare
 * the two lists directly.
 */
package com.example.zin.owal_dano_mobile.menu4_orderRequest;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.example.zin.owal_dano_mobile.HeadOfficeServerRule;
import com.example.zin.owal_dano_mobile.R;
import com.example.zin.owal_dano_mobile.database.DBHelper;
import com.example.zin.owal_dano_mobile.main.BaseActivity;
import com.example.zin.owal_dano_mobile.main.MainActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import static com.example.zin.owal_dano_mobile.AppFlow.current;
import static com.example.zin.owal_dano_mobile.AppFlow.openMenu;
import static com.example.zin.owal_dano_mobile.AppFlow.openSubMenu;
import static com.example.zin.owal_dano_mobile.AppFlow.startToMainMenu;
import static com.example.zin.owal_dano_mobile.HeadOfficeServerRule.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OrderRequestTest {

    @Rule
    public HeadOfficeServerRule headOffice = new HeadOfficeServerRule();

    /**
     * Runs the work posted to the main looper so that clicks and handler messages take effect
     * before assertions.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Tile 4 (order sheets), entry 0: a day picked in the date picker, then start: the download screen. */
    static BaseActivity openDay(MainActivity main, int year, int month, int day) throws InterruptedException {
        BaseActivity base = openMenu(main, 4);
        assertTrue(openSubMenu(base, 0) instanceof OrderRequestComActivity);
        base.findViewById(R.id.select_calendar_btn).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePickerDialog months count from 0, so month - 1 turns August (8) into 7.
        picker.updateDate(year, month - 1, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // The start button must open the download screen for the chosen day.
        base.findViewById(R.id.start_btn).performClick();
        assertTrue(current(base) instanceof OrderRequestDownloadActivity);
        return base;
    }

    /** The day (of August 2016) of the server's sheets: both listed sheets picked with their row button, and downloaded. */
    static void downloadSheets(MainActivity main, int day) throws InterruptedException {
        BaseActivity base = openDay(main, 2016, 8, day);
        ListView list = (ListView) base.findViewById(R.id.list);
        // The sheet list is filled after the server answers, so waitFor polls for the adapter;
        // populateItems then lays out the rows so getChildAt finds them.
        waitFor(() -> list.getAdapter() != null);
        shadowOf(list).populateItems();
        // Each row laid out by populateItems has its item4 button clicked.
        for (int i = 0; i < list.getChildCount(); i++) list.getChildAt(i).findViewById(R.id.item4).performClick();
        base.findViewById(R.id.download_btn).performClick();
        // The download is complete when the toast gives a total of 3, the three detail lines over
        // the two sheets (two in sheet 5, one in sheet 9).
        waitFor(() -> "총 개수 = 3".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Entry 1, the picking screen, which opens on the first sheet (no 5) with its lines shown. */
    static BaseActivity openFirstSheet(MainActivity main) throws InterruptedException {
        BaseActivity base = openMenu(main, 4);
        assertTrue(openSubMenu(base, 1) instanceof OrderRequestRegisterActivity);
        return base;
    }

    /** The field the screen moved the input to. */
    static EditText focused(BaseActivity base) {
        // The focused view is cast to EditText; if nothing has focus this returns null, and the
        // caller's setText throws.
        return (EditText) base.getWindow().getDecorView().findFocus();
    }

    /** A barcode typed into the scan field and entered. */
    static void type(BaseActivity base, String barcode) {
        EditText scan = (EditText) base.findViewById(R.id.scan_code);
        scan.setText(barcode);
        // IME_ACTION_DONE stands in for the keyboard's done key, which enters the typed code.
        scan.onEditorAction(EditorInfo.IME_ACTION_DONE);
    }

    /** Sheet 5's two lines picked, the first scanned and the second typed, with their quantities, and saved. */
    static void pickFirstSheet(MainActivity main) throws InterruptedException {
        BaseActivity base = openFirstSheet(main);
        OrderRequestRegisterActivity register = (OrderRequestRegisterActivity) current(base);
        // The first line comes in through the handler as MESSAGE_BARCODE with the byte length as
        // arg1; the second is typed into the scan field.
        byte[] scanned = "8801234567890".getBytes();
        register._handler.obtainMessage(OrderRequestRegisterActivity.MESSAGE_BARCODE, scanned.length, 0, scanned).sendToTarget();
        idle();
        // Focus has moved to a quantity field after the barcode was entered; it receives the
        // picked quantity.
        focused(base).setText("2");
        type(base, "8801234567892");
        focused(base).setText("1");
        base.findViewById(R.id.save_btn).performClick();
        assertEquals(base.getString(R.string.register_success_msg), ShadowToast.getTextOfLatestToast());
    }

    static List<String> column(String sql) {
        List<String> values = new ArrayList<>();
        // Only column 0 is read, so callers join several columns with || into one. The database
        // and cursor are closed by try-with-resources.
        try (SQLiteDatabase db = new DBHelper(RuntimeEnvironment.getApplication()).getReadableDatabase();
             Cursor c = db.rawQuery(sql, null)) {
            while (c.moveToNext()) values.add(c.getString(0));
        }
        return values;
    }

    /** The server's rows of table, each as its fields' values joined by spaces. */
    List<String> server(String table, String... fields) {
        List<String> values = new ArrayList<>();
        for (Map<String, String> row : headOffice.server().rows(table)) {
            List<String> value = new ArrayList<>();
            // A field absent from a row becomes "null" in the joined text.
            for (String field : fields) value.add(row.get(field));
            values.add(String.join(" ", value));
        }
        return values;
    }

    @Test
    public void pickedDaysSheetsAndTheirLinesAreDownloaded() throws Exception {
        downloadSheets(startToMainMenu(0), 25);
        // Local sheets and lines must match the server's, in the server's row order.
        assertEquals(server("OrderSheet", "no", "memName"), column("SELECT ors_no || ' ' || ors_memName FROM ORDER_SHEET"));
        assertEquals(server("OrderDetail", "no", "seq", "bcode", "qty"),
                column("SELECT ord_no || ' ' || ord_seq || ' ' || ord_bcode || ' ' || ord_qty FROM ORDER_DETAIL ORDER BY ord_key"));
    }

    @Test
    public void aDayWithoutSheetsSaysThereIsNoData() throws Exception {
        // No sheet on the server is dated the 26th, so only the no-data toast appears and nothing
        // is stored.
        BaseActivity base = openDay(startToMainMenu(0), 2016, 8, 26);
        waitFor(() -> base.getString(R.string.do_not_exist_data_msg).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(Arrays.asList(), column("SELECT ors_no FROM ORDER_SHEET"));
    }

    @Test
    public void deletingASheetDeletesItOnTheServerAndHere() throws Exception {
        // All three detail rows and both sheets are moved to the 26th so that the download for
        // that day finds them.
        for (int row = 0; row < 3; row++) headOffice.server().change("OrderDetail", row, "date", "20160826"); // the sheets of another day
        for (int row = 0; row < 2; row++) headOffice.server().change("OrderSheet", row, "date", "20160826");
        MainActivity main = startToMainMenu(0);
        downloadSheets(main, 26);
        BaseActivity base = openFirstSheet(main);
        ((LinearLayout) base.findViewById(R.id.horizontal_content)).getChildAt(1).performClick();
        base.findViewById(R.id.delete_btn).performClick();
        waitFor(() -> "1 개 항목이 삭제 되었습니다.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(Arrays.asList("5"), server("OrderSheet", "no"));
        assertEquals(Arrays.asList("5"), column("SELECT ors_no FROM ORDER_SHEET"));
        // Sheet 5's two lines stay in ORDER_DETAIL.
        assertEquals(Arrays.asList("5", "5"), column("SELECT ord_no FROM ORDER_DETAIL"));
        assertEquals(1, ((LinearLayout) base.findViewById(R.id.horizontal_content)).getChildCount());
    }

    @Test
    public void sheetLinesArePickedByBarcodeAndSaved() throws Exception {
        MainActivity main = startToMainMenu(0);
        downloadSheets(main, 25);
        pickFirstSheet(main);
        // Each pick keeps its sheet, seq, barcode, picked quantity and 300 in htd_member.
        assertEquals(Arrays.asList("5 1 8801234567890 2 300", "5 2 8801234567892 1 300"), column(
                "SELECT htd_no || ' ' || htd_seq || ' ' || htd_bcode || ' ' || htd_picking || ' ' || htd_member FROM ORDER_HTD_SHEET"));
    }

    @Test
    public void aBarcodeNotOnTheSheetOrAnEmptyQuantityIsRefused() throws Exception {
        MainActivity main = startToMainMenu(0);
        downloadSheets(main, 25);
        BaseActivity base = openFirstSheet(main);
        // A barcode not on the open sheet gives the not-found toast.
        type(base, "8801234567894");
        assertEquals(base.getString(R.string.not_exits_product_data_msg), ShadowToast.getTextOfLatestToast());
        type(base, "8801234567890");
        // Only the first line gets a quantity; the save is refused with the count message and no
        // pick is written.
        focused(base).setText("2");
        base.findViewById(R.id.save_btn).performClick();
        assertEquals(base.getString(R.string.register_count_msg), ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList(), column("SELECT htd_no FROM ORDER_HTD_SHEET"));
    }

    @Test
    public void picksAreSentAndThenCleared() throws Exception {
        MainActivity main = startToMainMenu(0);
        downloadSheets(main, 25);
        pickFirstSheet(main);
        BaseActivity base = openMenu(main, 4);
        assertTrue(openSubMenu(base, 2) instanceof OrderRequestSendDataActivity);
        base.findViewById(R.id.receive_data_btn).performClick();
        waitFor(() -> ShadowToast.showedToast("총 2개 등록에 성공하였습니다."));
        // The picked quantities 2 and 1 reach sheet 5's lines, and sheet 9's line keeps 0.
        assertEquals(Arrays.asList("5 1 2", "5 2 1", "9 1 0"), server("OrderDetail", "no", "seq", "picking"));
        // The upload's emp value must be 7.
        assertEquals("7", String.valueOf(headOffice.server().uploads("OrderSheet/OrderUp").get(0).get("emp")));
        // After a successful send, the delete button clears the local picks.
        base.findViewById(R.id.delete_btn).performClick();
        assertEquals(base.getString(R.string.delete_success_msg), ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList(), column("SELECT htd_no FROM ORDER_HTD_SHEET"));
    }

    @Test
    public void refusedPicksStayToBeSentAgain() throws Exception {
        MainActivity main = startToMainMenu(0);
        downloadSheets(main, 25);
        pickFirstSheet(main);
        headOffice.server().change("OrderDetail", 1, "seq", "3"); // the line picked as seq 2 is gone from the server
        BaseActivity base = openMenu(main, 4);
        openSubMenu(base, 2);
        base.findViewById(R.id.receive_data_btn).performClick();
        waitFor(() -> ShadowToast.showedToast("실패"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3)); // the progress ends, with no word of success
        assertFalse(ShadowToast.showedToast(base.getString(R.string.data_receive_success_msg)));
        // No upload was recorded, and both picks stay in ORDER_HTD_SHEET to be sent again.
        assertEquals(Arrays.asList(), headOffice.server().uploads("OrderSheet/OrderUp"));
        assertEquals(Arrays.asList("5", "5"), column("SELECT htd_no FROM ORDER_HTD_SHEET"));
    }

    @Test
    public void menu10EntriesTwoToFourOpenTheSendScreen() throws Exception {
        MainActivity main = startToMainMenu(0);
        // Entries 2, 3 and 4 of tile 11 must each open the send screen.
        for (int row = 2; row <= 4; row++) {
            assertTrue(openSubMenu(openMenu(main, 11), row) instanceof OrderRequestSendDataActivity);
        }
    }
}

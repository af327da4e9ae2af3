/*
 * Exercises the Bluetooth printer screen under Robolectric with a BxlService whose static printed
 * buffer records each barcode and image job as text, so printer output is checked by string
 * comparison. Each test opens the screen, either on its own or reached through the purchase send
 * screen's gear. It then connects through a helper that checks the name, checkbox and toast, and
 * goes on to print, disconnect or simulate a USB detach. The buffer and
 * BlueToothPrintActivity.mBxlService are static, so setUp clears both before every test. Image
 * printing finishes off the UI thread, so those tests poll the buffer with
 * HeadOfficeServerRule.waitFor.
 */
package com.example.zin.owal_dano_mobile.print;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.hardware.usb.UsbManager;
import android.widget.CheckBox;
import android.widget.TextView;

import com.bixolon.android.library.BxlService;
import com.example.zin.owal_dano_mobile.AppFlow;
import com.example.zin.owal_dano_mobile.HeadOfficeServerRule;
import com.example.zin.owal_dano_mobile.R;
import com.example.zin.owal_dano_mobile.main.BaseActivity;
import com.example.zin.owal_dano_mobile.main.MainActivity;
import com.example.zin.owal_dano_mobile.menu1_buy.BuySendDataActivity;
import com.example.zin.owal_dano_mobile.menu1_buy.PurchaseTest;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BlueToothPrintActivityTest {

    /**
     * Needed by the first test, which walks from the start and saves a purchase against the fake
     * head office.
     */
    @Rule
    public HeadOfficeServerRule headOffice = new HeadOfficeServerRule();

    private BlueToothPrintActivity activity;

    @Before
    public void setUp() {
        // Static fields outlive a single test in the same JVM, so without this reset a connection
        // or output from an earlier test would show up here.
        BxlService.printed.setLength(0);
        BlueToothPrintActivity.mBxlService = null;
    }

    /** The printer screen started on its own. */
    private void open() {
        // Builds the screen through create, start and resume, with no starting intent.
        activity = Robolectric.setupActivity(BlueToothPrintActivity.class);
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
    }

    private void assertToast(String message) {
        assertEquals(message, ShadowToast.getTextOfLatestToast());
    }

    /**
     * After this helper passes, later steps may assume a live printer connection.
     */
    private void connect() {
        click(R.id.connect_btn);
        assertEquals("Printer", ((TextView) activity.findViewById(R.id.bluetooth_name)).getText().toString());
        assertTrue(((CheckBox) activity.findViewById(R.id.connect_status)).isChecked());
        assertToast("연결되었습니다.");
    }

    /** From the start, with the master data received and a purchase saved, the purchase send's gear opens the printer. */
    @Test
    public void reachedFromTheStartItConnectsPrintsAndDisconnects() throws Exception {
        MainActivity main = AppFlow.startToMainMenu(0);
        PurchaseTest.saveSlip(main, 0, PurchaseTest.SHRIMP, "3");
        BaseActivity send = AppFlow.openMenu(main, 1);
        assertTrue(AppFlow.openSubMenu(send, 3) instanceof BuySendDataActivity);
        send.findViewById(R.id.setting).performClick();
        // The gear's dialog leads to the printer through its negative button. AppFlow.started
        // returns the intent the send screen launched, and the printer screen is built from that
        // intent.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        activity = Robolectric.buildActivity(BlueToothPrintActivity.class, AppFlow.started(send, BlueToothPrintActivity.class)).setup().get();
        connect();
        click(R.id.print_barcode_btn);
        assertToast("완료 되었습니다.");
        click(R.id.print_qr_btn);
        HeadOfficeServerRule.waitFor(() -> BxlService.printed.toString().contains("[image "));
        // The barcode line comes before the image line, so the two jobs print in the order of the
        // clicks.
        assertTrue(BxlService.printed.toString().startsWith("[barcode 1234567890 [10, 110, 100, 3, 0, 2]]\n[image "));
        click(R.id.disconnect_btn);
        assertToast("블루투스 연결이 해제되었습니다.");
        // Repeated collection and finalization run the finalizers of anything left open, then the
        // main looper is drained. The screen must still not be finishing afterwards.
        for (int i = 0; i < 3; i++) { // what was left unclosed on the way is finalized
            System.gc();
            System.runFinalization();
        }
        ShadowLooper.idleMainLooper();
        assertFalse(activity.isFinishing());
    }

    @Test
    public void connectThenPrintBarcode() {
        open();
        connect();
        click(R.id.print_barcode_btn);
        // No wait is needed here, because the barcode job has written the whole buffer by the time
        // the click returns.
        assertEquals("[barcode 1234567890 [10, 110, 100, 3, 0, 2]]\n", BxlService.printed.toString());
        assertToast("완료 되었습니다.");
    }

    @Test
    public void connectThenPrintImageFromItsAddress() throws Exception {
        open();
        connect();
        click(R.id.print_qr_btn);
        HeadOfficeServerRule.waitFor(() -> BxlService.printed.toString().endsWith("]\n\n\n\n\n\n\n")); // printed off the UI thread
        // The image job carries its source address, the app's files directory and three settings,
        // then six empty lines after the job's own line end.
        assertEquals("[image http://192.168.100.183/HONG_2023.JPG " + activity.getFilesDir().getAbsolutePath()
                + " [-1, 1, 50]]\n\n\n\n\n\n\n", BxlService.printed.toString());
    }

    @Test
    public void connectThenDisconnect() {
        open();
        connect();
        click(R.id.disconnect_btn);
        // Disconnecting clears the static service as well as the name and the checkbox.
        assertNull(BlueToothPrintActivity.mBxlService);
        assertEquals("", ((TextView) activity.findViewById(R.id.bluetooth_name)).getText().toString());
        assertFalse(((CheckBox) activity.findViewById(R.id.connect_status)).isChecked());
        assertToast("블루투스 연결이 해제되었습니다.");
    }

    @Test
    public void printingOrDisconnectingUnconnectedIsRefused() {
        open();
        click(R.id.print_barcode_btn);
        assertToast("블루투스를 연결해주세요.");
        // Clearing the toasts makes the next assertion prove that the image button gives its own
        // refusal, rather than seeing the barcode click's toast again.
        ShadowToast.reset();
        click(R.id.print_qr_btn);
        assertToast("블루투스를 연결해주세요.");
        click(R.id.disconnect_btn);
        assertToast("해제할 대상이 없습니다.");
        // None of the refused actions reached the printer buffer.
        assertEquals("", BxlService.printed.toString());
    }

    @Test
    public void barcodeFailsOnceUsbDetachDisconnectedThePrinter() {
        open();
        connect();
        // A USB detach broadcast disconnects the printer, and idling the main looper delivers it
        // before the print click.
        activity.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_DETACHED));
        ShadowLooper.idleMainLooper();
        click(R.id.print_barcode_btn);
        assertToast("실패 하였습니다.");
        // The barcode attempt fails with its toast and nothing is printed.
        assertEquals("", BxlService.printed.toString());
    }
}

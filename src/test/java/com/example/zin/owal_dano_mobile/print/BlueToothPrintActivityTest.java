package com.example.zin.owal_dano_mobile.print;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.hardware.usb.UsbManager;
import android.widget.CheckBox;
import android.widget.TextView;

import com.bixolon.android.library.BxlService;
import com.example.zin.owal_dano_mobile.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BlueToothPrintActivityTest {

    private BlueToothPrintActivity activity;

    @Before
    public void setUp() {
        BxlService.printed.setLength(0);
        BlueToothPrintActivity.mBxlService = null;
        activity = Robolectric.setupActivity(BlueToothPrintActivity.class);
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
    }

    private void assertToast(String message) {
        assertEquals(message, ShadowToast.getTextOfLatestToast());
    }

    private void connect() {
        click(R.id.connect_btn);
        assertEquals("Printer", ((TextView) activity.findViewById(R.id.bluetooth_name)).getText().toString());
        assertTrue(((CheckBox) activity.findViewById(R.id.connect_status)).isChecked());
        assertToast("연결되었습니다.");
    }

    @Test
    public void connectThenPrintBarcode() {
        connect();
        click(R.id.print_barcode_btn);
        assertEquals("[barcode 1234567890 [10, 110, 100, 3, 0, 2]]\n", BxlService.printed.toString());
        assertToast("완료 되었습니다.");
    }

    @Test
    public void connectThenPrintImageFromItsAddress() {
        connect();
        click(R.id.print_qr_btn);
        assertEquals("[image http://192.168.100.183/HONG_2023.JPG " + activity.getFilesDir().getAbsolutePath()
                + " [-1, 1, 50]]\n\n\n\n\n\n\n", BxlService.printed.toString());
    }

    @Test
    public void connectThenDisconnect() {
        connect();
        click(R.id.disconnect_btn);
        assertNull(BlueToothPrintActivity.mBxlService);
        assertEquals("", ((TextView) activity.findViewById(R.id.bluetooth_name)).getText().toString());
        assertFalse(((CheckBox) activity.findViewById(R.id.connect_status)).isChecked());
        assertToast("블루투스 연결이 해제되었습니다.");
    }

    @Test
    public void printingOrDisconnectingUnconnectedIsRefused() {
        click(R.id.print_barcode_btn);
        assertToast("블루투스를 연결해주세요.");
        ShadowToast.reset();
        click(R.id.print_qr_btn);
        assertToast("블루투스를 연결해주세요.");
        click(R.id.disconnect_btn);
        assertToast("해제할 대상이 없습니다.");
        assertEquals("", BxlService.printed.toString());
    }

    @Test
    public void barcodeFailsOnceUsbDetachDisconnectedThePrinter() {
        connect();
        activity.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_DETACHED));
        ShadowLooper.idleMainLooper();
        click(R.id.print_barcode_btn);
        assertToast("실패 하였습니다.");
        assertEquals("", BxlService.printed.toString());
    }
}

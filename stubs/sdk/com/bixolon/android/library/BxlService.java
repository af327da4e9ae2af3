// Stands in for the printer SDK's service (not served by any registry; the printer is a device):
// connecting always finds a printer, each call answers 0 for success while connected, and what
// is sent to print is kept in printed (text as given, a barcode's data, an image's name, each
// line feed as a new line).
package com.bixolon.android.library;

import android.app.Activity;
import android.hardware.usb.UsbManager;
import android.os.Handler;

import java.nio.charset.Charset;

public class BxlService {

    public static final StringBuffer printed = new StringBuffer();

    static boolean recievedState;

    private static final int NOT_CONNECTED = -1;
    private static final String ENCODING = "UTF-8";

    private boolean connected;

    public int Connect() {
        connected = true;
        return 0;
    }

    public void Connect(UsbManager usbManager, Activity activity, Handler handler) {
        connected = true;
    }

    public void Disconnect() {
        connected = false;
    }

    public String GetModelName() {
        return connected ? "Printer" : null;
    }

    public String getEncoding() {
        return ENCODING;
    }

    public int GetStatus() {
        return connected ? 0 : NOT_CONNECTED;
    }

    public int PrintText(String text, int alignment, int attribute, int size) {
        return print(text);
    }

    public int PrintBarcode(byte[] data, int symbology, int height, int width, int alignment, int textPosition, int level) {
        return print(new String(data, Charset.forName(ENCODING)));
    }

    public int PrintDownloadedImage(String url, String folder, int width, int alignment, int brightness) {
        return print("[image " + url + "]");
    }

    public int LineFeed(int lines) {
        return LineFeed(lines, false);
    }

    public int LineFeed(int lines, boolean cut) {
        StringBuilder feed = new StringBuilder();
        for (int i = 0; i < lines; i++) {
            feed.append('\n');
        }
        return print(feed.toString());
    }

    private int print(String what) {
        if (!connected) {
            return NOT_CONNECTED;
        }
        printed.append(what);
        return 0;
    }

    /**
     * Reports an automatic status back (4 bytes) to the handler, one message per fault, each with
     * the activity as obj: 601 cover open, 606 unrecoverable error, 607 drawer pin 3 LOW,
     * 609 mechanical error, 610 autocutter error, 611 paper near end, 612 paper end.
     */
    static void transmitLastStatusBack(byte[] status, Handler handler, Activity activity) {
        int[][] faults = { { 0, 0x20, 601 }, { 1, 0x20, 606 }, { 1, 0x04, 609 }, { 1, 0x08, 610 }, { 2, 0x03, 611 }, { 2, 0x0C, 612 } };
        for (int[] fault : faults) {
            if ((status[fault[0]] & fault[1]) != 0) {
                handler.obtainMessage(fault[2], activity).sendToTarget();
            }
        }
        if ((status[0] & 0x04) == 0) {
            handler.obtainMessage(607, activity).sendToTarget();
        }
    }
}

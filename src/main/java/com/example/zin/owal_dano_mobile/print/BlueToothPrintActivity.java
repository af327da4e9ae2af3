/*
 * Drives a receipt printer from one screen through BxlService. The connect button opens a
 * Bluetooth link, a USB attach broadcast reconnects over USB, and the barcode and image buttons
 * send print jobs. The static mBxlService and the conn flag are the shared state. The print
 * handlers act only while conn is true, which only a successful Bluetooth connect sets and the
 * disconnect button clears. Printer status codes come back through mHandler as Toasts, onCreate
 * takes a wake lock and registers the USB receiver, and onDestroy or onBackPressed release both
 * along with the printer link.
 */
package com.example.zin.owal_dano_mobile.print;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.os.StrictMode;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import com.bixolon.android.library.BxlService;
import com.bixolon.android.library.TextLog;
import com.example.zin.owal_dano_mobile.R;

import java.io.UnsupportedEncodingException;

public class BlueToothPrintActivity extends Activity {

    private static final String OWAL_TAG = "OWAL_DANO_mSolution";

    /**
     * True only after the no-argument Connect() returned 0; the two print handlers check it before
     * touching mBxlService, and the USB path never sets it.
     */
    private boolean conn = false;
    private PowerManager pm;
    /**
     * Acquired in onCreate with no timeout, so it stays held until onDestroy or onBackPressed
     * releases it.
     */
    private PowerManager.WakeLock wl;
    Button mConnect_btn;
    Button mDisConnect_btn;
    Button mBarcode_btn;
    Button mQr_btn;
    TextView bluetooth_name;
    /**
     * Static, so one printer link is shared by every instance of this activity and outlives a
     * recreated activity within the process.
     */
    static BxlService mBxlService = null;
    private byte[] dataStr_esc1 = new byte[]{(byte) 0x1B, 0x7C, 0x31, 0x42, 0x00};

    private byte[] dataBar = new byte[]{0x38, 0x38, 0x30, 0x31, 0x31, 0x31, 0x35, 0x31, 0x31, 0x34, 0x30, 0x33, 0x31};

    private byte[] dataBar2 = new byte[]{0x38, 0x38, 0x30, 0x31, 0x31, 0x31, 0x35, 0x31};

    private byte[] dataBar3 = new byte[]{0x41, 0x38, 0x30, 0x31, 0x31, 0x31, 0x35, 0x31, 0x31, 0x34, 0x30, 0x33};

    private byte[] dataBar4 = new byte[]{0x30, 0x38, 0x30, 0x31, 0x31, 0x31, 0x35, 0x31, 0x31, 0x34, 0x30, 0x33};

    byte[] dataStr_esc2 = new byte[]{(byte) 0x41, (byte) 0x42, (byte) 0x43,
            (byte) 0x44, (byte) 0x45, (byte) 0x46, 0x0D, 0x0A, 0x00};

    byte[] dataStr_esc3 = new byte[]{(byte) 0x1B, 0x7C, (byte) 0x75, 0x43, (byte) 0x41,
            (byte) 0x42, (byte) 0x43, (byte) 0x44, (byte) 0x45, (byte) 0x46, 0x0D, 0x0A, 0x00};

    byte[] dataStr_esc4 = new byte[]{(byte) 0x1B, 0x7C, (byte) 0x31, (byte) 0x75, 0x43, (byte) 0x41,
            (byte) 0x42, (byte) 0x43, (byte) 0x44, (byte) 0x45, (byte) 0x46, 0x0D, 0x0A, 0x00};

    byte[] dataStr_esc5 = new byte[]{(byte) 0x1B, 0x7C, (byte) 0x32, (byte) 0x75, 0x43, (byte) 0x41,
            (byte) 0x42, (byte) 0x43, (byte) 0x44, (byte) 0x45, (byte) 0x46, 0x0D, 0x0A, 0x00};

    byte[] dataStr_esc6 = new byte[]{(byte) 0x1B, 0x7C, (byte) 0x72, 0x43, (byte) 0x41,
            (byte) 0x42, (byte) 0x43, (byte) 0x44, (byte) 0x45, (byte) 0x46, 0x0D, 0x0A, 0x00};

    byte[] dataStr_esc7 = new byte[]{(byte) 0x1B, 0x7C, (byte) 0x31, 0x43, (byte) 0x41,
            (byte) 0x42, (byte) 0x43, (byte) 0x44, (byte) 0x45, (byte) 0x46, 0x0D, 0x0A, 0x00};

    byte[] dataStr_esc8 = new byte[]{(byte) 0x1B, 0x7C, (byte) 0x32, 0x43, (byte) 0x41,
            (byte) 0x42, (byte) 0x43, (byte) 0x44, (byte) 0x45, (byte) 0x46, 0x0D, 0x0A, 0x00};

    byte[] dataStr_esc9 = new byte[]{(byte) 0x1B, 0x7C, (byte) 0x33, 0x43, (byte) 0x41,
            (byte) 0x42, (byte) 0x43, (byte) 0x44, (byte) 0x45, (byte) 0x46, 0x0D, 0x0A, 0x00};

    byte[] dataStr_esc10 = new byte[]{(byte) 0x1B, 0x7C, (byte) 0x34, 0x43, (byte) 0x41,
            (byte) 0x42, (byte) 0x43, (byte) 0x44, (byte) 0x45, (byte) 0x46, 0x0D, 0x0A, 0x00};

    byte[] dataStr_esc11 = new byte[]{(byte) 0x1B, 0x7C, (byte) 0x31, 0x68, (byte) 0x43,
            (byte) 0x1B, 0x7C, (byte) 0x31, 0x76, (byte) 0x43, (byte) 0x41,
            (byte) 0x42, (byte) 0x43, (byte) 0x44, 0x0D, 0x0A, 0x00};

    byte[] dataStr_esc12 = new byte[]{(byte) 0x1B, 0x7C, (byte) 0x38, 0x68, (byte) 0x43,
            (byte) 0x1B, 0x7C, (byte) 0x31, 0x76, (byte) 0x43, (byte) 0x41, (byte) 0x42,
            (byte) 0x43, (byte) 0x44, 0x0D, 0x0A, 0x00};

    byte[] dataStr_esc13 = new byte[]{(byte) 0x1B, 0x7C, (byte) 0x38, 0x68, (byte) 0x43,
            (byte) 0x41, (byte) 0x42, (byte) 0x43, (byte) 0x44, 0x0D, 0x0A, 0x00};

    byte[] dataStr_esc14 = new byte[]{(byte) 0x1B, 0x7C, (byte) 0x4E, 0x00};

    byte[] dataStr_esc15 = new byte[]{(byte) 0x1B, 0x7C, (byte) 0x72, (byte) 0x41, (byte) 0x41,
            (byte) 0x42, (byte) 0x43, (byte) 0x44, (byte) 0x45, (byte) 0x46, 0x0D, 0x0A, 0x00};

    byte[] dataStr_esc16 = new byte[]{(byte) 0x1B, 0x7C, (byte) 0x6C, (byte) 0x41, (byte) 0x41,
            (byte) 0x42, (byte) 0x43, (byte) 0x44, (byte) 0x45, (byte) 0x46, 0x0D, 0x0A, 0x00};

    byte[] dataStr_esc17 = new byte[]{(byte) 0x1B, 0x7C, (byte) 0x38, 0x68, (byte) 0x43, (byte) 0x41,
            (byte) 0x42, (byte) 0x43, (byte) 0x44, 0x0D, 0x0A, 0x00};

    private final String PrintTextSample = "TEST";

    // text for QR barcode
    private final String strFor2dBarcode = "strFor2dBarcode";

    BroadcastReceiver mUsbReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // On attach, an existing service first drops its current link, otherwise a new one is
            // created, so only one connection is open when Connect runs.
            if (UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(action)) {
                TextLog.log.o(OWAL_TAG, "ACTION_USB_DEVICE_ATTACHED");
                if (mBxlService != null) {
                    mBxlService.Disconnect();
                } else {
                    mBxlService = new BxlService();
                }
                // The USB overload receives mHandler, which is how printer status codes reach the
                // Toasts; conn is not set here, so the print buttons still refuse to print over a
                // USB-only link.
                mBxlService.Connect((UsbManager) getSystemService(Context.USB_SERVICE), BlueToothPrintActivity.this, mHandler);
            } else if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action)) {
                TextLog.log.o(OWAL_TAG, "ACTION_USB_DEVICE_DETACHED");
                if (mBxlService != null) {
                    mBxlService.Disconnect();
                }
            }
        }
    };

    CheckBox conn_status;

    View.OnClickListener connBlueTooth = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            CheckGC("BlueTooth Connect Start");
            // Any earlier link is dropped and a fresh service built, so pressing connect twice
            // never leaves two open connections.
            if (mBxlService != null) {
                mBxlService.Disconnect();
            }
            mBxlService = new BxlService();
            // The no-argument Connect() is the Bluetooth path; 0 means success, and any other
            // value leaves conn false and the checkbox cleared.
            if (mBxlService.Connect() == 0) {
                bluetooth_name.setText(mBxlService.GetModelName());
                Toast.makeText(BlueToothPrintActivity.this, "연결되었습니다.", Toast.LENGTH_SHORT).show();
                conn_status.setChecked(true);
                conn = true;
            } else {
                conn_status.setChecked(false);
                Toast.makeText(BlueToothPrintActivity.this, "프린터와 기기의 블루투스 상태를 확인해주세요.", Toast.LENGTH_SHORT).show();
                conn = false;
            }
            CheckGC("Connect_End");
        }
    };
    View.OnClickListener disConnextBlueTooth = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {

                // Acts only when conn is true; after a USB-only connection conn stays false, so
                // this reports that there is nothing to release.
                if (conn) {
                    CheckGC("Disconnect_Start");
                    mBxlService.Disconnect();
                    mBxlService = null;
                    conn = false;
                    conn_status.setChecked(false);
                    // mBxlService was nulled just above, so this takes the empty-string branch and
                    // clears the shown model name.
                    bluetooth_name.setText(mBxlService == null || mBxlService.GetModelName() == null ? "" : mBxlService.GetModelName());
                    Toast.makeText(BlueToothPrintActivity.this, "블루투스 연결이 해제되었습니다.", Toast.LENGTH_SHORT).show();
                    CheckGC("Disconnect_End");
                } else {
                    Toast.makeText(BlueToothPrintActivity.this, "해제할 대상이 없습니다.", Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                String eS = e.toString();
            }
        }
    };
    View.OnClickListener printBarcode = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            CheckGC("Print2DBarcode(ForLabelMode)_Start");
            if (conn) {

                byte[] bytes = null;

                try{
                    // A null service raises NullPointerException and an unknown charset name
                    // raises UnsupportedEncodingException; both fall back to the platform default
                    // charset.
                    bytes = strFor2dBarcode.getBytes(mBxlService.getEncoding());
                }catch (NullPointerException nE){
                    nE.printStackTrace();
                    bytes = strFor2dBarcode.getBytes();
                }catch(UnsupportedEncodingException e){
                    e.printStackTrace();
                    bytes = strFor2dBarcode.getBytes();
                }

                int returnValue;

                if (mBxlService != null) {
                    CheckGC("Print1DBarcode_Start");
                    // Each step runs only while the previous one returned 0: status check, then
                    // the barcode, then one line feed; the first nonzero code skips the rest and
                    // selects the failure Toast.
                    returnValue = mBxlService.GetStatus();
                    if (returnValue == 0) {
                        returnValue = mBxlService.PrintBarcode(
                                "1234567890".getBytes(),
                                10, 110,
                                100, 3,
                                0,
                                2
                        );
                    }

                    if (returnValue == 0) {

                        returnValue = mBxlService.LineFeed(1);
                    }

                    if(returnValue == 0)
                    {
                        Toast.makeText(BlueToothPrintActivity.this, "완료 되었습니다.", Toast.LENGTH_SHORT).show();
                    }
                    else{
                        Toast.makeText(BlueToothPrintActivity.this, "실패 하였습니다.", Toast.LENGTH_SHORT).show();
                    }

                    CheckGC("Print1DBarcode_End");
                } else {
                    Toast.makeText(BlueToothPrintActivity.this, "블루투스를 연결해주세요.", Toast.LENGTH_SHORT).show();
                    // Leaves an unconnected service in mBxlService; conn stays false, so printing
                    // still needs the connect button, which replaces this instance.
                    mBxlService = new BxlService();
                }
            } else {
                Toast.makeText(BlueToothPrintActivity.this, "블루투스를 연결해주세요.", Toast.LENGTH_SHORT).show();
                mBxlService = new BxlService();
            }
        }
    };

    View.OnClickListener printQrcode = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            CheckGC("PrintDownloadedImage_Start");
            // Prints an image fetched by the printer service, not a QR code, and starts only while
            // conn is true.
            if (conn) {
                // The download runs off the UI thread, so a slow network does not freeze the screen.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // The image address and the app's private files directory are passed in;
                        // results chain as in the barcode handler, five feeds with the extra flag
                        // and then two more, each only after a 0 result.
                        int returnValue = mBxlService.PrintDownloadedImage(
                                "http://192.168.100.183/HONG_2023.JPG",
                                getFilesDir().getAbsolutePath(),
                                -1,
                                1,
                                50
                        );
                        if(returnValue == 0)
                        {
                            returnValue = mBxlService.LineFeed(5, true);
                        }
                        if(returnValue == 0)
                        {
                            mBxlService.LineFeed(2);
                        }
                        else
                        {
                            // A nonzero code is only formatted into a local string; nothing is
                            // shown to the user from this worker thread.
                            String msg = new String();
                            msg = "ERROR [" + returnValue + "]";
                        }

                        // Runs on the worker thread after the print calls return, so its log lines
                        // can interleave with those of the UI thread.
                        CheckGC("PrintDownloadedImage_End");
                    }
                }).start();
            } else {
                Toast.makeText(BlueToothPrintActivity.this, "블루투스를 연결해주세요.", Toast.LENGTH_SHORT).show();
                mBxlService = new BxlService();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The thread policy only logs disk and network access on the main thread, while the VM
        // policy's penaltyDeath kills the process when a Closeable or SQLite object is leaked.
        StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
                .detectDiskReads()
                .detectDiskWrites()
                .detectNetwork()
                .penaltyLog()
                .build());

        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()
                .detectLeakedSqlLiteObjects()
                .detectLeakedClosableObjects()
                .penaltyLog()
                .penaltyDeath()
                .build());

        super.onCreate(savedInstanceState);

        CheckGC("Create Activity Start");
        setContentView(R.layout.print_r200_layout);

        pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // FULL_WAKE_LOCK keeps the screen and CPU on; acquire() without a timeout holds it until
        // an explicit release.
        wl = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK, "My Tag");
        wl.acquire();

        CheckGC("Create Activity End");

        // finding id
        mConnect_btn = (Button) findViewById(R.id.connect_btn);
        mDisConnect_btn = (Button) findViewById(R.id.disconnect_btn);
        mBarcode_btn = (Button) findViewById(R.id.print_barcode_btn);
        mQr_btn = (Button) findViewById(R.id.print_qr_btn);
        bluetooth_name = (TextView) findViewById(R.id.bluetooth_name);
        conn_status = (CheckBox) findViewById(R.id.connect_status);

        // setting onClick
        mConnect_btn.setOnClickListener(connBlueTooth);
        mDisConnect_btn.setOnClickListener(disConnextBlueTooth);
        mBarcode_btn.setOnClickListener(printBarcode);
        mQr_btn.setOnClickListener(printQrcode);

        conn_status.setChecked(false);


        try {
            // cleanup of a previous registration/connection must not prevent registering below
            try {
                // mUsbReceiver is set by its field initializer, so this branch always runs; when
                // nothing is registered yet, unregisterReceiver throws IllegalArgumentException
                // and the Disconnect after it is skipped.
                if (mUsbReceiver != null) {
                    unregisterReceiver(mUsbReceiver);
                    mBxlService.Disconnect();
                    mBxlService = null;
                }
            } catch (Exception e) {
                String eS = e.toString();
            }
            IntentFilter filter = new IntentFilter();
            filter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
            filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
            // From here, attach and detach broadcasts drive mUsbReceiver until it is unregistered.
            registerReceiver(mUsbReceiver, filter);
        } catch (Exception e) {
            String eS = e.toString();
        }

    }

    /**
     * Logs heap use as a whole-number percentage of the current heap, before and after a forced
     * finalization and collection; with 64 MB total and 16 MB free, (64 - 16) * 100 / 64 gives 75,
     * and integer division drops any fraction.
     */
    void CheckGC(String FunctionName){
        long VmfreeMemory = Runtime.getRuntime().freeMemory();
        long VmmaxMemory = Runtime.getRuntime().maxMemory();
        long VmtotalMemory = Runtime.getRuntime().totalMemory();
        long MemorypercenOWAL_TAGe = (VmtotalMemory - VmfreeMemory) * 100L / VmtotalMemory;

        Log.i("OWAL_DANO_mSolution", FunctionName+" Before MemorypercenOWAL_TAGe"+MemorypercenOWAL_TAGe+"% VmtotalMemory["+VmtotalMemory+"] VmfreeMemory["+VmfreeMemory+"] VmmaxMemory["+VmmaxMemory+"] ");

        // Both calls are requests the VM may honour only in part, so the after figures can equal
        // the before ones.
        System.runFinalization();
        System.gc();

        VmfreeMemory = Runtime.getRuntime().freeMemory();
        VmmaxMemory = Runtime.getRuntime().maxMemory();
        VmtotalMemory = Runtime.getRuntime().totalMemory();
        MemorypercenOWAL_TAGe = (VmtotalMemory - VmfreeMemory) * 100L / VmtotalMemory;

        Log.i("OWAL_DANO_mSolution", FunctionName+"_After MemorypercenOWAL_TAGe"+MemorypercenOWAL_TAGe+"% VmtotalMemory["+VmtotalMemory+"] VmfreeMemory["+VmfreeMemory+"] VmmaxMemory["+VmmaxMemory+"] ");

    }
    @Override
    public void onStart() {
        super.onStart();
        CheckGC("onStart_Start");
        Log.e(OWAL_TAG, "++ ON START ++");

        CheckGC("onStart_End");
    }

    @Override
    public synchronized void onResume() {
        super.onResume();

        Log.e(OWAL_TAG, "+ ON RESUME +");

        CheckGC("onResume_End");
    }

    @Override
    public synchronized void onPause() {
        super.onPause();
        Log.e(OWAL_TAG, "- ON PAUSE -");
        CheckGC("onPause_End");
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.e(OWAL_TAG, "-- ON STOP --");
        CheckGC("onStop_End");

    }

    @Override
    public void onDestroy() {
        Log.e(OWAL_TAG, "--- ON DESTROY ---");
        super.onDestroy();

        try {

            // Unregistering the receiver and disconnecting both depend on mBxlService being
            // non-null; after onBackPressed has already done this cleanup, the service is null and
            // both are skipped.
            if (mBxlService != null) {
                unregisterReceiver(mUsbReceiver);
                mBxlService.Disconnect();
                mBxlService = null;
            }

            // The isHeld check keeps release from running on an already released lock, which would
            // throw; after onBackPressed released it, this branch does nothing.
            if (wl != null) {
                if (wl.isHeld()) {
                    wl.release();
                }
            }
        } catch (Exception e1) {
            String eS = e1.toString();
        }

        CheckGC("onDestroy_End");
    }

    // printer status codes reported by BxlService
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            StringBuffer sb = new StringBuffer();
            // Maps seven status codes from BxlService to messages; any other code leaves the
            // buffer empty and shows nothing.
            if (msg.what == 601) {
                sb.append("Cover is open.\n");
            } else if (msg.what == 607) {
                sb.append("Drawer kick-out connector pin 3 is LOW.\n");
            } else if (msg.what == 609) {
                sb.append("Mechanical error.\n");
            } else if (msg.what == 610) {
                sb.append("Auto cutter error occurred.\n");
            } else if (msg.what == 606) {
                sb.append("Unrecoverable error.\n");
            } else if (msg.what == 611) {
                sb.append("Paper near end sensor: paper near end.\n");
            } else if (msg.what == 612) {
                sb.append("Paper end sensor: no paper present.\n");
            }
            if (sb.length() > 0) {
                // msg.obj is cast to Activity for the Toast context, so a status message carrying
                // any other object would throw ClassCastException.
                Toast.makeText((Activity) msg.obj, sb.toString(), Toast.LENGTH_SHORT).show();
            }
        }

        ;
    };

    @Override
    public void onBackPressed() {
        // super.onBackPressed normally finishes the activity, so the cleanup below runs before
        // onDestroy, which then finds mBxlService null and the lock released.
        super.onBackPressed();

        try {
            if (mBxlService != null) {
                unregisterReceiver(mUsbReceiver);
                mBxlService.Disconnect();
                mBxlService = null;
            }

            boolean bWH = wl.isHeld();
            if (wl != null) {
                if(wl.isHeld()) {
                    wl.release();
                }
            }
        } catch (Exception e) {
            String eS = e.toString();
        }

        // Logs under the onDestroy_End label, so this cleanup and the one in onDestroy appear
        // under the same name in the log.
        CheckGC("onDestroy_End");
    }


}

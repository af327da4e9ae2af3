/*
 * Finds a USB device with an interface whose class, subclass and protocol are 7, 1 and 2, claims
 * that interface, and talks to the device over its bulk endpoints. connect walks the UsbManager
 * device list, setUsbInterface opens and claims the first match, and setDevice picks the bulk IN
 * and OUT endpoints; only after that does connect start a reader thread running run(). sendCommand
 * writes on the caller's thread in chunks of at most MAX_TRANSFER_LENGTH. Meanwhile run() keeps
 * queuing reads on the IN endpoint, forwards changed status bytes to BxlService and sleeps between
 * reads. Both threads use the shared connection and endpoint fields.
 */
package com.bixolon.android.library;

import android.app.Activity;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.hardware.usb.UsbRequest;
import android.os.Handler;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.HashMap;

public class UsbLauncher implements Runnable {

    private static final String TAG = "BXLSERVICE";
    /**
     * Caller-supplied array that run() wraps as its read buffer; its length sets how many bytes
     * each IN request asks for, and run() zeroes it after each handled reply.
     */
    private byte[] mBuffer;
    private Thread mThread;
    private Activity mActivity;
    private Handler mHandler;
    static final int MAX_TRANSFER_LENGTH = 16 * 1024;
    /**
     * Loop flag for run(): set to STATE_RUNNING when the reader starts and to STATE_DONE by
     * disconnect, and checked by the loop before each new read is queued.
     */
    private int mState;
    private static final int STATE_DONE = 0;
    private static final int STATE_RUNNING = 1;
    private UsbDeviceConnection mConnection;
    private UsbDevice mDevice;
    private UsbInterface mInterface;
    private UsbEndpoint mEndpointIn;
    private UsbEndpoint mEndpointOut;
    private UsbManager mUsbManager;
    private final byte[] ENABLE_LSB = { 0x1D, 0x61, 0x0F };
    private final byte[] DISABLE_LSB = { 0x1D, 0x61, 0x00 };
    /**
     * Milliseconds run() sleeps after each handled reply; it stays 0 until setResponseWaitTime is
     * called.
     */
    private int mResponseWaitTime;

    /**
     * Last status forwarded by run(): bytes 0 to 2 are compared with each new status reply so an
     * unchanged status is not forwarded twice, and the whole array is handed to
     * BxlService.transmitLastStatusBack.
     */
    byte[] storebuffer = { 0x14, 0x00, 0x00, 0x0F };

    public UsbLauncher(UsbManager usbManager, Activity activity, Handler handler, byte[] buffer) {
        mUsbManager = usbManager;
        mActivity = activity;
        mHandler = handler;
        mBuffer = buffer;
    }

    /**
     * Tries each attached device in turn and stops at the first one whose matching interface can
     * be opened and claimed. It returns false and starts no thread if none succeeds, for example
     * with no devices attached; findUsbInterface gives null for a device with no match, and
     * setUsbInterface rejects that.
     */
    public boolean connect() {
        boolean returnValue;
        HashMap<String, UsbDevice> list = mUsbManager.getDeviceList();
        returnValue = false;
        for (UsbDevice device : list.values()) {
            UsbInterface interf = findUsbInterface(device);
            if (setUsbInterface(device, interf)) {
                returnValue = true;
                break;
            }
        }

        // The reader starts only once mConnection and both endpoints are set, because run()
        // initializes its UsbRequest from them.
        if (returnValue) {
            mThread = new Thread(this);
            mThread.start();
        }
        return returnValue;
    }

    /**
     * Sends DISABLE_LSB while the connection is still open, then releases and closes it through
     * setUsbInterface(null, null); the reader loop stops when it next sees STATE_DONE or a null
     * mConnection.
     */
    public void disconnect() {
        sendCommand(DISABLE_LSB);
        setUsbInterface(null, null);
        mState = STATE_DONE;
        mThread = null;
    }

    /**
     * First tears down any current connection by releasing the claimed interface and closing it,
     * so a call with nulls acts as a disconnect and returns false. On success it stores the
     * device, connection and interface, then lets setDevice resolve the endpoints. The interface
     * is claimed with force set to true, and a failed claim closes the new connection.
     */
    private boolean setUsbInterface(UsbDevice device,
                                    UsbInterface requestedInterf) {
        if (mConnection != null) {
            if (mInterface != null) {
                mConnection.releaseInterface(mInterface);
                mInterface = null;
            }
            mConnection.close();
            mDevice = null;
            mConnection = null;
        }

        if (device == null || requestedInterf == null)
            return false;
        UsbDeviceConnection connection;
        connection = mUsbManager.openDevice(device);
        if (connection != null) {
            TextLog.log.o(TAG, "open succeeded");
            if (connection.claimInterface(requestedInterf, true)) {
                TextLog.log.o(TAG, "claim interface succeeded");
                mDevice = device;
                mConnection = connection;
                mInterface = requestedInterf;
                setDevice(mDevice);
                TextLog.log.o(TAG, "call start");
                return true;
            } else {
                TextLog.log.o(TAG, "claim interface failed");

                connection.close();
            }
        } else {
            TextLog.log.o(TAG, "open failed");
        }

        return false;
    }

    /**
     * Returns the first interface, by index, whose class, subclass and protocol are 7, 1 and 2; it
     * returns null when none matches, including for a device with no interfaces.
     */
    private static UsbInterface findUsbInterface(UsbDevice device) {
        UsbInterface intf;
        TextLog.log.o(TAG, "findUsbInterface " + device);
        for (int i = 0, n = device.getInterfaceCount(); i < n; i++) {
            intf = device.getInterface(i);
            TextLog.log.o("intf.getInterfaceClass(): " + intf.getInterfaceClass()
                    + "\nintf.getInterfaceSubclass(): "
                    + intf.getInterfaceSubclass()
                    + "\nintf.getInterfaceProtocol(): "
                    + intf.getInterfaceProtocol());
            if (intf.getInterfaceClass() == 7 && intf.getInterfaceSubclass() == 1
                    && intf.getInterfaceProtocol() == 2) {
                return intf;
            }
        }
        return null;
    }

    /**
     * Scans the claimed interface and ignores non-bulk endpoints; if several bulk endpoints share
     * a direction, the last one scanned wins. It throws IllegalArgumentException unless both an
     * OUT and an IN bulk endpoint exist, and in that case it leaves the endpoint fields unchanged.
     * The device argument is only logged.
     */
    private void setDevice(final UsbDevice device) {
        UsbEndpoint out = null;
        UsbEndpoint in = null;

        TextLog.log.o(TAG, "setDevice " + device);
        for (int i = 0; i < mInterface.getEndpointCount(); i++) {
            final UsbEndpoint ep = mInterface.getEndpoint(i);
            if (ep.getType() != UsbConstants.USB_ENDPOINT_XFER_BULK)
                continue;
            if (ep.getDirection() == UsbConstants.USB_DIR_OUT) {
                out = ep;
            } else {
                in = ep;
            }
        }
        if (out == null || in == null)
            throw new IllegalArgumentException("not all endpoints found");

        mEndpointOut = out;
        mEndpointIn = in;
    }

    /**
     * Returns the running byte offset, or 0 when there is no connection or an exception is caught.
     * For example, a 40000-byte buffer goes out as transfers of 16384, 16384 and 7232 bytes and
     * returns 40000. Each transfer is made with a timeout argument of 0.
     */
    public int sendCommand(final byte[] buffer) {
        int length = 0;
        try {
            TextLog.log.o("sendCommand(" + buffer.length + ")");
            // Serializes concurrent sendCommand calls, so their chunks never interleave on the OUT
            // endpoint.
            synchronized (UsbLauncher.this) {
                if (mConnection != null) {
                    int offset = 0;
                    int actual = 0;
                    // Stop after a failed transfer (negative result) or when all data is sent
                    while (actual >= 0 && offset < buffer.length) {
                        int requestLength = buffer.length - offset;
                        if (requestLength >= MAX_TRANSFER_LENGTH) {
                            requestLength = MAX_TRANSFER_LENGTH;
                        }
                        // Copies the next chunk into an array of its own because bulkTransfer is
                        // given the data from index 0.
                        byte[] request = new byte[requestLength];
                        for (int i = 0; i < request.length; i++) {
                            request[i] = buffer[i + offset];
                        }
                        TextLog.log.o(TAG, "start bulkTransfer");
                        actual = mConnection.bulkTransfer(
                                mEndpointOut, request, request.length, 0);
                        TextLog.log.o("BxlService", "data transferred (" + actual + ") ["
                                + toHexString(request) + "]");
                        offset += actual;
                        length = offset;
                        TextLog.log.o(TAG, "bulkTransfer(mEndpointOut): " + actual + "(total: "
                                + offset + ")");
                    }
                }
            }
        } catch (Exception e) {
            TextLog.log.o(TAG, e.toString());
            length = 0;
        }

        return length;
    }

    /**
     * Formats each byte as two lowercase hex digits separated by spaces, so {0x1D, 0x0A} becomes
     * "1d 0a". Masking with 0xFF keeps a negative byte such as (byte) 0xF0 as "f0" instead of a
     * sign-extended value. Null input gives null.
     */
    private String toHexString(final byte[] value) {
        if (value != null) {
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < value.length; i++) {
                String hex = Integer.toHexString(value[i] & 0xFF);
                if (hex.length() == 1) {
                    sb.append('0');
                }
                sb.append(hex);
                if (i < value.length - 1) {
                    sb.append(' ');
                }
            }
            return sb.toString();
        }
        return null;
    }

    void setResponseWaitTime(int responseWaitTime) {
        this.mResponseWaitTime = responseWaitTime;
    }

    /**
     * Reuses one UsbRequest and keeps reading until mState leaves STATE_RUNNING, or until
     * requestWait returns something other than this request or mConnection is null. A reply counts
     * as a status when bit 0x10 of byte 0 is set and byte 3 is 0x0F. Any other reply only sets
     * BxlService.recievedState.
     */
    @Override
    public void run() {
        ByteBuffer buffer = ByteBuffer.wrap(mBuffer);
        UsbRequest request = new UsbRequest();
        request.initialize(mConnection, mEndpointIn);
        mState = STATE_RUNNING;

        while (mState == STATE_RUNNING) {
            request.queue(buffer, buffer.capacity());
            if (mConnection != null && mConnection.requestWait() == request) {
                TextLog.log.o(TAG, "got status " + toHexString(buffer.array()));
                TextLog.log.o(TAG, "test storebuffer " + toHexString(storebuffer));
                TextLog.log.o(TAG, "length" + storebuffer.length);
                // Example: the reply 14 00 00 0F passes the test (0x14 & 0x10 = 0x10, byte 3 =
                // 0x0F) but matches the initial storebuffer, so it is skipped. The reply 16 00 00
                // 0F would be copied and forwarded.
                if ((buffer.get(0) & 0x10) == 0x10 && buffer.get(3) == 0x0F) {
                    // Unchanged status: wait for the next one right away
                    if (storebuffer[0] == buffer.get(0) && storebuffer[1] == buffer.get(1) && storebuffer[2] == buffer.get(2)) {
                        // Skips the sleeps and the zeroing, so the next read is queued at once.
                        continue;
                    }
                    storebuffer[0] = buffer.get(0);
                    storebuffer[1] = buffer.get(1);
                    storebuffer[2] = buffer.get(2);
                    storebuffer[3] = buffer.get(3);
                    BxlService.transmitLastStatusBack(storebuffer, mHandler, mActivity);
                    ((Buffer) buffer).clear();
                } else {
                    BxlService.recievedState = true;
                }
                TextLog.log.o(TAG, "mResponseWaitTime: " + mResponseWaitTime);
                try {
                    Thread.sleep(mResponseWaitTime);
                } catch (InterruptedException ex) {
                    ex.printStackTrace();
                }

                TextLog.log.o(TAG, "UsbLauncher: clear buffer");
                // Zeroes by absolute index, which leaves the ByteBuffer position unchanged, so
                // bytes left from this reply cannot feed the status test on the next one.
                for (int i = 0; i < buffer.capacity(); i++)
                    buffer.put(i, (byte) 0x0);
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    TextLog.log.o(TAG, e.toString());
                }
            } else {
                TextLog.log.o(TAG, "requestWait failed, exiting");
                break;
            }
        }
    }

}

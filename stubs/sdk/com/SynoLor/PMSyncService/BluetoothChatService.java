// Stands in for the scanner SDK's Bluetooth link (not served by any registry): an RFCOMM socket
// to the scanner through Android's Bluetooth API, and a reader that hands each frame the scanner
// sends (STX LL HL type ... ETX LRC) to SendCommand.PacketData, each DLE to Protocol.CheckDLEACK
// and each line of plain text to SendCommand.NotiASCII.
package com.SynoLor.PMSyncService;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.UUID;

public class BluetoothChatService {

    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    private static final int STATE_NONE = 0;
    private static final int STATE_CONNECTED = 3;
    private static final byte DLE = 0x10;

    // bytes of the frame or text line being received
    private static final ByteArrayOutputStream pending = new ByteArrayOutputStream();

    private final Handler mHandler;
    private BluetoothSocket mSocket;
    private volatile int mState = STATE_NONE;

    public BluetoothChatService(Context context, Handler handler) {
        mHandler = handler;
    }

    public int getState() {
        return mState;
    }

    /** Connects on the calling thread; a failure is thrown to the caller. */
    public synchronized void connect(BluetoothDevice device) {
        stop();
        final BluetoothSocket socket;
        final InputStream in;
        try {
            socket = device.createRfcommSocketToServiceRecord(SPP_UUID);
            mSocket = socket;
            socket.connect();
            in = socket.getInputStream();
        } catch (IOException e) {
            stop();
            throw new UncheckedIOException(e);
        }
        mState = STATE_CONNECTED;
        ClearBuff();

        Message msg = mHandler.obtainMessage(4);
        Bundle bundle = new Bundle();
        bundle.putString("device_name", device.getName());
        msg.setData(bundle);
        mHandler.sendMessage(msg);

        Thread reader = new Thread(new Runnable() {
            @Override
            public void run() {
                read(socket, in);
            }
        }, "BluetoothChatService reader");
        reader.setDaemon(true);
        reader.start();
    }

    public synchronized void write(byte[] buffer) {
        if (mState != STATE_CONNECTED) {
            return;
        }
        try {
            mSocket.getOutputStream().write(buffer);
        } catch (IOException e) {
            stop();
        }
    }

    public synchronized void stop() {
        mState = STATE_NONE;
        if (mSocket != null) {
            try {
                mSocket.close();
            } catch (IOException e) {
            }
            mSocket = null;
        }
    }

    public static void ClearBuff() {
        synchronized (pending) {
            pending.reset();
        }
    }

    private void read(BluetoothSocket socket, InputStream in) {
        try {
            int b;
            while ((b = in.read()) != -1) {
                byte[] frame = null;
                byte[] line = null;
                synchronized (pending) {
                    byte[] got = pending.toByteArray();
                    if (got.length == 0 && b == DLE) {
                        Protocol.CheckDLEACK = true;
                    } else if (got.length > 0 && got[0] == Protocol.STX) {
                        pending.write(b);
                        byte[] buf = pending.toByteArray();
                        // a frame is LL + 256 * HL + 5 bytes long
                        if (buf.length >= 3 && buf.length == (buf[1] & 0xFF) + 256 * (buf[2] & 0xFF) + 5) {
                            frame = buf;
                            pending.reset();
                        }
                    } else if (b == '\r' || b == '\n') {
                        if (got.length > 0) {
                            line = got;
                        }
                        pending.reset();
                    } else {
                        pending.write(b);
                    }
                }
                if (frame != null) {
                    SendCommand.PacketData(frame);
                } else if (line != null) {
                    Protocol.IsASCIIReceived = true;
                    SendCommand.NotiASCII(line);
                }
            }
        } catch (IOException e) {
        }
        synchronized (this) {
            if (mSocket == socket) {
                stop();
            }
        }
    }
}

/*
 * Manages one RFCOMM connection to a Bluetooth device on the Serial Port Profile UUID and feeds
 * the received bytes into a queue supplied by the caller. connect blocks while a ConnectCallable
 * opens the socket on a single-thread executor. connected then hands the socket to a
 * ConnectedThread, which the same executor runs as a read loop. write sends data through that
 * loop's stream in packets only while the state is STATE_CONNECTED. stop closes the sockets and
 * shuts the executor down, and a lost link is reported through CommonService.setPowerState.
 */
package com.fenvilia.connectivity;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import com.fenvilia.services.CommonService;
import com.fenvilia.util.BXLUtility;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

public class BluetoothService {

    private static final String TAG = BluetoothService.class.getSimpleName();

    private final BluetoothAdapter bluetoothAdapter;

    /**
     * Holds STATE_NONE, STATE_CONNECTING or STATE_CONNECTED; it is changed only through setState
     * and read under the instance lock.
     */
    private int state;                        // Current connection state

    private static final UUID SERIAL_PORT_PROFILE_UUID = UUID
            .fromString("00001101-0000-1000-8000-00805F9B34FB");

    static final int STATE_NONE = 0;       // Currently not connected to a device

    static final int STATE_CONNECTED = 2;     // Connected to a remote device

    static final int STATE_CONNECTING = 1;    // Currently initiating an outgoing connection

    /**
     * Non-null only while a read loop or connection attempt exists; each one is cancelled and
     * cleared before a replacement is made.
     */
    private ConnectedThread connectedThread;
    private ConnectCallable connectCallable;

    private final CommonService service;

    /**
     * Receives a fresh copy of every non-empty read; put blocks while a bounded queue is full,
     * which stalls the read loop.
     */
    private final BlockingQueue<byte[]> readQueue;

    private String connectedDeviceName = null;
    /**
     * A single worker thread runs both the connection attempts and the read loop. After stop calls
     * shutdownNow, further submissions are rejected, so this instance cannot connect again.
     */
    private final ExecutorService executorService;

    public BluetoothService(final CommonService service,
                            final BlockingQueue<byte[]> readQueue) {

        this.executorService = Executors.newSingleThreadExecutor();
        this.bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        this.state = STATE_NONE;
        this.service = service;
        this.readQueue = readQueue;
    }

    /**
     * Only records the new value; every switch branch is empty.
     */
    private synchronized void setState(final int sta) {
        this.state = sta;
        switch (this.state) {
            case STATE_NONE:
                break;
            case STATE_CONNECTING:
                break;
            case STATE_CONNECTED:
                break;
            default:
                break;
        }

    }

    synchronized int getState() {
        return this.state;
    }

    String getDeviceName() {
        return connectedDeviceName;
    }

    /**
     * Holds the instance lock for the whole attempt, so write, stop and getState on other threads
     * wait until the socket connects or fails. The ConnectCallable constructor may throw
     * IOException while creating the socket, and a failed socket connect reaches the caller as an
     * ExecutionException.
     */
    public synchronized void connect(final BluetoothDevice device,
                                     final boolean isSecureConnectionUsed) throws InterruptedException,
            ExecutionException, IOException {

        // Cancel any thread attempting to make a connection
        if (state == STATE_CONNECTING && this.connectCallable != null) {
            this.connectCallable.cancel();
            this.connectCallable = null;
        }

        // Cancel any thread currently running a connection
        if (this.connectedThread != null) {
            // Closing the old socket ends its read loop, which frees the executor's only thread so
            // the new attempt can run.
            this.connectedThread.cancel();
            this.connectedThread = null;
        }

        // Connect to the given device and wait for the result
        setState(STATE_CONNECTING);
        connectCallable = new ConnectCallable(device, isSecureConnectionUsed);
        ConnectionInfo connectInfo;
        try {
            Future<ConnectionInfo> result = this.executorService
                    .submit(this.connectCallable);
            // Waits with no timeout.
            connectInfo = result.get();
        } catch (InterruptedException | ExecutionException e) {
            // On failure the attempt is cancelled and the state reset; the executor stays usable
            // for later connects on this instance.
            this.connectCallable.cancel();
            this.connectCallable = null;
            setState(STATE_NONE);
            throw e;
        }
        this.connectCallable = null;

        connected(connectInfo.socket, connectInfo.device,
                connectInfo.socketType);
    }

    /**
     * Runs with the lock already held by connect. It replaces any read loop, queues the new one,
     * records the device name, and sets STATE_CONNECTED only after that, so write never sees the
     * connected state before connectedThread is assigned.
     */
    private synchronized void connected(final BluetoothSocket socket,
                                        final BluetoothDevice device, final String socketType)
            throws InterruptedException {

        // Drop the finished connection attempt
        if (this.connectCallable != null) {
            this.connectCallable = null;
        }

        // Cancel any thread currently running a connection
        if (this.connectedThread != null) {
            this.connectedThread.cancel();
            this.connectedThread = null;
        }

        // Start the thread to manage the connection and perform transmissions
        this.connectedThread = new ConnectedThread(socket, socketType);

        // The ConnectedThread runs as a Runnable on the executor's worker, so the interrupt check
        // in its loop applies to that worker, which shutdownNow interrupts.
        this.executorService.execute(this.connectedThread);

        // Remember the name of the connected device
        this.connectedDeviceName = device.getName();

        setState(STATE_CONNECTED);
    }

    /**
     * Stop all threads
     */
    public synchronized void stop() {

        if (this.connectCallable != null) {
            this.connectCallable.cancel();
            this.connectCallable = null;
        }

        if (this.connectedThread != null) {
            this.connectedThread.cancel();
            this.connectedThread = null;
        }
        // Interrupts the worker, then polls every 100 ms until the executor terminates; an
        // interrupt of the calling thread ends the wait early. A read that is already blocked is
        // released by the socket close above.
        this.executorService.shutdownNow();
        try {
            while (!this.executorService.awaitTermination(100,
                    TimeUnit.MILLISECONDS)) {
            }
        } catch (InterruptedException e) {
        }
        setState(STATE_NONE);
    }

    /**
     * Drops the data silently when not connected. The whole packetized write runs under the
     * instance lock, including its pauses, so concurrent writes never interleave and stop cannot
     * clear connectedThread mid-write.
     */
    public void write(final byte[] out) {

        // Write only while connected
        synchronized (this) {
            if (this.state != STATE_CONNECTED)
                return;
            this.connectedThread.write(out);
        }
    }

    private class ConnectCallable implements
            Callable<BluetoothService.ConnectionInfo> {

        private final BluetoothDevice device;
        private final BluetoothSocket socket;
        private String socketType;

        /**
         * Creates a secure or insecure RFCOMM socket for the SPP UUID without connecting it, so
         * cancel can close it before or during call().
         */
        public ConnectCallable(final BluetoothDevice deviceToConnect,
                               final boolean isSecureConnectionUsed) throws IOException {

            this.device = deviceToConnect;
            this.socketType = isSecureConnectionUsed ? "Secure"
                    : "Insecure";

            BluetoothSocket tmp = null;

            // Get a BluetoothSocket for a connection with the given BluetoothDevice
            try {

                tmp = isSecureConnectionUsed ? this.device
                        .createRfcommSocketToServiceRecord(SERIAL_PORT_PROFILE_UUID) : this.device
                        .createInsecureRfcommSocketToServiceRecord(SERIAL_PORT_PROFILE_UUID);
            } catch (final IOException e) {
                throw e;
            }
            this.socket = tmp;
        }

        /**
         * On a connect failure it closes the socket and rethrows, so the Future hands the
         * exception to connect.
         */
        @Override
        public ConnectionInfo call() throws Exception {

            // Cancel device discovery
            bluetoothAdapter.cancelDiscovery();

            // Make a connection to the BluetoothSocket
            try {
                // This is a blocking call and will only return on a
                // successful connection or an exception
                this.socket.connect();
            } catch (final IOException e) {
                try {
                    this.socket.close();
                } catch (final IOException e2) {
                }
                throw e;
            }

            return new ConnectionInfo(this.socket, this.device,
                    this.socketType);
        }

        void cancel() {
            try {
                this.socket.close();
            } catch (final IOException e) {
            }
        }

    }

    /**
     * Carries the connected socket, device and socket type from call() back to connect.
     */
    private class ConnectionInfo {

        final BluetoothSocket socket;
        final BluetoothDevice device;
        final String socketType;

        public ConnectionInfo(final BluetoothSocket socket,
                              final BluetoothDevice device, final String socketType) {
            this.socket = socket;
            this.device = device;
            this.socketType = socketType;
        }
    }

    /**
     * Used only as a Runnable on the executor, never started as a thread of its own.
     */
    private class ConnectedThread extends Thread {

        final BluetoothSocket socket;

        final InputStream inputStream;

        final OutputStream outputStream;
		/* milliseconds to sleep */

        final int SLEEP_TIME = 50;
		/* maximal number of bytes per packet */

        int MAX_PACKET_SIZE = 256;

        public ConnectedThread(final BluetoothSocket socket2,
                               final String socketType) {

            this.socket = socket2;
            InputStream tmpIn = null;
            OutputStream tmpOut = null;

            // Get the BluetoothSocket input and output streams
            try {
                tmpIn = this.socket.getInputStream();
                tmpOut = this.socket.getOutputStream();
            } catch (final IOException e) {
            }

            this.inputStream = tmpIn;
            this.outputStream = tmpOut;
        }

        /**
         * Reads up to 1024 bytes at a time and queues a copy sized to the count read; a 7-byte
         * read yields a 7-byte array, because the buffer is reused for the next read. The loop
         * ends on end of stream or an IOException, both reported with setPowerState(2004, true).
         * It also ends when the worker is interrupted or readQueue.put is interrupted.
         */
        @Override
        public void run() {

            byte[] buffer = new byte[1024];
            int bytes;

            // Keep listening to the InputStream while connected
            try {
                while (!Thread.currentThread().isInterrupted()) {

                    try {
                        // Read from the InputStream
                        bytes = this.inputStream.read(buffer);
                        // End of stream means the remote device closed the link; report it and
                        // stop. A read of zero bytes is skipped.
                        if (bytes < 0) {
                            service.setPowerState(2004,
                                    true);
                            break;
                        }
                        if (bytes == 0)
                            continue;

                        byte[] readBuf = BXLUtility.copyOfRange(buffer,
                                0, bytes);
                        readQueue.put(readBuf);
                    } catch (final IOException e) {
                        // Report the lost connection as a power state change
                        service.setPowerState(2004,
                                true);
                        break;
                    }
                }
            } catch (final InterruptedException e) {
            }
        }

        /**
         * Splits the data into MAX_PACKET_SIZE pieces with a SLEEP_TIME pause between pieces but
         * not after the last. For example, 600 bytes go out as 256, 256 and 88 bytes with two 50
         * ms pauses. An IOException drops the remaining packets without any report.
         */
        void write(final byte[] buffer) {

            try {

                int startIndex = 0;
                int length;

                while (startIndex < buffer.length) {
                    length = MAX_PACKET_SIZE + startIndex > buffer.length ? buffer.length
                            - startIndex : MAX_PACKET_SIZE;
                    this.outputStream.write(buffer, startIndex, length);
                    startIndex = startIndex + MAX_PACKET_SIZE;

                    // Pause between packets while more data remains
                    if (startIndex < buffer.length) {
                        try {
                            Thread.sleep(SLEEP_TIME);
                        } catch (final InterruptedException e) {
                        }
                    }

                }
            } catch (final IOException e) {
            }
        }

        /**
         * Closing the socket makes a blocked read throw IOException, which ends run().
         */
        public void cancel() {
            try {
                this.socket.close();
            } catch (final IOException e) {
            }
        }
    }
}

/*
 * Holds one RFCOMM link to one device. connect() starts a named reader thread that opens the
 * socket, reports success, and then splits the incoming byte stream into SOH to EOT frames for the
 * callback until the stream ends or fails; after that it closes the socket and reports the
 * disconnect. write() sends raw bytes from the caller's thread and does nothing until the reader
 * thread has set the output stream. close() can come from another thread; closing the socket ends
 * a blocked read with an IOException, which leads the reader thread to its disconnect report.
 */
package de.synevia.bluetoothclassic;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

/**
 * An RFCOMM (serial port profile) link to one device. Its reader thread hands on one whole frame
 * per onReceivedBytes: from SOH (0x01) to the first EOT (0x04) that DLE (0x10) does not escape.
 */
public class BluetoothConnection {

    public interface BluetoothCallback {
        void onReceivedBytes(byte[] bytes);

        void onDisconnected(BluetoothDevice bluetoothDevice);

        void onConnectedSuccesfully(BluetoothDevice bluetoothDevice);
    }

    private static final String TAG = "BluetoothConnection";
    /**
     * Service record UUID of the serial port profile; the secure and the insecure socket both look
     * it up.
     */
    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805f9b34fb");
    private static final byte SOH = 0x01, EOT = 0x04, DLE = 0x10;

    private final BluetoothDevice mDevice;
    private final BluetoothCallback mCallback;
    private final boolean mSecure;
    private BluetoothSocket mSocket;
    private OutputStream mOutputStream;

    public BluetoothConnection(BluetoothDevice device, BluetoothCallback callback, boolean secure) {
        mDevice = device;
        mCallback = callback;
        mSecure = secure;
    }

    /**
     * Connects and reads on a thread of its own; the callback hears of the connection and of its
     * end, a failed connect included.
     */
    public void connect() {
        Thread reader = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // mSecure chooses the authenticated socket or the insecure one. The socket is
                    // made on this thread because connect() blocks until the link is up or fails.
                    mSocket = mSecure ? mDevice.createRfcommSocketToServiceRecord(SPP_UUID)
                            : mDevice.createInsecureRfcommSocketToServiceRecord(SPP_UUID);
                    mSocket.connect();
                    mOutputStream = mSocket.getOutputStream();
                    mCallback.onConnectedSuccesfully(mDevice);
                    readFrames(mSocket.getInputStream());
                } catch (IOException e) {
                    Log.w(TAG, "link ended: " + e.getMessage());
                }
                // Reached on a normal end of stream and after any IOException alike. This includes
                // a failed connect, which reports onDisconnected without having called
                // onConnectedSuccesfully.
                close();
                mCallback.onDisconnected(mDevice);
            }
        });
        reader.setName(TAG);
        reader.start();
    }

    /**
     * Frames keep their SOH, DLE and EOT bytes exactly as received; nothing is unescaped. Example:
     * 0x01 0x10 0x04 0x04 gives one four-byte frame, because the first 0x04 follows DLE and only
     * the second one ends the frame. Bytes outside a frame are dropped.
     */
    private void readFrames(InputStream in) throws IOException {
        ByteArrayOutputStream frame = new ByteArrayOutputStream();
        boolean inFrame = false, escaped = false;
        int b;
        while ((b = in.read()) != -1) {
            // An unescaped SOH restarts the frame and discards any bytes gathered since an earlier
            // SOH that had no EOT yet.
            if (!escaped && b == SOH) {
                frame.reset();
                inFrame = true;
            }
            if (!inFrame) {
                continue;
            }
            frame.write(b);
            if (escaped) {
                escaped = false;
            } else if (b == DLE) {
                escaped = true;
            } else if (b == EOT) {
                mCallback.onReceivedBytes(frame.toByteArray());
                inFrame = false;
            }
        }
    }

    public void write(byte[] bytes) {
        try {
            if (mOutputStream != null) {
                mOutputStream.write(bytes);
                mOutputStream.flush();
            }
        } catch (IOException e) {
            Log.w(TAG, "write failed: " + e.getMessage());
        }
    }

    public void close() {
        try {
            if (mSocket != null) {
                mSocket.close();
            }
        } catch (IOException e) {
            Log.w(TAG, "close failed: " + e.getMessage());
        }
    }
}

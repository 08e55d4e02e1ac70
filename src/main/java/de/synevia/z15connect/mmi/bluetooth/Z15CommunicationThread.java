package de.synevia.z15connect.mmi.bluetooth;

import android.bluetooth.BluetoothDevice;

import de.synevia.bluetoothclassic.BluetoothBackgroundService;
import de.synevia.bluetoothclassic.BluetoothConnection;
import de.synevia.z15connect.mmi.Z15DatagramPacket;

import java.util.LinkedList;

/**
 * This communication thread is used to handle the communication with the mmi over Bluetooth.
 */
public class Z15CommunicationThread {
    /**
     * Never assigned, so it stays 0 and any elapsed time above 0 ms restores write permission.
     */
    private static int TIMEOUT;
    private boolean writePermission = true;
    private long lastPacketSentTime = System.currentTimeMillis();

    /**
     * Singleton. The service is stored only on the first getInstance call, and later calls ignore
     * their argument.
     */
    private static Z15CommunicationThread mInstance;
    private static boolean mRunning = false;
    private static BluetoothBackgroundService btService;
    private BluetoothConnection.BluetoothCallback mCallback;
    private Z15DatagramPacketReceiveListener packetListener;

    /**
     * Static and created with the class, so concurrent first enqueues share one list; every
     * access synchronizes on this list.
     */
    private static LinkedList<Z15DatagramPacket> writeQueue = new LinkedList<>();
    private static WriteThread writeThread;
    private String mMAC = "";   //is empty by default
    private boolean isConnected;

    private Z15CommunicationThread() {
        initBTCallback();
    }

    public static Z15CommunicationThread getInstance(BluetoothBackgroundService service) {
        if (mInstance == null) {
            mInstance = new Z15CommunicationThread();
            btService = service;
        }
        return mInstance;
    }

    public void startCommunication(Z15DatagramPacketReceiveListener packetListener, String macAddress) {
        this.packetListener = packetListener;
        //connects the communication thread of the bluetoothConnection to the given device
        //the packetlistener parameter is for receiving packets from the connection

        if (btService != null) {
            // Sets mRunning before the connection exists, so the write loop can run and packets
            // queue up until onConnectedSuccesfully.
            btService.autoconnectDevice(mCallback, macAddress, true);
            mMAC = macAddress;
            mRunning = true;
            writePermission = true;
        }
    }

    public void startCommunication(Z15DatagramPacketReceiveListener packetListener, BluetoothDevice device) {
        if (device == null || device.getAddress() == null) return;
        this.packetListener = packetListener;

        if (btService != null) {
            btService.connectDevice(mCallback, device, true);
            mMAC = device.getAddress();
            mRunning = true;
            writePermission = true;
        }
    }

    /**
     * Clearing writeThread lets the next successful connection start a new one; the old thread
     * ends after its current pass because mRunning is false.
     */
    public static void stopCommunication() {
        if (mRunning) {
            mRunning = false;
            writeThread = null;
            if (writeQueue != null)
                synchronized (writeQueue) {
                    writeQueue.clear();
                }
            btService.closeConnection();
        }
    }

    public void clearSendQueue() {
        if (writeQueue == null) return;
        synchronized (writeQueue) {
            writeQueue.clear();
        }
    }

    /**
     * Sends at most one packet per call, then blocks further sends until writePermission is set
     * again. The 20 ms sleep happens while holding the queue lock, so enqueuing callers wait
     * during it.
     */
    private void writeFromQueue() {
        if (writeQueue != null) {
            synchronized (writeQueue) {
                if (writeQueue.size() > 0) {
                    if (writePermission) {
                        byte[] currentData = writeQueue.remove().getData();
                        try {
                            Thread.sleep(20);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        btService.writeByteArray(currentData);
                        writePermission = false;
                    } else {
                        // lastPacketSentTime is only set at construction, so this measures time
                        // since the instance was created, not since the last send.
                        if (System.currentTimeMillis() - lastPacketSentTime > TIMEOUT)
                            writePermission = true;
                    }

                }
            }
        }
    }

    /**
     * Add a packet to the write queue to be sent over the bluetooth connection.
     *
     * @param packet
     * @return true if the connection is currently established
     */
    public boolean addPacketToWriteQueue(Z15DatagramPacket packet) {
        if (writeQueue == null) {
            writeQueue = new LinkedList<>();
        }
        synchronized (writeQueue) {
            writeQueue.add(packet);
        }

        if (isConnected) {
            return true;
        }
        return false;
    }

    public int getNumberOfPacketsInWriteQueue() {
        if (writeQueue == null) return 0;
        synchronized (writeQueue) {
            return writeQueue.size();
        }
    }

    private void initBTCallback() {
        mCallback = new BluetoothConnection.BluetoothCallback() {

            @Override
            public void onReceivedBytes(byte[] bytes) {
                processReceivedBytes(bytes);
            }

            @Override
            public void onDisconnected(BluetoothDevice bluetoothDevice) {
                // Events for other devices are ignored, so a stale disconnect cannot clear the
                // state of the current link.
                if (mMAC.equals(bluetoothDevice.getAddress())) {
                    isConnected = false;
                }
            }

            @Override
            public void onConnectedSuccesfully(BluetoothDevice bluetoothDevice) {
                if (mMAC.equals(bluetoothDevice.getAddress())) {
                    isConnected = true;
                    // start the write thread once connected
                    if (writeThread == null) {
                        writeThread = new WriteThread();
                        writeThread.setName(WriteThread.class.getName());
                        writeThread.start();
                    }
                }
            }
        };
    }

    /**
     * Each received chunk is parsed as a packet on its own; chunks that are incomplete or fail
     * processing are dropped, not buffered.
     */
    private void processReceivedBytes(byte[] bytes) {
        Z15DatagramPacket packet = new Z15DatagramPacket();
        packet.setData(bytes);

        // process the packet and pass it to the listener if complete and processed
        if (packet.isPackageComplete() && packet.processReceivedPacket()) {
            packetListener.onZ15DatagramPacketReceived(packet);
        }
    }

    /**
     * This interface is used to pass only complete packages.
     */
    public interface Z15DatagramPacketReceiveListener {
        /**
         * This method is called when everything is OK with this packet.
         */
        public void onZ15DatagramPacketReceived(Z15DatagramPacket packet);
    }

    private class WriteThread extends Thread {
        @Override
        public void run() {
            super.run();
            // Runs at least once, then every 25 ms for as long as mRunning stays true and this is
            // still the current write thread, so a thread left over from a quick stop and restart
            // ends.
            do {
                writeFromQueue();

                try {
                    sleep(25);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            } while (mRunning && writeThread == this);
        }
    }

}

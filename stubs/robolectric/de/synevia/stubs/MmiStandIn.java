/*
 * Stand-in for the bike's display unit (MMI), a device that can't be had here. Under Robolectric
 * it answers the RFCOMM socket that the app's BluetoothConnection opens (Robolectric hands the same
 * shadow socket to every caller): it sends frames built with the project's own Z15DatagramPacket
 * from the values it is given, and ends the link as the device and the system would.
 */
package de.synevia.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Calendar;
import java.util.UUID;

import de.synevia.z15connect.mmi.Z15DatagramPacket;
import de.synevia.z15connect.mmi.bluetooth.Z15CommunicationProtocol;

public class MmiStandIn {

    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805f9b34fb");

    private final BluetoothDevice device;
    private final OutputStream toApp;

    public MmiStandIn(BluetoothDevice device) throws IOException {
        this.device = device;
        BluetoothSocket socket = device.createRfcommSocketToServiceRecord(SPP_UUID);
        toApp = shadowOf(socket).getInputStreamFeeder();
    }

    /**
     * An energy-values frame: state of charge in %, full charge capacity, support level (-2 to 5),
     * support in %, drive mode (0 BOOST, 1 TOUR, 2 ECO) and speed, with the offsets the frame uses.
     */
    public void sendEnergyValues(int soc, int fullChargeCapa, int supportLevel, int supportPercentage,
                                 int driveMode, int speed) throws IOException {
        Z15DatagramPacket packet = new Z15DatagramPacket(14, false);
        packet.setCommand(Z15CommunicationProtocol.CMD_ENERGY_VALUES);
        packet.setSubCommand(Z15CommunicationProtocol.SUBCMD_SET);
        packet.setParameter((byte) (soc + 17), 0);
        packet.setParameter((byte) (fullChargeCapa >> 8), 1);
        packet.setParameter((byte) fullChargeCapa, 2);
        packet.setParameter((byte) (supportPercentage >> 8), 3);
        packet.setParameter((byte) supportPercentage, 4);
        packet.setParameter((byte) 17, 5);
        packet.setParameter((byte) 0, 6);
        packet.setParameter((byte) 0, 7);
        packet.setParameter((byte) 0, 8);
        packet.setParameter((byte) (speed + 32), 9);
        packet.setParameter((byte) 0, 10);
        packet.setParameter((byte) (supportLevel + 32), 11);
        packet.setParameter((byte) 0, 12);
        packet.setParameter((byte) (driveMode + 17), 13);
        send(packet);
    }

    /**
     * A frame that sets the date and time of the display unit.
     */
    public void sendDate(Calendar time) throws IOException {
        Z15DatagramPacket packet = new Z15DatagramPacket(8, false);
        packet.setCommand(Z15CommunicationProtocol.CMD_PARAMETER);
        packet.setSubCommand(Z15CommunicationProtocol.SUBCMD_SET);
        packet.setParameter(Z15CommunicationProtocol.PARAM_ID_DATE, 0);
        packet.setParameter((byte) (time.get(Calendar.YEAR) >> 8), 1);
        packet.setParameter((byte) time.get(Calendar.YEAR), 2);
        packet.setParameter((byte) (time.get(Calendar.MONTH) + 1), 3);
        packet.setParameter((byte) time.get(Calendar.DAY_OF_MONTH), 4);
        packet.setParameter((byte) time.get(Calendar.HOUR_OF_DAY), 5);
        packet.setParameter((byte) time.get(Calendar.MINUTE), 6);
        packet.setParameter((byte) time.get(Calendar.SECOND), 7);
        send(packet);
    }

    private void send(Z15DatagramPacket packet) throws IOException {
        packet.prepareForSending();
        sendRaw(packet.getData());
    }

    public void sendRaw(byte[] bytes) throws IOException {
        toApp.write(bytes);
        toApp.flush();
    }

    /**
     * Ends the link: the socket's stream ends and the system reports the device disconnected.
     */
    public void endLink(Context context) throws IOException {
        toApp.close();
        context.sendBroadcast(new Intent(BluetoothDevice.ACTION_ACL_DISCONNECTED)
                .putExtra(BluetoothDevice.EXTRA_DEVICE, device));
    }
}

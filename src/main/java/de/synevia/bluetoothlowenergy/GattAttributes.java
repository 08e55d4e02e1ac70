package de.synevia.bluetoothlowenergy;

import java.util.UUID;

/**
 * UUIDs of the standard GATT attributes that the heart-rate connection uses.
 */
public class GattAttributes {

    /**
     * Descriptor 0x2902; writing it switches notifications on.
     */
    public static final UUID CHAR_UUID_CLIENT_CHARACTERISTIC_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    /**
     * Characteristic 0x2A37, notified with each new reading.
     */
    public static final UUID CHAR_UUID_HEART_RATE_MEASUREMENT = UUID.fromString("00002a37-0000-1000-8000-00805f9b34fb");

}

/*
 * Byte constants for the Z15 link: control symbols, command and sub-command codes, parameter IDs,
 * error codes and size limits. The class is abstract and holds only these constants.
 */
package de.synevia.z15connect.mmi.bluetooth;

public abstract class Z15CommunicationProtocol {
    // Control symbols
    public final static byte
            SOH = 0x01,
            EOT = 0x04,
            DLE = 0x10,
            EP = 0x00;

    // Commands
    public final static byte CMD_HELLO = (byte) 0xFF;

    /**
     * Values above 0x7F need the byte cast and become negative in Java, for example (byte) 0xAC
     * equals -84, so they must be compared as bytes and not with int literals like 0xAC.
     */
    public final static byte CMD_ACHIEVEMENT = (byte) 0xAC,
            CMD_GEOCACHE_TEXT = (byte) 0xCA,
            CMD_ENERGY_VALUES = (byte) 0xB3,
            CMD_NAV_INFO_MAP = (byte) 0xB0,
            CMD_NAV_INFO_VALUES = (byte) 0xB2,
            CMD_PSYCLE_STOP_ZOMBIE_MODE = (byte) 0xC0,
            CMD_PSYCLE_START_ZOMBIE_ATTACK = (byte) 0xC2,
            CMD_PSYCLE_START_ZOMBIE_MODE = (byte) 0xC1,
            CMD_PSYCLE_STOP_ZOMBIE_ATTACK = (byte) 0xC3,
            CMD_PSYCLE_GAME_OVER = (byte) 0xC4,

            CMD_READ_RINGBUF = (byte) 0x1A,
            CMD_PARAMETER = (byte) 0x18,
            CMD_IMG_TRANSMISSION = (byte) 0x19,
            CMD_PALETTE_TRANS = (byte) 0xB1,

            CMD_MODE_FLAG = (byte) 0x11,
            CMD_UPDATE_FLAG = (byte) 0x12,
            CMD_FIRMWARE_FLAG = (byte) 0x13,

            CMD_SET_CARDIO_DATA = (byte) 0xB8,
            CMD_SET_DRIVE_CONFIG = (byte) 0xB9,
            CMD_SET_PHONE_DATA = (byte) 0xB7,

            // ####################################
            // firmware transmission
            // ####################################
            CMD_FW_TRANSMISSION_MOT_BL = 0x14,
            CMD_FW_TRANSMISSION_MOT_FW = 0x15,
            CMD_FW_TRANSMISSION_ACC = 0x16,
            CMD_FW_TRANSMISSION_MMI = 0x17,
            CMD_FW_TRANSMISSION_DFI = 0x23,

            // ####################################
            BLUETOOTH_FLAG = 0x4B,
            //function test commands
            CMD_FUNC_TEST_FLASH = 0x1B,
            CMD_FUNC_TEST_READ_KEYS = 0x1D,
            CMD_FUNC_TEST_READ_LIGHT_SENSOR = 0x1E,
            CMD_FUNC_TEST_SET_BG_LIGHT = 0x1F,
            CMD_FUNC_TEST_SWITCH_OFF = 0x20,
            CMD_FUNC_TEST_GET_USB_ID_STATE = 0x21,
            CMD_FUNC_TEST_LIN_ECHO = 0x22;

    /**
     * Several sub-command, flag and error values share numbers; for example SUBCMD_SET,
     * ERROR_CODE_SUCCESS and CMD_MODE_FLAG are all 0x11, so a byte alone does not say which one is
     * meant, and the place where it is read decides.
     */
    public final static byte SUBCMD_GET = 0x10,
            SUBCMD_SET = 0x11,
            SUBCMD_START_TRANS = 0x12,
            SUBCMD_CONTENT_TRANS = 0x13,
            SUBCMD_END_TRANS = 0x14,
            SUBCMD_CONTENT_DEL = 0x15,
            SUBCMD_READY = 0x16,

            // ##################
            PARAM_READY = (byte) 0xFF,

            PARAM_ID_VERSIONINFO = 0x02,
            PARAM_ID_SERVICEINFO = 0x03,
            PARAM_ID_DATE = 0x05,

            // ##################
            ERROR_CODE_SUCCESS = 0x11,
            ERROR_CODE_CRC_FAIL = 0x12,
            ERROR_CODE_TRANSM_END = 0x13,
            ERROR_CODE_TEST_OK = 0x14,
            ERROR_CODE_TEST_FAILURE = 0x15,
            ERROR_CODE_NOT_SUPPORTED = 0x16;

    /**
     * The same value as SOH, 0x01.
     */
    public final static byte SOF = SOH;

    /**
     * One command byte plus one sub-command byte.
     */
    public final static int CMD_SUBCMD_SIZE = 2; //command byte + sub command byte
    public final static int MAX_META_SIZE = 8;
    public final static int MAX_PAYLOAD_SIZE = 154000;
}

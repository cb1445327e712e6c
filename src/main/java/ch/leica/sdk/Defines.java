/*
 * Holds the SDK's shared constants as public static final fields of a final class, so callers read
 * them directly and never need an instance. The values are network settings (ports, timeouts,
 * delays, buffer sizes), numeric item identifiers, default values and string keys. Every ID_
 * string key except ID_WIFIDATAPACKET holds its own field name minus the ID_ prefix.
 */
package ch.leica.sdk;

@SuppressWarnings("WeakerAccess")
public final class Defines {

    public final static int REACHABLE_TIMEOUT = 12000;
    /**
     * The discovery, command and live image ports all hold 22222, and events use 22223. Because
     * each is a separate field, moving one service to another port changes only its own constant.
     */
    public final static int DISTO_AP_DISCOVER_PORT = 22222;
    public final static int DISTO_PORT = 22222;
    public final static int DISTO3D_LIVEIMG_PORT = 22222;
    public final static int DISTO_EVENT_PORT = 22223;
    public final static int RESPONSE_TIMEOUT = 12000;
    public final static int RECEIVE_AP_DISCOVER_BUFFER_SIZE = 4096;
    public final static int RECEIVE_LIVEIMAGE_BUFFER_SIZE = 65507;
    /**
     * RNDIS discovery waits 1000 and access-point discovery 1500. AP_DISCOVER_TIMEOUT (2000) is
     * 500 above the access-point delay.
     */
    public final static int RNDIS_DISCOVER_DELAY = 1000;
    public final static int AP_DISCOVER_DELAY = 1500;
    public final static int AP_DISCOVER_TIMEOUT = 2000;
    public final static int COMMAND_DELAY = 200;
    public final static String DISTO_IP_ADDRESS = "192.168.87.81";
    public final static String BROADCAST_MASK = "255.255.255.255";
    public final static String DISTO_ID_PREFIX = "DISTO ";


    /**
     * Shared text for operations a device class does not provide, defined once so the wording
     * stays the same wherever it is used.
     */
    public final static String MethodNotAvailableStr = "Method not implemented for this device";

    /**
     * No two ID_ int constants share a value, so each identifies exactly one item. They are not
     * declared in numeric order: ID_V (22) comes before ID_HZ (21).
     */
    public final static int ID_IP_ADDRESS = 1;
    public final static int ID_HTIME = 8;
    public final static int ID_SERIALNUMBER = 12;
    public final static int ID_DEVICETYPE = 13;
    public final static int ID_SW_NAME = 16;
    public final static int ID_SW_VERS = 17;
    public final static int ID_EQUIPMENT = 19;
    public final static int ID_V = 22;
    public final static int ID_HZ = 21;
    public final static int ID_NI_HZ = 23;
    public final static int ID_NI_V = 24;
    public final static int ID_ISTATE = 75;
    public final static int ID_ILEN = 71;
    public final static int ID_IHZ = 70;
    public final static int ID_ICROSS = 72;
    public final static int ID_X_CH = 210;
    public final static int ID_Y_CH = 211;
    public final static int ID_MOTORSTATUS_H = 521;
    public final static int ID_MOTORSTATUS_V = 522;
    public final static int ID_LED_SE = 60;
    public final static int ID_LED_W = 61;
    public final static int ID_BLE_TEMP = 54;
    public final static int ID_EDM_TEMP = 53;
    public final static int ID_HZ_TEMP = 51;
    public final static int ID_V_TEMP = 52;
    public final static int ID_BAT_V = 55 ;
    public final static int ID_BAT_S = 56;
    /**
     * The image identifiers span 200 to 205 but are declared out of order; for example, ID_IMGHIGH
     * is 202 while ID_IMGLOW is 200. Compare them by constant, not by position.
     */
    public final static int ID_IMGHIGH = 202;
    public final static int ID_IMGLOW = 200;
    public final static int ID_IMGMEGA = 203;
    public final static int ID_IMGNORM = 201;
    public final static int ID_IMGSVGA = 204;
    public final static int ID_IMGUXGA = 205;
    public final static int ID_ZOOM_WIDE = 7010;
    public final static int ID_ZOOM_NORMAL = 7011;
    public final static int ID_ZOOM_TELE = 7012;
    public final static int ID_ZOOM_SUPER = 7013;
    public final static int ID_DIST = 31;
    public final static int ID_FACE = 40;
    public final static int ID_MOT_WHILE = 41;
    public final static int ID_WLAN_MAC = 99;
    public final static int ID_WLAN_VERSIONS = 100;
    public final static int ID_WLAN_CH = 102;
    public final static int ID_WLAN_FREQ = 103;
    public final static int ID_WLAN_ESSID = 105;
    public final static int ID_USR_VIND = 1033;
    public final static int ID_USER_CAMLASX = 3012;
    public final static int ID_USER_CAMLASY = 3013;
    public final static int ID_ISENSITIVE_MODE = 2100;
    /**
     * Every numeric default is -9999. Each field's type can hold that value, since a short reaches
     * down to -32768. A default read as a short, int, float or double therefore compares equal
     * after widening.
     */
    public final static double defaultDoubleValue = -9999;
    public final static float defaultFloatValue = -9999;
    public final static int defaultIntValue = -9999;
    public final static String defaultStringValue = "";
    public final static short defaultShortValue = -9999;

    public final static String ID_LIVEIMAGE = "LIVEIMAGE";
    public final static String ID_EVLINE = "EVLINE";
    public final static String ID_EVPOS = "EVPOS";
    public final static String ID_EVLEV = "EVLEV";
    public final static String ID_EVKEY = "EVKEY";
    public final static String ID_EVCAL = "EVCAL";
    public final static String ID_EVMP = "EVMP";
    public final static String ID_EVMPI = "EVMPI";
    public final static String ID_EVBAT = "EVBAT";
    public final static String ID_EVMSG = "EVMSG";

    /**
     * Unlike every other ID_ string key, this value keeps the ID_ prefix, so it equals its own
     * field name.
     */
    public final static String ID_WIFIDATAPACKET = "ID_WIFIDATAPACKET";

    /**
     * The DS_, DI_, BT_, TH_ and IMU_ keys spell Types.BLEUUID constant names exactly. For
     * example, BLEUUID.valueOf(ID_DS_DISTANCE) returns BLEUUID.DS_DISTANCE, and renaming only one
     * side makes valueOf throw IllegalArgumentException.
     */
    public final static String ID_DS_MODEL_NAME = "DS_MODEL_NAME";
    public final static String ID_DS_DISTANCE = "DS_DISTANCE";
    public final static String ID_DS_DISTANCE_UNIT = "DS_DISTANCE_UNIT";
    public final static String ID_DS_INCLINATION = "DS_INCLINATION";
    public final static String ID_DS_INCLINATION_UNIT = "DS_INCLINATION_UNIT";
    public final static String ID_DS_DIRECTION = "DS_DIRECTION";
    public final static String ID_DS_DIRECTION_UNIT = "DS_DIRECTION_UNIT";
    public final static String ID_DS_HORIZONTAL_INCLINE = "DS_HORIZONTAL_INCLINE";
    public final static String ID_DS_VERTICAL_INCLINE = "DS_VERTICAL_INCLINE";
    public final static String ID_DS_RESPONSE = "DS_RESPONSE";
    /**
     * The update keys here and at the end of the class match no BLEUUID constant, so they cannot
     * be passed to BLEUUID.valueOf.
     */
    public final static String ID_IS_UPDATE_MODE = "IS_UPDATE_MODE";
    public final static String ID_UPDATE_ACTIVATE_SUCCESSFUL = "UPDATE_ACTIVATE_SUCCESSFUL";
    public final static String ID_UPDATE_WRITE_SUCCESSFUL = "UPDATE_WRITE_SUCCESSFUL";

    public final static String ID_DI_FIRMWARE_REVISION = "DI_FIRMWARE_REVISION";
    public final static String ID_DI_HARDWARE_REVISION = "DI_HARDWARE_REVISION";
    public final static String ID_DI_MANUFACTURER_NAME_STRING = "DI_MANUFACTURER_NAME_STRING";
    public final static String ID_DI_MODEL_NUMBER = "DI_MODEL_NUMBER";
    public final static String ID_DI_SERIAL_NUMBER = "DI_SERIAL_NUMBER";
    public final static String ID_DI_PNP_ID = "DI_PNP_ID";

    public final static String ID_BT_BATTERY_LEVEL = "BT_BATTERY_LEVEL";
    public final static String ID_BT_BATTERY_POWER_STATE = "BT_BATTERY_POWER_STATE";

    public final static String ID_TH_TEMPERATUREMEASUREMENT = "TH_TEMPERATUREMEASUREMENT";

    public final static String ID_IMU_BASIC_MEASUREMENTS = "IMU_BASIC_MEASUREMENTS";
    public final static String ID_IMU_P2P = "IMU_P2P";
    public final static String ID_IMU_QUATERNION = "IMU_QUATERNION";
    /**
     * The spelling ACELERATION matches BLEUUID.IMU_ACELERATION_AND_ROTATION. Correcting it on one
     * side only breaks that name match.
     */
    public final static String ID_IMU_ACELERATION_AND_ROTATION = "IMU_ACELERATION_AND_ROTATION";
    public final static String ID_IMU_MAGNETOMETER = "IMU_MAGNETOMETER";
    public final static String ID_IMU_DISTOCOM_RECEIVE = "IMU_DISTOCOM_RECEIVE";
    public final static String ID_IMU_DISTOCOM_TRANSMIT = "IMU_DISTOCOM_TRANSMIT";
    public final static String ID_IMU_DISTOCOM_EVENT = "IMU_DISTOCOM_EVENT";

    public final static String ID_UPDATE_BLOCKSIZE = "UPDATE_BLOCKSIZE";
    public final static String ID_UPDATE_RESETDEVICE_SUCCESSFUL = "UPDATE_RESETDEVICE_SUCCESSFUL";
    public final static String ID_UPDATE_SET_FLAG_SUCCESSFUL = "UPDATE_SET_FLAG_SUCCESSFUL";
    public final static String ID_UPDATE_CHECKSUM_SUCCESSFUL = "UPDATE_CHECKSUM_SUCCESSFUL";

}

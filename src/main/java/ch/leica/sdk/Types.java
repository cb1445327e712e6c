/*
 * Groups the SDK's enumerations as nested types of one Serializable holder class, which has a
 * public no-argument constructor and no fields. The enums name device commands, log levels, device
 * kinds, Bluetooth services and entries, and connection kinds. Java serializes enum constants by
 * name, so renaming a constant breaks reading stored values, while reordering changes only
 * ordinal(). valueOf is case-sensitive and throws IllegalArgumentException for unknown names.
 */
package ch.leica.sdk;

import java.io.Serializable;

public class Types implements Serializable {

    public Types() {
    }

    /**
     * Commands mostly come as a general entry followed by its variants. For example, Laser is
     * followed by LaserOn and LaserOff, and PositionGo by its Horizontal, Vertical and Both forms.
     */
    public enum Commands {
        Terminator,
        Custom,
        Error,
        Ping,
        Discover,
        Clear,
        Off,
        Get,
        GetSoftwareVersion,
        GetSerialNumber,
        GetIPAdress,
        GetSoftwareName,
        GetMacAddress,
        GetWifiModuleVersion,
        GetWifiChannelNumber,
        GetWifiFrequency,
        GetWlanESSID,
        GetUsrVind,
        GetUsr_CamLasX,
        GetUsr_CamLasY,
        GetSensitivityMode,
        Set,
        Reset,
        ResetCalibrationAll,
        ResetCalibrationCoordinates,
        ResetCalibrationLevel,
        ResetCalibrationMonitor,
        ResetCalibrationCamera,
        ResetCalibrationCMD,
        Save,
        SaveCalibrationAll,
        SaveCalibrationCoordinates,
        SaveCalibrationLevel,
        SaveCalibrationMonitor,
        SaveCalibrationCamera,
        SaveCalibrationCMD,
        PIN,
        SetPIN,
        CheckPIN,
        PUK,
        CheckPUK,
        LaserBlink,
        Laser,
        LaserOn,
        LaserOff,
        LaserPoint,
        MeasureIncline,
        LevelMode,
        LevelModeEnable,
        LevelModeDisable,
        LevelModeLock,
        LevelModeUnlock,
        LevelModeImmediate,
        LevelModeCalibrate,
        MeasureAngle,
        MeasurePolar,
        GetTemperature,
        GetTemperatureHZ,
        GetTemperatureV,
        GetTemperatureEDM,
        GetBattery,
        PositionVelocity,
        PositionVelocityHorizontal,
        PositionVelocityVertical,
        PositionVelocityBoth,
        PositionDirection,
        PositionDirectionHorizontalPositive,
        PositionDirectionVerticalPositive,
        PositionDirectionHorizontalNegative,
        PositionDirectionVerticalNegative,
        PositionGo,
        PositionGoHorizontal,
        PositionGoVertical,
        PositionGoBoth,
        PositionStop,
        PositionStopHorizontal,
        PositionStopVertical,
        PositionStopBoth,
        PositionAbsolute,
        PositionRelative,
        MotorStatus,
        MotorStatusHorizontal,
        MotorStatusVertical,
        MotorStatusBoth,
        ImageMode,
        ImageModeStop,
        ImageModeRun,
        LiveImage,
        ImageZoom,
        ImageZoomWide,
        ImageZoomNormal,
        ImageZoomTele,
        ImageZoomSuper,
        ImageBrightness,
        ImageBrightnessHigh,
        ImageBrightnessMiddle,
        ImageBrightnessNormal,
        ImageBrightnessLow,
        ImageBrightnessDark,
        ImageSnapshotMega,
        ImageSnapshotHigh,
        ImageSnapshotNormal,
        ImageSnapshotLow,
        ImageSnapshotViewfinder,
        Distance,
        Face,
        StartTracking,
        StopTracking,
        /**
         * Enum names are case-sensitive, so this is a constant distinct from Clear, and
         * valueOf("clear") and valueOf("Clear") return different values.
         */
        clear,
        UpdateActivate,
        UpdateAPP,
        UpdateExtFlash,
        UpdateFTA,
        UpdateEDM,
        UpdateWrite,
        UpdateChecksum,
        InSoftwareDownloadMode,
        SendData,
        GetBatteryVoltageDC,
        UpdateSetFlag,
        ResetDevice,
        InUpdateMode,
        GetBrandDistocom,
        GetIDDistocom,
        GetSoftwareVersionDistocom,
        GetSoftwareVersionAPPDistocom,
        GetSoftwareVersionEDMDistocom,
        GetSoftwareVersionFTADistocom,
        GetSerialDistocom,
        GetSerialAPPDistocom,
        GetSerialEDMDistocom,
        GetSerialFTADistocom,
        DistanceDC,
        StartMeasurePlan,
        StartSmartRoom
    }

    /**
     * ordinal() follows declaration order, from verbose at 0 to codeerror at 7.
     */
    public enum LogTypes {
        verbose,
        debug,
        informative,
        informativeAll,
        warn,
        exception,
        wtf,
        codeerror
    }

    /**
     * The trailing comma after Yeti is legal Java and adds no constant, so the enum has four
     * values.
     */
    public enum DeviceType {
        Disto,
        Disto3D,
        Ble,
        Yeti,
    }

    /**
     * Each service entry is followed by entries carrying its prefix, with both the DS_ and IMU_
     * groups following DISTO_SERVICE. Apart from DS_COMMAND and IMU_MODEL_NAME, every non-service
     * name equals the value of a Defines ID_ string key.
     */
    public enum BLEUUID {
        DISTO_SERVICE, //Disto Service
        DS_COMMAND,
        DS_DISTANCE,
        DS_DISTANCE_UNIT,
        DS_INCLINATION,
        DS_INCLINATION_UNIT,
        DS_DIRECTION,
        DS_DIRECTION_UNIT,
        DS_HORIZONTAL_INCLINE,
        DS_VERTICAL_INCLINE,
        DS_RESPONSE,
        DS_MODEL_NAME,
        IMU_MODEL_NAME,
        IMU_BASIC_MEASUREMENTS,
        IMU_P2P,
        IMU_QUATERNION,
        IMU_ACELERATION_AND_ROTATION,
        IMU_MAGNETOMETER,
        IMU_DISTOCOM_RECEIVE,
        IMU_DISTOCOM_TRANSMIT,
        IMU_DISTOCOM_EVENT,
        BATTERY_SERVICE, //Bluetooth General
        BT_BATTERY_LEVEL,
        BT_BATTERY_POWER_STATE,
        DEVICE_INFORMATION_SERVICE, //Bluetooth General
        DI_MODEL_NUMBER,
        DI_SERIAL_NUMBER,
        DI_FIRMWARE_REVISION,
        DI_HARDWARE_REVISION,
        DI_MANUFACTURER_NAME_STRING,
        DI_PNP_ID,
        THERMOMETER_SERVICE,
        TH_TEMPERATUREMEASUREMENT
    }

    /**
     * The names are lower-case, so valueOf("ble") succeeds while valueOf("BLE") throws.
     */
    public enum ConnectionType {
        wifiAP,
        wifiHotspot,
        ble,
        rndis
    }

}

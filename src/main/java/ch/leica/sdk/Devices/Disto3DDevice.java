/*
 * Drives a 3D Disto device on top of DistoDevice. It picks the connection manager from the
 * connection type, lists the commands a caller may choose from, and builds each motor move from
 * several device commands. Every motor method first asks for MotorStatusBoth and waits for the
 * answer. If the axis it needs reports a nonzero status, it throws instead of moving. Otherwise it
 * sends its commands one by one and waits for each response before sending the next. Live image
 * packets go to the shared receivedDataListener, and the live channel is opened on a new thread.
 */
package ch.leica.sdk.Devices;

import android.content.Context;
import android.net.wifi.WifiManager;

import ch.leica.sdk.Defines;
import ch.leica.sdk.ErrorHandling.DeviceException;
import ch.leica.sdk.Listeners.ReceivedDataListener;
import ch.leica.sdk.Logging.Logs;
import ch.leica.sdk.Types;
import ch.leica.sdk.commands.Command;
import ch.leica.sdk.commands.ReceivedData;
import ch.leica.sdk.commands.response.Response;
import ch.leica.sdk.commands.response.ResponseMotorStatus;
import ch.leica.sdk.connection.HSConnectionManager;
import ch.leica.sdk.connection.RndisConnectionManager;

import java.util.ArrayList;
import java.util.List;

public class Disto3DDevice extends DistoDevice {
    /**
     * Logs a debug entry, then passes the command and timeout to the superclass unchanged. This
     * method is synchronized on the same instance lock as the motor methods, so a call from
     * another thread waits while a motor sequence holds it.
     */
    @Override
    public synchronized Response processCommand(final Command command, final long timeout) throws DeviceException {
        Logs.log(Types.LogTypes.debug,"3DD called");

        return super.processCommand(command, timeout);
    }
    /**
     * Leaves the connection type to the superclass and only fixes deviceType, so the manager that
     * assignConnectionManager creates depends on what the superclass records.
     */
    public Disto3DDevice(Context context, String deviceName) {
        super(context, deviceName);
        deviceType = Types.DeviceType.Disto3D;
    }

    /**
     * Passes rndis as the connection type, so assignConnectionManager takes its
     * RndisConnectionManager branch for devices made here.
     */
    public Disto3DDevice(Context context, String deviceName, String deviceIP) {
        super(context, deviceName, deviceIP, Types.ConnectionType.rndis);
        deviceType = Types.DeviceType.Disto3D;
        this.deviceIP = deviceIP;

    }

    /**
     * Any type other than rndis falls to the else branch. That branch gets the WifiManager from
     * the application context's WIFI_SERVICE.
     */
    @Override
    protected void assignConnectionManager() {
        if (getConnectionType() == Types.ConnectionType.rndis) {
            connectionManager = new RndisConnectionManager(context);
        }
        else {
            connectionManager = new HSConnectionManager((WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE), context);
        }
    }

    /**
     * Builds a new array on each call, so a caller may change it without affecting later calls.
     * MotorStatusBoth and the Position commands are not listed here. The motor methods below send
     * them directly.
     */
    @Override
    public String[] getAvailableCommands() {
        return new String[]{Types.Commands.Custom.name(), Types.Commands.MeasureAngle.name(), Types.Commands.MeasurePolar.name(),
                Types.Commands.LaserOn.name(), Types.Commands.LaserOff.name(),
                Types.Commands.GetSoftwareName.name(), Types.Commands.GetSoftwareVersion.name(), Types.Commands.GetSerialNumber.name(),
                Types.Commands.GetBattery.name(), Types.Commands.GetTemperature.name(), Types.Commands.GetSensitivityMode.name(),
                Types.Commands.LaserBlink.name(), Types.Commands.LaserPoint.name(), Types.Commands.MeasureIncline.name(),
                Types.Commands.LevelModeEnable.name(), Types.Commands.LevelModeDisable.name(), Types.Commands.LevelModeLock.name(),
                Types.Commands.LevelModeUnlock.name(), Types.Commands.LevelModeCalibrate.name(),
                Types.Commands.ImageModeRun.name(), Types.Commands.ImageModeStop.name(),
                Types.Commands.ImageBrightnessHigh.name(), Types.Commands.ImageBrightnessMiddle.name(),
                Types.Commands.ImageBrightnessNormal.name(), Types.Commands.ImageBrightnessLow.name(), Types.Commands.ImageBrightnessDark.name(),
                Types.Commands.ImageSnapshotMega.name(), Types.Commands.ImageSnapshotHigh.name(),
                Types.Commands.ImageSnapshotNormal.name(), Types.Commands.ImageSnapshotLow.name(),
                Types.Commands.ImageSnapshotViewfinder.name(), Types.Commands.Face.name()};
    }

    /**
     * Both axes must be idle before the move is sent: a nonzero status on either one throws
     * DeviceException. The cast relies on sendCommand returning a ResponseMotorStatus for
     * MotorStatusBoth.
     */
    @Override
    public synchronized void sendCommandMotorPositionAbsolute(final double angleHorizontal, final double angleVertical, final boolean axisSet) throws DeviceException {
        ResponseMotorStatus responseMotorStatus = (ResponseMotorStatus) sendCommand(Types.Commands.MotorStatusBoth);
        responseMotorStatus.waitForData();
        Logs.log(Types.LogTypes.debug,"MotorStatus H: " + responseMotorStatus.getMotorStatusHorizontalAxis() + ", MotorStatus V: " + responseMotorStatus.getMotorStatusVerticalAxis());
        if (responseMotorStatus.getMotorStatusHorizontalAxis() != 0 || responseMotorStatus.getMotorStatusVerticalAxis() != 0) {
            throw new DeviceException("is already moving");
        }

        List<String> parameters = new ArrayList<String>();
        // axisSet chooses the parameter IDs: ID_HZ and ID_V when true, ID_NI_HZ and ID_NI_V
        // otherwise. Each parameter is the ID, a colon and Java's double text, so 12.5 becomes
        // ID_HZ + ":12.5" and 90 becomes ":90.0".
        if (axisSet) {
            parameters.add(Defines.ID_HZ + ":" + angleHorizontal);
            parameters.add(Defines.ID_V + ":" + angleVertical);
        } else {
            parameters.add(Defines.ID_NI_HZ + ":" + angleHorizontal);
            parameters.add(Defines.ID_NI_V + ":" + angleVertical);
        }
        // Waiting here keeps the instance lock until the device has answered the move, so the next
        // synchronized call starts only after that answer.
        sendCommand(Types.Commands.PositionAbsolute, parameters).waitForData();
    }

    /**
     * Runs the same idle check on both axes and the same parameter format as the absolute move.
     * The values are sent as deltas with PositionRelative.
     */
    @Override
    public synchronized void sendCommandMotorPositionRelative(final double deltaAngleHorizontal, final double deltaAngleVertical, final boolean axisSet) throws DeviceException {
        ResponseMotorStatus responseMotorStatus = (ResponseMotorStatus) sendCommand(Types.Commands.MotorStatusBoth);
        responseMotorStatus.waitForData();
        Logs.log(Types.LogTypes.debug,"MotorStatus H: " + responseMotorStatus.getMotorStatusHorizontalAxis() + ", MotorStatus V: " + responseMotorStatus.getMotorStatusVerticalAxis());
        if (responseMotorStatus.getMotorStatusHorizontalAxis() != 0 || responseMotorStatus.getMotorStatusVerticalAxis() != 0) {
            throw new DeviceException("is already moving");
        }

        List<String> parameters = new ArrayList<String>();
        // The same ID choice as the absolute move: a delta of -3 with axisSet true gives ID_HZ +
        // ":-3.0".
        if (axisSet) {
            parameters.add(Defines.ID_HZ + ":" + deltaAngleHorizontal);
            parameters.add(Defines.ID_V + ":" + deltaAngleVertical);
        } else {
            parameters.add(Defines.ID_NI_HZ + ":" + deltaAngleHorizontal);
            parameters.add(Defines.ID_NI_V + ":" + deltaAngleVertical);
        }
        sendCommand(Types.Commands.PositionRelative, parameters).waitForData();
    }

    /**
     * Checks only the horizontal status, so a moving vertical axis does not block this call. It
     * sends velocity, then direction, then go, and awaits each one so the device receives them in
     * that order.
     */
    @Override
    public synchronized void sendCommandMoveMotorLeft(final int speed) throws DeviceException {
        ResponseMotorStatus responseMotorStatus = (ResponseMotorStatus) sendCommand(Types.Commands.MotorStatusBoth);
        responseMotorStatus.waitForData();
        Logs.log(Types.LogTypes.debug,"MotorStatus H: " + responseMotorStatus.getMotorStatusHorizontalAxis() + ", MotorStatus V: " + responseMotorStatus.getMotorStatusVerticalAxis());
        if (responseMotorStatus.getMotorStatusHorizontalAxis() != 0) {
            throw new DeviceException("is already moving");
        }

        List<String> parameters = new ArrayList<String>();
        // horizontal
        parameters.add("H");
        parameters.add(String.valueOf(speed));
        sendCommand(Types.Commands.PositionVelocity, parameters).waitForData();
        sendCommand(Types.Commands.PositionDirectionHorizontalNegative).waitForData();
        sendCommand(Types.Commands.PositionGoHorizontal).waitForData();
    }

    /**
     * Matches the left move except that it sets the positive horizontal direction before
     * PositionGoHorizontal.
     */
    @Override
    public synchronized void sendCommandMoveMotorRight(final int speed) throws DeviceException {
        ResponseMotorStatus responseMotorStatus = (ResponseMotorStatus) sendCommand(Types.Commands.MotorStatusBoth);
        responseMotorStatus.waitForData();
        Logs.log(Types.LogTypes.debug,"MotorStatus H: " + responseMotorStatus.getMotorStatusHorizontalAxis() + ", MotorStatus V: " + responseMotorStatus.getMotorStatusVerticalAxis());
        if (responseMotorStatus.getMotorStatusHorizontalAxis() != 0) {
            throw new DeviceException("is already moving");
        }

        List<String> parameters = new ArrayList<String>();
        // horizontal
        parameters.add("H");
        parameters.add(String.valueOf(speed));
        sendCommand(Types.Commands.PositionVelocity, parameters).waitForData();
        sendCommand(Types.Commands.PositionDirectionHorizontalPositive).waitForData();
        sendCommand(Types.Commands.PositionGoHorizontal).waitForData();
    }

    /**
     * Checks only the vertical status. Up sends the negative vertical direction, and down sends
     * the positive one.
     */
    @Override
    public synchronized void sendCommandMoveMotorUp(final int speed) throws DeviceException {
        ResponseMotorStatus responseMotorStatus = (ResponseMotorStatus) sendCommand(Types.Commands.MotorStatusBoth);
        responseMotorStatus.waitForData();
        Logs.log(Types.LogTypes.debug,"MotorStatus H: " + responseMotorStatus.getMotorStatusHorizontalAxis() + ", MotorStatus V: " + responseMotorStatus.getMotorStatusVerticalAxis());
        if (responseMotorStatus.getMotorStatusVerticalAxis() != 0) {
            throw new DeviceException("is already moving");
        }

        List<String> parameters = new ArrayList<String>();
        // vertical
        parameters.add("V");
        parameters.add(String.valueOf(speed));
        sendCommand(Types.Commands.PositionVelocity, parameters).waitForData();
        sendCommand(Types.Commands.PositionDirectionVerticalNegative).waitForData();
        sendCommand(Types.Commands.PositionGoVertical).waitForData();
    }

    /**
     * Checks only the vertical status, then sends velocity, the positive vertical direction and
     * PositionGoVertical, awaiting each in turn.
     */
    @Override
    public synchronized void sendCommandMoveMotorDown(final int speed) throws DeviceException {
        ResponseMotorStatus responseMotorStatus = (ResponseMotorStatus) sendCommand(Types.Commands.MotorStatusBoth);
        responseMotorStatus.waitForData();
        Logs.log(Types.LogTypes.debug,"MotorStatus H: " + responseMotorStatus.getMotorStatusHorizontalAxis() + ", MotorStatus V: " + responseMotorStatus.getMotorStatusVerticalAxis());
        if (responseMotorStatus.getMotorStatusVerticalAxis() != 0) {
            throw new DeviceException("is already moving");
        }

        List<String> parameters = new ArrayList<String>();
        // vertical
        parameters.add("V");
        parameters.add(String.valueOf(speed));
        sendCommand(Types.Commands.PositionVelocity, parameters).waitForData();
        sendCommand(Types.Commands.PositionDirectionVerticalPositive).waitForData();
        sendCommand(Types.Commands.PositionGoVertical).waitForData();
    }

    /**
     * Stop commands skip the motor status check, so they can be sent while the axis is moving.
     * They still wait for the instance lock and for the device's answer.
     */
    @Override
    public synchronized void sendCommandPositionStopVertical() throws DeviceException {
        sendCommand(Types.Commands.PositionStopVertical).waitForData();
    }

    @Override
    public synchronized void sendCommandPositionStopHorizontal() throws DeviceException {
        sendCommand(Types.Commands.PositionStopHorizontal).waitForData();
    }

    /**
     * Adds no handling of its own and gives every event packet to the superclass.
     */
    @Override
    public void onEventDataReceived(ReceivedData receivedData) {
        super.onEventDataReceived(receivedData);
    }

    /**
     * Returns early on a null packet. Packets whose dataPacket is null are dropped with a verbose
     * log, and the rest are passed to the listener.
     */
    @Override
    public void onLiveImageDataReceived(ReceivedData receivedData) {
        if (receivedData == null) {
            Logs.log(Types.LogTypes.informative,"receivedData is null");
            return;
        }

        // Reads the field once into a local, so the null check and the call use the same listener
        // even if the field is reassigned meanwhile.
        ReceivedDataListener receivedDataListener = this.receivedDataListener;
        if (receivedDataListener != null) {
            if (receivedData.dataPacket != null) {
                receivedDataListener.onAsyncDataReceived(receivedData);
            } else {
                Logs.log(Types.LogTypes.verbose,"Data Packet size is 0");
            }
        } else {
            Logs.log(Types.LogTypes.debug,"listener is null");
        }
    }

    /**
     * Returns at once if there is no connection manager. Otherwise it starts a new thread on each
     * call, so the caller does not block while the channel opens.
     */
    @Override
    public void connectLiveChannel(final LiveImageSpeed liveImageSpeed) {

        if (getConnectionManager() == null) {
            return;
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                // Looks the manager up again when the thread runs, not when the thread was
                // created.
                getConnectionManager().connectLiveChannel(liveImageSpeed);
            }
        }).start();
    }

    /**
     * Unlike connecting, this runs on the caller's thread and returns only after the manager's
     * disconnect call returns. A null manager makes it a no-op.
     */
    @Override
    public void disconnectLiveChannel() {

        if (getConnectionManager() == null) {
            return;
        }

        getConnectionManager().disconnectLiveChannel();
    }
    /**
     * Sets modelName to "3DD" and returns true on every call without asking the device.
     */
    @Override
    public boolean getModelValue() {
        modelName = "3DD";
        return true;
    }

}

/*
 * Models a measuring device that talks to its hardware through a BaseConnectionManager and matches
 * each reply to the command that asked for it. The sendCommand overloads wrap a command type, with
 * its parameters or bytes, into a Command and pass it to the subclass's processCommand.
 * processCommand builds the fitting Response and hands it to send. send queues that response
 * before writing the bytes, and the subclass's receive callback takes the oldest queued response
 * through nextPendingResponse and fills it. Subclasses must assign connectionManager before
 * connect, disconnect or send are used, and device-specific operations throw DeviceException
 * unless a subclass overrides them.
 */
package ch.leica.sdk.Devices;

import android.content.Context;

import ch.leica.sdk.Defines;
import ch.leica.sdk.ErrorHandling.DeviceException;
import ch.leica.sdk.Listeners.ReceivedDataListener;
import ch.leica.sdk.Logging.Logs;
import ch.leica.sdk.Types;
import ch.leica.sdk.commands.Command;
import ch.leica.sdk.commands.response.Response;
import ch.leica.sdk.connection.BaseConnectionManager;

import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * A measuring device reached through a connection manager. Commands go out through
 * {@link #processCommand(Command, long)}; what the device sends on its own reaches the
 * {@link ReceivedDataListener}. Methods that only some devices offer throw a DeviceException here.
 */
public abstract class Device {

    /**
     * lost: the connection dropped without being closed.
     */
    public enum ConnectionState {
        /**
         * Also what getConnectionState reports while no connection manager is assigned.
         */
        disconnected,
        connected,
        lost
    }

    public enum DeviceState {
        normal,
        /**
         * Subclasses set this from the device's own answer, as YetiDevice.isInUpdateMode does; the
         * base class only stores it.
         */
        update
    }

    /**
     * How often the device sends live-image frames.
     */
    public enum LiveImageSpeed {
        slow,
        normal,
        fast
    }

    public interface UpdateDeviceListener {
        void onProgress(long written, long size);
    }

    protected Context context;
    protected Types.DeviceType deviceType;
    protected Types.ConnectionType connectionType;
    protected String deviceName;
    /**
     * When null, connect passes deviceName to the manager instead, so the manager has to find the
     * device by its name.
     */
    protected String deviceIP;
    protected String modelName = "";
    /**
     * Assigned by subclasses; every connect, disconnect and send goes through it.
     */
    protected BaseConnectionManager connectionManager;
    /**
     * volatile because the app sets the listener while the receive callbacks read it, and those
     * may run on another thread.
     */
    protected volatile ReceivedDataListener receivedDataListener;
    private volatile DeviceState currentState = DeviceState.normal;
    /**
     * Responses still waiting for a reply, oldest first: send adds at the tail and
     * nextPendingResponse polls the head. A concurrent queue lets sending and receiving touch it
     * without a lock.
     */
    private final ConcurrentLinkedQueue<Response> pendingResponses = new ConcurrentLinkedQueue<Response>();

    protected Device(Context context, String deviceName, Types.ConnectionType connectionType) {
        this.context = context;
        this.deviceName = deviceName;
        this.connectionType = connectionType;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public Types.DeviceType getDeviceType() {
        return deviceType;
    }

    public String getModelName() {
        return modelName;
    }

    public Types.ConnectionType getConnectionType() {
        return connectionType;
    }

    public BaseConnectionManager getConnectionManager() {
        return connectionManager;
    }

    public ConnectionState getConnectionState() {
        return connectionManager != null ? connectionManager.getConnectionState() : ConnectionState.disconnected;
    }

    public DeviceState getCurrentState() {
        return currentState;
    }

    public void setCurrentState(DeviceState currentState) {
        this.currentState = currentState;
    }

    public void setReceivedDataListener(ReceivedDataListener receivedDataListener) {
        this.receivedDataListener = receivedDataListener;
    }

    /**
     * Connects to the device's IP, or else finds it by its name. Returns once connected.
     */
    public void connect() throws DeviceException {
        // Drops responses still waiting from an earlier connection; otherwise the first replies on
        // the new connection would go to those stale responses instead of the new commands.
        pendingResponses.clear();
        connectionManager.connect(deviceIP != null ? deviceIP : deviceName);
    }

    public void disconnect() {
        connectionManager.disconnect();
    }

    public long getTIMEOUT_NORMAL() {
        return Defines.RESPONSE_TIMEOUT;
    }

    /**
     * Always three times Defines.RESPONSE_TIMEOUT, even if a subclass overrides getTIMEOUT_NORMAL.
     */
    public long getTIMEOUT_LONG() {
        return 3L * Defines.RESPONSE_TIMEOUT;
    }

    public Response sendCommand(Types.Commands command) throws DeviceException {
        return sendCommand(command, getTIMEOUT_NORMAL());
    }

    public Response sendCommand(Types.Commands command, long timeout) throws DeviceException {
        // The null is cast so that the Command(Types.Commands, List) constructor is chosen over
        // the byte[] one; Command turns null parameters into an empty list.
        return processCommand(new Command(command, (List<String>) null), timeout);
    }

    public Response sendCommand(Types.Commands command, List<String> parameters) throws DeviceException {
        return sendCommand(command, getTIMEOUT_NORMAL(), parameters);
    }

    public Response sendCommand(Types.Commands command, long timeout, List<String> parameters) throws DeviceException {
        return processCommand(new Command(command, parameters), timeout);
    }

    /**
     * Raw-byte form, as used for SendData; YetiDevice sends these bytes unchanged instead of as
     * text.
     */
    public Response sendCommand(Types.Commands command, long timeout, byte[] data) throws DeviceException {
        return processCommand(new Command(command, data), timeout);
    }

    /**
     * Sends the command and returns its response, which is filled in when the reply arrives.
     */
    public abstract Response processCommand(Command command, long timeout) throws DeviceException;

    /**
     * Sends a command's bytes. The device answers each command once, in order, so the replies
     * fill the waiting responses first in, first out (see {@link #nextPendingResponse()}).
     */
    protected Response send(Response response, long timeout, byte[] data) throws DeviceException {
        // Checked first, so nothing is queued for a device that cannot answer.
        if (getConnectionState() != ConnectionState.connected) {
            throw new DeviceException("Device is not connected");
        }
        response.setTimeout(timeout);
        // Queued before the bytes go out, so a reply that arrives at once already finds its
        // response waiting.
        pendingResponses.add(response);
        try {
            connectionManager.sendData(data);
        } catch (DeviceException e) {
            // A command that never left must not stay queued, or it would take the reply meant for
            // the next command.
            pendingResponses.remove(response);
            throw e;
        }
        return response;
    }

    /**
     * @return the response that has waited longest for its reply, or null
     */
    protected Response nextPendingResponse() {
        // poll removes the head, so each reply uses up one response; on an empty queue it returns
        // null and the caller drops the reply.
        Response response = pendingResponses.poll();
        if (response == null) {
            Logs.log(Types.LogTypes.debug, "reply without a waiting command");
        }
        return response;
    }

    /**
     * Each method from here down is the default for devices without that operation: it throws
     * DeviceException with Defines.MethodNotAvailableStr, and subclasses that support the
     * operation override it.
     */
    public String[] getAvailableCommands() throws DeviceException {
        throw new DeviceException(Defines.MethodNotAvailableStr);
    }

    public boolean getModelValue() throws DeviceException {
        throw new DeviceException(Defines.MethodNotAvailableStr);
    }

    public void connectLiveChannel(LiveImageSpeed liveImageSpeed) throws DeviceException {
        throw new DeviceException(Defines.MethodNotAvailableStr);
    }

    public void disconnectLiveChannel() throws DeviceException {
        throw new DeviceException(Defines.MethodNotAvailableStr);
    }

    public void sendCommandMotorPositionAbsolute(double angleHorizontal, double angleVertical, boolean axisSet) throws DeviceException {
        throw new DeviceException(Defines.MethodNotAvailableStr);
    }

    public void sendCommandMotorPositionRelative(double deltaAngleHorizontal, double deltaAngleVertical, boolean axisSet) throws DeviceException {
        throw new DeviceException(Defines.MethodNotAvailableStr);
    }

    public void sendCommandMoveMotorLeft(int speed) throws DeviceException {
        throw new DeviceException(Defines.MethodNotAvailableStr);
    }

    public void sendCommandMoveMotorRight(int speed) throws DeviceException {
        throw new DeviceException(Defines.MethodNotAvailableStr);
    }

    public void sendCommandMoveMotorUp(int speed) throws DeviceException {
        throw new DeviceException(Defines.MethodNotAvailableStr);
    }

    public void sendCommandMoveMotorDown(int speed) throws DeviceException {
        throw new DeviceException(Defines.MethodNotAvailableStr);
    }

    public void sendCommandPositionStopVertical() throws DeviceException {
        throw new DeviceException(Defines.MethodNotAvailableStr);
    }

    public void sendCommandPositionStopHorizontal() throws DeviceException {
        throw new DeviceException(Defines.MethodNotAvailableStr);
    }
}

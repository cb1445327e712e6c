/*
 * Drives devices that take one text command per line over a network connection and answer each
 * with one text line. processCommand picks the Response type for the command, appends CRLF and
 * queues it through Device.send. The connection manager then calls onResponseReceived, which fills
 * the oldest waiting response, or onEventDataReceived, which forwards unsolicited data to the
 * app's ReceivedDataListener. Subclasses supply the manager in assignConnectionManager, which the
 * constructor calls before registering this object as the manager's data listener.
 */
package ch.leica.sdk.Devices;

import android.content.Context;

import ch.leica.sdk.Defines;
import ch.leica.sdk.ErrorHandling.DeviceException;
import ch.leica.sdk.ErrorHandling.ErrorObject;
import ch.leica.sdk.ErrorHandling.IllegalArgumentCheckedException;
import ch.leica.sdk.Listeners.ReceivedDataListener;
import ch.leica.sdk.Types;
import ch.leica.sdk.commands.Command;
import ch.leica.sdk.commands.ReceivedData;
import ch.leica.sdk.commands.response.Response;
import ch.leica.sdk.commands.response.ResponseDistoCom;
import ch.leica.sdk.commands.response.ResponseMeasurement;
import ch.leica.sdk.commands.response.ResponseMotorStatus;
import ch.leica.sdk.commands.response.ResponsePlain;
import ch.leica.sdk.connection.BaseConnectionManager;

import java.nio.charset.StandardCharsets;

/**
 * A device that takes text commands over TCP/IP. The device answers each command with one line,
 * in order, so the replies fill the waiting responses first in, first out.
 */
public abstract class DistoDevice extends Device implements BaseConnectionManager.WifiReceivedDataListener {

    public DistoDevice(Context context, String deviceName) {
        // With no IP, Device.connect falls back to finding the device by deviceName.
        this(context, deviceName, null, Types.ConnectionType.wifiHotspot);
    }

    public DistoDevice(Context context, String deviceName, String deviceIP, Types.ConnectionType connectionType) {
        super(context, deviceName, connectionType);
        this.deviceType = Types.DeviceType.Disto;
        this.deviceIP = deviceIP;
        // Runs from the constructor, before any subclass field initializers, so an override must
        // not rely on its own fields; it must set connectionManager, which the next line uses.
        assignConnectionManager();
        connectionManager.setWifiReceivedDataListener(this);
    }

    protected abstract void assignConnectionManager();

    @Override
    public Response processCommand(Command command, long timeout) throws DeviceException {
        // Each command goes out as one CRLF-terminated UTF-8 line.
        return send(createResponse(command.getCommandType()), timeout,
                (command.getWifiCommandString() + "\r\n").getBytes(StandardCharsets.UTF_8));
    }

    private Response createResponse(Types.Commands commandType) {
        // Motor status commands get ResponseMotorStatus, Distance gets ResponseMeasurement and
        // Custom gets ResponseDistoCom; any other command gets ResponsePlain. onResponseReceived
        // parses only ResponseMeasurement, and every other type receives the raw line.
        switch (commandType) {
            case MotorStatus:
            case MotorStatusHorizontal:
            case MotorStatusVertical:
            case MotorStatusBoth:
                return new ResponseMotorStatus(commandType);
            case Distance:
                return new ResponseMeasurement(commandType);
            case Custom:
                return new ResponseDistoCom(commandType);
            default:
                return new ResponsePlain(commandType);
        }
    }

    @Override
    public void onResponseReceived(ReceivedData data, ErrorObject error) {
        // Taken even when an error came, so the failed command's place is used up and later
        // replies stay matched to their commands.
        Response response = nextPendingResponse();
        if (response == null) {
            return;
        }
        if (error != null) {
            response.setError(error);
        } else if (response instanceof ResponseMeasurement) {
            String line = data.dataPacket.response;
            // validateError runs first, and parsing happens only if it set no error.
            response.validateError(line);
            if (response.getError() == null) {
                try {
                    // Float.parseFloat throws NullPointerException when the field is missing and
                    // NumberFormatException when it is not a number, and setDistance declares
                    // IllegalArgumentCheckedException; all three become an error that quotes the
                    // line.
                    response.setDistance(Float.parseFloat(field(line, Defines.ID_DIST)));
                } catch (IllegalArgumentCheckedException | NumberFormatException | NullPointerException e) {
                    response.setError(new ErrorObject(Defines.defaultIntValue, "No distance in: " + line));
                }
            }
        } else {
            response.setDataString(data.dataPacket.response);
        }
        // Marked received last, after data or error is set, so whoever waits on the response sees
        // it complete.
        response.setReceived();
    }

    /**
     * @return the value of the "id:value" field of a reply line, or null
     */
    private static String field(String line, int id) {
        // Splits on runs of whitespace after trimming. For example, field("7:2.5 8:0", 7) gives
        // "2.5" and id 9 gives null. The prefix includes the colon, so id 1 does not match "12:3",
        // and the value is everything after the first colon.
        for (String field : line.trim().split("\\s+")) {
            if (field.startsWith(id + ":")) {
                return field.substring(field.indexOf(':') + 1);
            }
        }
        return null;
    }

    @Override
    public void onEventDataReceived(ReceivedData receivedData) {
        // Read once into a local, so the null check and the call use the same listener even if it
        // is replaced in between.
        ReceivedDataListener listener = this.receivedDataListener;
        if (listener != null && receivedData != null) {
            listener.onAsyncDataReceived(receivedData);
        }
    }
}

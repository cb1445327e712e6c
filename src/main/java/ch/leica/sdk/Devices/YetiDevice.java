/*
 * Drives a Bluetooth LE device through a BleConnectionManager, sending DistoCom text commands or
 * raw data blocks. Each notification is matched to the oldest waiting response. Update-related
 * commands, as listed in isUpdateCommand, get a ResponseUpdate, which onBleDataReceived fills
 * through fillUpdateResponse according to the packet's data id. All other commands get a
 * ResponsePlain that holds the raw reply text. isInUpdateMode builds on this: it sends
 * InUpdateMode, blocks for the answer and records the result as the device state.
 */
package ch.leica.sdk.Devices;

import android.bluetooth.BluetoothDevice;
import android.content.Context;

import ch.leica.sdk.Defines;
import ch.leica.sdk.ErrorHandling.DeviceException;
import ch.leica.sdk.ErrorHandling.ErrorObject;
import ch.leica.sdk.Types;
import ch.leica.sdk.commands.Command;
import ch.leica.sdk.commands.ReceivedData;
import ch.leica.sdk.commands.ReceivedDistocomDataPacket;
import ch.leica.sdk.commands.response.Response;
import ch.leica.sdk.commands.response.ResponsePlain;
import ch.leica.sdk.commands.response.ResponseUpdate;
import ch.leica.sdk.connection.BaseConnectionManager;
import ch.leica.sdk.connection.BleConnectionManager;

import java.nio.charset.StandardCharsets;

/**
 * A device that takes DistoCom text commands over Bluetooth LE. The device answers each command
 * with one notification, in order, so the replies fill the waiting responses first in, first out.
 */
public class YetiDevice extends Device implements BaseConnectionManager.BleReceivedDataListener {

    public YetiDevice(Context context, BluetoothDevice bluetoothDevice) {
        // The device name is read from the Bluetooth device once, at construction.
        super(context, bluetoothDevice.getName(), Types.ConnectionType.ble);
        deviceType = Types.DeviceType.Yeti;
        connectionManager = new BleConnectionManager(context, bluetoothDevice);
        connectionManager.setBleReceivedDataListener(this);
    }

    @Override
    public Response processCommand(Command command, long timeout) throws DeviceException {
        Types.Commands commandType = command.getCommandType();
        Response response = isUpdateCommand(commandType) ? new ResponseUpdate(commandType) : new ResponsePlain(commandType);
        // SendData carries its bytes unchanged; every other command goes out as its DistoCom text
        // in UTF-8, and no line ending is added here.
        return send(response, timeout, commandType == Types.Commands.SendData ? command.getData()
                : command.getDistocomCommandString().getBytes(StandardCharsets.UTF_8));
    }

    private static boolean isUpdateCommand(Types.Commands commandType) {
        // SendData counts as an update command, so data blocks written during an update also get
        // ResponseUpdate results.
        switch (commandType) {
            case UpdateSetFlag:
            case ResetDevice:
            case InUpdateMode:
            case UpdateAPP:
            case UpdateEDM:
            case UpdateFTA:
            case UpdateExtFlash:
            case UpdateWrite:
            case SendData:
            case UpdateChecksum:
            case UpdateActivate:
                return true;
            default:
                return false;
        }
    }

    public Response sendCustomDistoComCommand(String command, long timeout) throws DeviceException {
        // The text goes out unchanged as a Custom command; because Custom is not an update
        // command, the result is a ResponsePlain.
        return processCommand(new Command(command), timeout);
    }

    /**
     * Asks the device whether it is in update mode and sets the current state from its answer.
     */
    public boolean isInUpdateMode() throws DeviceException {
        ResponseUpdate response = (ResponseUpdate) sendCommand(Types.Commands.InUpdateMode);
        // Blocks in waitForData until the reply has been filled in.
        response.waitForData();
        // Only the value 1 counts as update mode; any other value sets the state to normal.
        boolean inUpdateMode = response.getIsUpdateMode() == 1;
        setCurrentState(inUpdateMode ? DeviceState.update : DeviceState.normal);
        return inUpdateMode;
    }

    @Override
    public void onBleDataReceived(ReceivedData data, ErrorObject error) {
        // Consumed even on error, so the next reply goes to the next command.
        Response response = nextPendingResponse();
        if (response == null) {
            return;
        }
        if (error != null) {
            response.setError(error);
        } else {
            // The packet is read as a ReceivedDistocomDataPacket, which gives both the parsed
            // fields and the raw text.
            ReceivedDistocomDataPacket packet = (ReceivedDistocomDataPacket) data.dataPacket;
            if (response instanceof ResponseUpdate) {
                fillUpdateResponse(response, packet);
                // The update fields are filled before validateError checks the complete reply data
                // for an error.
                response.validateError(packet.getCompleteData());
            } else {
                response.setDataString(packet.getRawString());
            }
        }
        // Set last, so waiters see the filled result or the error.
        response.setReceived();
    }

    private static void fillUpdateResponse(Response response, ReceivedDistocomDataPacket packet) {
        // The packet's data id tells which answer arrived. For example, a packet with
        // ID_UPDATE_WRITE_SUCCESSFUL and write text "!" sets write success to true, while any
        // other text sets it to false. Ids not listed leave the response unchanged.
        switch (packet.dataId) {
            case Defines.ID_UPDATE_BLOCKSIZE:
                response.setUpdateBlocksize(packet.getBlockSize());
                break;
            case Defines.ID_UPDATE_SET_FLAG_SUCCESSFUL:
                response.setUpdateFlagSuccessful("!".equals(packet.getUpdateSetFlag()));
                break;
            case Defines.ID_UPDATE_WRITE_SUCCESSFUL:
                response.setUpdateWriteSuccessful("!".equals(packet.getUpdateWrite()));
                break;
            case Defines.ID_UPDATE_CHECKSUM_SUCCESSFUL:
                response.setUpdateCRCCheckSuccessful("!".equals(packet.getUpdateChecksum()));
                break;
            case Defines.ID_UPDATE_ACTIVATE_SUCCESSFUL:
                response.setUpdateActivateSuccessful("!".equals(packet.getUpdateActivate()));
                break;
            case Defines.ID_UPDATE_RESETDEVICE_SUCCESSFUL:
                response.setUpdateResetDeviceSuccessful("!".equals(packet.getUpdateResetDevice()));
                break;
            case Defines.ID_IS_UPDATE_MODE:
                response.setIsUpdateMode(packet.getInSWDMode());
                break;
            default:
                break;
        }
    }
}

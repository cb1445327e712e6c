package ch.leica.sdk.Devices;

import android.bluetooth.BluetoothDevice;
import android.content.Context;

import ch.leica.sdk.ErrorHandling.DeviceException;
import ch.leica.sdk.ErrorHandling.ErrorObject;
import ch.leica.sdk.Types;
import ch.leica.sdk.commands.Command;
import ch.leica.sdk.commands.ReceivedData;
import ch.leica.sdk.commands.response.Response;
import ch.leica.sdk.connection.BaseConnectionManager;

/**
 * A device that takes DistoCom text commands over Bluetooth LE.
 */
public class YetiDevice extends Device implements BaseConnectionManager.BleReceivedDataListener {

    public YetiDevice(Context context, BluetoothDevice bluetoothDevice) {
        super(context, bluetoothDevice.getName(), Types.ConnectionType.ble);
        deviceType = Types.DeviceType.Yeti;
    }

    @Override
    public Response processCommand(Command command, long timeout) throws DeviceException {
        throw new DeviceException("TODO");
    }

    public Response sendCustomDistoComCommand(String command, long timeout) throws DeviceException {
        return processCommand(new Command(command), timeout);
    }

    public boolean isInUpdateMode() throws DeviceException {
        throw new DeviceException("TODO");
    }

    @Override
    public void onBleDataReceived(ReceivedData data, ErrorObject error) {
    }
}

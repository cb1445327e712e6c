package ch.leica.sdk.connection;

import android.bluetooth.BluetoothDevice;
import android.content.Context;

import ch.leica.sdk.Devices.Device;
import ch.leica.sdk.ErrorHandling.DeviceException;
import ch.leica.sdk.ErrorHandling.ErrorObject;
import ch.leica.sdk.commands.ReceivedData;

/**
 * Connects to one device, carries its data both ways and finds devices. Each kind of link
 * (rndis, Wi-Fi hotspot, Bluetooth LE) has its own subclass.
 */
public abstract class BaseConnectionManager {

    public interface ConnectionListener {
        void onConnected(BaseConnectionManager manager);

        /**
         * Called after a disconnect and after an unexpected drop; on a drop the manager's state
         * is {@link Device.ConnectionState#lost}.
         */
        void onDisconnected(BaseConnectionManager manager);
    }

    public interface ScanDevicesListener {
        void onApDeviceFound(String deviceId, String address);

        void onBluetoothDeviceFound(String deviceId, BluetoothDevice bluetoothDevice, boolean value);

        void onHotspotDeviceFound(String deviceId);

        void onRndisDeviceFound(String deviceId, String address);
    }

    public interface WifiReceivedDataListener {
        void onEventDataReceived(ReceivedData data);

        void onLiveImageDataReceived(ReceivedData data);

        void onResponseReceived(ReceivedData data, ErrorObject error);
    }

    public interface BleReceivedDataListener {
        void onBleDataReceived(ReceivedData data, ErrorObject error);
    }

    protected final Context context;
    protected volatile ConnectionListener connectionListener;
    protected volatile ScanDevicesListener scanDevicesListener;
    protected volatile WifiReceivedDataListener wifiReceivedDataListener;
    protected volatile BleReceivedDataListener bleReceivedDataListener;
    protected volatile Device.ConnectionState connectionState = Device.ConnectionState.disconnected;
    /**
     * The address that device discovery probes.
     */
    protected String discoveryAddress;

    protected BaseConnectionManager(Context context, String discoveryAddress) {
        this.context = context;
        this.discoveryAddress = discoveryAddress;
    }

    public void setConnectionListener(ConnectionListener connectionListener) {
        this.connectionListener = connectionListener;
    }

    public void setScanDevicesListener(ScanDevicesListener scanDevicesListener) {
        this.scanDevicesListener = scanDevicesListener;
    }

    public void setWifiReceivedDataListener(WifiReceivedDataListener wifiReceivedDataListener) {
        this.wifiReceivedDataListener = wifiReceivedDataListener;
    }

    public void setBleReceivedDataListener(BleReceivedDataListener bleReceivedDataListener) {
        this.bleReceivedDataListener = bleReceivedDataListener;
    }

    public void setDiscoveryAddress(String discoveryAddress) {
        this.discoveryAddress = discoveryAddress;
    }

    public Device.ConnectionState getConnectionState() {
        return connectionState;
    }

    /**
     * Connects to the device that target names (an address or a device name) and returns once
     * connected; the ConnectionListener then hears onConnected.
     */
    public abstract void connect(String target) throws DeviceException;

    public abstract void disconnect();

    public abstract void sendData(byte[] data) throws DeviceException;

    /**
     * Looks for devices and reports each to the ScanDevicesListener.
     */
    public abstract void findAvailableDevices();

    public void connectLiveChannel(Device.LiveImageSpeed liveImageSpeed) {
    }

    public void disconnectLiveChannel() {
    }

    protected void setConnected() {
        connectionState = Device.ConnectionState.connected;
        ConnectionListener listener = connectionListener;
        if (listener != null) {
            listener.onConnected(this);
        }
    }

    /**
     * @param dropped true when the link broke rather than being closed
     */
    protected void setDisconnected(boolean dropped) {
        connectionState = dropped ? Device.ConnectionState.lost : Device.ConnectionState.disconnected;
        ConnectionListener listener = connectionListener;
        if (listener != null) {
            listener.onDisconnected(this);
        }
    }
}

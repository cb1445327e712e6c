/*
 * Drives a GATT connection through a chain of callbacks while the caller of connect waits on a
 * one-shot latch: the link comes up, services are discovered, notifications on the receive
 * characteristic are switched on by a descriptor write, and only a successful write marks the
 * manager connected. A failure during setup counts the latch down early, or the wait times out,
 * and connect then closes the GATT and throws. The gatt, transmit and latch fields are volatile
 * because the callback thread writes them and the calling thread reads them. Scanning runs apart
 * from this and stops itself after a fixed period.
 */
package ch.leica.sdk.connection;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import ch.leica.sdk.Defines;
import ch.leica.sdk.Devices.Device;
import ch.leica.sdk.ErrorHandling.DeviceException;
import ch.leica.sdk.ErrorHandling.ErrorObject;
import ch.leica.sdk.ErrorHandling.IllegalArgumentCheckedException;
import ch.leica.sdk.Logging.Logs;
import ch.leica.sdk.Types;
import ch.leica.sdk.commands.ReceivedData;

import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Bluetooth LE to one device over GATT: DistoCom commands are written to its
 * IMU_DISTOCOM_TRANSMIT characteristic, and each notification on IMU_DISTOCOM_RECEIVE is one reply,
 * handed to the BleReceivedDataListener on the thread that Android delivers GATT callbacks on.
 * Discovery is an LE scan.
 */
public class BleConnectionManager extends BaseConnectionManager {

    /**
     * The UUIDs of the service and characteristics the SDK uses, defined here only.
     */
    public static final Map<Types.BLEUUID, UUID> UUIDS;

    static {
        Map<Types.BLEUUID, UUID> uuids = new EnumMap<Types.BLEUUID, UUID>(Types.BLEUUID.class);
        uuids.put(Types.BLEUUID.DISTO_SERVICE, UUID.fromString("329f9272-d795-48ed-83c6-f876b069ca20"));
        uuids.put(Types.BLEUUID.IMU_DISTOCOM_TRANSMIT, UUID.fromString("329f9273-d795-48ed-83c6-f876b069ca20"));
        uuids.put(Types.BLEUUID.IMU_DISTOCOM_RECEIVE, UUID.fromString("329f9274-d795-48ed-83c6-f876b069ca20"));
        // Wrapped unmodifiable so code sharing this public map cannot change the UUIDs.
        UUIDS = Collections.unmodifiableMap(uuids);
    }

    /**
     * The Client Characteristic Configuration descriptor, which switches notifications on.
     */
    public static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    /**
     * Scan length in milliseconds; a main-looper timer stops each scan after it.
     */
    private static final long SCAN_PERIOD = 10000;

    /**
     * Null for a manager built only to find devices; connect needs it set.
     */
    private final BluetoothDevice bluetoothDevice;
    private volatile BluetoothGatt gatt;
    /**
     * Set during service discovery and cleared by closeGatt; sendData needs both it and gatt
     * non-null.
     */
    private volatile BluetoothGattCharacteristic transmit;
    /**
     * Replaced on each connect; the callbacks count it down when setup ends, whether it succeeded
     * or failed.
     */
    private volatile CountDownLatch connectLatch;
    /**
     * The last scan started, kept so that a new scan first stops it.
     */
    private ScanCallback scanCallback;

    /**
     * A manager that only finds devices.
     */
    public BleConnectionManager(Context context) {
        this(context, null);
    }

    public BleConnectionManager(Context context, BluetoothDevice bluetoothDevice) {
        super(context, null);
        this.bluetoothDevice = bluetoothDevice;
    }

    /**
     * Connects to this manager's BluetoothDevice (target is not used) and returns once
     * notifications on IMU_DISTOCOM_RECEIVE are on.
     */
    @Override
    public void connect(String target) throws DeviceException {
        // A second call while connected does nothing and keeps the current GATT.
        if (connectionState == Device.ConnectionState.connected) {
            return;
        }
        CountDownLatch latch = new CountDownLatch(1);
        // Published before connectGatt, because the callbacks may run before connectGatt returns
        // and they count this latch down.
        connectLatch = latch;
        gatt = bluetoothDevice.connectGatt(context, false, gattCallback, BluetoothDevice.TRANSPORT_LE);
        try {
            // The await result is not checked: on timeout or interrupt the state test below
            // decides.
            latch.await(Defines.REACHABLE_TIMEOUT, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            Logs.log(Types.LogTypes.exception, "connect interrupted", e);
        }
        // Only onDescriptorWrite sets connected, so any other outcome lands here.
        if (connectionState != Device.ConnectionState.connected) {
            closeGatt();
            throw new DeviceException("Could not connect to " + bluetoothDevice.getAddress()
                    + ": no DistoCom service or notifications");
        }
    }

    @Override
    public void disconnect() {
        // closeGatt clears gatt first, so a later STATE_DISCONNECTED callback no longer matches
        // gatt and is not reported as a drop.
        closeGatt();
        setDisconnected(false);
    }

    private void closeGatt() {
        // Reading and nulling the field before closing means a later call finds null and skips the
        // close.
        BluetoothGatt g = gatt;
        gatt = null;
        transmit = null;
        if (g != null) {
            g.disconnect();
            g.close();
        }
    }

    @Override
    public synchronized void sendData(byte[] data) throws DeviceException {
        BluetoothGatt g = gatt;
        BluetoothGattCharacteristic characteristic = transmit;
        if (g == null || characteristic == null) {
            throw new DeviceException("Device is not connected");
        }
        characteristic.setValue(data);
        // Asks for a write with response; a false return from writeCharacteristic means Android
        // did not start the write.
        characteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
        if (!g.writeCharacteristic(characteristic)) {
            throw new DeviceException("Writing to the device failed");
        }
    }

    /**
     * Scans for SCAN_PERIOD ms and reports each device whose name starts with
     * Defines.DISTO_ID_PREFIX, with whether it takes connections.
     */
    @Override
    public synchronized void findAvailableDevices() {
        BluetoothManager bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        final BluetoothLeScanner scanner = bluetoothManager.getAdapter().getBluetoothLeScanner();
        // getBluetoothLeScanner gives null while Bluetooth is off, so no scan starts.
        if (scanner == null) {
            Logs.log(Types.LogTypes.warn, "Bluetooth LE scanner not available");
            return;
        }
        // Stops the previous scan so that two callbacks do not report the same devices.
        if (scanCallback != null) {
            scanner.stopScan(scanCallback);
        }
        final ScanCallback callback = new ScanCallback() {
            @Override
            public void onScanResult(int callbackType, ScanResult result) {
                String name = result.getDevice().getName();
                ScanDevicesListener listener = scanDevicesListener;
                // Devices that advertise no name are skipped, as are names without the prefix.
                if (listener != null && name != null && name.startsWith(Defines.DISTO_ID_PREFIX)) {
                    listener.onBluetoothDeviceFound(name, result.getDevice(), result.isConnectable());
                }
            }
        };
        scanCallback = callback;
        scanner.startScan(callback);
        // The delayed stop holds this scan's own callback, so it stops only this scan even after a
        // later call has replaced scanCallback.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                scanner.stopScan(callback);
            }
        }, SCAN_PERIOD);
    }

    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {

        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                // Service discovery is the next setup step; its result arrives in
                // onServicesDiscovered.
                g.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED && g == gatt) {
                closeGatt();
                // Connected means setup had finished, so this is a drop; otherwise setup failed
                // and the waiting connect is released.
                if (connectionState == Device.ConnectionState.connected) {
                    Logs.log(Types.LogTypes.informative, "BLE connection lost, status " + status);
                    setDisconnected(true);
                } else {
                    connectLatch.countDown();
                }
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            BluetoothGattService service = g.getService(UUIDS.get(Types.BLEUUID.DISTO_SERVICE));
            BluetoothGattCharacteristic receive = service == null ? null
                    : service.getCharacteristic(UUIDS.get(Types.BLEUUID.IMU_DISTOCOM_RECEIVE));
            transmit = service == null ? null
                    : service.getCharacteristic(UUIDS.get(Types.BLEUUID.IMU_DISTOCOM_TRANSMIT));
            BluetoothGattDescriptor config = receive == null ? null : receive.getDescriptor(CLIENT_CONFIG);
            // Any missing service, characteristic or descriptor ends setup at once, releasing
            // connect with the state still not connected.
            if (transmit == null || config == null || !g.setCharacteristicNotification(receive, true)) {
                connectLatch.countDown();
                return;
            }
            // setCharacteristicNotification only enables delivery on the phone; writing this
            // descriptor asks the device to send notifications.
            config.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            if (!g.writeDescriptor(config)) {
                connectLatch.countDown();
            }
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
            // The state is set before the latch is released, so connect sees connected when it
            // wakes; a failed write still releases it.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                setConnected();
            }
            connectLatch.countDown();
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic characteristic, byte[] value) {
            received(characteristic, value);
        }

        // Android before 13 calls only this form
        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic characteristic) {
            // Reads the value from the characteristic, as this form of the callback passes none.
            received(characteristic, characteristic.getValue());
        }
    };

    private void received(BluetoothGattCharacteristic characteristic, byte[] value) {
        BleReceivedDataListener listener = bleReceivedDataListener;
        // Notifications from any other characteristic are dropped.
        if (listener == null || !characteristic.getUuid().equals(UUIDS.get(Types.BLEUUID.IMU_DISTOCOM_RECEIVE))) {
            return;
        }
        String text = new String(value, StandardCharsets.UTF_8);
        ReceivedData data;
        try {
            data = ReceivedData.fromDistocom(text);
        } catch (IllegalArgumentCheckedException | NumberFormatException e) {
            listener.onBleDataReceived(null, new ErrorObject(Defines.defaultIntValue, "Unreadable reply: " + text));
            return;
        }
        listener.onBleDataReceived(data, null);
    }
}

/*
 * Stands in for the BLE device (DistoCom over Bluetooth LE) under Robolectric. It takes each GATT
 * connection that ShadowBluetoothDevice opens to its BluetoothDevice, offers the DistoCom service
 * and answers each command from its own state: brand, id, software version, update flag and mode,
 * the firmware image being written, block by block with its CRC, and the images it activated.
 * GATT callbacks reach the app on the stand-in's own thread, as Android delivers them on a binder
 * thread.
 */
package standin;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.os.SystemClock;

import ch.leica.sdk.Types;
import ch.leica.sdk.connection.BleConnectionManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowBluetoothLeScanner;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BleDeviceStandIn {

    /** Error codes of its @E_ replies. */
    public static final int E_UNKNOWN = 100, E_PARAMETER = 101, E_STATE = 102, E_LENGTH = 103, E_CRC = 104, E_ORDER = 105;

    private static int devices;

    private final BluetoothDevice device;
    private final ExecutorService thread = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "ble-device-stand-in");
        t.setDaemon(true);
        return t;
    });
    private final Map<String, byte[]> images = new ConcurrentHashMap<>();
    /**
     * Unless a test sets them, the device always reports these fixed brand, id and software
     * version values, and a block size of 0x100, where a real device reports its own.
     */
    private volatile String brand = "ACME", id = "Y1", version = "1.0.0";
    private volatile int blockSize = 0x100, corruptAddress = -1;
    private volatile ShadowBluetoothGatt link;

    // The device's state, touched on its own thread only
    private boolean notifying, updateFlag, updateMode, checked, blockNext;
    private String kind;
    private int imageSize, nextAddress, blockAddress, blockLength, blockCrc;
    private ByteArrayOutputStream image;

    public BleDeviceStandIn(String name) {
        device = adapter().getRemoteDevice(String.format("00:11:22:33:44:%02X", ++devices));
        ShadowBluetoothDevice shadow = Shadow.extract(device);
        shadow.setName(name);
        shadow.setGattConnectionInterceptor(this::accept);
    }

    public BluetoothDevice getDevice() {
        return device;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setBlockSize(int blockSize) {
        this.blockSize = blockSize;
    }

    /** The block written at this address arrives with a bit flipped, so its CRC check fails. */
    public void corruptBlockAt(int address) {
        corruptAddress = address;
    }

    /** @return the image last activated for a kind ("app", "edm", ...), or null */
    public byte[] getImage(String kind) {
        return images.get(kind);
    }

    /** Makes the device seen by LE scans. */
    public void advertise(boolean connectable) {
        ShadowBluetoothLeScanner scanner = Shadow.extract(adapter().getBluetoothLeScanner());
        // Every scan result carries a fixed RSSI of -60 and no TX power, SID or periodic interval,
        // where a real advertiser's RSSI changes with signal strength.
        scanner.addScanResult(new ScanResult(device, connectable ? 0x11 : 0x10, BluetoothDevice.PHY_LE_1M,
                ScanResult.PHY_UNUSED, ScanResult.SID_NOT_PRESENT, ScanResult.TX_POWER_NOT_PRESENT, -60,
                ScanResult.PERIODIC_INTERVAL_NOT_PRESENT, null, SystemClock.elapsedRealtimeNanos()));
    }

    /** Drops the link, as when the device goes out of range. */
    public void drop() {
        thread.execute(() -> {
            notifying = false;
            link.notifyDisconnection(device.getAddress());
        });
    }

    private static BluetoothAdapter adapter() {
        Context context = RuntimeEnvironment.getApplication();
        return ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
    }

    private void accept(BluetoothGatt gatt) {
        ShadowBluetoothGatt shadow = Shadow.extract(gatt);
        link = shadow;
        Map<Types.BLEUUID, UUID> uuids = BleConnectionManager.UUIDS;
        BluetoothGattService service = new BluetoothGattService(uuids.get(Types.BLEUUID.DISTO_SERVICE),
                BluetoothGattService.SERVICE_TYPE_PRIMARY);
        service.addCharacteristic(new BluetoothGattCharacteristic(uuids.get(Types.BLEUUID.IMU_DISTOCOM_TRANSMIT),
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
        BluetoothGattCharacteristic receive = new BluetoothGattCharacteristic(uuids.get(Types.BLEUUID.IMU_DISTOCOM_RECEIVE),
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        receive.addDescriptor(new BluetoothGattDescriptor(BleConnectionManager.CLIENT_CONFIG,
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(receive);
        shadow.addDiscoverableService(service);
        shadow.allowCharacteristicNotification(receive);

        // The shadow calls back on the app's thread: pass each call on from the device's thread
        BluetoothGattCallback app = shadow.getGattCallback();
        shadow.setGattCallback(new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt g, int status, int state) {
                thread.execute(() -> app.onConnectionStateChange(g, status, state));
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt g, int status) {
                thread.execute(() -> app.onServicesDiscovered(g, status));
            }

            @Override
            public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
                boolean on = Arrays.equals(d.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                thread.execute(() -> {
                    notifying = on;
                    app.onDescriptorWrite(g, d, status);
                });
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
                byte[] written = c.getValue().clone();
                thread.execute(() -> {
                    app.onCharacteristicWrite(g, c, status);
                    byte[] reply = answer(written).getBytes(StandardCharsets.UTF_8);
                    if (notifying) {
                        receive.setValue(reply);
                        app.onCharacteristicChanged(g, receive, reply);
                    }
                });
            }
        });
        thread.execute(() -> shadow.notifyConnection(device.getAddress()));
    }

    private String answer(byte[] written) {
        if (blockNext) {
            blockNext = false;
            return "update write:" + takeBlock(written);
        }
        String[] words = new String(written, StandardCharsets.UTF_8).trim().split(" ");
        try {
            switch (words[0]) {
                case "getBrand":
                    return "getBrand: " + brand;
                case "getID":
                    return "getID: " + id;
                case "getSoftwareVersion":
                    return "getSoftwareVersion: " + version;
                case "updateSetFlag":
                    updateFlag = true;
                    return "updateSetFlag:!";
                case "reset":
                    updateMode = updateFlag;
                    updateFlag = false;
                    kind = null;
                    return "reset:!";
                case "inSwdMode":
                    return "inSwdMode:" + (updateMode ? 1 : 0);
                case "update":
                    return words[1].startsWith("start_") ? "update " + words[1] + ":" + start(words[1].substring(6), words[2])
                            : "update " + words[1] + ":" + update(words);
                case "activate":
                    return "activate:" + activate();
                default:
                    return "@E_" + E_UNKNOWN;
            }
        } catch (IndexOutOfBoundsException | NumberFormatException e) {
            return "@E_" + E_PARAMETER;
        }
    }

    private String start(String newKind, String sizeHex) {
        if (!updateMode) {
            return "@E_" + E_STATE;
        }
        kind = newKind;
        imageSize = Integer.parseInt(sizeHex, 16);
        image = new ByteArrayOutputStream();
        nextAddress = -1;
        checked = false;
        return "!:" + Integer.toHexString(blockSize).toUpperCase();
    }

    private String update(String[] words) {
        if (kind == null) {
            return "@E_" + E_STATE;
        }
        if (words[1].equals("write")) {
            blockAddress = Integer.parseInt(words[2], 16);
            blockCrc = Integer.parseUnsignedInt(words[3], 16);
            blockLength = Integer.parseInt(words[4], 16);
            if (blockLength > blockSize) {
                return "@E_" + E_LENGTH;
            }
            blockNext = true;
            return "!";
        }
        if (words[1].equals("checksum")) {
            byte[] whole = image.toByteArray();
            checked = whole.length == imageSize && crc(whole) == Integer.parseUnsignedInt(words[2], 16);
            return checked ? "!" : "@E_" + E_CRC;
        }
        return "@E_" + E_UNKNOWN;
    }

    private String takeBlock(byte[] block) {
        if (blockAddress == corruptAddress) {
            block[0] ^= 1;
        }
        if (block.length != blockLength) {
            return "@E_" + E_LENGTH;
        }
        if (crc(block) != blockCrc) {
            return "@E_" + E_CRC;
        }
        if (nextAddress >= 0 && blockAddress != nextAddress) {
            return "@E_" + E_ORDER;
        }
        image.write(block, 0, block.length);
        nextAddress = blockAddress + block.length;
        return "!";
    }

    private String activate() {
        if (kind == null || !checked) {
            return "@E_" + E_STATE;
        }
        images.put(kind, image.toByteArray());
        kind = null;
        updateMode = false;
        return "!";
    }

    /** CRC-32/MPEG-2: initial 0xFFFFFFFF, MSB first, polynomial 0x04C11DB7, no final xor. */
    private static int crc(byte[] data) {
        int crc = 0xFFFFFFFF;
        for (byte b : data) {
            crc ^= (b & 0xFF) << 24;
            for (int bit = 0; bit < 8; bit++) {
                crc = crc < 0 ? (crc << 1) ^ 0x04C11DB7 : crc << 1;
            }
        }
        return crc;
    }
}

/*
 * Tests YetiDevice over BLE against BleDeviceStandIn, and the scan in BleConnectionManager. The
 * first test connects and reads brand, id and version through DistoCom commands. It then checks an
 * unknown command's error, enters update mode, drops and reconnects the link, and checks the exact
 * order of connection events. The second test checks that a scan reports only devices whose names
 * carry the prefix, each with its connectable flag.
 */
package ch.leica.sdk.Devices;

import static org.junit.Assert.*;

import android.bluetooth.BluetoothDevice;

import ch.leica.sdk.Defines;
import ch.leica.sdk.Devices.Device.ConnectionState;
import ch.leica.sdk.Devices.Device.DeviceState;
import ch.leica.sdk.ErrorHandling.DeviceException;
import ch.leica.sdk.Types.Commands;
import ch.leica.sdk.commands.response.ResponsePlain;
import ch.leica.sdk.connection.BaseConnectionManager;
import ch.leica.sdk.connection.BleConnectionManager;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.BleDeviceStandIn;

@RunWith(RobolectricTestRunner.class)
public class YetiDeviceTest {

    /**
     * Copy-on-write because connection and scan callbacks may add items from other threads while
     * the test reads the list.
     */
    private final List<String> heard = new CopyOnWriteArrayList<>();

    private String reply(ResponsePlain response) throws DeviceException {
        response.waitForData();
        return response.getReceivedDataString();
    }

    @Test
    public void connectsAndAnswersDistoComCommands() throws Exception {
        BleDeviceStandIn standIn = new BleDeviceStandIn(Defines.DISTO_ID_PREFIX + "Y1 0815");
        standIn.setBrand("ACME");
        standIn.setId("X9");
        standIn.setVersion("2.1.7");
        YetiDevice device = new YetiDevice(RuntimeEnvironment.getApplication(), standIn.getDevice());
        device.getConnectionManager().setConnectionListener(new BaseConnectionManager.ConnectionListener() {
            public void onConnected(BaseConnectionManager m) {
                heard.add("connected");
            }

            public void onDisconnected(BaseConnectionManager m) {
                heard.add(m.getConnectionState().name());
            }
        });
        device.connect();
        assertEquals(ConnectionState.connected, device.getConnectionState());

        // Each reply is expected to echo the command name before the value set on standIn, as in
        // "getBrand: ACME".
        assertEquals("getBrand: ACME", reply((ResponsePlain) device.sendCommand(Commands.GetBrandDistocom)));
        assertEquals("getID: X9", reply((ResponsePlain) device.sendCommand(Commands.GetIDDistocom)));
        assertEquals("getSoftwareVersion: 2.1.7",
                reply((ResponsePlain) device.sendCustomDistoComCommand("getSoftwareVersion", device.getTIMEOUT_NORMAL())));
        // An unknown DistoCom text comes back as a response carrying the error E_UNKNOWN instead
        // of throwing.
        ResponsePlain unknown = (ResponsePlain) device.sendCustomDistoComCommand("frobnicate", device.getTIMEOUT_NORMAL());
        unknown.waitForData();
        assertEquals(BleDeviceStandIn.E_UNKNOWN, unknown.getError().getErrorCode());

        assertFalse(device.isInUpdateMode());
        // Setting the update flag and then resetting the device switches it to update mode; before
        // that, isInUpdateMode was false.
        device.sendCommand(Commands.UpdateSetFlag).waitForData();
        device.sendCommand(Commands.ResetDevice).waitForData();
        assertTrue(device.isInUpdateMode());
        assertEquals(DeviceState.update, device.getCurrentState());

        standIn.drop();
        // Waits up to 100 × 20 ms = 2 s for the drop to show as lost. The loop itself never fails;
        // the event list check below does.
        for (int i = 0; i < 100 && device.getConnectionState() != ConnectionState.lost; i++) {
            Thread.sleep(20);
        }
        device.connect();
        device.disconnect();
        // The exact sequence is connect, the drop reported as lost, the reconnect, and the
        // deliberate disconnect. Any extra event breaks the equality.
        assertEquals(List.of("connected", "lost", "connected", "disconnected"), heard);
        assertThrows(DeviceException.class, () -> device.sendCommand(Commands.GetBrandDistocom));
    }

    @Test
    public void leScanReportsDevicesNamedWithThePrefix() {
        // Two prefixed devices, one connectable and one not, plus one device without the prefix.
        // Only the first two may be reported.
        new BleDeviceStandIn(Defines.DISTO_ID_PREFIX + "Y1 0815").advertise(true);
        new BleDeviceStandIn(Defines.DISTO_ID_PREFIX + "Y1 0816").advertise(false);
        new BleDeviceStandIn("Headset").advertise(true);
        BleConnectionManager manager = new BleConnectionManager(RuntimeEnvironment.getApplication());
        manager.setScanDevicesListener(new BaseConnectionManager.ScanDevicesListener() {
            public void onBluetoothDeviceFound(String id, BluetoothDevice device, boolean connectable) {
                heard.add(id + " " + connectable);
            }

            public void onApDeviceFound(String id, String address) {
            }

            public void onHotspotDeviceFound(String id) {
            }

            public void onRndisDeviceFound(String id, String address) {
            }
        });
        manager.findAvailableDevices();
        // Sorted so the comparison does not depend on callback order; "0815" sorts before "0816".
        assertEquals(List.of(Defines.DISTO_ID_PREFIX + "Y1 0815 true", Defines.DISTO_ID_PREFIX + "Y1 0816 false"),
                heard.stream().sorted().toList());
    }
}

package ch.leica.sdk.Devices;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;

import ch.leica.sdk.Defines;
import ch.leica.sdk.ErrorHandling.DeviceException;
import ch.leica.sdk.Reconnection.ReconnectionHelper;
import ch.leica.sdk.Types.Commands;
import ch.leica.sdk.Utilities.LiveImageStream;
import ch.leica.sdk.commands.ReceivedData;
import ch.leica.sdk.commands.response.*;
import ch.leica.sdk.connection.BaseConnectionManager;
import ch.leica.sdk.connection.HSConnectionManager;
import ch.leica.sdk.connection.RndisConnectionManager;

import java.util.*;
import java.util.concurrent.*;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.Disto3DDeviceStandIn;

@RunWith(RobolectricTestRunner.class)
public class Disto3DDeviceTest {

    private static final String ID = Disto3DDeviceStandIn.ID;
    private final Context context = RuntimeEnvironment.getApplication();
    private final Disto3DDeviceStandIn standIn = new Disto3DDeviceStandIn();
    /**
     * Holds mixed types: "on" and "off <state>" strings, ReceivedData from the device listener,
     * and the Device that ReconnectionHelper hands back. Readers cast to whatever they expect
     * next.
     */
    private final BlockingQueue<Object> heard = new LinkedBlockingQueue<>();
    private Disto3DDevice device;

    @Before
    public void startStandIn() throws Exception {
        standIn.start();
    }

    @After
    public void stopAll() throws Exception {
        if (device != null) {
            device.disconnect();
        }
        standIn.stop();
    }

    /**
     * Listeners are set before connect so that the "on" event cannot be missed. The device is
     * stored first so teardown disconnects it even when the test fails.
     */
    private Disto3DDevice connect(Disto3DDevice d) throws Exception {
        device = d;
        d.setReceivedDataListener(heard::add);
        d.getConnectionManager().setConnectionListener(new BaseConnectionManager.ConnectionListener() {
            public void onConnected(BaseConnectionManager m) {
                heard.add("on");
            }

            public void onDisconnected(BaseConnectionManager m) {
                heard.add("off " + m.getConnectionState());
            }
        });
        d.connect();
        return d;
    }

    private Disto3DDevice rndis() throws Exception {
        return connect(new Disto3DDevice(context, ID, "127.0.0.1"));
    }

    private static <T> T next(BlockingQueue<T> queue) throws Exception {
        T item = queue.poll(5, TimeUnit.SECONDS);
        assertNotNull(item);
        return item;
    }

    private static void until(Callable<Boolean> condition) throws Exception {
        // Polls every 10 ms and fails the assertion once five seconds pass with the condition
        // still false. The condition may itself send commands, as the angles checks do.
        for (long end = System.currentTimeMillis() + 5000; !condition.call(); Thread.sleep(10)) {
            assertTrue(System.currentTimeMillis() < end);
        }
    }

    private String ask(Commands command) throws Exception {
        ResponsePlain response = (ResponsePlain) device.sendCommand(command);
        response.waitForData();
        // Putting the command in the message makes a failure name the command that erred.
        assertNull(command + " " + response.getError(), response.getError());
        return response.getReceivedDataString();
    }

    private double[] angles() throws Exception {
        // The reply is split on spaces and colons, and fields 1 and 3 are taken. For example,
        // "21:1.5 22:90.0" splits into 21, 1.5, 22, 90.0 and gives {1.5, 90.0}.
        String[] fields = ask(Commands.MeasureAngle).split("[ :]");
        return new double[]{Double.parseDouble(fields[1]), Double.parseDouble(fields[3])};
    }

    private void assertMotors(int h, int v) throws Exception {
        ResponseMotorStatus status = (ResponseMotorStatus) device.sendCommand(Commands.MotorStatusBoth);
        status.waitForData();
        assertEquals(h, status.getMotorStatusHorizontalAxis());
        assertEquals(v, status.getMotorStatusVerticalAxis());
    }

    private String nextEvent() throws Exception {
        ReceivedData event = (ReceivedData) next(heard);
        // The next item in heard must be a position event. A leftover "on" string fails the cast,
        // so callers drain it first.
        assertEquals(Defines.ID_EVPOS, event.dataPacket.dataId);
        return event.dataPacket.response;
    }

    @Test
    public void connectsOverRndisAndHotspotAndDisconnects() throws Exception {
        rndis();
        assertEquals("on", next(heard));
        assertEquals(Device.ConnectionState.connected, device.getConnectionState());
        device.disconnect();
        // A deliberate disconnect reports disconnected. After it, sendCommand throws instead of
        // returning a response.
        assertEquals("off disconnected", next(heard));
        try {
            device.sendCommand(Commands.MeasureAngle);
            fail();
        } catch (DeviceException expected) {
        }

        Disto3DDevice hotspot = new Disto3DDevice(context, ID);
        assertTrue(hotspot.getConnectionManager() instanceof HSConnectionManager);
        hotspot.getConnectionManager().setDiscoveryAddress("127.0.0.1");
        connect(hotspot);
        assertEquals("on", next(heard));
        assertEquals("12:0001", ask(Commands.GetSerialNumber));

        // This name carries the prefix but is not the one standIn answers to. connect throws the
        // not-found DeviceException, and the device stays disconnected.
        Disto3DDevice unknown = new Disto3DDevice(context, Defines.DISTO_ID_PREFIX + "other");
        unknown.getConnectionManager().setDiscoveryAddress("127.0.0.1");
        try {
            unknown.connect();
            fail();
        } catch (DeviceException expected) {
            assertEquals(Device.ConnectionState.disconnected, unknown.getConnectionState());
        }
    }

    @Test
    public void commandsGetTheirRepliesAndAnUnknownOneAnError() throws Exception {
        rndis();
        assertEquals("17:1.0.0", ask(Commands.GetSoftwareVersion));
        ResponseDistoCom custom = (ResponseDistoCom) device.sendCommand(Commands.Custom, Arrays.asList("GetSerialNumber"));
        custom.waitForData();
        assertEquals("12:0001", custom.getDataString());
        ResponseMeasurement distance = (ResponseMeasurement) device.sendCommand(Commands.Distance);
        distance.waitForData();
        assertEquals(4.0, distance.getDistanceValue().getValue(), 1e-6);
        assertMotors(0, 0);

        // Ping is expected to come back as a response whose error code is 240, not as a reply.
        Response error = device.sendCommand(Commands.Ping);
        error.waitForData();
        assertEquals(240, error.getError().getErrorCode());

        // Custom is skipped because it needs its text argument. Every other listed command must
        // give a non-empty reply.
        for (String name : device.getAvailableCommands()) {
            if (!name.equals("Custom")) {
                assertFalse(ask(Commands.valueOf(name)).isEmpty());
            }
        }
        assertEquals("Laser:Off", ask(Commands.LaserOff));
        assertTrue(device.getModelValue());
        assertEquals("3DD", device.getModelName());
    }

    @Test
    public void positionsAbsoluteAndRelativeWithEventsButNotWhileMoving() throws Exception {
        rndis();
        next(heard);
        device.sendCommandMotorPositionAbsolute(10, 20, true);
        // The absolute move to 10,20 reports that position. The relative move adds 5 and -5, so
        // the event reads 15,15.
        assertEquals("EVPOS 21:10.000 22:20.000", nextEvent());
        device.sendCommandMotorPositionRelative(5, -5, false);
        assertEquals("EVPOS 21:15.000 22:15.000", nextEvent());

        // The move to 0,0 is still running when the relative move is sent, so that move is
        // refused. The only event is the one for 0,0.
        device.sendCommandMotorPositionAbsolute(0, 0, false);
        try {
            device.sendCommandMotorPositionRelative(1, 1, true);
            fail();
        } catch (DeviceException e) {
            assertEquals("is already moving", e.getMessage());
        }
        assertEquals("EVPOS 21:0.000 22:0.000", nextEvent());
    }

    @Test
    public void drivesEachMotorAtASpeedAndStopsEachAxis() throws Exception {
        rndis();
        // Right and up at speed 90 set both statuses to 1, and a third move while moving is
        // refused. Polling then shows right raising the first angle past 1 and up lowering the
        // second below -1.
        device.sendCommandMoveMotorRight(90);
        device.sendCommandMoveMotorUp(90);
        assertMotors(1, 1);
        try {
            device.sendCommandMoveMotorLeft(90);
            fail();
        } catch (DeviceException e) {
            assertEquals("is already moving", e.getMessage());
        }
        until(() -> angles()[0] > 1 && angles()[1] < -1);
        // Stopping one axis clears only its own status: first 0,1, then 0,0.
        device.sendCommandPositionStopHorizontal();
        assertMotors(0, 1);
        device.sendCommandPositionStopVertical();
        assertMotors(0, 0);

        // Left and down are checked against the angles where the motors stopped, since those are
        // not fixed values.
        double[] stopped = angles();
        device.sendCommandMoveMotorLeft(90);
        device.sendCommandMoveMotorDown(90);
        until(() -> angles()[0] < stopped[0] - 1 && angles()[1] > stopped[1] + 1);
    }

    @Test
    public void liveFramesReachTheDeviceAndTheStreamUntilDisconnected() throws Exception {
        rndis();
        next(heard);
        device.connectLiveChannel(Device.LiveImageSpeed.fast);
        byte[] jpeg = ((ReceivedData) next(heard)).dataPacket.getImage().getData();
        // The first two bytes combined low-first must give 0xd8ff. That means FF then D8, the JPEG
        // start marker.
        assertEquals(0xd8ff, (jpeg[1] & 0xff) << 8 | jpeg[0] & 0xff);
        device.disconnectLiveChannel();
        // Drops any further frames already queued before the stream test begins.
        heard.clear();

        BlockingQueue<ReceivedData> frames = new LinkedBlockingQueue<>();
        // LiveImageStream delivers frames to its own queue. The position event still arrives in
        // heard, so frames and device data stay apart.
        LiveImageStream stream = new LiveImageStream(device, frames::add);
        stream.start(Device.LiveImageSpeed.fast);
        assertNotNull(next(frames).dataPacket.getImage());
        device.sendCommandMotorPositionRelative(1, 1, true);
        assertEquals("EVPOS 21:1.000 22:1.000", nextEvent());
        stream.stop();
        frames.clear();
        // For 300 ms after stop, neither queue receives anything, which shows that frames have
        // stopped reaching both.
        Thread.sleep(300);
        assertTrue(frames.isEmpty());
        assertTrue(heard.isEmpty());
    }

    @Test
    public void findsApHotspotAndRndisDevices() throws Exception {
        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        ScanResult other = new ScanResult();
        other.SSID = "Office";
        ScanResult disto = new ScanResult();
        disto.SSID = ID;
        // Robolectric's shadow supplies the scan results. Only the SSID equal to ID, which carries
        // the prefix, is to be reported as a hotspot; "Office" is skipped.
        shadowOf(wifi).setScanResults(Arrays.asList(other, disto));
        BaseConnectionManager.ScanDevicesListener listener = new BaseConnectionManager.ScanDevicesListener() {
            public void onApDeviceFound(String id, String address) {
                heard.add("ap " + id + " " + address);
            }

            public void onBluetoothDeviceFound(String id, BluetoothDevice device, boolean connectable) {
            }

            public void onHotspotDeviceFound(String id) {
                heard.add("hotspot " + id);
            }

            public void onRndisDeviceFound(String id, String address) {
                heard.add("rndis " + id + " " + address);
            }
        };
        // Both managers discover at 127.0.0.1. HSConnectionManager reports the hotspot and then
        // the ap reply, and RndisConnectionManager reports the rndis reply. Each scans on its own
        // thread, so the three items are compared as a set.
        for (BaseConnectionManager manager : new BaseConnectionManager[]{new HSConnectionManager(wifi, context), new RndisConnectionManager(context)}) {
            manager.setDiscoveryAddress("127.0.0.1");
            manager.setScanDevicesListener(listener);
            manager.findAvailableDevices();
        }
        Set<Object> found = new HashSet<>(Arrays.asList(next(heard), next(heard), next(heard)));
        assertEquals(new HashSet<>(Arrays.asList("hotspot " + ID, "ap " + ID + " 127.0.0.1", "rndis " + ID + " 127.0.0.1")), found);
    }

    @Test
    public void reconnectsAfterADropButNotAfterADisconnect() throws Exception {
        rndis();
        // The helper puts the device into heard when it reconnects. The following next takes the
        // "on" from the first connect.
        new ReconnectionHelper(device, d -> heard.add(d));
        next(heard);
        // Stopping standIn drops the link until the state reads lost. Restarting it lets the
        // helper reconnect, and the same device object comes back and answers commands.
        standIn.stop();
        until(() -> device.getConnectionState() == Device.ConnectionState.lost);
        standIn.start();
        assertSame(device, next(heard));
        assertEquals("17:1.0.0", ask(Commands.GetSoftwareVersion));

        // After a deliberate disconnect the state stays disconnected, and heard stays empty for
        // 300 ms.
        device.disconnect();
        Thread.sleep(300);
        assertEquals(Device.ConnectionState.disconnected, device.getConnectionState());
        assertTrue(heard.isEmpty());
    }
}

package mono;

import static org.junit.Assert.*;

import mono.android.IGCUserPeer;

import org.junit.Test;

/**
 * Each callable wrapper registers its native methods with the runtime, activates its managed peer
 * and hands its callbacks on to those native methods (the runtime here is the stubs/ stand-in, so a
 * forwarded callback ends in UnsatisfiedLinkError).
 */
public class CallableWrappersTest {

    /**
     * A registration is an array whose element 1 is the wrapper class and whose element 2 is a
     * method name starting with n_. An activation holds the peer at element 2, compared by
     * identity.
     */
    private static void assertJoined(IGCUserPeer peer, Runnable callback) {
        assertTrue(mono.android.Runtime.registrations.stream().anyMatch(r -> r[1] == peer.getClass()
                && ((String) r[2]).startsWith("n_")));
        assertTrue(mono.android.TypeManager.activations.stream().anyMatch(a -> a[2] == peer));
        // The callback has to throw, since returning normally would mean nothing reached a native
        // method.
        try {
            callback.run();
            fail("callback not forwarded to its native method");
        } catch (UnsatisfiedLinkError expected) {
            // Every callback here starts with "on", so any forwarded native name contains "n_on".
            // The check therefore does not tell which method was reached.
            assertTrue(expected.getMessage().contains("n_on"));
        }
    }

    @Test
    public void wrappersRegisterActivateAndForward() {
        // assertJoined runs right after construction, so registration and activation must be done
        // by the time the constructor returns.
        mono.ch.leica.sdk.connection.BaseConnectionManager_ConnectionListenerImplementor connection =
                new mono.ch.leica.sdk.connection.BaseConnectionManager_ConnectionListenerImplementor();
        assertJoined(connection, () -> connection.onConnected(null));
        assertJoined(connection, () -> connection.onDisconnected(null));
        mono.ch.leica.sdk.connection.BaseConnectionManager_ScanDevicesListenerImplementor scan =
                new mono.ch.leica.sdk.connection.BaseConnectionManager_ScanDevicesListenerImplementor();
        assertJoined(scan, () -> scan.onApDeviceFound("id", "addr"));
        // The arguments are null or placeholders, because the call only has to reach its native
        // method.
        assertJoined(scan, () -> scan.onBluetoothDeviceFound("id", null, true));
        assertJoined(scan, () -> scan.onHotspotDeviceFound("id"));
        assertJoined(scan, () -> scan.onRndisDeviceFound("id", "addr"));
        mono.ch.leica.sdk.connection.BaseConnectionManager_WifiReceivedDataListenerImplementor wifi =
                new mono.ch.leica.sdk.connection.BaseConnectionManager_WifiReceivedDataListenerImplementor();
        assertJoined(wifi, () -> wifi.onEventDataReceived(null));
        assertJoined(wifi, () -> wifi.onLiveImageDataReceived(null));
        assertJoined(wifi, () -> wifi.onResponseReceived(null, null));
        mono.ch.leica.sdk.connection.BaseConnectionManager_BleReceivedDataListenerImplementor ble =
                new mono.ch.leica.sdk.connection.BaseConnectionManager_BleReceivedDataListenerImplementor();
        assertJoined(ble, () -> ble.onBleDataReceived(null, null));
        mono.ch.leica.sdk.Reconnection.ReconnectionHelper_ReconnectListenerImplementor reconnect =
                new mono.ch.leica.sdk.Reconnection.ReconnectionHelper_ReconnectListenerImplementor();
        assertJoined(reconnect, () -> reconnect.onReconnect(null));
        mono.ch.leica.sdk.Utilities.LiveImageStream_FrameListenerImplementor frames =
                new mono.ch.leica.sdk.Utilities.LiveImageStream_FrameListenerImplementor();
        assertJoined(frames, () -> frames.onNextFrame(null));
        mono.com.jjoe64.graphview.compatible.ScaleGestureDetector_SimpleOnScaleGestureListenerImplementor scale =
                new mono.com.jjoe64.graphview.compatible.ScaleGestureDetector_SimpleOnScaleGestureListenerImplementor();
        assertJoined(scale, () -> scale.onScale(null));
        mono.com.unnamed.b.atv.model.TreeNode_TreeNodeClickListenerImplementor click =
                new mono.com.unnamed.b.atv.model.TreeNode_TreeNodeClickListenerImplementor();
        assertJoined(click, () -> click.onClick(null, null));
        mono.com.unnamed.b.atv.model.TreeNode_TreeNodeLongClickListenerImplementor longClick =
                new mono.com.unnamed.b.atv.model.TreeNode_TreeNodeLongClickListenerImplementor();
        assertJoined(longClick, () -> longClick.onLongClick(null, null));
    }
}

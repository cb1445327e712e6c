package ch.leica.sdk.connection;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;

import ch.leica.sdk.Defines;
import ch.leica.sdk.ErrorHandling.DeviceException;

import java.net.InetAddress;

/**
 * TCP to a device on Wi-Fi, found by its name through UDP discovery (sent to
 * Defines.BROADCAST_MASK unless set).
 */
public class HSConnectionManager extends BaseConnectionManager {

    private final WifiManager wifiManager;

    public HSConnectionManager(WifiManager wifiManager, Context context) {
        super(context, Defines.BROADCAST_MASK);
        this.wifiManager = wifiManager;
    }

    /**
     * @param target the device's name, as it answers discovery
     */
    @Override
    public void connect(final String target) throws DeviceException {
        final InetAddress[] found = new InetAddress[1];
        discover((id, address) -> {
            found[0] = id.equals(target) ? address : null;
            return found[0] != null;
        });
        if (found[0] == null) {
            throw new DeviceException("Device not found: " + target);
        }
        openTcp(found[0]);
    }

    /**
     * On a new thread: each Wi-Fi scan result named like a device goes to onHotspotDeviceFound,
     * then each discovery reply to onApDeviceFound.
     */
    @Override
    public void findAvailableDevices() {
        final ScanDevicesListener listener = scanDevicesListener;
        if (listener == null) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (ScanResult result : wifiManager.getScanResults()) {
                    if (result.SSID != null && result.SSID.startsWith(Defines.DISTO_ID_PREFIX)) {
                        listener.onHotspotDeviceFound(result.SSID);
                    }
                }
                discover((id, address) -> {
                    listener.onApDeviceFound(id, address.getHostAddress());
                    return false;
                });
            }
        }).start();
    }
}

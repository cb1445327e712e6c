package ch.leica.sdk.connection;

import android.content.Context;
import android.net.wifi.WifiManager;

import ch.leica.sdk.Defines;
import ch.leica.sdk.ErrorHandling.DeviceException;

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

    @Override
    public void connect(String target) throws DeviceException {
        throw new DeviceException("TODO");
    }

    @Override
    public void disconnect() {
    }

    @Override
    public void sendData(byte[] data) throws DeviceException {
        throw new DeviceException("TODO");
    }

    @Override
    public void findAvailableDevices() {
    }
}

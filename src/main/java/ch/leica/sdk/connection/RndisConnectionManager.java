package ch.leica.sdk.connection;

import android.content.Context;

import ch.leica.sdk.Defines;
import ch.leica.sdk.ErrorHandling.DeviceException;

/**
 * TCP to a device reached over USB (rndis) at its IP address. Discovery probes one address,
 * Defines.DISTO_IP_ADDRESS unless set.
 */
public class RndisConnectionManager extends BaseConnectionManager {

    public RndisConnectionManager(Context context) {
        super(context, Defines.DISTO_IP_ADDRESS);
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

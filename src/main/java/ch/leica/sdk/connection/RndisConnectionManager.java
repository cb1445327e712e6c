package ch.leica.sdk.connection;

import android.content.Context;

import ch.leica.sdk.Defines;
import ch.leica.sdk.ErrorHandling.DeviceException;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * TCP to a device reached over USB (rndis) at its IP address. Discovery probes one address,
 * Defines.DISTO_IP_ADDRESS unless set.
 */
public class RndisConnectionManager extends BaseConnectionManager {

    public RndisConnectionManager(Context context) {
        super(context, Defines.DISTO_IP_ADDRESS);
    }

    /**
     * @param target the device's IP address
     */
    @Override
    public void connect(String target) throws DeviceException {
        try {
            openTcp(InetAddress.getByName(target));
        } catch (UnknownHostException e) {
            throw new DeviceException("Unknown address: " + target);
        }
    }

    /**
     * Probes the discovery address on a new thread; a device there is reported through
     * onRndisDeviceFound.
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
                discover((id, address) -> {
                    listener.onRndisDeviceFound(id, address.getHostAddress());
                    return true;
                });
            }
        }).start();
    }
}

package ch.leica.sdk.Reconnection;

import ch.leica.sdk.Devices.Device;
import ch.leica.sdk.ErrorHandling.DeviceException;
import ch.leica.sdk.Logging.Logs;
import ch.leica.sdk.Types;
import ch.leica.sdk.connection.BaseConnectionManager;

/**
 * Connects a device again after its connection dropped. It becomes the ConnectionListener of the
 * device's manager; a deliberate disconnect is left as it is.
 */
public class ReconnectionHelper implements BaseConnectionManager.ConnectionListener {

    private static final long RETRY_DELAY = 500;

    public interface ReconnectListener {
        void onReconnect(Device device);
    }

    private final Device device;
    private final ReconnectListener reconnectListener;

    public ReconnectionHelper(Device device, ReconnectListener reconnectListener) {
        this.device = device;
        this.reconnectListener = reconnectListener;
        device.getConnectionManager().setConnectionListener(this);
    }

    @Override
    public void onConnected(BaseConnectionManager manager) {
    }

    /**
     * After a drop, tries to connect on a new thread until connected or disconnected on purpose.
     */
    @Override
    public void onDisconnected(BaseConnectionManager manager) {
        if (manager.getConnectionState() != Device.ConnectionState.lost) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (device.getConnectionState() == Device.ConnectionState.lost) {
                    try {
                        device.connect();
                        reconnectListener.onReconnect(device);
                        return;
                    } catch (DeviceException e) {
                        Logs.log(Types.LogTypes.debug, "reconnect failed: " + e.getMessage());
                    }
                    try {
                        Thread.sleep(RETRY_DELAY);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        }).start();
    }
}

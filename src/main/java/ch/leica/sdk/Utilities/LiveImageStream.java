package ch.leica.sdk.Utilities;

import ch.leica.sdk.Devices.Device;
import ch.leica.sdk.Devices.DistoDevice;
import ch.leica.sdk.ErrorHandling.DeviceException;
import ch.leica.sdk.ErrorHandling.ErrorObject;
import ch.leica.sdk.commands.ReceivedData;
import ch.leica.sdk.connection.BaseConnectionManager;

/**
 * Runs a device's live-image channel and hands each frame to a FrameListener. While it runs, the
 * frames go to the FrameListener instead of the device's ReceivedDataListener; replies and events
 * still reach the device.
 */
public class LiveImageStream implements BaseConnectionManager.WifiReceivedDataListener {

    public interface FrameListener {
        void onNextFrame(ReceivedData data);
    }

    private final DistoDevice device;
    private final FrameListener frameListener;

    public LiveImageStream(DistoDevice device, FrameListener frameListener) {
        this.device = device;
        this.frameListener = frameListener;
    }

    public void start(Device.LiveImageSpeed liveImageSpeed) throws DeviceException {
        device.getConnectionManager().setWifiReceivedDataListener(this);
        device.connectLiveChannel(liveImageSpeed);
    }

    public void stop() throws DeviceException {
        device.disconnectLiveChannel();
        device.getConnectionManager().setWifiReceivedDataListener(device);
    }

    @Override
    public void onEventDataReceived(ReceivedData data) {
        device.onEventDataReceived(data);
    }

    @Override
    public void onLiveImageDataReceived(ReceivedData data) {
        frameListener.onNextFrame(data);
    }

    @Override
    public void onResponseReceived(ReceivedData data, ErrorObject error) {
        device.onResponseReceived(data, error);
    }
}

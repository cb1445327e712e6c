package ch.leica.sdk.connection;

import android.bluetooth.BluetoothDevice;
import android.content.Context;

import ch.leica.sdk.Defines;
import ch.leica.sdk.Devices.Device;
import ch.leica.sdk.ErrorHandling.DeviceException;
import ch.leica.sdk.ErrorHandling.ErrorObject;
import ch.leica.sdk.Logging.Logs;
import ch.leica.sdk.Types;
import ch.leica.sdk.commands.ReceivedData;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.function.BiPredicate;

/**
 * Connects to one device, carries its data both ways and finds devices. Each kind of link
 * (rndis, Wi-Fi hotspot, Bluetooth LE) has its own subclass.
 */
public abstract class BaseConnectionManager {

    public interface ConnectionListener {
        void onConnected(BaseConnectionManager manager);

        /**
         * Called after a disconnect and after an unexpected drop; on a drop the manager's state
         * is {@link Device.ConnectionState#lost}.
         */
        void onDisconnected(BaseConnectionManager manager);
    }

    public interface ScanDevicesListener {
        void onApDeviceFound(String deviceId, String address);

        void onBluetoothDeviceFound(String deviceId, BluetoothDevice bluetoothDevice, boolean connectable);

        void onHotspotDeviceFound(String deviceId);

        void onRndisDeviceFound(String deviceId, String address);
    }

    public interface WifiReceivedDataListener {
        void onEventDataReceived(ReceivedData data);

        void onLiveImageDataReceived(ReceivedData data);

        void onResponseReceived(ReceivedData data, ErrorObject error);
    }

    public interface BleReceivedDataListener {
        void onBleDataReceived(ReceivedData data, ErrorObject error);
    }

    protected final Context context;
    protected volatile ConnectionListener connectionListener;
    protected volatile ScanDevicesListener scanDevicesListener;
    protected volatile WifiReceivedDataListener wifiReceivedDataListener;
    protected volatile BleReceivedDataListener bleReceivedDataListener;
    protected volatile Device.ConnectionState connectionState = Device.ConnectionState.disconnected;
    /**
     * The address that device discovery probes.
     */
    protected String discoveryAddress;

    protected BaseConnectionManager(Context context, String discoveryAddress) {
        this.context = context;
        this.discoveryAddress = discoveryAddress;
    }

    public void setConnectionListener(ConnectionListener connectionListener) {
        this.connectionListener = connectionListener;
    }

    public void setScanDevicesListener(ScanDevicesListener scanDevicesListener) {
        this.scanDevicesListener = scanDevicesListener;
    }

    public void setWifiReceivedDataListener(WifiReceivedDataListener wifiReceivedDataListener) {
        this.wifiReceivedDataListener = wifiReceivedDataListener;
    }

    public void setBleReceivedDataListener(BleReceivedDataListener bleReceivedDataListener) {
        this.bleReceivedDataListener = bleReceivedDataListener;
    }

    public void setDiscoveryAddress(String discoveryAddress) {
        this.discoveryAddress = discoveryAddress;
    }

    public Device.ConnectionState getConnectionState() {
        return connectionState;
    }

    /**
     * Connects to the device that target names (an address or a device name) and returns once
     * connected; the ConnectionListener then hears onConnected.
     */
    public abstract void connect(String target) throws DeviceException;

    /**
     * Looks for devices and reports each to the ScanDevicesListener.
     */
    public abstract void findAvailableDevices();

    public void connectLiveChannel(Device.LiveImageSpeed liveImageSpeed) {
        openLiveChannel(liveImageSpeed);
    }

    public void disconnectLiveChannel() {
        closeLiveChannel();
    }

    protected void setConnected() {
        connectionState = Device.ConnectionState.connected;
        ConnectionListener listener = connectionListener;
        if (listener != null) {
            listener.onConnected(this);
        }
    }

    /**
     * @param dropped true when the link broke rather than being closed
     */
    protected void setDisconnected(boolean dropped) {
        connectionState = dropped ? Device.ConnectionState.lost : Device.ConnectionState.disconnected;
        ConnectionListener listener = connectionListener;
        if (listener != null) {
            listener.onDisconnected(this);
        }
    }

    // The TCP link of the 3D device, shared by its managers: replies on one socket, events on another.
    private Socket commandSocket;
    private Socket eventSocket;
    private volatile InetAddress deviceAddress;
    private volatile DatagramSocket liveSocket;

    /**
     * Opens the command and event sockets to the device at address, starts a reader on each and
     * reports the connection.
     */
    protected void openTcp(InetAddress address) throws DeviceException {
        Socket commands = new Socket();
        Socket events = new Socket();
        try {
            commands.connect(new InetSocketAddress(address, Defines.DISTO_PORT), Defines.REACHABLE_TIMEOUT);
            events.connect(new InetSocketAddress(address, Defines.DISTO_EVENT_PORT), Defines.REACHABLE_TIMEOUT);
        } catch (IOException e) {
            close(commands);
            close(events);
            throw new DeviceException("Cannot connect to " + address.getHostAddress() + ": " + e.getMessage());
        }
        synchronized (this) {
            commandSocket = commands;
            eventSocket = events;
            deviceAddress = address;
        }
        readLines(commands, false);
        readLines(events, true);
        setConnected();
    }

    private void readLines(final Socket socket, final boolean events) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    BufferedReader reader = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
                    for (String line; (line = reader.readLine()) != null; ) {
                        WifiReceivedDataListener listener = wifiReceivedDataListener;
                        if (listener == null) {
                            continue;
                        }
                        if (events) {
                            listener.onEventDataReceived(ReceivedData.fromLine(line.trim().split("\\s+")[0], line));
                        } else {
                            listener.onResponseReceived(ReceivedData.fromLine(Defines.ID_WIFIDATAPACKET, line), null);
                        }
                    }
                } catch (IOException e) {
                    Logs.log(Types.LogTypes.debug, "TCP read ended: " + e.getMessage());
                }
                if (closeTcp(socket)) {
                    setDisconnected(true);
                }
            }
        }).start();
    }

    /**
     * Closes the link that socket belongs to, with its live channel.
     *
     * @return false when that link was closed already
     */
    private boolean closeTcp(Socket socket) {
        synchronized (this) {
            if (socket == null || (socket != commandSocket && socket != eventSocket)) {
                return false;
            }
            close(commandSocket);
            close(eventSocket);
            commandSocket = null;
            eventSocket = null;
        }
        closeLiveChannel();
        return true;
    }

    /**
     * Closes the TCP link; the BLE manager closes its own link instead.
     */
    public void disconnect() {
        if (closeTcp(commandSocket) || connectionState == Device.ConnectionState.lost) {
            setDisconnected(false);
        }
    }

    /**
     * Sends on the TCP link; the BLE manager writes to its own link instead.
     */
    public synchronized void sendData(byte[] data) throws DeviceException {
        if (commandSocket == null) {
            throw new DeviceException("Device is not connected");
        }
        try {
            commandSocket.getOutputStream().write(data);
            commandSocket.getOutputStream().flush();
        } catch (IOException e) {
            throw new DeviceException("Sending failed: " + e.getMessage());
        }
    }

    private static void close(Closeable closeable) {
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (IOException e) {
            Logs.log(Types.LogTypes.debug, "close: " + e.getMessage());
        }
    }

    private static void send(DatagramSocket socket, String text, InetAddress address, int port) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        socket.send(new DatagramPacket(bytes, bytes.length, address, port));
    }

    /**
     * Sends "Discover" to discoveryAddress and hands each reply (the device's id and address) to
     * onReply, until onReply returns true or Defines.AP_DISCOVER_TIMEOUT has passed.
     */
    protected void discover(BiPredicate<String, InetAddress> onReply) {
        try (DatagramSocket socket = new DatagramSocket()) {
            socket.setBroadcast(true);
            send(socket, "Discover", InetAddress.getByName(discoveryAddress), Defines.DISTO_AP_DISCOVER_PORT);
            byte[] buffer = new byte[Defines.RECEIVE_AP_DISCOVER_BUFFER_SIZE];
            long deadline = System.currentTimeMillis() + Defines.AP_DISCOVER_TIMEOUT;
            for (long left; (left = deadline - System.currentTimeMillis()) > 0; ) {
                socket.setSoTimeout((int) left);
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                socket.receive(packet);
                String id = new String(buffer, 0, packet.getLength(), StandardCharsets.UTF_8).trim();
                if (onReply.test(id, packet.getAddress())) {
                    return;
                }
            }
        } catch (SocketTimeoutException e) {
            Logs.log(Types.LogTypes.debug, "discovery finished");
        } catch (IOException e) {
            Logs.log(Types.LogTypes.exception, "discovery failed", e);
        }
    }

    /**
     * Asks the connected device for live frames at the speed and hands each datagram, one JPEG
     * frame, to the WifiReceivedDataListener.
     */
    protected void openLiveChannel(Device.LiveImageSpeed liveImageSpeed) {
        final InetAddress address = deviceAddress;
        if (address == null || connectionState != Device.ConnectionState.connected) {
            Logs.log(Types.LogTypes.informative, "live channel needs a connected device");
            return;
        }
        closeLiveChannel();
        try {
            final DatagramSocket socket = new DatagramSocket();
            liveSocket = socket;
            send(socket, Types.Commands.LiveImage.name() + " " + liveImageSpeed.name(), address, Defines.DISTO3D_LIVEIMG_PORT);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    byte[] buffer = new byte[Defines.RECEIVE_LIVEIMAGE_BUFFER_SIZE];
                    try {
                        while (true) {
                            DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                            socket.receive(packet);
                            // closing takes the same lock, so no frame is handed on after it
                            synchronized (socket) {
                                WifiReceivedDataListener listener = wifiReceivedDataListener;
                                if (!socket.isClosed() && listener != null) {
                                    listener.onLiveImageDataReceived(ReceivedData.fromImage(Arrays.copyOf(buffer, packet.getLength())));
                                }
                            }
                        }
                    } catch (IOException e) {
                        Logs.log(Types.LogTypes.debug, "live channel closed");
                    }
                }
            }).start();
        } catch (IOException e) {
            Logs.log(Types.LogTypes.exception, "live channel failed", e);
        }
    }

    /**
     * Tells the device to stop sending frames and closes the live channel.
     */
    protected void closeLiveChannel() {
        DatagramSocket socket = liveSocket;
        liveSocket = null;
        if (socket == null) {
            return;
        }
        synchronized (socket) {
            try {
                send(socket, Types.Commands.LiveImage.name() + " stop", deviceAddress, Defines.DISTO3D_LIVEIMG_PORT);
            } catch (IOException e) {
                Logs.log(Types.LogTypes.debug, "stop not sent: " + e.getMessage());
            }
            socket.close();
        }
    }
}

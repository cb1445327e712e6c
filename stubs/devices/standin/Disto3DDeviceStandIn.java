// Stands in for the 3D measuring device: its command port and event port (TCP) and its discovery
// and live-image port (UDP), on 127.0.0.1. Every reply is computed from the state it keeps.
package standin;

import ch.leica.sdk.Defines;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;

/**
 * Protocol: one command a line, its name then its parameters; one reply line each, "ID:value"
 * fields with IDs from Defines, or "@E_240" for an unknown command and "@E_241" for a bad
 * parameter. A command that only sets a state (laser, level mode, image mode, brightness,
 * snapshot) answers "group:value", e.g. LaserOn gives "Laser:On"; a motor command answers the
 * motor status. Angles are degrees, [0] horizontal and [1] vertical; the ID pairs 21/22 and 23/24
 * name the same axes, since the stand-in stands level. UDP: "Discover" gets the id;
 * "LiveImage slow|normal|fast" starts JPEG frames to the sender, "LiveImage stop" ends them.
 */
public class Disto3DDeviceStandIn {

    public static final String ID = Defines.DISTO_ID_PREFIX + "3D 0001";
    static final String UNKNOWN = "@E_240";
    static final String BAD_PARAMETER = "@E_241";
    /** Positioning takes this long, however far it goes. */
    static final double POSITION_SECONDS = 0.3;
    /** Each state group, then the values its commands set. */
    static final String[][] STATES = {{"Laser", "On", "Off", "Blink", "Point"},
            {"LevelMode", "Enable", "Disable", "Lock", "Unlock", "Calibrate"}, {"ImageMode", "Run", "Stop"},
            {"ImageBrightness", "High", "Middle", "Normal", "Low", "Dark"},
            {"ImageSnapshot", "Mega", "High", "Normal", "Low", "Viewfinder"}};
    static final Pattern MOTOR = Pattern.compile("Position(Direction|Go|Stop)(Horizontal|Vertical|Both)?(Positive|Negative)?");
    static final Map<String, int[]> QUERIES = new HashMap<String, int[]>();

    static {
        QUERIES.put("GetSoftwareName", new int[]{Defines.ID_SW_NAME});
        QUERIES.put("GetSoftwareVersion", new int[]{Defines.ID_SW_VERS});
        QUERIES.put("GetSerialNumber", new int[]{Defines.ID_SERIALNUMBER});
        QUERIES.put("GetBattery", new int[]{Defines.ID_BAT_V, Defines.ID_BAT_S});
        QUERIES.put("GetTemperature", new int[]{Defines.ID_HZ_TEMP, Defines.ID_V_TEMP, Defines.ID_EDM_TEMP, Defines.ID_BLE_TEMP});
        QUERIES.put("GetSensitivityMode", new int[]{Defines.ID_ISENSITIVE_MODE});
        QUERIES.put("MeasureIncline", new int[]{Defines.ID_IHZ, Defines.ID_ICROSS});
        QUERIES.put("Face", new int[]{Defines.ID_FACE});
    }

    private final double[] angle = new double[2];
    /** Where a positioning goes; NaN while the axis turns on at its speed. */
    private final double[] target = {Double.NaN, Double.NaN};
    private final double[] rate = new double[2];
    private final double[] speed = {10, 10};
    private final int[] direction = {1, 1};
    private final boolean[] moving = new boolean[2];
    private final Map<String, String> state = new HashMap<String, String>();
    private final List<Socket> clients = new CopyOnWriteArrayList<Socket>();
    private final List<Thread> threads = new CopyOnWriteArrayList<Thread>();
    private final List<OutputStream> eventStreams = new CopyOnWriteArrayList<OutputStream>();
    private ServerSocket commandServer;
    private ServerSocket eventServer;
    private DatagramSocket udp;
    private volatile SocketAddress liveTo;
    private volatile long frameNanos;

    public Disto3DDeviceStandIn() {
        // Query answers read these numeric entries, and no command here changes them. Battery,
        // temperature and incline readings therefore stay fixed, unlike the readings of a real
        // instrument.
        String[][] facts = {{"16", "StandIn3D"}, {"17", "1.0.0"}, {"12", "0001"}, {"55", "7.40"}, {"56", "1"},
                {"51", "21.5"}, {"52", "21.5"}, {"53", "22.0"}, {"54", "23.0"}, {"2100", "0"}, {"70", "0.000"},
                {"72", "0.000"}, {"40", "1"}, {"Laser", "Off"}, {"LevelMode", "Disable"}, {"ImageMode", "Stop"}};
        for (String[] fact : facts) {
            state.put(fact[0], fact[1]);
        }
    }

    public static void main(String[] args) throws Exception {
        System.setProperty("java.awt.headless", "true");
        new Disto3DDeviceStandIn().start();
        System.out.println(ID + " on 127.0.0.1: TCP " + Defines.DISTO_PORT + " and " + Defines.DISTO_EVENT_PORT
                + ", UDP " + Defines.DISTO_AP_DISCOVER_PORT);
        Thread.currentThread().join();
    }

    public synchronized void start() throws IOException {
        InetAddress loopback = InetAddress.getLoopbackAddress();
        commandServer = new ServerSocket(Defines.DISTO_PORT, 50, loopback);
        eventServer = new ServerSocket(Defines.DISTO_EVENT_PORT, 50, loopback);
        udp = new DatagramSocket(new InetSocketAddress(loopback, Defines.DISTO_AP_DISCOVER_PORT));
        final ServerSocket commands = commandServer;
        final ServerSocket events = eventServer;
        final DatagramSocket datagrams = udp;
        threads.add(thread(() -> accept(commands, false)));
        threads.add(thread(() -> accept(events, true)));
        threads.add(thread(() -> serveUdp(datagrams)));
        threads.add(thread(() -> tick(datagrams)));
    }

    /** Drops every connection and stops listening, as a device switched off; start() again brings it back. */
    public void stop() throws InterruptedException {
        synchronized (this) {
            close(commandServer);
            close(eventServer);
            close(udp);
            for (Socket client : clients) {
                close(client);
            }
            clients.clear();
            eventStreams.clear();
            liveTo = null;
            moving[0] = moving[1] = false;
        }
        // a socket is let go only once the thread blocked on it has left
        for (Thread thread : threads) {
            thread.join();
        }
        threads.clear();
    }

    private static Thread thread(Runnable runnable) {
        Thread thread = new Thread(runnable);
        thread.setDaemon(true);
        thread.start();
        return thread;
    }

    private static void close(Closeable closeable) {
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (IOException e) {
            // closed already
        }
    }

    private void accept(ServerSocket server, boolean events) {
        try {
            while (true) {
                Socket client = server.accept();
                clients.add(client);
                if (events) {
                    eventStreams.add(client.getOutputStream());
                } else {
                    thread(() -> serveCommands(client));
                }
            }
        } catch (IOException e) {
            // stopped
        }
    }

    private void serveCommands(Socket client) {
        try {
            BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream(), StandardCharsets.UTF_8));
            OutputStream out = client.getOutputStream();
            for (String line; (line = in.readLine()) != null; ) {
                out.write((reply(line) + "\r\n").getBytes(StandardCharsets.UTF_8));
                out.flush();
            }
        } catch (IOException e) {
            // the client went away
        }
        clients.remove(client);
    }

    private void serveUdp(DatagramSocket socket) {
        byte[] buffer = new byte[Defines.RECEIVE_AP_DISCOVER_BUFFER_SIZE];
        try {
            while (true) {
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                socket.receive(packet);
                String[] words = new String(buffer, 0, packet.getLength(), StandardCharsets.UTF_8).trim().split("\\s+");
                if (words[0].equals("Discover")) {
                    byte[] id = ID.getBytes(StandardCharsets.UTF_8);
                    socket.send(new DatagramPacket(id, id.length, packet.getSocketAddress()));
                } else if (words[0].equals("LiveImage") && words.length == 2) {
                    long millis = words[1].equals("slow") ? 500 : words[1].equals("normal") ? 200 : 50;
                    frameNanos = millis * 1000000L;
                    liveTo = words[1].equals("stop") ? null : packet.getSocketAddress();
                }
            }
        } catch (IOException e) {
            // stopped
        }
    }

    /** Moves the motors every 10 ms and sends a live frame when one is due. */
    private void tick(DatagramSocket socket) {
        long last = System.nanoTime();
        long nextFrame = last;
        while (!socket.isClosed()) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                return;
            }
            long now = System.nanoTime();
            move((now - last) / 1e9);
            last = now;
            SocketAddress to = liveTo;
            if (to != null && now >= nextFrame) {
                nextFrame = now + frameNanos;
                try {
                    byte[] frame = frame();
                    socket.send(new DatagramPacket(frame, frame.length, to));
                } catch (IOException e) {
                    // the next frame may get through
                }
            }
        }
    }

    private synchronized void move(double seconds) {
        boolean arrived = false;
        for (int axis = 0; axis < 2; axis++) {
            if (!moving[axis]) {
                continue;
            }
            if (Double.isNaN(target[axis])) {
                angle[axis] += direction[axis] * speed[axis] * seconds;
                continue;
            }
            double left = target[axis] - angle[axis];
            if (Math.abs(left) <= rate[axis] * seconds) {
                angle[axis] = target[axis];
                moving[axis] = false;
                arrived = true;
            } else {
                angle[axis] += Math.signum(left) * rate[axis] * seconds;
            }
        }
        if (arrived && !moving[0] && !moving[1]) {
            pushEvent();
        }
    }

    private void pushEvent() {
        byte[] line = (Defines.ID_EVPOS + " " + angles() + "\r\n").getBytes(StandardCharsets.UTF_8);
        for (OutputStream out : eventStreams) {
            try {
                out.write(line);
                out.flush();
            } catch (IOException e) {
                eventStreams.remove(out);
            }
        }
    }

    /** A small picture of the view: a cross where the axes point, red while the laser is on. */
    private byte[] frame() throws IOException {
        BufferedImage image = new BufferedImage(160, 120, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        int x;
        int y;
        synchronized (this) {
            x = (int) ((angle[0] % 360 + 360) % 360 * 160 / 360);
            y = 60 - (int) (angle[1] % 180 * 120 / 180);
            g.setColor(state.get("Laser").equals("Off") ? Color.GREEN : Color.RED);
        }
        g.drawLine(x, 0, x, 119);
        g.drawLine(0, y, 159, y);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "jpg", out);
        return out.toByteArray();
    }

    private static String number(double value) {
        return String.format(Locale.ROOT, "%.3f", value);
    }

    private String angles() {
        return Defines.ID_HZ + ":" + number(angle[0]) + " " + Defines.ID_V + ":" + number(angle[1]);
    }

    /** A wall 4 m in front of the instrument's zero direction. */
    private double distance() {
        return 4 / Math.max(0.1, Math.abs(Math.cos(Math.toRadians(angle[0])) * Math.cos(Math.toRadians(angle[1]))));
    }

    private String motorStatus() {
        return Defines.ID_MOTORSTATUS_H + ":" + (moving[0] ? 1 : 0) + " " + Defines.ID_MOTORSTATUS_V + ":" + (moving[1] ? 1 : 0);
    }

    synchronized String reply(String line) {
        String[] words = line.trim().split("\\s+");
        String command = words[0];
        if (QUERIES.containsKey(command)) {
            StringBuilder fields = new StringBuilder();
            for (int id : QUERIES.get(command)) {
                fields.append(fields.length() > 0 ? " " : "").append(id).append(':').append(state.get(String.valueOf(id)));
            }
            return fields.toString();
        }
        for (String[] group : STATES) {
            for (int i = 1; i < group.length; i++) {
                if (command.equals(group[0] + group[i])) {
                    state.put(group[0], group[i]);
                    return group[0] + ":" + group[i];
                }
            }
        }
        switch (command) {
            case "MeasureAngle":
                return angles();
            case "MeasurePolar":
                return angles() + " " + Defines.ID_DIST + ":" + number(distance());
            case "Distance":
                return Defines.ID_DIST + ":" + number(distance());
            case "MotorStatus":
            case "MotorStatusBoth":
                return motorStatus();
            case "MotorStatusHorizontal":
                return motorStatus().split(" ")[0];
            case "MotorStatusVertical":
                return motorStatus().split(" ")[1];
            case "PositionAbsolute":
            case "PositionRelative":
                return position(words, command.equals("PositionRelative"));
            case "PositionVelocity":
                return velocity(words);
            default:
                return motorCommand(command);
        }
    }

    /** Parameters "21:h 22:v" or "23:h 24:v". */
    private String position(String[] words, boolean relative) {
        double[] to = {Double.NaN, Double.NaN};
        for (int i = 1; i < words.length; i++) {
            String[] idValue = words[i].split(":");
            int axis = idValue[0].equals("21") || idValue[0].equals("23") ? 0 : idValue[0].equals("22") || idValue[0].equals("24") ? 1 : -1;
            try {
                to[axis] = Double.parseDouble(idValue[1]) + (relative ? angle[axis] : 0);
            } catch (RuntimeException e) {
                return BAD_PARAMETER;
            }
        }
        if (Double.isNaN(to[0]) || Double.isNaN(to[1])) {
            return BAD_PARAMETER;
        }
        for (int axis = 0; axis < 2; axis++) {
            target[axis] = to[axis];
            rate[axis] = Math.abs(to[axis] - angle[axis]) / POSITION_SECONDS;
            moving[axis] = true;
        }
        return motorStatus();
    }

    /** Parameters "H|V speed", speed in degrees a second. */
    private String velocity(String[] words) {
        int axis = words.length == 3 ? Arrays.asList("H", "V").indexOf(words[1]) : -1;
        try {
            double value = Double.parseDouble(words[2]);
            if (axis < 0 || value <= 0) {
                return BAD_PARAMETER;
            }
            speed[axis] = value;
        } catch (RuntimeException e) {
            return BAD_PARAMETER;
        }
        return motorStatus();
    }

    /** PositionDirection*, PositionGo* and PositionStop*; no axis named: both. */
    private String motorCommand(String command) {
        Matcher m = MOTOR.matcher(command);
        if (!m.matches() || m.group(1).equals("Direction") != (m.group(3) != null)) {
            return UNKNOWN;
        }
        String axes = m.group(2) == null ? "Both" : m.group(2);
        boolean stopped = false;
        for (int axis = 0; axis < 2; axis++) {
            if (!axes.equals("Both") && !axes.equals(axis == 0 ? "Horizontal" : "Vertical")) {
                continue;
            }
            if (m.group(1).equals("Direction")) {
                direction[axis] = m.group(3).equals("Positive") ? 1 : -1;
            } else if (m.group(1).equals("Go")) {
                target[axis] = Double.NaN;
                moving[axis] = true;
            } else {
                stopped |= moving[axis];
                moving[axis] = false;
            }
        }
        if (stopped) {
            pushEvent();
        }
        return motorStatus();
    }
}

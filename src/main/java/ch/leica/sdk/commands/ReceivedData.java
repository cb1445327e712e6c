package ch.leica.sdk.commands;

import ch.leica.sdk.Defines;
import ch.leica.sdk.ErrorHandling.IllegalArgumentCheckedException;

/**
 * What a device sent: a reply or event line, a DistoCom reply or a live-image frame.
 */
public class ReceivedData {

    public ReceivedDataPacket dataPacket;

    public ReceivedData(ReceivedDataPacket dataPacket) {
        this.dataPacket = dataPacket;
    }

    /**
     * A reply or event line; id names it (Defines.ID_WIFIDATAPACKET, or an event key).
     */
    public static ReceivedData fromLine(String id, String line) {
        ReceivedDataPacket packet = new ReceivedDataPacket(id);
        packet.response = line;
        return new ReceivedData(packet);
    }

    public static ReceivedData fromDistocom(String text) throws IllegalArgumentCheckedException {
        return new ReceivedData(new ReceivedDistocomDataPacket(Defines.ID_IMU_DISTOCOM_RECEIVE, text));
    }

    public static ReceivedData fromImage(byte[] frame) {
        final Image image = new Image(frame);
        ReceivedDataPacket packet = new ReceivedDataPacket(Defines.ID_LIVEIMAGE) {
            @Override
            public Image getImage() {
                return image;
            }
        };
        return new ReceivedData(packet);
    }
}

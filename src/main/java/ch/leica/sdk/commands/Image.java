package ch.leica.sdk.commands;

/**
 * One live-image frame, as the device sent it (JPEG).
 */
public class Image {

    private final byte[] data;

    public Image(byte[] data) {
        this.data = data;
    }

    public byte[] getData() {
        return data;
    }
}

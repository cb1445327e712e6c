package ch.leica.sdk.update.FirmwareUpdate.DataClasses;

/**
 * One firmware image from an update's zip, named "offset_command_value" (offset and value in hex).
 */
public class FirmwareBinary {

    private final int offset;
    private final String command;
    private final int value;
    private final byte[] data;

    public FirmwareBinary(int offset, String command, int value, byte[] data) {
        this.offset = offset;
        this.command = command;
        this.value = value;
        this.data = data;
    }

    public int getOffset() {
        return offset;
    }

    public String getCommand() {
        return command;
    }

    public byte[] getData() {
        return data;
    }
}

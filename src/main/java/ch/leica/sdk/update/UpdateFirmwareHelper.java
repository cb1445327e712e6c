package ch.leica.sdk.update;

import java.util.Arrays;

/**
 * Splits a firmware file into blocks of the device's block size, each with its address (the
 * binary's offset plus the block's position), its length and its CRC, all as uppercase hex.
 */
public class UpdateFirmwareHelper {

    private static final int CRC_INITIAL = 0xFFFFFFFF;

    private final byte[] fileData;
    private int offset;
    private int blockSize;
    private int position;

    public UpdateFirmwareHelper(byte[] fileData) {
        this.fileData = fileData;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public void setBlockSize(int blockSize) {
        this.blockSize = blockSize;
    }

    /**
     * @return the next block, or null after the last one
     */
    public UpdateData getNextData() {
        if (position >= fileData.length) {
            return null;
        }
        int end = blockSize > 0 ? Math.min(position + blockSize, fileData.length) : fileData.length;
        UpdateData data = new UpdateData(offset + position, Arrays.copyOfRange(fileData, position, end));
        position = end;
        return data;
    }

    /**
     * @return the CRC over the whole file, in hex
     */
    public String getCrcWholeFileData() {
        return hex(CRCCheck.CS_CalculateCRC32(fileData, fileData.length, CRC_INITIAL));
    }

    private static String hex(int value) {
        return Integer.toHexString(value).toUpperCase();
    }

    public static class UpdateData {

        private final int offset;
        private final byte[] block;

        UpdateData(int offset, byte[] block) {
            this.offset = offset;
            this.block = block;
        }

        public String getOffsetStr() {
            return hex(offset);
        }

        public String getCrcStr() {
            return hex(CRCCheck.CS_CalculateCRC32(block, block.length, CRC_INITIAL));
        }

        public String getDataLengthStr() {
            return hex(block.length);
        }

        public byte[] getBlock() {
            return block;
        }
    }
}

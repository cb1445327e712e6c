/*
 * Checks that UpdateFirmwareHelper cuts a file into blocks of the set size and that getNextData
 * returns null once the file is used up. Each block must report its hex offset from the set base,
 * its hex length, its bytes and an uppercase hex CRC. The test also checks the CRC of the whole
 * file.
 */
package ch.leica.sdk.update;

import static org.junit.Assert.*;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UpdateFirmwareHelperTest {

    @Test
    public void fileIsSplitIntoBlocksWithHexOffsetsLengthsAndCrcs() {
        byte[] file = "123456789".getBytes(StandardCharsets.US_ASCII);
        UpdateFirmwareHelper helper = new UpdateFirmwareHelper(file);
        helper.setOffset(0x100);
        helper.setBlockSize(4);
        String[] offsets = {"100", "104", "108"};
        // Nine bytes in blocks of 4 give 4, 4 and 1, so the last block holds the remainder and
        // starts at 0x100 + 8 = 0x108.
        String[] lengths = {"4", "4", "1"};
        for (int i = 0; i < 3; i++) {
            UpdateFirmwareHelper.UpdateData data = helper.getNextData();
            byte[] block = Arrays.copyOfRange(file, 4 * i, Math.min(4 * i + 4, 9));
            assertEquals(offsets[i], data.getOffsetStr());
            assertEquals(lengths[i], data.getDataLengthStr());
            assertArrayEquals(block, data.getBlock());
            // The expected CRC comes from the same routine seeded with 0xFFFFFFFF and is printed
            // without leading zeros.
            assertEquals(Integer.toHexString(CRCCheck.CS_CalculateCRC32(block, block.length, 0xFFFFFFFF)).toUpperCase(), data.getCrcStr());
        }
        assertNull(helper.getNextData());
        // CRC-32/MPEG-2 check value of "123456789"
        assertEquals("376E6E7", helper.getCrcWholeFileData());
    }
}

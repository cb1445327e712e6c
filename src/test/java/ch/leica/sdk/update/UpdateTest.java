package ch.leica.sdk.update;

import static org.junit.Assert.*;

import ch.leica.sdk.Devices.Device.DeviceState;
import ch.leica.sdk.Devices.YetiDevice;
import ch.leica.sdk.ErrorHandling.DeviceException;
import ch.leica.sdk.commands.response.ResponseUpdate;
import ch.leica.sdk.update.FirmwareUpdate.DataClasses.FirmwareBinary;
import ch.leica.sdk.update.FirmwareUpdate.DataClasses.FirmwareUpdate;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.junit.Before;
import org.junit.Test;
import org.junit.function.ThrowingRunnable;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.BleDeviceStandIn;

@RunWith(RobolectricTestRunner.class)
public class UpdateTest {

    private BleDeviceStandIn standIn;
    private YetiDevice device;
    private Update update;

    @Before
    public void setUp() {
        standIn = new BleDeviceStandIn("DISTO X4 0815");
        device = new YetiDevice(RuntimeEnvironment.getApplication(), standIn.getDevice());
        update = new Update(RuntimeEnvironment.getApplication(), error -> fail(error.toString()));
    }

    private static byte[] bytes(int length) {
        byte[] data = new byte[length];
        new Random(length).nextBytes(data);
        return data;
    }

    private static FirmwareUpdate firmware(FirmwareBinary... binaries) {
        return new FirmwareUpdate("2.0.0", "ACME", "X4", "", List.of(binaries));
    }

    private static void assertFails(int code, ThrowingRunnable call) {
        assertTrue(assertThrows(DeviceException.class, call).getMessage().startsWith(code + ":"));
    }

    @Test
    public void writesBothImagesToTheDevice() throws Exception {
        byte[] app = bytes(1000);
        byte[] edm = bytes(300);
        standIn.setBlockSize(0x100);
        device.connect();
        List<String> progress = new ArrayList<>();
        ResponseUpdate result = update.updateDeviceFirmwares(firmware(new FirmwareBinary(0x8000, "app", 0, app),
                new FirmwareBinary(0x40000, "edm", 0, edm)), device, (written, size) -> progress.add(written + "/" + size));

        assertTrue(result.getIsUpdateFinished());
        assertNull(result.getError());
        assertEquals(List.of("0/1000", "256/1000", "512/1000", "768/1000", "0/300", "256/300"), progress);
        assertArrayEquals(app, standIn.getImage("app"));
        assertArrayEquals(edm, standIn.getImage("edm"));
        assertEquals(DeviceState.normal, device.getCurrentState());
    }

    @Test
    public void refusesBadInputAndStopsAtARefusedBlock() throws Exception {
        FirmwareUpdate firmware = firmware(new FirmwareBinary(0, "app", 0, bytes(600)));
        assertFails(600, () -> update.updateDeviceFirmwares(firmware, device, null));
        device.connect();
        assertFails(7100, () -> update.updateDeviceFirmwares(null, device, null));
        assertFails(7120, () -> update.updateDeviceFirmwares(firmware(new FirmwareBinary(0, "app", 0, new byte[0])), device, null));

        standIn.corruptBlockAt(0x100);
        assertFails(9999, () -> update.updateDeviceFirmwares(firmware, device, null));
        assertNull(standIn.getImage("app"));
    }
}

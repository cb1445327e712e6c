package ch.leica.sdk.update;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import ch.leica.sdk.Defines;
import ch.leica.sdk.Devices.Device.DeviceState;
import ch.leica.sdk.Devices.YetiDevice;
import ch.leica.sdk.ErrorHandling.DeviceException;
import ch.leica.sdk.ErrorHandling.ErrorObject;
import ch.leica.sdk.commands.response.ResponseUpdate;
import ch.leica.sdk.update.FirmwareUpdate.DataClasses.FirmwareBinary;
import ch.leica.sdk.update.FirmwareUpdate.DataClasses.FirmwareProductVersion;
import ch.leica.sdk.update.FirmwareUpdate.DataClasses.FirmwareUpdate;
import ch.leica.sdk.update.FirmwareUpdate.FirmwareDownloader;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.function.ThrowingRunnable;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.BleDeviceStandIn;
import standin.FirmwareServerStandIn;

@RunWith(RobolectricTestRunner.class)
public class UpdateTest {

    private BleDeviceStandIn standIn;
    private YetiDevice device;
    private Update update;

    @Before
    public void setUp() {
        standIn = new BleDeviceStandIn(Defines.DISTO_ID_PREFIX + "Y1 0815");
        device = new YetiDevice(RuntimeEnvironment.getApplication(), standIn.getDevice());
        update = new Update(RuntimeEnvironment.getApplication(), error -> fail(error.toString()));
    }

    private static byte[] bytes(int length) {
        byte[] data = new byte[length];
        // Seeding Random with the length fixes the content for each size, so two calls with the
        // same length give equal bytes.
        new Random(length).nextBytes(data);
        return data;
    }

    private static FirmwareUpdate firmware(FirmwareBinary... binaries) {
        return new FirmwareUpdate("2.0.0", "ACME", "Y1", "", List.of(binaries));
    }

    private static void assertFails(int code, ThrowingRunnable call) {
        // The message of a DeviceException starts with its code and a colon, such as "7100:", so
        // this prefix ties the failure to exactly one code.
        assertTrue(assertThrows(DeviceException.class, call).getMessage().startsWith(code + ":"));
    }

    // Volley answers on the main looper, which runs only while this thread idles it.
    private static FirmwareUpdate lookUp(Callable<FirmwareUpdate> call) throws Exception {
        FutureTask<FirmwareUpdate> task = new FutureTask<>(call);
        new Thread(task).start();
        // The loop polls every 10 ms and drains the looper until the lookup finishes. task.get
        // then returns the lookup's result, or throws its exception wrapped in an
        // ExecutionException.
        while (!task.isDone()) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return task.get();
    }

    private static byte[] file(String name) throws Exception {
        return Files.readAllBytes(Paths.get("stubs/data/firmware/ACME/Y1", name));
    }

    private static byte[] binary(FirmwareUpdate firmware, String command) {
        // Takes the first binary whose command matches. When no binary matches, get() throws
        // NoSuchElementException and the test fails.
        return firmware.getBinaries().stream().filter(b -> b.getCommand().equals(command)).findFirst().get().getData();
    }

    private FirmwareServerStandIn serveAndConnectVersion100() throws Exception {
        FirmwareServerStandIn server = new FirmwareServerStandIn(0);
        FirmwareDownloader.setServerAddress(server.getBaseUrl());
        standIn.setBrand("ACME");
        standIn.setId("Y1");
        standIn.setVersion("1.0.0");
        device.connect();
        return server;
    }

    @Test
    public void findsFirmwareOnTheServerAndWritesIt() throws Exception {
        FirmwareServerStandIn server = serveAndConnectVersion100();
        // The device reports 1.0.0, so the next version is 1.1.0, and its changelog joins the two
        // entries with a newline.
        FirmwareUpdate next = lookUp(() -> update.getAvailableFirmwareUpdateForDevice(device));
        assertEquals("1.1.0", next.getVersion());
        assertEquals("Y1 Meter", next.getName());
        assertEquals("1.1.0: faster measuring\n1.1.0: new distance unit", next.getChangelog());
        assertArrayEquals(file("v110/8000_app_110"), binary(next, "app"));
        assertArrayEquals(file("v110/0_edm_110"), binary(next, "edm"));
        // The app binary loads at 0x8000, matching the prefix of its file name 8000_app_110.
        assertEquals(0x8000, next.getBinaries().stream().filter(b -> b.getCommand().equals("app")).findFirst().get().getOffset());

        // A fresh Update, with its own fail-on-error callback, reads the firmware the device runs
        // now.
        FirmwareUpdate current = lookUp(() -> new Update(RuntimeEnvironment.getApplication(), e -> fail(e.toString())).getCurrentFirmwareForDevice(device));
        assertEquals("1.0.0", current.getVersion());
        assertArrayEquals(file("v100/8000_app_100"), binary(current, "app"));

        List<String> progress = new ArrayList<>();
        ResponseUpdate result = update.updateDeviceFirmwares(next, device, (written, size) -> progress.add(written + "/" + size));
        assertTrue(result.getIsUpdateFinished());
        assertNull(result.getError());
        assertEquals(Set.of("0/401", "256/401", "0/201"), new HashSet<>(progress));
        assertEquals(3, progress.size());
        assertArrayEquals(file("v110/8000_app_110"), standIn.getImage("app"));
        assertArrayEquals(file("v110/0_edm_110"), standIn.getImage("edm"));
        assertEquals(DeviceState.normal, device.getCurrentState());

        // an unknown product, the newest version, and a next version whose zip is missing, on one
        // Update: each lookup reports its own error, and a later one still succeeds
        String[][] cases = {{"Z9", "1.0.0", "7001"}, {"Y1", "1.2.0", "7006"}, {"Y1", "1.1.0", "17000"}};
        List<ErrorObject> errors = new ArrayList<>();
        Update again = new Update(RuntimeEnvironment.getApplication(), errors::add);
        for (String[] c : cases) {
            standIn.setId(c[0]);
            standIn.setVersion(c[1]);
            // Clearing the list first makes errors.get(0) the error of this case rather than one
            // left by an earlier case.
            errors.clear();
            assertNull(lookUp(() -> again.getAvailableFirmwareUpdateForDevice(device)));
            assertEquals(c[2], String.valueOf(errors.get(0).getErrorCode()));
        }
        // The last case left the id at Y1, so resetting only the version makes the device match
        // the 1.0.0 entry again.
        standIn.setVersion("1.0.0");
        assertEquals("1.0.0", lookUp(() -> again.getCurrentFirmwareForDevice(device)).getVersion());
        server.stop();
    }

    @Test
    public void reportsAnUnzippedFileThatCannotBeReadOnceAsAnError() throws Exception {
        FirmwareServerStandIn server = serveAndConnectVersion100();
        // a folder where the unzipped control file or binary is read
        for (String name : new String[] {"notes", "1_app_1"}) {
            File unreadable = new File(RuntimeEnvironment.getApplication().getCacheDir(), "v110_unzipped/" + name);
            // mkdirs returns true only if it created the folder, which also shows that the
            // previous round's delete took effect.
            assertTrue(unreadable.mkdirs());
            List<ErrorObject> errors = new ArrayList<>();
            Update lookup = new Update(RuntimeEnvironment.getApplication(), errors::add);
            assertNull(lookUp(() -> lookup.getAvailableFirmwareUpdateForDevice(device)));
            // The failure has to arrive as code 999 through the callback, while the lookup itself
            // returns null instead of throwing.
            assertEquals(999, errors.get(0).getErrorCode());
            assertNull(lookup.firmwareUpdate);
            assertTrue(unreadable.delete());
        }
        server.stop();
    }

    @Test
    public void unzipsAZipWithoutTopLevelFiles() throws Exception {
        File loc = new File(RuntimeEnvironment.getApplication().getCacheDir(), "v130");
        assertTrue(loc.mkdirs());
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(loc, "v130.zip")))) {
            // An entry name ending in "/" marks a directory, and the readme entry under it holds
            // 10 seeded bytes.
            zip.putNextEntry(new ZipEntry("docs/"));
            zip.putNextEntry(new ZipEntry("docs/readme"));
            zip.write(bytes(10));
        }
        FirmwareProductVersion version = new FirmwareProductVersion(new JSONObject(
                "{\"identifier\": \"v130\", \"version\": \"1.3.0\", \"next\": \"\", \"url\": \"http://127.0.0.1/v130.zip\"}"));
        FirmwareProductVersion.Decompress decompress = version.new Decompress("v130.zip", loc.getAbsolutePath());
        decompress.unzip();
        // Comparing with an empty array also requires that the folder exists, because File.list
        // gives null for a path that is not a directory.
        assertArrayEquals(new String[0], new File(decompress.getOutputFolderUnZipped()).list());
        assertTrue(new File(loc, "docs").isDirectory());
    }

    @Test
    public void refusesBadInputAndStopsAtARefusedBlock() throws Exception {
        // 600 bytes split into 256-byte blocks give three blocks, starting at 0x0, 0x100 and
        // 0x200.
        FirmwareUpdate firmware = firmware(new FirmwareBinary(0, "app", 0, bytes(600)));
        // The device is not connected yet, so the call fails with 600.
        assertFails(600, () -> update.updateDeviceFirmwares(firmware, device, null));
        device.connect();
        // Once the device is connected, a null firmware gives 7100 and a binary with no bytes
        // gives 7120.
        assertFails(7100, () -> update.updateDeviceFirmwares(null, device, null));
        assertFails(7120, () -> update.updateDeviceFirmwares(firmware(new FirmwareBinary(0, "app", 0, new byte[0])), device, null));

        standIn.corruptBlockAt(0x100);
        assertFails(9999, () -> update.updateDeviceFirmwares(firmware, device, null));
        assertNull(standIn.getImage("app"));
    }
}

package ch.leica.sdk.update.FirmwareUpdate;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import ch.leica.sdk.ErrorHandling.ErrorObject;
import ch.leica.sdk.update.FirmwareUpdate.DataClasses.FirmwareBinary;
import ch.leica.sdk.update.FirmwareUpdate.DataClasses.FirmwareProduct;
import ch.leica.sdk.update.FirmwareUpdate.DataClasses.FirmwareUpdate;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.function.Consumer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.FirmwareServerStandIn;

@RunWith(RobolectricTestRunner.class)
public class FirmwareDownloaderTest {

    private FirmwareServerStandIn server;
    private FirmwareDownloader downloader;

    @Before
    public void start() throws Exception {
        server = new FirmwareServerStandIn(0);
        FirmwareDownloader.setServerAddress(server.getBaseUrl());
        downloader = new FirmwareDownloader(RuntimeEnvironment.getApplication());
    }

    @After
    public void stop() {
        server.stop();
    }

    // Volley answers on the main looper, which runs only while this thread idles it.
    private Object[] await(Consumer<Object[]> call) throws InterruptedException {
        Object[] result = new Object[2];
        call.accept(result);
        for (int i = 0; i < 1000 && result[0] == null && result[1] == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return result;
    }

    private Object[] product(String brand, String id) throws InterruptedException {
        return await(r -> downloader.getFirmwareInformation(brand, id, (p, e) -> { r[0] = p; r[1] = e; }));
    }

    private Object[] next(String version, FirmwareProduct product) throws InterruptedException {
        return await(r -> downloader.getNextVersionForCurrentVersion(version, product, (u, e) -> { r[0] = u; r[1] = e; }));
    }

    private void assertBinary(FirmwareUpdate update, int offset, String command, String file) throws Exception {
        for (FirmwareBinary binary : update.getBinaries()) {
            if (binary.getCommand().equals(command)) {
                assertEquals(offset, binary.getOffset());
                assertArrayEquals(Files.readAllBytes(Paths.get("stubs/data/firmware/ACME/Y1", file)), binary.getData());
                return;
            }
        }
        fail("no " + command + " binary");
    }

    @Test
    public void nextAndCurrentVersionAreDownloadedAndUnpacked() throws Exception {
        FirmwareProduct product = (FirmwareProduct) product("ACME", "Y1")[0];
        assertEquals("getSoftwareVersion", product.getVersionCommand());

        FirmwareUpdate next = (FirmwareUpdate) next("1.0.0", product)[0];
        assertEquals("1.1.0", next.getVersion());
        assertEquals("ACME", next.getBrandIdentifier());
        assertEquals("Y1 Meter", next.getName());
        assertEquals("1.1.0: faster measuring\n1.1.0: new distance unit", next.getChangelog());
        assertEquals(2, next.getBinaries().size());
        assertBinary(next, 0x8000, "app", "v110/8000_app_110");
        assertBinary(next, 0, "edm", "v110/0_edm_110");

        FirmwareUpdate current = (FirmwareUpdate) await(r -> downloader.getCurrentVersion("1.0.0", product, (u, e) -> { r[0] = u; r[1] = e; }))[0];
        assertEquals("1.0.0", current.getVersion());
        assertEquals("1.0.0: first release", current.getChangelog());
        assertEquals(1, current.getBinaries().size());
        assertBinary(current, 0x8000, "app", "v100/8000_app_100");
    }

    @Test
    public void unknownProductUnknownOrNewestVersionAndMissingZipEndInErrors() throws Exception {
        Object[] unknown = product("ACME", "Z9");
        assertNull(unknown[0]);
        assertEquals(7001, ((ErrorObject) unknown[1]).getErrorCode());

        FirmwareProduct product = (FirmwareProduct) product("ACME", "Y1")[0];
        assertEquals(7004, ((ErrorObject) next("0.9.0", product)[1]).getErrorCode());
        assertEquals(7006, ((ErrorObject) next("1.2.0", product)[1]).getErrorCode());
        // 1.1.0's next, 1.2.0, has no zip on the server
        Object[] missing = next("1.1.0", product);
        assertNull(missing[0]);
        assertNotNull(missing[1]);
    }
}

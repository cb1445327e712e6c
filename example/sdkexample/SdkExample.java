// The SDK's example, as an app would use it, with Robolectric as the Android host and the
// stand-ins from stubs/ on 127.0.0.1 as the devices and the update server. Run it with
//   mvn -B -q test -Dtest=SdkExample -Dsurefire.failIfNoSpecifiedTests=false
package sdkexample;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import ch.leica.sdk.Defines;
import ch.leica.sdk.Devices.Device;
import ch.leica.sdk.Devices.Disto3DDevice;
import ch.leica.sdk.Devices.YetiDevice;
import ch.leica.sdk.ErrorHandling.WrongDataException;
import ch.leica.sdk.Types;
import ch.leica.sdk.Utilities.LiveImageStream;
import ch.leica.sdk.commands.response.ResponseMeasurement;
import ch.leica.sdk.commands.response.ResponsePlain;
import ch.leica.sdk.commands.response.ResponseUpdate;
import ch.leica.sdk.update.FirmwareUpdate.DataClasses.FirmwareBinary;
import ch.leica.sdk.update.FirmwareUpdate.DataClasses.FirmwareUpdate;
import ch.leica.sdk.update.FirmwareUpdate.FirmwareDownloader;
import ch.leica.sdk.update.Update;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.BleDeviceStandIn;
import standin.Disto3DDeviceStandIn;
import standin.FirmwareServerStandIn;

@RunWith(RobolectricTestRunner.class)
public class SdkExample {

    private static void print(String line) {
        System.out.println("[example] " + line);
    }

    /**
     * Blocks in waitForData until the reply has filled the response, then returns its text.
     */
    private static String reply(ResponsePlain response) throws Exception {
        response.waitForData();
        return response.getReceivedDataString();
    }

    @Test
    public void run() throws Exception {
        // Robolectric's application serves as the Android Context for both devices.
        Context context = RuntimeEnvironment.getApplication();

        // The 3D device over rndis: a measurement, a motor move, a few live frames.
        Disto3DDeviceStandIn disto3D = new Disto3DDeviceStandIn();
        // The device server must already be listening, since connect returns only once connected.
        disto3D.start();
        Disto3DDevice device = new Disto3DDevice(context, Disto3DDeviceStandIn.ID, "127.0.0.1");
        CountDownLatch moved = new CountDownLatch(1);
        // Set before connect, so the latch opens on the first event of any kind, not only on the
        // one the move causes.
        device.setReceivedDataListener(data -> {
            print("event: " + data.dataPacket.response);
            moved.countDown();
        });
        device.connect();
        print("3D device " + device.getConnectionState());
        print("MeasurePolar: " + reply((ResponsePlain) device.sendCommand(Types.Commands.MeasurePolar)));
        // Distance is answered with a ResponseMeasurement, whose distance is parsed from the reply
        // line; waitForData must come first, or the value is not yet set.
        ResponseMeasurement distance = (ResponseMeasurement) device.sendCommand(Types.Commands.Distance);
        distance.waitForData();
        print("Distance: " + distance.getDistanceValue().getValue() + " m");
        device.sendCommandMotorPositionRelative(30.0, -10.0, true);
        // Waits up to 5 s for the event before reading the angle.
        moved.await(5, TimeUnit.SECONDS);
        print("MeasureAngle after the move: " + reply((ResponsePlain) device.sendCommand(Types.Commands.MeasureAngle)));
        CountDownLatch frames = new CountDownLatch(3);
        LiveImageStream stream = new LiveImageStream(device, frame -> {
            try {
                // Only the first three frames are printed; frames that arrive before stop still
                // reach this listener, and countDown at zero does nothing.
                if (frames.getCount() > 0) {
                    print("live frame: " + frame.dataPacket.getImage().getData().length + " bytes of JPEG");
                }
            } catch (WrongDataException e) {
                print("not a frame: " + e.getMessage());
            }
            // Counted even when the frame could not be read, so any three arrivals end the wait.
            frames.countDown();
        });
        // start routes frames to this listener before it opens the live channel, so no early frame
        // goes to the device's own listener.
        stream.start(Device.LiveImageSpeed.fast);
        frames.await(5, TimeUnit.SECONDS);
        // stop closes the channel and gives the device its listener back; it has to run before
        // disconnect.
        stream.stop();
        device.disconnect();
        disto3D.stop();

        // The BLE device: look its next firmware up on the update server, then write it.
        FirmwareServerStandIn server = new FirmwareServerStandIn(0);
        // Firmware lookups go to the local server's base URL.
        FirmwareDownloader.setServerAddress(server.getBaseUrl());
        BleDeviceStandIn ble = new BleDeviceStandIn(Defines.DISTO_ID_PREFIX + "Y1 0815");
        ble.setBrand("ACME");
        ble.setId("Y1");
        ble.setVersion("1.0.0");
        YetiDevice yeti = new YetiDevice(context, ble.getDevice());
        yeti.connect();
        print("BLE device " + yeti.getDeviceName() + " " + yeti.getConnectionState() + ", update mode: " + yeti.isInUpdateMode());
        Update update = new Update(context, error -> print("update error: " + error));
        // Volley answers on the main looper, which the host runs while the lookup waits.
        FutureTask<FirmwareUpdate> lookUp = new FutureTask<>(() -> update.getAvailableFirmwareUpdateForDevice(yeti));
        // The lookup runs on its own thread because it waits for a Volley answer; on the test
        // thread it would block the very looper that has to deliver that answer.
        new Thread(lookUp).start();
        while (!lookUp.isDone()) {
            // Runs every queued main-looper task, then sleeps 10 ms before checking again.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // get rethrows a failed lookup wrapped in an ExecutionException.
        FirmwareUpdate firmware = lookUp.get();
        // Newlines are replaced so the changelog prints on one line.
        print("firmware " + firmware.getVersion() + " for " + firmware.getName() + ": " + firmware.getChangelog().replace("\n", "; "));
        for (FirmwareBinary binary : firmware.getBinaries()) {
            // The offset is shown in hex; for example, 4096 prints as 0x1000.
            print("  " + binary.getCommand() + " at 0x" + Integer.toHexString(binary.getOffset()) + ", " + binary.getData().length + " bytes");
        }
        // The progress callback gets the bytes written so far and the total size, and the example
        // prints both.
        ResponseUpdate result = update.updateDeviceFirmwares(firmware, yeti, (written, size) -> print("  written " + written + " of " + size));
        print("update finished: " + result.getIsUpdateFinished() + ", error: " + result.getError()
                + ", app image on the device: " + ble.getImage("app").length + " bytes");
        yeti.disconnect();
        server.stop();
    }
}

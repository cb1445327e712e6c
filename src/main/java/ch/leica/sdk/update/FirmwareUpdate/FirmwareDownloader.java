package ch.leica.sdk.update.FirmwareUpdate;

import android.content.Context;

import ch.leica.sdk.ErrorHandling.ErrorObject;
import ch.leica.sdk.update.FirmwareUpdate.DataClasses.FirmwareProduct;
import ch.leica.sdk.update.FirmwareUpdate.DataClasses.FirmwareUpdate;

/**
 * Looks products and their firmware up on the update server and downloads it.
 */
public class FirmwareDownloader {

    public interface FirmwareProductCallback {
        void firmwareProductResult(FirmwareProduct firmwareProduct, ErrorObject errorObject);
    }

    public interface FirmwareUpdateCallback {
        void firmwareUpdateResult(FirmwareUpdate firmwareUpdate, ErrorObject errorObject);
    }

    private final Context context;

    public FirmwareDownloader(Context context) {
        this.context = context;
    }

    public void getFirmwareInformation(String brand, String id, FirmwareProductCallback callback) {
    }

    public void getNextVersionForCurrentVersion(String version, FirmwareProduct product, FirmwareUpdateCallback callback) {
    }

    public void getCurrentVersion(String version, FirmwareProduct product, FirmwareUpdateCallback callback) {
    }
}

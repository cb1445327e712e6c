/*
 * Fetches a product's description by brand and id, finds a version in it, and has that version
 * download its binaries. Each result reaches a callback as either a value or an ErrorObject, never
 * both. getFirmwareInformation comes first, because the other two lookups take the FirmwareProduct
 * it returns. A downloader must be constructed before any lookup, since that creates the shared
 * queue. The context is used only for the cache directory handed to downloadBinaries.
 */
package ch.leica.sdk.update.FirmwareUpdate;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import ch.leica.sdk.ErrorHandling.ErrorObject;
import ch.leica.sdk.ErrorHandling.UpdateException;
import ch.leica.sdk.Logging.Logs;
import ch.leica.sdk.Types;
import ch.leica.sdk.update.FirmwareUpdate.DataClasses.FirmwareBinary;
import ch.leica.sdk.update.FirmwareUpdate.DataClasses.FirmwareProduct;
import ch.leica.sdk.update.FirmwareUpdate.DataClasses.FirmwareProductVersion;
import ch.leica.sdk.update.FirmwareUpdate.DataClasses.FirmwareUpdate;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import org.json.JSONObject;

import java.util.List;

/**
 * Looks products and their firmware up on the update server and downloads it.
 * A product's JSON is at serverAddress/brand/id; each version's JSON entry gives its zip's url.
 * Results are delivered on the main looper, as Volley does.
 */
public class FirmwareDownloader {

    public interface FirmwareProductCallback {
        void firmwareProductResult(FirmwareProduct firmwareProduct, ErrorObject errorObject);
    }

    public interface FirmwareUpdateCallback {
        void firmwareUpdateResult(FirmwareUpdate firmwareUpdate, ErrorObject errorObject);
    }

    // The SDK knows no public update server: an app sets its address before a lookup; until then
    // each lookup ends in error 7001.
    private static String serverAddress;

    // One queue serves every downloader: Update makes a new downloader for each lookup, and a
    // queue keeps its threads running until it is stopped.
    private static RequestQueue requestQueue;

    private final Context context;

    public FirmwareDownloader(Context context) {
        this.context = context;
        // Locking on the class stops two downloaders built on different threads from both seeing
        // null and creating two queues. The application context keeps the queue from holding on to
        // an activity.
        synchronized (FirmwareDownloader.class) {
            if (requestQueue == null) {
                requestQueue = Volley.newRequestQueue(context.getApplicationContext());
            }
        }
    }

    /** Sets the update server's base address, e.g. "http://host:port" (no trailing slash). */
    public static void setServerAddress(String address) {
        serverAddress = address;
    }

    public void getFirmwareInformation(final String brand, final String id, final FirmwareProductCallback callback) {
        // Brand and id are URI-encoded, but serverAddress is used exactly as set. For example,
        // brand "A B" and id "x/y" give serverAddress + "/A%20B/x%2Fy".
        String url = serverAddress + "/" + Uri.encode(brand) + "/" + Uri.encode(id);
        Logs.log(Types.LogTypes.debug, "Firmware information: " + url);
        requestQueue.add(new JsonObjectRequest(Request.Method.GET, url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // A body that is valid JSON but lacks a required product key lands
                            // here and becomes 7002 instead of 7001.
                            callback.firmwareProductResult(new FirmwareProduct(response), null);
                        } catch (UpdateException e) {
                            callback.firmwareProductResult(null, new ErrorObject(7002, e.getMessage()));
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Logs.log(Types.LogTypes.exception, "Firmware information failed: " + error);
                        // Network failures, HTTP error statuses and bodies that are not JSON
                        // objects all arrive here from Volley.
                        callback.firmwareProductResult(null, new ErrorObject(7001, "No firmware information for brand " + brand + ", id " + id + ": " + error));
                    }
                }));
    }

    /**
     * Suppose the versions are 1.0 with next "1.1", and 1.1 with next "". Then "1.0" downloads
     * 1.1, and "1.1" gives 7006. "0.9" is unknown and goes on as getCurrentVersion("0.9"), which
     * answers 7004. A next value naming a version missing from the list also ends in 7004.
     */
    public void getNextVersionForCurrentVersion(String version, FirmwareProduct product, FirmwareUpdateCallback callback) {
        FirmwareProductVersion current = findVersion(version, product);
        if (current != null && current.getNext().isEmpty()) {
            callback.firmwareUpdateResult(null, new ErrorObject(7006, "Version " + version + " is the newest."));
        } else {
            // an unknown current version is reported by getCurrentVersion
            getCurrentVersion(current == null ? version : current.getNext(), product, callback);
        }
    }

    public void getCurrentVersion(String version, final FirmwareProduct product, final FirmwareUpdateCallback callback) {
        final FirmwareProductVersion productVersion = findVersion(version, product);
        if (productVersion == null) {
            callback.firmwareUpdateResult(null, new ErrorObject(7004, "Version " + version + " not found for product " + product.getIdentifier()));
            return;
        }
        // The request that downloadBinaries builds goes onto the shared queue, and the callback
        // below runs once that request finishes.
        requestQueue.add(productVersion.downloadBinaries(context.getCacheDir(), new FirmwareProductVersion.DownloadBinariesCallback() {
            @Override
            public void downloadBinariesResult(List<FirmwareBinary> files, List<String> controlFileList, ErrorObject errorObject) {
                if (errorObject != null) {
                    callback.firmwareUpdateResult(null, errorObject);
                } else {
                    // The control file lines are joined with newlines and trimmed. For example,
                    // ["a", "b", ""] gives "a\nb".
                    callback.firmwareUpdateResult(new FirmwareUpdate(productVersion.getVersion(), product.getBrandIdentifier(),
                            product.getName(), TextUtils.join("\n", controlFileList).trim(), files), null);
                }
            }
        }));
    }

    /**
     * Exact, case-sensitive comparison that returns the first match in list order. It returns null
     * when nothing matches, including when version is null.
     */
    private FirmwareProductVersion findVersion(String version, FirmwareProduct product) {
        for (FirmwareProductVersion productVersion : product.getVersions()) {
            if (productVersion.getVersion().equals(version)) {
                return productVersion;
            }
        }
        return null;
    }
}

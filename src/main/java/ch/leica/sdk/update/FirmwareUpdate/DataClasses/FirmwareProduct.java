/*
 * Builds a product from the update server's JSON object. The four identity strings and the
 * versions array must be present; versionCommand may be missing. Each versions entry becomes a
 * FirmwareProductVersion, kept in array order. Any JSONException inside the try, whether from a
 * missing key or from a version entry's own constructor, ends construction with an UpdateException
 * that carries the JSON message.
 */
package ch.leica.sdk.update.FirmwareUpdate.DataClasses;

import ch.leica.sdk.ErrorHandling.UpdateException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A product as the update server describes it, with its firmware versions.
 */
public class FirmwareProduct {

    private final String brandIdentifier;
    private final String brandName;
    private final String identifier;
    private final String name;
    private final String versionCommand;
    /**
     * Filled only by the constructor. getVersions returns this same list, so a caller that changes
     * it changes the product. FirmwareDownloader searches it in this order and takes the first
     * match.
     */
    private final List<FirmwareProductVersion> versions = new ArrayList<FirmwareProductVersion>();

    public FirmwareProduct(JSONObject product) throws UpdateException {
        try {
            brandIdentifier = product.getString("brandIdentifier");
            brandName = product.getString("brandName");
            identifier = product.getString("identifier");
            name = product.getString("name");
            // With optString and a fallback, a product without versionCommand gets an empty string
            // instead of failing.
            versionCommand = product.optString("versionCommand", "");
            JSONArray versionArray = product.getJSONArray("versions");
            for (int i = 0; i < versionArray.length(); i++) {
                versions.add(new FirmwareProductVersion(versionArray.getJSONObject(i)));
            }
        } catch (JSONException e) {
            throw new UpdateException("Invalid product: " + e.getMessage());
        }
    }

    public String getBrandIdentifier() {
        return brandIdentifier;
    }

    public String getBrandName() {
        return brandName;
    }

    public String getIdentifier() {
        return identifier;
    }

    public String getName() {
        return name;
    }

    public String getVersionCommand() {
        return versionCommand;
    }

    public List<FirmwareProductVersion> getVersions() {
        return versions;
    }
}

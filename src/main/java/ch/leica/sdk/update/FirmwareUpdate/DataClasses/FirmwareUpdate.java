/*
 * Holds one firmware update's version, brand identifier, name, changelog and binaries, set once in
 * the constructor and exposed through read-only getters.
 */
package ch.leica.sdk.update.FirmwareUpdate.DataClasses;

import java.util.List;

public class FirmwareUpdate {
  private String version;
  private String brandIdentifier;
  private String name;
  private String changelog;
  private List<FirmwareBinary> binaries;


    public FirmwareUpdate(String version, String brandIdentifier, String name, String changelog, List<FirmwareBinary> binaries)
    {
        this.version = version;
        this.brandIdentifier = brandIdentifier;
        this.name = name;
        this.changelog = changelog;
        // The list reference is stored as passed, so later changes to the caller's list show
        // through getBinaries.
        this.binaries = binaries;
    }

    public String getVersion() {
        return version;
    }

    public String getBrandIdentifier() {
        return brandIdentifier;
    }

    public String getName() {
        return name;
    }

    public String getChangelog() {
        return changelog;
    }

    public List<FirmwareBinary> getBinaries() {
        return binaries;
    }
}

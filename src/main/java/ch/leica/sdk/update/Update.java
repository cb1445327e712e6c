/*
 * Looks up firmware for a Yeti device and writes firmware binaries to it. The lookup first reads
 * the brand and product id from the device, then asks FirmwareDownloader for the matching product,
 * reads the device's current version with that product's version command, and finally requests
 * either the next version or the current one as a FirmwareUpdate. The downloader answers through
 * nested callbacks, while the calling thread blocks on a one-count latch for up to four minutes.
 * updateErrorObject is the shared error slot that the callbacks fill and that is passed to the
 * ErrorListener. updateDeviceFirmwares takes a FirmwareUpdate and, for each binary, switches the
 * device into update mode if needed, streams the data in blocks, then sends a checksum and an
 * activate command.
 */
package ch.leica.sdk.update;

import android.content.Context;

import ch.leica.sdk.Devices.Device;
import ch.leica.sdk.Devices.YetiDevice;
import ch.leica.sdk.ErrorHandling.DeviceException;
import ch.leica.sdk.ErrorHandling.ErrorDefinitions;
import ch.leica.sdk.ErrorHandling.ErrorObject;
import ch.leica.sdk.Listeners.ErrorListener;
import ch.leica.sdk.Logging.Logs;
import ch.leica.sdk.Types;
import ch.leica.sdk.commands.response.ResponsePlain;
import ch.leica.sdk.commands.response.ResponseUpdate;
import ch.leica.sdk.update.FirmwareUpdate.DataClasses.FirmwareBinary;
import ch.leica.sdk.update.FirmwareUpdate.DataClasses.FirmwareProduct;
import ch.leica.sdk.update.FirmwareUpdate.DataClasses.FirmwareUpdate;
import ch.leica.sdk.update.FirmwareUpdate.FirmwareDownloader;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Looks up available or current firmware for a device through FirmwareDownloader and writes
 * firmware binaries to the device. updateErrorObject holds the error of the last of these calls.
 */
public final class Update {

    /**
     * Handed to every FirmwareDownloader created by the two lookup methods.
     */
    private Context           context;
    /**
     * Written only by a successful downloader callback, and returned by waitForFirmwareUpdate when
     * no error was recorded.
     */
    public  FirmwareUpdate    firmwareUpdate        = null;
    /**
     * Replaced with a new instance at the start of each lookup.
     */
    private FirmwareDownloader firmwareDownloader;

    /**
     * Receives updateErrorObject from waitForFirmwareUpdate when a lookup times out or records an
     * error.
     */
    private ErrorListener         errorListener;
    /**
     * Null means no error. getValue, the callbacks, waitForFirmwareUpdate and
     * updateDeviceFirmwares write it, and both lookups clear it before they start.
     */
    private ErrorObject           updateErrorObject;

    /**
     * Each callback path counts this latch down exactly once, on success or error, which releases
     * the waiting caller. The reinstall latch below is used the same way by
     * getCurrentFirmwareForDevice.
     */
    private CountDownLatch        firmwareUpdateLatch;
    private CountDownLatch        firmwareReinstallLatch;

    /**
     * The brand, product id and current version are filled from device replies during a lookup and
     * reset to empty strings at its start.
     */
    private          String productBrand         = "";
    private          String productId            = "";
    private          String currentProductVersion = "";


    /**
     * No error is recorded until a lookup or update runs.
     */
    public Update(Context context, ErrorListener errorListener){
        this.context = context;
        this.updateErrorObject = null;
        this.errorListener = errorListener;
    }

    /**
     * Returns the next firmware version for the device, or null after reporting an error to the
     * listener. A DeviceException from the brand or id read escapes this method directly, while
     * downloader and version errors travel through updateErrorObject.
     */
    public synchronized FirmwareUpdate getAvailableFirmwareUpdateForDevice(final YetiDevice yetiDevice) throws DeviceException {

        productBrand = "";
        productId = "";
        currentProductVersion = "";
        updateErrorObject = null;

        // init the latch to keep the firmware download alive until the download has finished
        this.firmwareUpdateLatch = new CountDownLatch(1);
        this.firmwareDownloader = new FirmwareDownloader(this.context);


        // updateErrorObject is not cleared between the two reads, so an error from the brand read
        // also makes the id fall back to "X3".
        this.productBrand = getValue(Types.Commands.GetBrandDistocom, yetiDevice);
        // A fixed default brand is used when the command gives no value or records an error.
        if (this.productBrand == null || this.updateErrorObject!= null) {
            this.productBrand = "LEICA";
        }

        this.productId = getValue(Types.Commands.GetIDDistocom, yetiDevice);
        if (this.productId == null || this.updateErrorObject!= null) {
            this.productId = "X3";
        }

        // The callback overwrites updateErrorObject on each of its paths, so an error left by a
        // fallback read does not by itself fail the lookup.
        firmwareDownloader.getFirmwareInformation(productBrand, productId, new FirmwareDownloader.FirmwareProductCallback() {
            @Override
            public void firmwareProductResult(FirmwareProduct firmwareProduct, ErrorObject eob) {
                if (eob == null) {
                    Logs.log(Types.LogTypes.debug, getProductInfo(firmwareProduct));

                    // Runs the product's version command synchronously inside the callback. A null
                    // result means currentProductVersion now holds the device's version.
                    updateErrorObject = getCurrentProductVersion(yetiDevice, firmwareProduct );
                    if (updateErrorObject != null){
                        firmwareUpdateLatch.countDown();
                        return;
                    }
                    // The version read above is the key used to ask the downloader for the
                    // following release.
                    firmwareDownloader.getNextVersionForCurrentVersion(currentProductVersion, firmwareProduct, new FirmwareDownloader.FirmwareUpdateCallback() {
                        @Override
                        public void firmwareUpdateResult(FirmwareUpdate firmwareUpdate, ErrorObject eob) {
                            if (eob == null) {

                                Logs.log(Types.LogTypes.debug, "firmwareUpdateResult");

                                Update.this.firmwareUpdate = firmwareUpdate;
                                Logs.log(Types.LogTypes.debug, "firmwareUpdateLatch Countdown.");
                                firmwareUpdateLatch.countDown();
                            } else {
                                updateErrorObject = eob;
                                firmwareUpdateLatch.countDown();
                            }
                        }
                    });
                } else {
                    updateErrorObject = eob;
                    firmwareUpdateLatch.countDown();
                }
            }
        });

        // The latch is created before the downloader call, so a callback that arrives early cannot
        // count down a latch that does not exist yet.
        return waitForFirmwareUpdate(this.firmwareUpdateLatch);
    }


    /**
     * Same flow as getAvailableFirmwareUpdateForDevice, but it asks the downloader for the
     * device's current version, for a reinstall, and waits on its own latch.
     */
    public FirmwareUpdate getCurrentFirmwareForDevice(final YetiDevice yetiDevice) throws DeviceException {

        productBrand = "";
        productId = "";
        currentProductVersion = "";
        updateErrorObject = null;

        // init the latch to keep the firmware download alive until the download has finished
        this.firmwareReinstallLatch = new CountDownLatch(1);
        this.firmwareDownloader = new FirmwareDownloader(this.context);
        productBrand = getValue(Types.Commands.GetBrandDistocom, yetiDevice);
        // Falls back to "LEICA" when the read returns null or has recorded an error.
        productBrand = productBrand == null || updateErrorObject != null ? "LEICA" : productBrand;
        productId = getValue(Types.Commands.GetIDDistocom, yetiDevice);
        productId = productId == null || updateErrorObject != null ? "X3" : productId;
        firmwareDownloader.getFirmwareInformation(productBrand, productId, new FirmwareDownloader.FirmwareProductCallback() {
            @Override
            public void firmwareProductResult(FirmwareProduct firmwareProduct, ErrorObject eob) {
                if (eob == null) {
                    Logs.log(Types.LogTypes.debug, getProductInfo(firmwareProduct));

                    updateErrorObject = getCurrentProductVersion(yetiDevice, firmwareProduct );
                    if (updateErrorObject != null){
                        firmwareReinstallLatch.countDown();
                        return;
                    }
                    // getCurrentVersion replaces getNextVersionForCurrentVersion. The rest of the
                    // callback chain matches the update lookup.
                    firmwareDownloader.getCurrentVersion(currentProductVersion, firmwareProduct, new FirmwareDownloader.FirmwareUpdateCallback() {
                        @Override
                        public void firmwareUpdateResult(FirmwareUpdate firmwareUpdate, ErrorObject eob) {
                            if (eob == null) {

                                Logs.log(Types.LogTypes.debug, "firmwareUpdateResult");

                                Update.this.firmwareUpdate = firmwareUpdate;
                                Logs.log(Types.LogTypes.debug, "firmwareReinstallLatch Countdown.");
                                firmwareReinstallLatch.countDown();
                            } else {
                                updateErrorObject = eob;
                                firmwareReinstallLatch.countDown();
                            }
                        }
                    });
                } else {
                    updateErrorObject = eob;
                    firmwareReinstallLatch.countDown();
                }
            }
        });

        return waitForFirmwareUpdate(this.firmwareReinstallLatch);
    }

    /**
     * Sends the product's version command and stores the last colon-separated field of the reply
     * in currentProductVersion. It returns null on success, 7028 for an empty value or a response
     * error, 7026 when the product has no version command, and 17005 when sending throws.
     */
    private ErrorObject getCurrentProductVersion (YetiDevice yetiDevice, FirmwareProduct firmwareProduct) {

        try {
            String productVersionCommand = firmwareProduct.getVersionCommand();
            if (productVersionCommand!= null && !productVersionCommand.isEmpty()) {
                ResponsePlain rp = (ResponsePlain) yetiDevice.sendCustomDistoComCommand(productVersionCommand, yetiDevice.getTIMEOUT_NORMAL());
                rp.waitForData();
                String[] replyFields = parseUpdateResponse(rp.getReceivedDataString());
                // The field is taken before the error check. For example, a reply "A : B" gives
                // "B", and an empty reply gives one empty field, so the result is 7028.
                currentProductVersion = replyFields[replyFields.length-1];

                if(!(rp.getError()!= null)&& this.currentProductVersion != null && !this.currentProductVersion.isEmpty()) {
                    return null;
                }else{
                    return new ErrorObject(7028, "No ProductVersion value retrieved from the device." + " Additional Info: " + getProductInfo(firmwareProduct));
                }

            }else{
                return new ErrorObject (7026, "No getVersionCommand could be retrieved" + " Additional Info: " + getProductInfo(firmwareProduct));
            }
        } catch (DeviceException e) {
            return new ErrorObject(17005, e.getMessage() + " Additional Info: " + getProductInfo(firmwareProduct));
        }
    }


    /**
     * Blocks until the latch opens or four minutes pass. An interrupt becomes a DeviceException. A
     * timeout records 7070 and a recorded error is reported; both go to the listener and return
     * null.
     */
    private FirmwareUpdate waitForFirmwareUpdate(CountDownLatch firmwareUpdateLatch) throws DeviceException {

        boolean awaiting = false;

        try {
            // 4 * 60 * 1000 = 240000 ms, which is four minutes. await returns false only when that
            // time runs out.
            awaiting = firmwareUpdateLatch.await(4 * 60 * 1000, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            throw new DeviceException(e.getMessage());
        }
        Logs.log(Types.LogTypes.verbose, "awaiting: " + 4 * 60 * 1000);

        if (awaiting == false) {

            Logs.log(Types.LogTypes.informative, " Unsuccessful Update: Allotted time for Updating Firmware reached.");

            updateErrorObject = new ErrorObject(7070, "Allotted time for Updating Firmware reached.");
            errorListener.onError(updateErrorObject);
            return null;

        }else if(this.updateErrorObject!= null) {

            errorListener.onError(updateErrorObject);
            return null;

        }else{

            Logs.log(Types.LogTypes.informative, " Successful Update");

            return this.firmwareUpdate;
        }

    }

    /**
     * Builds a five-line description of the product, appended to debug logs and to the error
     * messages of getCurrentProductVersion.
     */
    private String getProductInfo ( FirmwareProduct firmwareProduct){

        return "fwProduct.BrandIdentifier: " + firmwareProduct.getBrandIdentifier() + "\n" +
                "fwProduct.getBrandName: " + firmwareProduct.getBrandName() + "\n" +
                "fwProduct.getIdentifier: " + firmwareProduct.getIdentifier() + "\n" +
                "fwProduct.getName: " + firmwareProduct.getName() + "\n" +
                "fwProduct.getVersionCommand: " + firmwareProduct.getVersionCommand();

    }

    /**
     * Sends a fixed command and returns the last colon-separated field of the reply. A response
     * error or an empty value is stored in updateErrorObject and returns null. A DeviceException
     * is logged with the command name and rethrown to the caller.
     */
    private String getValue(Types.Commands command, YetiDevice yetiDevice) throws DeviceException {

        try {
            ResponsePlain rpCustom = (ResponsePlain) yetiDevice.sendCommand(command);
            rpCustom.waitForData();

                rpCustom.validateError(rpCustom.getReceivedDataString());
                if (rpCustom.getError() != null) {

                    this.updateErrorObject = rpCustom.getError();
                    Logs.log(Types.LogTypes.debug, " Additional Info: " + "Command: " + command.toString());

                    return null;

                } else {
                    String[] replyFields = parseUpdateResponse(rpCustom.getReceivedDataString());
                    // For a reply such as "A: B", the fields are ["A", "B"] and "B" is returned.
                    String productValue = replyFields[replyFields.length-1];

                    if (productValue.isEmpty()) {

                        this.updateErrorObject = new ErrorObject(7030, "No brand value retrieved from the device.");

                        return null;

                    }else {

                        return productValue;
                    }
                }


        } catch (DeviceException e) {

            // The exception is not turned into an ErrorObject here, so it propagates out of the
            // lookup method.
            Logs.log(Types.LogTypes.debug, " Additional Info: " + "Command: " + command.toString() + "Exception: " + e.getMessage());

            throw e;
        }
    }


    private ErrorObject validateError(String dataString){
        String[] eobs = dataString.trim().split("@E_");
        if (eobs.length>1){
            return new ErrorObject(100000, dataString);

        }else{
            return null;
        }

    }


    /**
     * Splits on ":" and trims each part, so "X : 1.0" becomes ["X", "1.0"]. An empty input gives
     * one empty part, and an input made only of colons gives an empty array.
     */
    private String[] parseUpdateResponse(String s){
        String[] t = s.split(":");
        for (int i=0; i<t.length; i++){
            t[i] = t[i].trim();
        }
        return t;
    }


    /**
     * Checks in advance throw DeviceException (600 not connected, 7100 no update, 7120 empty data
     * or command, 7202 unknown command). Failures reported by the device instead come back as the
     * returned response with its error set. Binaries are written in list order, and the response
     * from the last step is returned.
     */
    public synchronized ResponseUpdate updateDeviceFirmwares(FirmwareUpdate firmwareUpdate, YetiDevice yetiDevice, Device.UpdateDeviceListener updateDeviceListener) throws DeviceException {
        ResponseUpdate rp = new ResponseUpdate(Types.Commands.Custom);

        if (yetiDevice.getConnectionState() != Device.ConnectionState.connected){
            throw new DeviceException(new ErrorObject(600, "Device is not connected. "));
        }
        if (firmwareUpdate== null){
            updateErrorObject = new ErrorObject(7100, "Update Firmware Object not found");
            throw new DeviceException (updateErrorObject);
        }

        for(FirmwareBinary firmwareBinary:firmwareUpdate.getBinaries()) {
            byte[] fileData = firmwareBinary.getData();
            if (fileData == null || fileData.length < 1) {
                updateErrorObject = new ErrorObject(7120, "File content is null");
                throw new DeviceException(updateErrorObject);
            }
            try {
                yetiDevice.isInUpdateMode();

                // A device in normal state is switched by setting the update flag and resetting
                // it. Device errors are returned unchanged, and a false success flag is turned
                // into 7200 or 7202.
                if (yetiDevice.getCurrentState() == Device.DeviceState.normal) { // Device started as Normal Device
                    rp = (ResponseUpdate) yetiDevice.sendCommand(Types.Commands.UpdateSetFlag, yetiDevice.getTIMEOUT_NORMAL());

                    rp.waitForData();
                    if (rp.getError() != null || rp.isUpdateFlagSuccessful() == false) {
                        if (rp.getError() != null) {
                            return rp;
                        }

                        updateErrorObject = new ErrorObject(7200, "Unable to set UpdateFlag");
                        rp.setError(updateErrorObject);
                        return rp;
                    }
                    rp = (ResponseUpdate) yetiDevice.sendCommand(Types.Commands.ResetDevice, yetiDevice.getTIMEOUT_NORMAL());

                    rp.waitForData();
                    if (rp.getError() != null || rp.isResetDeviceSuccessful() == false) {
                        if (rp.getError() != null) {
                            return rp;
                        }

                        updateErrorObject = new ErrorObject(7202, "Unable to reset Device");
                        rp.setError(updateErrorObject);
                        return rp;
                    }

                    rp.setIsUpdateFinished(false);
                    // Waits 3000 ms after the reset before the update-mode state is checked again.
                    Thread.sleep(3000);
                    yetiDevice.isInUpdateMode();
                }
                // When the state is not update here, no start command is sent, and the block size
                // below is read from the response rp already holds.
                if (yetiDevice.getCurrentState() == Device.DeviceState.update) {
                    // The byte count is sent as uppercase hex: 4096 bytes gives "1000", and 255
                    // gives "FF".
                    String sizeHex = Integer.toHexString(fileData.length).toUpperCase();
                    List<String> args = new ArrayList<>();
                    args.add(sizeHex);

                    if (firmwareBinary.getCommand() == null || firmwareBinary.getCommand().isEmpty()) {
                        updateErrorObject = new ErrorObject(7120, "File content is null");
                        throw new DeviceException(updateErrorObject);
                    }
                    // Maps the binary's command name to one of four start commands. Any other name
                    // gives null, which is rejected just below.
                    Types.Commands updateCommand = createStartCommand(firmwareBinary.getCommand());

                    if (updateCommand != null){
                        rp = (ResponseUpdate) yetiDevice.sendCommand(updateCommand, yetiDevice.getTIMEOUT_NORMAL(), args);
                    }else{
                        updateErrorObject = new ErrorObject(7202, "Wrong Update Command, check the Update.createStartCommand(String) function. ");
                        throw new DeviceException(updateErrorObject);
                    }

                    rp.waitForData();
                    // The start command's reply must carry a block size, because the packets below
                    // are cut to that size.
                    if (rp.getError() != null || rp.getUpdateBlocksize() == null || rp.getUpdateBlocksize().equals("")) {
                        if (rp.getError() != null) {
                            return rp;
                        }

                        updateErrorObject = new ErrorObject(7220, "Hex value is null or empty");
                        rp.setError(updateErrorObject);
                        return rp;
                    }
                    Logs.log(Types.LogTypes.debug, " Blocksize: " + rp.getUpdateBlocksize());
                }

                // The helper splits fileData into packets starting at the binary's offset and also
                // supplies the CRCs.
                UpdateFirmwareHelper ufh = new UpdateFirmwareHelper(fileData);
                ufh.setOffset(firmwareBinary.getOffset());

                // The device reports the block size as a hex string
                final int bs;
                try {
                    // The hex block size "400" parses to 1024. A null or non-hex value throws
                    // NumberFormatException and becomes 7250.
                    bs = Integer.parseInt(rp.getUpdateBlocksize(), 16);
                    ufh.setBlockSize(bs);
                    Logs.log(Types.LogTypes.debug, "Blocksize Integer: " + bs);

                } catch (NumberFormatException e) {
                    updateErrorObject = new ErrorObject(7250, "Error generating Hex Value");
                    rp.setError(updateErrorObject);
                    return rp;
                }

                // Progress is reported after each packet is sent but before its length is added.
                // With two 1024-byte packets of 2048 bytes, the calls are (0, 2048) and (1024,
                // 2048). A failed write throws out of writeData and ends the whole method.
                UpdateFirmwareHelper.UpdateData packet = ufh.getNextData();
                long size = fileData.length;
                long written = 0;

                while (packet != null) {

                    rp = writeData(packet, yetiDevice);

                    if (updateDeviceListener != null) {
                        updateDeviceListener.onProgress(written, size);
                    }
                    Logs.log(Types.LogTypes.debug, "packet send successfully, offset: " + packet.getOffsetStr());
                    written += packet.getBlock().length;
                    packet = ufh.getNextData();
                }

                // The device checks the whole file's CRC once every packet has been sent. A
                // response error or a failed check becomes 7222.
                String totalCrc = ufh.getCrcWholeFileData();
                Logs.log(Types.LogTypes.debug, "whole CRC Str: " + totalCrc);
                List<String> crcArgs = new ArrayList<>();
                crcArgs.add(totalCrc);
                rp = (ResponseUpdate) yetiDevice.sendCommand(Types.Commands.UpdateChecksum, yetiDevice.getTIMEOUT_NORMAL(), crcArgs);
                rp.waitForData();

                if (rp.getError() != null || !rp.isCRCCheckSuccessful()) {

                    Logs.log(Types.LogTypes.debug, "Error: " + rp.getError() + " WRITE: :" + rp.isCRCCheckSuccessful());

                    updateErrorObject = new ErrorObject(7222, "Error doing the CRC check Firmware FileName: " + firmwareBinary.getCommand());
                    rp.setError(updateErrorObject);
                    return rp;
                }

                // UPDATE ACTIVATE
                rp = (ResponseUpdate) yetiDevice.sendCommand(Types.Commands.UpdateActivate, yetiDevice.getTIMEOUT_NORMAL() );
                // A failed activation is reported with the UPDATE_FAILED_ACTIVATE code and
                // message.
                rp.waitForData();

                if (rp.getError() != null || !rp.isActivateSuccessful()) {

                    Logs.log(Types.LogTypes.debug, "Error: " + rp.getError() + " WRITE: :" + rp.isActivateSuccessful());

                    updateErrorObject = new ErrorObject(ErrorDefinitions.UPDATE_FAILED_ACTIVATE_CODE, ErrorDefinitions.UPDATE_FAILED_ACTIVATE_MESSAGE);
                    rp.setError(updateErrorObject);
                    return rp;
                }
                // RESET STATE TO NORMAL
                yetiDevice.setCurrentState(Device.DeviceState.normal);
                // After activation the device state is set back to normal, and the response is
                // marked as finished.
                Logs.log(Types.LogTypes.debug, "Update was Successful!");
                rp.setIsUpdateFinished(true);

            } catch (InterruptedException e) {

                // On interrupt, the response gets error 1200, the device state is left as update,
                // and the thread's interrupt flag is restored before returning.
                Logs.log(Types.LogTypes.exception, "Caused by: ", e);

                if (rp != null) {
                    rp.setError(new ErrorObject(1200, e.getMessage()));
                }

                yetiDevice.setCurrentState(Device.DeviceState.update);
                Thread.currentThread().interrupt();
                return rp;
            }
        }
        // With an empty binary list, nothing is sent and the initial Custom response is returned.
        return rp;
    }

    private Types.Commands createStartCommand(String command) {
        switch (command) {
            case "extFlash":
                return Types.Commands.UpdateExtFlash;
            case "edm":
                return Types.Commands.UpdateEDM;
            case "fta":
                return Types.Commands.UpdateFTA;
            case "app":
                return Types.Commands.UpdateAPP;
            default:
                return null;
        }

    }

    // Sends the write header (offset, CRC, length) for one packet, then the packet's data block
    private ResponseUpdate writeData(UpdateFirmwareHelper.UpdateData packet, YetiDevice yetiDevice) throws DeviceException {
        // The header arguments go in the order offset, CRC, data length, all as strings from the
        // packet. If the header or the data is rejected, a DeviceException 9999 is thrown rather
        // than a response being returned.
        String offSetHex = packet.getOffsetStr();
        String crcHex = packet.getCrcStr();
        String dataLenHex = packet.getDataLengthStr();
        Logs.log(Types.LogTypes.debug, "offsetHEX: " + offSetHex + " CRCHex: " + crcHex + " dataLenghtHex: " + dataLenHex);

        List<String> writeArgs = new ArrayList<>();
        writeArgs.add(offSetHex);
        writeArgs.add(crcHex);
        writeArgs.add(dataLenHex);

        ResponseUpdate rp = (ResponseUpdate) yetiDevice.sendCommand(Types.Commands.UpdateWrite, yetiDevice.getTIMEOUT_NORMAL(),writeArgs);
        rp.waitForData();
        if (rp.getError() != null || !rp.getWriteSuccessful()) {

            Logs.log(Types.LogTypes.debug, "Error: " + (rp.getError() != null ? rp.getError().getErrorMessage() : null) + " WRITE: :" + rp.getWriteSuccessful());

            throw new DeviceException(new ErrorObject(9999, "UPDATE_WRONG_WRITE"));
        }

        // The data block is sent with the long timeout, unlike the header.
        rp = (ResponseUpdate) yetiDevice.sendCommand(Types.Commands.SendData, yetiDevice.getTIMEOUT_LONG(), packet.getBlock());

        rp.waitForData();
        if (rp.getError() != null || !rp.getWriteSuccessful()) {

            Logs.log(Types.LogTypes.debug, "Error: " + rp.getError() + " WRITE: :" + rp.getWriteSuccessful());

            // 7252 is left in updateErrorObject and on the response, but the thrown exception
            // carries 9999.
            updateErrorObject = new ErrorObject(7252, "Error creating the CRC");
            rp.setError(updateErrorObject);
            throw new DeviceException(new ErrorObject(9999, "UPDATE_WRONG_WRITE"));
        }

        return rp;
    }

}

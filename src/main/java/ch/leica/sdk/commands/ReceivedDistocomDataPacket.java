/*
 * Turns one colon-separated device response into typed fields. The constructor stores the id and
 * the raw text, then calls setData, which chooses a branch by the prefix of the first segment.
 * That branch overwrites dataId with a matching Defines constant and fills one field. Text with no
 * matching prefix is kept whole in rawString, and dataId keeps the value passed in. The getters
 * then expose whichever field the branch filled.
 */
package ch.leica.sdk.commands;

import ch.leica.sdk.Defines;
import ch.leica.sdk.ErrorHandling.IllegalArgumentCheckedException;
import ch.leica.sdk.Logging.Logs;
import ch.leica.sdk.Types;

public class ReceivedDistocomDataPacket extends ReceivedDataPacket{
	
	private final String dataSeparator = ":";
	public String getCompleteData() {
		return completeData;
	}

	private String updateStart = "",
				   updateSetFlag = "",
				   blockSize = "",
				   updateWrite = "",
				   updateChecksum = "",
				   updateActivate = "",
				   updateResetDevice = "";
	// Defines.defaultIntValue marks that no update mode state has been received
	private int inSWDMode = Defines.defaultIntValue;
	/**
	 * Stays empty unless no prefix in setData matches.
	 */
	private String rawString = "";

	/**
	 * Example: "update start_x:!:512" gives type "update start_x", value "!" and stringValue
	 * "512", so blockSize becomes "512". Segments beyond the third are ignored, and missing ones
	 * become "".
	 */
	public void setData() {
		String[] allVars = completeData.split(dataSeparator);
		String type = allVars[0].trim();
		String value = allVars.length >= 2 ? allVars[1].trim() : "", 
			 stringValue = allVars.length >= 3 ? allVars[2].trim() : "";
		// If value is not "!", nothing is set: dataId keeps its constructor value and rawString
		// stays empty.
		if (type.startsWith("update start_")){
			if (value.equals("!"))
			{
				this.dataId = Defines.ID_UPDATE_BLOCKSIZE;
				this.setBlockSize(stringValue.trim());
			}
		}else if (type.startsWith("updateSetFlag")){
			this.dataId = Defines.ID_UPDATE_SET_FLAG_SUCCESSFUL;
			this.setUpdateSetFlag(value);
		}else if (type.startsWith("update write")){
			this.dataId = Defines.ID_UPDATE_WRITE_SUCCESSFUL;
			this.setUpdateWrite(value);
		}else if (type.startsWith("update checksum")){
			this.dataId = Defines.ID_UPDATE_CHECKSUM_SUCCESSFUL;
			this.setUpdateChecksum(value);
		}else if (type.startsWith("activate")){
			this.dataId = Defines.ID_UPDATE_ACTIVATE_SUCCESSFUL;
			this.setUpdateActivate(value);
		}else if (type.startsWith("reset")){
			this.dataId = Defines.ID_UPDATE_RESETDEVICE_SUCCESSFUL;
			this.setUpdateResetDevice(value);
		}else if (type.startsWith("inSwdMode")){
			this.dataId = Defines.ID_IS_UPDATE_MODE;
			Logs.log(Types.LogTypes.debug, "inSWDMODE String: " + value);
			// A non-numeric or empty value makes parseInt throw NumberFormatException, which
			// leaves setData and the constructor.
			this.setInSWDMode(Integer.parseInt(value));
		//if no data type is found, the whole string is kept as raw data
		}else{
			this.setRawString(completeData);
			Logs.log(Types.LogTypes.debug, "SetRawString to:" + completeData);
			}
	}
	public String getRawString() {
		return rawString;
	}
	public void setRawString(String rawString) {
		this.rawString = rawString;
	}
	/**
	 * Set only by the constructor and never null-checked, so a null value fails at split in
	 * setData.
	 */
	private String completeData;
	public int getInSWDMode() {
		return inSWDMode;
	}
	public void setInSWDMode(int inSWDMode) {
		this.inSWDMode = inSWDMode;
	}
	public String getBlockSize() {
		return blockSize;
	}
	public void setBlockSize(String blockSize) {
		this.blockSize = blockSize;
	}

	public String getUpdateStart() {
		return updateStart;
	}
	public void setUpdateStart(String updateStart) {
		this.updateStart = updateStart;
	}
	public String getUpdateSetFlag() {
		return updateSetFlag;
	}
	public void setUpdateSetFlag(String updateSetFlag) {
		this.updateSetFlag = updateSetFlag;
	}
	public String getUpdateWrite() {
		return updateWrite;
	}
	public void setUpdateWrite(String updateWrite) {
		this.updateWrite = updateWrite;
	}
	public String getUpdateChecksum() {
		return updateChecksum;
	}
	public void setUpdateChecksum(String updateChecksum) {
		this.updateChecksum = updateChecksum;
	}
	public String getUpdateActivate() {
		return updateActivate;
	}
	public void setUpdateActivate(String updateActivate) {
		this.updateActivate = updateActivate;
	}
	public String getUpdateResetDevice() {
		return updateResetDevice;
	}
	public void setUpdateResetDevice(String updateResetDevice) {
		this.updateResetDevice = updateResetDevice;
	}
	ReceivedDistocomDataPacket(String type, String value) throws IllegalArgumentCheckedException{
		this.dataId = type;
		this.completeData = value;
		
		// Runs after both fields are assigned, because the matching branch may replace the dataId
		// just stored.
		setData();
	}
}

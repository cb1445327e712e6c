/*
 * Base data packet whose accessors return empty strings or a null image by default; the
 * package-private constructor logs the given id and stores it in dataId.
 */
package ch.leica.sdk.commands;

import ch.leica.sdk.ErrorHandling.WrongDataException;
import ch.leica.sdk.Logging.Logs;
import ch.leica.sdk.Types;

public class ReceivedDataPacket {
	
	public String response = "";

	public String getModelNumber() {
		return "";
	}
	
	public String getModelName() {
		return "";
	}

	
    public Image getImage() throws WrongDataException{
 
       return null;    	
    }	
    
	
    /**
     * The id of the data field
     */
    public String dataId;
    public ReceivedDataPacket() {}
	
	/**
	 * Sets only dataId; response keeps its empty default.
	 */
	ReceivedDataPacket(String data) {
		
	    Logs.log(Types.LogTypes.verbose, "ID: " + data + " bytes");

		dataId=data;
	}
}

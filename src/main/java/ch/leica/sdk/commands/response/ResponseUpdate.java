package ch.leica.sdk.commands.response;

import ch.leica.sdk.Types;

/**
 * This class contains information about update processes.
 * 
 */
public final class ResponseUpdate extends Response
{	
	/**
	 * Update success flags, each concerning another part or state
	 * of the update protocol.
	 */
    private boolean updateFlagSuccessful, writeSuccessful, CRCCheckSuccessful,
    	activateSuccessful, resetDeviceSuccessful;
    /**
     * The isUpdateMode field is set to -1 by default.
     */
    private int isUpdateMode;
	/**
	 * isUpdateFinished is set to false by default.
	 */
	private boolean isUpdateFinished;
    
    /**
     * Constructor prepares the response object by defining its commandType
     * and setting its fields to default states.
     * 
     * @param newCommandType the command type passed to {@link Response}
     * 
     */
    public ResponseUpdate(Types.Commands newCommandType) 
    {
		super(newCommandType);
		
		/** Initialize by default to indicate the normal state of the response object. */
		updateFlagSuccessful = writeSuccessful = CRCCheckSuccessful = 
		activateSuccessful = resetDeviceSuccessful = false;
		/* -1 means that the update mode is not known yet. */
		isUpdateMode = -1;
		isUpdateFinished = false;
	}
 			
	public boolean isActivateSuccessful() 
	{
		return activateSuccessful;
	}

	public boolean isCRCCheckSuccessful() 
	{
		return CRCCheckSuccessful;
	}

	public boolean isResetDeviceSuccessful() 
	{
		return resetDeviceSuccessful;
	}

	public boolean isUpdateFlagSuccessful() 
	{
		return updateFlagSuccessful;
	}

	/**
	 * @return Returns the update mode value
	 */
	public int getIsUpdateMode() 
	{
		return isUpdateMode;
	}
	
	/**
	 * @param newIsUpdateModeValue sets the input value for the private field
	 */
	@Override
	public void setIsUpdateMode(int newIsUpdateModeValue) 
	{
		// Any int is accepted; callers should treat -1, the constructor default, as not known yet.
		isUpdateMode = newIsUpdateModeValue;
	}
	
	public boolean getWriteSuccessful() 
	{
		return writeSuccessful;
	}

	/**
	 * @param newUpdateFlagSuccessfulValue sets the given parameter as the value
	 * for updateFlagSuccessful
	 */
	@Override
	public void setUpdateFlagSuccessful(boolean newUpdateFlagSuccessfulValue)
	{
		this.updateFlagSuccessful = newUpdateFlagSuccessfulValue;
	}
	
	/**
	 * @param newUpdateWriteSuccessfulValue sets the given parameter as the new value for
	 * writeSuccessful
	 */
	@Override
	public void setUpdateWriteSuccessful(boolean newUpdateWriteSuccessfulValue)
	{
	
		this.writeSuccessful = newUpdateWriteSuccessfulValue;
	}
	
	/**
	 * @param newUpdateCRCCheckSuccessfulValue sets the given parameter as the new value for
	 * CRCCheckSuccessful
	 */
	@Override
	public void setUpdateCRCCheckSuccessful(
			boolean newUpdateCRCCheckSuccessfulValue) 
	{
	
		this.CRCCheckSuccessful = newUpdateCRCCheckSuccessfulValue;
	}
	
	/**
	 * @param newUpdateActivateSuccessfulValue sets the given parameter as value for
	 * activateSuccessful
	 */
	@Override
	public void setUpdateActivateSuccessful(
			boolean newUpdateActivateSuccessfulValue) 
	{
		this.activateSuccessful = newUpdateActivateSuccessfulValue;
	}
	
	/**
	 * @return String value of the block size
	 */
	public String getUpdateBlocksize() 
	{
		return updateBlocksize;
	}
	/**
	 * Stays null until setUpdateBlocksize is called, since the constructor does not set it.
	 */
	private String updateBlocksize;
	
	/**
	 * @param newBlocksize value of the block size, stored in upper case
	 */
	@Override
	public void setUpdateBlocksize(String newBlocksize) 
	{
		// A null argument throws NullPointerException and keeps the previous value. The
		// upper-casing uses the default locale.
		this.updateBlocksize = newBlocksize.toUpperCase();
	}
	
	/**
	 * @param newValue whether resetting the device was successful
	 */
	@Override
	public void setUpdateResetDeviceSuccessful(boolean newValue) 
	{
		this.resetDeviceSuccessful = newValue;
	}

	/**
	 * @return The state of the update; finished == true
	 */
	public boolean getIsUpdateFinished() 
	{
		return this.isUpdateFinished;
	}

	/**
	 * @param newIsUpdateFinished sets the new value of the update state
	 */
	@Override
	public void setIsUpdateFinished(boolean newIsUpdateFinished) 
	{
		// Not tied to the success flags: an update marked finished may still report false for any
		// of them.
		this.isUpdateFinished = newIsUpdateFinished;
	}
}

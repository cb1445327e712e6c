package ch.leica.sdk.commands.response;

import ch.leica.sdk.Types;

/**
 * Response holding a plain data string.
 *
 * @see ResponseDistoCom#setDataString(String inputString)
 * @see ResponseDistoCom#getDataString()
 * 
 */
public final class ResponseDistoCom extends Response
{
	private String data;
	
	public ResponseDistoCom(Types.Commands newCommandType)
	{
		super(newCommandType);
	}

	@Override
	/**
	 * Stores the given data string.
	 * 
	 * @param newDataString the new data string
	 * 
	 */
	public void setDataString(String newDataString)
	{
		// Stored as given, null included; no error check runs here, unlike ResponsePlain, which
		// passes the string to validateError.
		this.data = newDataString;
	}
	/**
	 * @return the stored data string.
	 */
	public String getDataString() 
	{
		return data;
	}
}

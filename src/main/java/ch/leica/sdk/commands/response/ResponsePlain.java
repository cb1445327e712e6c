package ch.leica.sdk.commands.response;

import ch.leica.sdk.Types;

/**
 * {@link ResponsePlain} represents a specific implementation of {@link Response} handling the
 * attribute <code>String receivedDataString</code> for a received String.
 * The received String is checked for errors when it is set.
 *
 */
public final class ResponsePlain extends Response
{
	String receivedDataString;

	public ResponsePlain(Types.Commands newCommandType) 
	{
		super(newCommandType);
	}

	/**
	 * Returns the received plain String.
	 * 
	 * @return returns the received String, may be null.
	 */
	public String getReceivedDataString() 
	{
		return receivedDataString;
	}

	@Override
	/**
	 * @param newDataString stored as <code>receivedDataString</code> and checked for errors.
	 */
	public void setDataString(String newDataString) 
	{
		// The string is kept before validateError runs, so it remains readable even if validation
		// fails or throws.
		this.receivedDataString = newDataString;
		validateError(newDataString);
	}

}

/*
 * Carries three kinds of Wi-Fi traffic from Java into managed code: event data, live image data,
 * and command responses paired with an error object. The static block registers the three native
 * methods in one table, and the constructor binds a direct instance to a managed peer. Each public
 * callback hands its arguments unchanged to its native counterpart. All three share the
 * ReceivedData type, so the kinds are told apart only by which method is called.
 */
package mono.ch.leica.sdk.connection;

public class BaseConnectionManager_WifiReceivedDataListenerImplementor
	implements
		mono.android.IGCUserPeer,
		ch.leica.sdk.connection.BaseConnectionManager.WifiReceivedDataListener
{
/** @hide */
	public static final String __md_methods;
	static {
		// Only the onResponseReceived entry takes a second parameter, the ErrorObject, and its
		// signature lists it after ReceivedData, just as the native declaration does.
		__md_methods = 
			"n_onEventDataReceived:(Lch/leica/sdk/commands/ReceivedData;)V:GetOnEventDataReceived_Lch_leica_sdk_commands_ReceivedData_Handler:CH.Leica.Sdk.Connection.BaseConnectionManager/IWifiReceivedDataListenerInvoker, Disto3DAPI\n" +
			"n_onLiveImageDataReceived:(Lch/leica/sdk/commands/ReceivedData;)V:GetOnLiveImageDataReceived_Lch_leica_sdk_commands_ReceivedData_Handler:CH.Leica.Sdk.Connection.BaseConnectionManager/IWifiReceivedDataListenerInvoker, Disto3DAPI\n" +
			"n_onResponseReceived:(Lch/leica/sdk/commands/ReceivedData;Lch/leica/sdk/ErrorHandling/ErrorObject;)V:GetOnResponseReceived_Lch_leica_sdk_commands_ReceivedData_Lch_leica_sdk_ErrorHandling_ErrorObject_Handler:CH.Leica.Sdk.Connection.BaseConnectionManager/IWifiReceivedDataListenerInvoker, Disto3DAPI\n" +
			"";
		// Registers the native callbacks of this peer with the Mono runtime
		mono.android.Runtime.register ("CH.Leica.Sdk.Connection.BaseConnectionManager+IWifiReceivedDataListenerImplementor, Disto3DAPI", BaseConnectionManager_WifiReceivedDataListenerImplementor.class, __md_methods);
	}


	public BaseConnectionManager_WifiReceivedDataListenerImplementor ()
	{
		super ();
		// Subclasses activate their own managed peer
		if (getClass () == BaseConnectionManager_WifiReceivedDataListenerImplementor.class)
			mono.android.TypeManager.Activate ("CH.Leica.Sdk.Connection.BaseConnectionManager+IWifiReceivedDataListenerImplementor, Disto3DAPI", "", this, new java.lang.Object[] {  });
	}


	public void onEventDataReceived (ch.leica.sdk.commands.ReceivedData data)
	{
		n_onEventDataReceived (data);
	}

	private native void n_onEventDataReceived (ch.leica.sdk.commands.ReceivedData data);


	public void onLiveImageDataReceived (ch.leica.sdk.commands.ReceivedData data)
	{
		n_onLiveImageDataReceived (data);
	}

	private native void n_onLiveImageDataReceived (ch.leica.sdk.commands.ReceivedData data);


	/**
	 * Data and error are both passed through, so the managed handler receives exactly what the
	 * caller supplied, nulls included.
	 */
	public void onResponseReceived (ch.leica.sdk.commands.ReceivedData data, ch.leica.sdk.ErrorHandling.ErrorObject error)
	{
		n_onResponseReceived (data, error);
	}

	private native void n_onResponseReceived (ch.leica.sdk.commands.ReceivedData data, ch.leica.sdk.ErrorHandling.ErrorObject error);

	private java.util.ArrayList refList;
	/**
	 * The list is created lazily, so a peer that never receives a reference allocates nothing.
	 */
	public void monodroidAddReference (java.lang.Object obj)
	{
		if (refList == null)
			refList = new java.util.ArrayList ();
		refList.add (obj);
	}

	public void monodroidClearReferences ()
	{
		if (refList != null)
			refList.clear ();
	}
}

/*
 * Forwards BLE data notifications, each paired with an error object, from Java to managed code.
 * The static block registers the single native method with the Mono runtime, and the constructor
 * ties a direct instance to its managed counterpart. onBleDataReceived passes both arguments
 * through to n_onBleDataReceived in their declared order. Objects added with monodroidAddReference
 * stay referenced until monodroidClearReferences runs.
 */
package mono.ch.leica.sdk.connection;

public class BaseConnectionManager_BleReceivedDataListenerImplementor
	implements
		mono.android.IGCUserPeer,
		ch.leica.sdk.connection.BaseConnectionManager.BleReceivedDataListener
{
/** @hide */
	public static final String __md_methods;
	static {
		// The JNI signature in this entry lists ReceivedData then ErrorObject with a void return,
		// and it has to match the parameters of n_onBleDataReceived for registration to bind it.
		__md_methods = 
			"n_onBleDataReceived:(Lch/leica/sdk/commands/ReceivedData;Lch/leica/sdk/ErrorHandling/ErrorObject;)V:GetOnBleDataReceived_Lch_leica_sdk_commands_ReceivedData_Lch_leica_sdk_ErrorHandling_ErrorObject_Handler:CH.Leica.Sdk.Connection.BaseConnectionManager/IBleReceivedDataListenerInvoker, Disto3DAPI\n" +
			"";
		// Registers the native callbacks of this peer with the Mono runtime
		mono.android.Runtime.register ("CH.Leica.Sdk.Connection.BaseConnectionManager+IBleReceivedDataListenerImplementor, Disto3DAPI", BaseConnectionManager_BleReceivedDataListenerImplementor.class, __md_methods);
	}


	public BaseConnectionManager_BleReceivedDataListenerImplementor ()
	{
		super ();
		// Subclasses activate their own managed peer
		if (getClass () == BaseConnectionManager_BleReceivedDataListenerImplementor.class)
			mono.android.TypeManager.Activate ("CH.Leica.Sdk.Connection.BaseConnectionManager+IBleReceivedDataListenerImplementor, Disto3DAPI", "", this, new java.lang.Object[] {  });
	}


	public void onBleDataReceived (ch.leica.sdk.commands.ReceivedData data, ch.leica.sdk.ErrorHandling.ErrorObject error)
	{
		n_onBleDataReceived (data, error);
	}

	private native void n_onBleDataReceived (ch.leica.sdk.commands.ReceivedData data, ch.leica.sdk.ErrorHandling.ErrorObject error);

	private java.util.ArrayList refList;
	public void monodroidAddReference (java.lang.Object obj)
	{
		if (refList == null)
			refList = new java.util.ArrayList ();
		refList.add (obj);
	}

	public void monodroidClearReferences ()
	{
		// Clearing empties the list but keeps it allocated; if nothing was ever added, the list is
		// still null and the call does nothing.
		if (refList != null)
			refList.clear ();
	}
}

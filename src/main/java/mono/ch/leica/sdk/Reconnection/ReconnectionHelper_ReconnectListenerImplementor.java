/*
 * Forwards the reconnect callback from Java into managed code. The static block registers the
 * native method table with the Mono runtime before any instance exists, and the constructor binds
 * a direct instance to its managed peer. onReconnect then passes the device unchanged to
 * n_onReconnect. refList keeps added objects reachable from this Java object until
 * monodroidClearReferences empties it.
 */
package mono.ch.leica.sdk.Reconnection;

public class ReconnectionHelper_ReconnectListenerImplementor
	implements
		mono.android.IGCUserPeer,
		ch.leica.sdk.Reconnection.ReconnectionHelper.ReconnectListener
{
/** @hide */
	public static final String __md_methods;
	static {
		// Each newline-terminated entry gives a native method's name, its JNI signature, the
		// managed handler getter and the invoker type.
		__md_methods = 
			"n_onReconnect:(Lch/leica/sdk/Devices/Device;)V:GetOnReconnect_Lch_leica_sdk_Devices_Device_Handler:CH.Leica.Sdk.Reconnection.ReconnectionHelper/IReconnectListenerInvoker, Disto3DAPI\n" +
			"";
		// Registers the native callbacks of this peer with the Mono runtime
		mono.android.Runtime.register ("CH.Leica.Sdk.Reconnection.ReconnectionHelper+IReconnectListenerImplementor, Disto3DAPI", ReconnectionHelper_ReconnectListenerImplementor.class, __md_methods);
	}


	public ReconnectionHelper_ReconnectListenerImplementor ()
	{
		super ();
		// Subclasses activate their own managed peer
		if (getClass () == ReconnectionHelper_ReconnectListenerImplementor.class)
			mono.android.TypeManager.Activate ("CH.Leica.Sdk.Reconnection.ReconnectionHelper+IReconnectListenerImplementor, Disto3DAPI", "", this, new java.lang.Object[] {  });
	}


	public void onReconnect (ch.leica.sdk.Devices.Device device)
	{
		n_onReconnect (device);
	}

	private native void n_onReconnect (ch.leica.sdk.Devices.Device device);

	private java.util.ArrayList refList;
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

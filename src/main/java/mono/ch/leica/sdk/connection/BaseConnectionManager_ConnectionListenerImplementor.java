/*
 * Delivers connect and disconnect events for a connection manager from Java to managed code. The
 * static block registers both native methods in one table, and the constructor binds a direct
 * instance to a managed peer. onConnected and onDisconnected each pass the manager to their own
 * native method, so the two events stay distinct on the managed side.
 */
package mono.ch.leica.sdk.connection;

public class BaseConnectionManager_ConnectionListenerImplementor
	implements
		mono.android.IGCUserPeer,
		ch.leica.sdk.connection.BaseConnectionManager.ConnectionListener
{
/** @hide */
	public static final String __md_methods;
	static {
		// Two entries, one per callback, each ending in a newline; both name the same invoker type
		// and differ only in method, signature and handler.
		__md_methods = 
			"n_onConnected:(Lch/leica/sdk/connection/BaseConnectionManager;)V:GetOnConnected_Lch_leica_sdk_connection_BaseConnectionManager_Handler:CH.Leica.Sdk.Connection.BaseConnectionManager/IConnectionListenerInvoker, Disto3DAPI\n" +
			"n_onDisconnected:(Lch/leica/sdk/connection/BaseConnectionManager;)V:GetOnDisconnected_Lch_leica_sdk_connection_BaseConnectionManager_Handler:CH.Leica.Sdk.Connection.BaseConnectionManager/IConnectionListenerInvoker, Disto3DAPI\n" +
			"";
		// Registers the native callbacks of this peer with the Mono runtime
		mono.android.Runtime.register ("CH.Leica.Sdk.Connection.BaseConnectionManager+IConnectionListenerImplementor, Disto3DAPI", BaseConnectionManager_ConnectionListenerImplementor.class, __md_methods);
	}


	public BaseConnectionManager_ConnectionListenerImplementor ()
	{
		super ();
		// Subclasses activate their own managed peer
		if (getClass () == BaseConnectionManager_ConnectionListenerImplementor.class)
			mono.android.TypeManager.Activate ("CH.Leica.Sdk.Connection.BaseConnectionManager+IConnectionListenerImplementor, Disto3DAPI", "", this, new java.lang.Object[] {  });
	}


	public void onConnected (ch.leica.sdk.connection.BaseConnectionManager manager)
	{
		n_onConnected (manager);
	}

	private native void n_onConnected (ch.leica.sdk.connection.BaseConnectionManager manager);


	/**
	 * Mirrors onConnected but routes to n_onDisconnected; no state is kept between the two calls,
	 * so their order is not checked here.
	 */
	public void onDisconnected (ch.leica.sdk.connection.BaseConnectionManager manager)
	{
		n_onDisconnected (manager);
	}

	private native void n_onDisconnected (ch.leica.sdk.connection.BaseConnectionManager manager);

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
